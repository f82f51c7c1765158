/*
 * Packs a place's names and coordinates into a JSONObject under the six public key constants.
 */
package com.allabex.gcbcz.util;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralTools {
    public static final String PROVINCE_NAME = "province_name";
    public static final String CITY_NAME = "city_name";
    public static final String DISTRICT_NAME = "district_name";
    public static final String STREET_NAME = "street_name";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";

    /**
     * A null name leaves its key out, since JSONObject.put removes a key for null; a NaN or
     * infinite coordinate throws, so keys from that one on are missing from the returned object.
     */
    public static JSONObject formatLoaction(String province_name, String city_name, String district_name, String street_name, double latitude, double longitude) {
        JSONObject o = new JSONObject();
        try {
            o.put(PROVINCE_NAME, province_name);
            o.put(CITY_NAME, city_name);
            o.put(DISTRICT_NAME, district_name);
            o.put(STREET_NAME, street_name);
            o.put(LATITUDE, latitude);
            o.put(LONGITUDE, longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }
}
