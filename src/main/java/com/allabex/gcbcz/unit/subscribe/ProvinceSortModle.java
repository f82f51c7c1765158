/*
 * Holds one province row: its sort key, display name, id, guidance_price and a SelectorData array
 * of children, the same type CitySelectAdapter lists. The defaults are "" and -1 until the setters
 * run.
 */
package com.allabex.gcbcz.unit.subscribe;

import com.allabex.gcbcz.model.data.SelectorData;

/**
 * 省份城市模型类
 */
public class ProvinceSortModle {
    /**
     * Must be non-empty before ProvinceSortAdapter binds the row, since the grouping reads
     * charAt(0).
     */
    private String sortLetters = "";  //显示数据拼音的首字母
    private String provinceName = ""; //省份名称
    /**
     * -1 until an id is set.
     */
    private int id = -1;
    /**
     * Public as well as behind its accessors, so it can be changed either way.
     */
    public int guidance_price = -1;

    public SelectorData[] children;

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGuidance_price() {
        return guidance_price;
    }

    public void setGuidance_price(int guidance_price) {
        this.guidance_price = guidance_price;
    }

    public SelectorData[] getChildren() {
        return children;
    }

    public void setChildren(SelectorData[] children) {
        this.children = children;
    }
}
