/*
 * Inquiry listing record with public fields, plus helpers that read its string-coded fields: the
 * caller right, the review status in check_status, the JSON area tree and the JSON attribute map.
 * getAttrs builds on getAttrName, which resolves attribute keys and value IDs against the table
 * from App.Instance.getRM().getAttr(), so both return null until that table holds entries.
 */
package com.allabex.gcbcz.model.networkpacket;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.model.base.BasePacket;
import com.allabex.gcbcz.model.base.KeyValue;
import com.allabex.gcbcz.util.XString;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BaseInquiry extends BasePacket{
    public static final String CASH="cash";
    public static final String AFTER_END="after_end";
    public static final String NEGOTITATED="negotiated";
    public static final String ALL="all";
    public static final String STATUS_PUBLISHED="published";
    public static final String STATUS_UNCHECKED="unchecked";
    public static final String STATUS_COMMIT_CHECK ="commit_check";
    public static final String STATUS_FAILED="check_failed";
    public static final String MEMBER="member";
    public static final String PROVIDER="provider";

    public static final int COMPLETED=1;
    public static final int DEAL=2;

    public int id;
    public String title;
    public int category_id;
    public String category_name;
    public int brand_id;
    public String brand_name;
    public int model_id;
    public String model_name;
    public String demand_num;
    public int price;
    public String is_price_negotiated;
    public String unit;
    public int area_id;
    public String area_name;
    public String address;
    public String payment_method;
    public String start_date;
    public int duration_day;
    public String remark;
    public int refresh_count;
    public String refresh_time;
    public int browse_count;
    public String contact;
    public boolean is_completed;
    public boolean is_expired;
    public int member_id;
    public String phone;
    public String check_status;
    public String code;
    public boolean is_favorite;
    public boolean is_unshelved;
    public String member_character;
    public int average_score;
    public String unit_name;
    public boolean can_set_unshelved;
    public boolean can_re_shelve;
    public boolean can_edit;
    public String list_title;
    public String mobile_share_url;
    public boolean is_high_quality;
    public boolean is_tran_abnormal;
    public boolean is_read;
    public KeyValue[] show_info;
    public boolean is_member_points_deducted;
    public boolean today_is_refreshed;
    public String area_tree;
    public String call_right;
    public String attr_value;
    public BaseProvider provider;

    public String GetListTitle(){
        return title;
    }

    public String GetDetailTitle(){
        return title;
    }

    /**
     * Trims call_right in place, writing the trimmed text back to the field, then reports whether
     * it equals provider; a value that XString.IsEmpty deems empty gives false.
     */
    public boolean IsSupplierUse(){
        if(XString.IsEmpty(this.call_right))return false;
        this.call_right=this.call_right.trim();
        return this.call_right.equals(PROVIDER);
    }

    /**
     * These three status checks need a non-null check_status; IsChecking accepts both unchecked
     * and commit_check, which IsPub and IsCheckFailed both reject.
     */
    public boolean IsChecking(){
        return this.check_status.equals(STATUS_UNCHECKED)||this.check_status.equals(STATUS_COMMIT_CHECK);
    }

    public boolean IsCheckFailed(){
        return this.check_status.equals(STATUS_FAILED);
    }

    public boolean IsPub(){
        return this.check_status.equals(STATUS_PUBLISHED);
    }

    public AreaTree getAreaTree(){
        return XString.IsEmpty(this.area_tree) ? null : DecodeJson(this.area_tree, AreaTree.class);
    }

    /**
     * Maps attribute display names to value texts; attr_value null or under 3 characters (such as
     * {} with length 2), a failed parse or an empty attribute table each yield null.
     */
    public HashMap<String,String> getAttrName(){
        //{"键":"值ID",......}
        if(this.attr_value==null||this.attr_value.length()<3)return null;
        HashMap<String,String> datas=JSON.parseObject(this.attr_value,HashMap.class);
        if(datas==null){
            Log.e("xht"," decode data to map failed");
            return  null;
        }
        Log.e("xht","datas:"+datas.toString());
        Map<Integer,CategoryAttr[]> r= App.Instance.getRM().getAttr();
        if(r==null||r.size()<1){
            Log.e("xht"," attr resource is null");
            return null;
        }
        HashMap<String,String> result=new HashMap<>();
        Iterator<Map.Entry<String,String>> it=datas.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry<String,String> v=it.next();
            // Each value is a value ID in text; a negative ID ends the whole scan and returns only
            // what was collected so far, skipping later entries.
            int id=XString.ToInt(v.getValue());

            if(id<0) return result;
            // Searches every group of the table; an attr_key matches when it equals the trimmed,
            // lowercased JSON key, so attr_key must already be lowercase apart from surrounding
            // spaces.
            Iterator<Map.Entry<Integer,CategoryAttr[]>> c=r.entrySet().iterator();
            while(c.hasNext()){
                CategoryAttr[] group=c.next().getValue();
                for(CategoryAttr inner:group){
                    if(inner.attr_key.trim().equals(v.getKey().toLowerCase().trim())){
                        for(BaseAttr baseAttr:inner.attr_values){
                            // The break leaves only this value loop; the scan of other groups goes
                            // on, and a later match with the same attr_name overwrites the earlier
                            // entry.
                            if(baseAttr.value_id==id){
                                // For {"power":"3"} with attr_key power, attr_name P and a value 3
                                // whose text is 50, the result is {P: 50}.
                                result.put(inner.attr_name,baseAttr.value_text);
                                break;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }
    /**
     * Joins the pairs from getAttrName as name:value separated by 、 with none after the last, e.g.
     * A:x、B:y; order follows HashMap iteration, and an absent or empty map gives null.
     */
    public String getAttrs(){
        HashMap<String,String> map=this.getAttrName();
        if(map==null||map.size()<1) return null;
        String result="";
        int count=0,size=map.size();
        Iterator<Map.Entry<String,String>> it=map.entrySet().iterator();
        while(it.hasNext()){
            count++;
            Map.Entry<String,String> entry=it.next();
            result+=entry.getKey()+":"+entry.getValue();
            if(count<size){result+="、";}
        }
        return result;
    }
}
