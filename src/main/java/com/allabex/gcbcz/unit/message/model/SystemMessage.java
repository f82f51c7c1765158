/*
 * System notice about either a rent device or a tenant inquiry. entity_type, compared with RENT or
 * TENANT, says which of rent and tenant applies, and the failed checks read that object's
 * check_status.
 */
package com.allabex.gcbcz.unit.message.model;

import com.allabex.gcbcz.model.networkpacket.BaseDevice;
import com.allabex.gcbcz.model.networkpacket.BaseInquiry;
import com.allabex.gcbcz.util.XString;

public class SystemMessage {
    public static final String RENT   = "system_rent";
    public static final String TENANT = "system_tenant";

    public BaseDevice rent;
    public BaseInquiry tenant;
    public String      entity_type;

    public boolean is_read;
    public int     admin_id;
    public int     entity_id;
    public int     member_msg_id;
    public String  message_body;
    public String  message_title;
    public int     id;
    public int     member_id;
    public String  add_time;
    public String  modify_time;

    /**
     * An empty entity_type counts as neither type, so both isRent and isTenant return false.
     */
    public boolean isRent() {
        return XString.IsEmpty(entity_type) ? false : entity_type.equals(RENT);
    }

    public boolean isTenant() {
        return XString.IsEmpty(entity_type) ? false : entity_type.equals(TENANT);
    }

    /**
     * Example: entity_type system_tenant with tenant.check_status check_failed gives true;
     * isRentFailed instead needs system_rent and a rent check_status of deleted.
     */
    public boolean isTenantFailed() {
        return isTenant() && tenant != null && tenant.check_status.equals("check_failed");
    }

    public boolean isRentFailed() {
        return isRent() && rent != null && rent.check_status.equals("deleted");
    }
}
