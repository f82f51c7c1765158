package com.allabex.gcbcz.model.data;

import com.alibaba.fastjson.annotation.JSONField;
import com.allabex.gcbcz.model.base.BasePacket;
import com.allabex.gcbcz.model.networkpacket.BaseProvider;

/**
 * The contact block under a detail. With hidePhone the middle of the number is masked until the
 * viewer may contact the poster.
 */
public class ShopInfo extends BasePacket {
    public String contact;
    public String phone;
    public BaseProvider provider;
    public boolean hidePhone;
    public int memberId;

    public ShopInfo() {
    }

    public ShopInfo(String contact, String phone, BaseProvider provider, boolean hidePhone, int memberId) {
        this.contact = contact;
        this.phone = phone;
        this.provider = provider;
        this.hidePhone = hidePhone;
        this.memberId = memberId;
    }

    /**
     * "13812345678" shows as "138****5678" when hidden.
     */
    @JSONField(serialize = false)
    public String getPhone() {
        if (!hidePhone || phone == null || phone.length() < 7) return phone;
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }
}
