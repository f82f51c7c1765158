/*
 * Flat record of a tenant demand listing, with fields much like ModelRent's. It adds a demand
 * count and a duration in days, and it has no buy, due or refresh dates.
 */
package com.allabex.gcbcz.model.networkpacket;

public class ModelTenant {

    public int model_id;

    public int demand_num;

    public int id;

    public int category_id;

    public String category_name;

    public int area_id;

    public String area_name;

    public String city_name;

    public AreaTree area_tree;

    public String title;

    /**
     * Numeric price, unlike the string price in ModelRent.
     */
    public int price;

    public boolean is_price_negotiated;

    public String unit;

    public String address;

    public String contact;

    public String phone;

    public int duration_day;

    public String remark;

    public int brand_id;

    public String brand_name;

    public int member_id;

    public String model_name;

    public String unit_name;

    public String list_title;

}
