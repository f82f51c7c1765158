/*
 * Notice tied to a rent device, laid out like FavMessage but with a BaseDevice in rent where
 * FavMessage has a member profile.
 */
package com.allabex.gcbcz.unit.message.model;

import com.allabex.gcbcz.model.networkpacket.BaseDevice;

public class RecoRentMessage {
    public BaseDevice rent;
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
