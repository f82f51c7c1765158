/*
 * value_id is what BaseInquiry.getAttrName matches; value_text is what it returns.
 */
package com.allabex.gcbcz.model.networkpacket;

//分类属性的可选值
public class BaseAttr{
    public int value_id;
    public String value_text;
}
