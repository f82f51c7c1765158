/*
 * Room summary: numeric group_id, name, last message, picture, online count.
 */
package com.allabex.gcbcz.model.networkpacket;

//聊天室网络传递对象
public class BaseChatRoom{
    public int group_id;
    public String group_name;
    public String last_message;
    public String pic;
    public int online_count;
}
