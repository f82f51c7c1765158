/*
 * Notice about a member, holding the shared notice fields plus that member's UserProfile; the two
 * constants name type strings for favorite and browse rent notices.
 */
package com.allabex.gcbcz.unit.message.model;

import com.allabex.gcbcz.model.networkpacket.UserProfile;

public class FavMessage {

    public static final String FAV_RENT_TYPE = "favorite_rent";
    public static final String BROWSE_RENT_TYPE = "browse_rent";

    public UserProfile member;
    public boolean is_read;
    public String send_date;
    public int admin_id;
    public int entity_id;
    public String entity_type;
    public int member_msg_id;
    public String message_body;
    public String message_title;
    public int id;
    public int member_id;
    public String add_time;
    public String modify_time;
}
