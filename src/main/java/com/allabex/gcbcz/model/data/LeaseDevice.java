package com.allabex.gcbcz.model.data;

import com.allabex.gcbcz.model.base.BasePacket;

/**
 * One row of a lease quotation list: category and standard from the lease resources, then count
 * and duration typed by the user.
 */
public class LeaseDevice extends BasePacket {
    public int CategoryId;
    public String DeviceCategory;
    public int StandardId;
    public String DeviceStandard;
    public int UnitPrice;
    public int DeviceCount;
    public int WorkingDay;
    public int SumPrice;

    /**
     * Unit price times count times duration.
     */
    public void setSumPrice() {
        SumPrice = UnitPrice * DeviceCount * WorkingDay;
    }
}
