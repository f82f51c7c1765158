/*
 * Chat history entry, a BaseMainMessage subclass holding sender and receiver ids, a member
 * profile, content and times; is_read is an int here.
 */
package com.allabex.gcbcz.unit.message.model;

import com.allabex.gcbcz.model.networkpacket.UserProfile;
import com.allabex.gcbcz.unit.message.main.BaseMainMessage;

public class PmHistoryMessage extends BaseMainMessage {
    public int         id;
    public int         is_read;
    public int         from_id;
    public int         to_id;
    public UserProfile member;
    public String      content;
    public String      add_time;
    public String      modify_time;
}
