/*
 * Flat record of a rent listing. It covers the item, category, area, brand, price, contact and
 * date fields, plus the owner id and a busy flag.
 */
package com.allabex.gcbcz.model.networkpacket;

public class ModelRent {

    public boolean is_busy;

    public String member_character;

    public int model_id;

    public int id;

    public int category_id;

    public String category_name;

    public int area_id;

    public String area_name;

    public String city_name;

    public AreaTree area_tree;

    public String title;

    public String code;

    /**
     * Price and the negotiated flag are strings here, while ModelTenant holds them as an int and a
     * boolean.
     */
    public String price;

    public String is_price_negotiated;

    public String unit;

    public String unit_name;

    public String address;

    public String contact;

    public String phone;

    public String buy_date;

    public String due_date;

    public String refresh_time;

    public String remark;

    public int brand_id;

    public String brand_name;

    public String main_image_url;

    public int member_id;

    public String model_name;

    public String list_title;
}
