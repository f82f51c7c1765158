/*
 * Notification record: an ID, the entity it concerns as entity_id plus an entity_type string,
 * sender admin ID, title, body, send date, read flag, member and message IDs.
 */
package com.allabex.gcbcz.model.networkpacket;

public class BaseNotification{
    public static final String RENT="rent";
    public static final String TENANT="tenant";
    public int id;
    public int entity_id;
    public String entity_type;
    public int admin_id;
    public String message_title;
    public String message_body;
    public String send_date;
    public boolean is_read;
    public int member_id;
    public String add_time;
    public String modify_time;
    public int member_msg_id;
}
