/*
 * Plain data holder for one subscription entry: an id, timestamps kept as text, an entity type,
 * category and area ids with their display names, a member id, a deleted flag and an unread
 * message count; every field starts at zero, false or an empty string.
 */
package com.allabex.gcbcz.unit.subscribe.model;

public class SubscribeItem {
    private long id = 0;
    /**
     * Times stay as strings exactly as set; nothing here parses or checks their format.
     */
    private String add_time = "";
    private String modify_time = "";
    private String entity_type = "";
    private long category_id = 0;
    /**
     * Held as an int while the other ids are long, so an area id beyond int range cannot be stored
     * here.
     */
    private int area_id = 0;
    private long member_id = 0;
    private boolean is_deleted = false;
    private String area_name = "";
    private String category_name = "";
    /**
     * Starts at 0 and changes only through the setter; nothing here keeps it in step with any
     * message list.
     */
    private int unread_msg_count = 0;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getModify_time() {
        return modify_time;
    }

    public void setModify_time(String modify_time) {
        this.modify_time = modify_time;
    }

    public String getEntity_type() {
        return entity_type;
    }

    public void setEntity_type(String entity_type) {
        this.entity_type = entity_type;
    }

    public long getCategory_id() {
        return category_id;
    }

    public void setCategory_id(long category_id) {
        this.category_id = category_id;
    }

    public int getArea_id() {
        return area_id;
    }

    public void setArea_id(int area_id) {
        this.area_id = area_id;
    }

    public long getMember_id() {
        return member_id;
    }

    public void setMember_id(long member_id) {
        this.member_id = member_id;
    }

    public boolean is_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(boolean is_deleted) {
        this.is_deleted = is_deleted;
    }

    public String getArea_name() {
        return area_name;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public int getUnread_msg_count() {
        return unread_msg_count;
    }

    public void setUnread_msg_count(int unread_msg_count) {
        this.unread_msg_count = unread_msg_count;
    }
}
