/*
 * Holds province, city and county IDs and turns each into a title by walking the area tree from
 * App.Instance.getRM().getAreaSelect(): provinces at the top, cities as their children, counties
 * as grandchildren. Each getter fetches the tree afresh and returns "" rather than null when an ID
 * is below 1, the tree is null, or nothing matches.
 */
package com.allabex.gcbcz.model.networkpacket;

import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.model.data.SelectorData;

public class AreaTree{
    public int province_id;
    public int city_id;
    public int county_id;

    public String getProvince(){
        SelectorData[] select = App.Instance.getRM().getAreaSelect();

        if (province_id < 1 || select == null) return "";
        for (SelectorData s : select){
            if (s.id == province_id) return s.title;
        }
        return "";
    }

    public String getCity(){
        SelectorData[] select = App.Instance.getRM().getAreaSelect();

        // A city is matched only under its own province, so a city_id that exists under a
        // different province still returns "".
        if (province_id < 1 || city_id < 1 || select == null) return "";
        for (SelectorData s : select){
            if (s.id == province_id && s.children != null && s.children.length > 0){
                for (SelectorData s1 : s.children){
                    if (s1.id == city_id) return s1.title;
                }
            }
        }
        return "";
    }

    public String getCounty(){
        SelectorData[] select = App.Instance.getRM().getAreaSelect();

        // All three IDs must be 1 or more; county_id 0 returns "" even when province and city are
        // valid.
        if (province_id < 1 || city_id < 1 || county_id < 1 || select == null) return "";
        for (SelectorData s : select){
            if (s.id == province_id && s.children != null && s.children.length > 0){
                for (SelectorData s1 : s.children){
                    if (s1.id == city_id && s1.children != null && s1.children.length > 0){
                        for (SelectorData s2 : s1.children){
                            if (s2.id == county_id) return s2.title;
                        }
                    }
                }
            }
        }
        return "";
    }
}
