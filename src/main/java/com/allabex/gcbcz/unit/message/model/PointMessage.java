/*
 * One chat message, either listed by the server or built locally from a NewPm row; status and
 * local_id let the chat screen follow a locally sent message until the server answers.
 */
package com.allabex.gcbcz.unit.message.model;

import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.realm.model.NewPm;
import com.allabex.gcbcz.util.XTime;

public class PointMessage {

    public int     id;
    public int     local_id;
    public boolean is_read;
    public int     from_id;
    public int     to_id;
    public String  content;
    public String  add_time;
    public String  modify_time;
    public int     min_id;
    public int     max_id;
    public int     status;

    public PointMessage() {

    }

    /**
     * The sender is the session user and the receiver is the row's target. local_id keeps the row
     * id so send answers can find this message again; id stays 0.
     */
    public PointMessage(NewPm newPmInfo) {
        add_time = XTime.getFormatTime(newPmInfo.getAddTime());
        content = newPmInfo.getContent();
        status = newPmInfo.getStatus();
        from_id = App.SESSION.id;
        to_id = newPmInfo.getTarget_id();

        local_id = newPmInfo.getId();
    }

}
