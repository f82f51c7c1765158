/*
 * Carries one page of subscription messages: a page count plus a list of listData entries, each
 * describing one message with its title, body, linked entity, read flag and an attached
 * BaseInquiry. The outer object owns the list, and each entry is an inner-class instance tied to
 * an outer instance. All fields start at zero, false, empty strings, an empty list or a fresh
 * BaseInquiry, so getters return null only if a setter stored null.
 */
package com.allabex.gcbcz.unit.subscribe.model;

import com.allabex.gcbcz.model.networkpacket.BaseInquiry;

import java.util.ArrayList;
import java.util.List;

public class SubscribeMessage {
    private int page_count = 0;
    /**
     * Starts as an empty mutable list; the getter hands back this same list, so adding to it
     * changes this page.
     */
    private List<listData> list_data = new ArrayList<>();

    public int getPage_count() {
        return page_count;
    }

    public void setPage_count(int page_count) {
        this.page_count = page_count;
    }

    public List<listData> getList_data() {
        return list_data;
    }

    public void setList_data(List<listData> list_data) {
        this.list_data = list_data;
    }

    /**
     * Not static, so each entry needs an enclosing SubscribeMessage instance and is created in
     * plain Java as outer.new listData().
     */
    public class listData {
        private long id = 0;
        private String message_title = "";
        private String message_body = "";
        /**
         * entity_id and entity_type are separate fields with no link enforced here; setting one
         * leaves the other unchanged.
         */
        private long entity_id = 0;
        private String entity_type = "";
        private long admin_id = 0;
        /**
         * send_date and the two time fields are kept as plain strings, not parsed.
         */
        private String send_date = "";
        private String add_time = "";
        private String modify_time = "";
        private long member_id = 0;
        /**
         * False until set; nothing in this class changes it when the message is read.
         */
        private boolean is_read = false;
        private long member_msg_id = 0;
        private long extra_entity_id = 0;
        /**
         * Each entry gets its own new BaseInquiry, so entries share none by default; setTenant
         * replaces it by reference.
         */
        private BaseInquiry tenant = new BaseInquiry();

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getMessage_title() {
            return message_title;
        }

        public void setMessage_title(String message_title) {
            this.message_title = message_title;
        }

        public String getMessage_body() {
            return message_body;
        }

        public void setMessage_body(String message_body) {
            this.message_body = message_body;
        }

        public long getEntity_id() {
            return entity_id;
        }

        public void setEntity_id(long entity_id) {
            this.entity_id = entity_id;
        }

        public String getEntity_type() {
            return entity_type;
        }

        public void setEntity_type(String entity_type) {
            this.entity_type = entity_type;
        }

        public long getAdmin_id() {
            return admin_id;
        }

        public void setAdmin_id(long admin_id) {
            this.admin_id = admin_id;
        }

        public String getSend_date() {
            return send_date;
        }

        public void setSend_date(String send_date) {
            this.send_date = send_date;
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

        public long getMember_id() {
            return member_id;
        }

        public void setMember_id(long member_id) {
            this.member_id = member_id;
        }

        public boolean is_read() {
            return is_read;
        }

        public void setIs_read(boolean is_read) {
            this.is_read = is_read;
        }

        public long getMember_msg_id() {
            return member_msg_id;
        }

        public void setMember_msg_id(long member_msg_id) {
            this.member_msg_id = member_msg_id;
        }

        public long getExtra_entity_id() {
            return extra_entity_id;
        }

        public void setExtra_entity_id(long extra_entity_id) {
            this.extra_entity_id = extra_entity_id;
        }

        public BaseInquiry getTenant() {
            return tenant;
        }

        public void setTenant(BaseInquiry tenant) {
            this.tenant = tenant;
        }

    }
}
