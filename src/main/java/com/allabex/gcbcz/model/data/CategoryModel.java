package com.allabex.gcbcz.model.data;

import com.allabex.gcbcz.model.networkpacket.BaseAttr;

import java.util.HashMap;
import java.util.Map;

/**
 * What ActivitySelector posts when a category (and brand, model, attributes) is chosen. Ids are 0
 * and names "" when not chosen.
 */
public class CategoryModel {
    public int CategoryId;
    public String CategoryName = "";
    public int BrandId;
    public String BrandName = "";
    public int ModelId;
    public String ModelName = "";

    /**
     * attr_key to the chosen value.
     */
    public Map<String, BaseAttr> attrs = new HashMap<>();
}
