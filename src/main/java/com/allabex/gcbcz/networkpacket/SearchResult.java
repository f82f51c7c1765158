/*
 * Holds one search hit's fields; IsRent is true only when entity_type equals the RENT code "r",
 * otherwise false.
 */
package com.allabex.gcbcz.networkpacket;

public class SearchResult {
    public String _doc_id;
    public String refresh_time;
    public String title;
    public String content;
    public int entity_id;
    public String entity_type;

    public final static String RENT = "r";
    public final static String TENANT = "t";

    public boolean IsRent() {
        return entity_type.equals(RENT);
    }
}
