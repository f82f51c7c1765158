/*
 * Holds one page of messages as raw JSON strings, plus a page count, and decodes them into BaseMsg
 * objects on request.
 */
package com.allabex.gcbcz.model.networkpacket;

import com.allabex.gcbcz.model.networkpacket.message.BaseMsg;

import java.util.ArrayList;

public class ListBaseMsg {
    public String[] list_data;
    public int page_count;

    /**
     * Decodes each string in order through BaseMsg.DecodeJson; returns null, not an empty list,
     * when there is no data.
     */
    public ArrayList<BaseMsg> getData() {
        ArrayList<BaseMsg> Result;
        if (list_data == null || list_data.length < 1) {
            return null;
        }
        Result = new ArrayList<BaseMsg>();
        for (String Json : list_data) {
            BaseMsg Msg = BaseMsg.DecodeJson(Json, BaseMsg.class);
            Result.add(Msg);
        }
        return Result;
    }
}
