/*
 * Device listing record with public fields, plus helpers that build a display title, decode the
 * JSON area tree and test the review status in check_status. The status helpers compare
 * check_status against the STATUS_ constants and need it non-null, or they throw
 * NullPointerException.
 */
package com.allabex.gcbcz.model.networkpacket;

import com.allabex.gcbcz.model.base.BasePacket;
import com.allabex.gcbcz.model.base.KeyValue;
import com.allabex.gcbcz.util.XString;

public class BaseDevice extends BasePacket{
    public static final String STATUS_DELETED="deleted";
    public static final String STATUS_UNCHECKED="unchecked";
    public static final String STATUS_PUBLISHED="published";
    public static final String STATUS_COMMIT_CHECK ="commit_check";

    public static final int BUSY=1;
    public static final int FREE=0;
    public static final String UNIT_BY_DAY="per_machine_day";
    public static final String UNIT_BY_MONTH="per_month";
    public int id;
    public String title;
    public int area_id;
    public String area_name;
    public int brand_id;
    public String brand_name;
    public int model_id;
    public String model_name;
    public int category_id;
    public int norm_id;
    public String norm;
    public String address;
    public int price;
    public String unit;
    public String phone;
    public int browse_count;
    public String src_channel;
    public String member_character;
    public String remark;
    public int member_id;
    public BaseImageData[] images;
    public String phone_reserve;
    public String contact;
    public String refresh_time;
    public boolean is_member_ever_got_phone_today;
    public boolean is_belong_to_provider;
    public int is_busy;
    public String buy_date;
    public int refresh_count;
    public boolean is_favorite;
    public String unit_name;
    public String category_name;
    public String mobile_share_url;
    public String area_tree;
    public String check_status;
    public boolean is_complaint;
    public String code;
    public BaseProvider provider;
    public String share_operate;
    public String chauffeur;
    public String chauffeur_phone;
    public String main_image_url;
    public String due_date;
    public KeyValue[] show_info;
    public String seo;
    public String list_title;

    public BaseDevice(){}

    /**
     * Joins brand, model and category names with no separator, so "A", "B" and "C" give "ABC"; a
     * null name appears as the text null.
     */
    public String getTitle(){
        return brand_name+model_name +category_name;
    }

    /**
     * area_tree holds JSON text that DecodeJson from BasePacket turns into an AreaTree; an empty
     * value per XString.IsEmpty yields null without decoding.
     */
    public AreaTree getAreaTree(){
        return XString.IsEmpty(this.area_tree) ? null : DecodeJson(this.area_tree, AreaTree.class);
    }

    /**
     * True for both pre-publication states, commit_check and unchecked; published or any other
     * text gives false.
     */
    public boolean IsChecking(){
        return this.check_status.equals(STATUS_COMMIT_CHECK)||this.check_status.equals(STATUS_UNCHECKED);
    }
    /**
     * Matches only the exact string published, with no trimming or case folding.
     */
    public boolean IsPublished(){
        return this.check_status.equals(STATUS_PUBLISHED);
    }
    public boolean CheckFailed(){
        return false;
    }
}
