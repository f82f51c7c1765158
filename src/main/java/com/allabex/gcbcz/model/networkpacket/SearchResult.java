/*
 * One search hit, with entity_type telling a rent hit from a tenant hit through the RENT and
 * TENANT codes.
 */
package com.allabex.gcbcz.model.networkpacket;

/**
 * "entity_id":3697,
 * "content":"demo商品0.15 dsadsadasdas 111122222",
 * "_doc_id":"t:3697",
 * "entity_type":"t",
 * "title":"tenant 中 文字母 ",
 * "refresh_time":"2014-10-17 11:49:58"
 */
public class SearchResult {

    public static final String RENT = "r";
    public static final String TENANT = "t";

    public int entity_id;
    public String content;

    public String _doc_id;
    public String entity_type;
    public String title;
    public String refresh_time;

    /**
     * True only when entity_type equals RENT; any other value, TENANT included, gives false.
     */
    public boolean IsRent() {
        return entity_type.equals(RENT) ? true : false;
    }

}
