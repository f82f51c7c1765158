/*
 * Provider profile with public fields only, extending BasePacket: identity and contact details,
 * location by area_id and area_name, licence and signer data, social IDs, introduction, level and
 * category tags. Dates and distances stay strings, so no parsing happens here.
 */
package com.allabex.gcbcz.model.networkpacket;

import com.allabex.gcbcz.model.base.BasePacket;

public class BaseProvider extends BasePacket {
    public int id;
    public int creator_id;
    public String add_time;
    public String modify_time;
    public String provider_name;
    public String contact;
    public String contact_phone;
    public String logo;
    public String phone;
    public String address;
    public int area_id;
    public String area_name;
    public String provide_distance;
    public String rent_scale;
    public String business_license;
    public String signer_identity;
    public String signer_name;
    public String weibo_id;
    public String wechat_id;
    public String provider_introduction;
    public int provider_level;
    public String[] category_tags;
    public String contract_photo;
    public String short_name;
    public String provider_site;
}
