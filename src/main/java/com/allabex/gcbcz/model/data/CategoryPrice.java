package com.allabex.gcbcz.model.data;

import java.util.HashMap;

/**
 * Prices typed in PriceInputWindow, by row index.
 */
public class CategoryPrice {
    public HashMap<Integer, String> map;
}
