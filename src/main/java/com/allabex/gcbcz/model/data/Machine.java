package com.allabex.gcbcz.model.data;

/**
 * One machine of the machine_list sent to lease/create.
 */
public class Machine {
    public int category_id;
    public String category_name;
    public int standard_id;
    public String standard_name;
    public int unit_price;
    public int count;
    public int working_day;
    public int sum_price;

    public Machine(LeaseDevice device) {
        category_id = device.CategoryId;
        category_name = device.DeviceCategory;
        standard_id = device.StandardId;
        standard_name = device.DeviceStandard;
        unit_price = device.UnitPrice;
        count = device.DeviceCount;
        working_day = device.WorkingDay;
        sum_price = device.SumPrice;
    }
}
