/*
 * Holds raw JSON strings and decodes them into PublicPm objects when asked.
 */
package com.allabex.gcbcz.model.networkpacket;

import java.util.ArrayList;

public class ListString {
    public String[] list_data;

    /**
     * Decodes each string in order; returns null rather than an empty list when list_data is null
     * or empty.
     */
    public ArrayList<PublicPm> GetPublicPms() {
        ArrayList<PublicPm> PmList;
        if (list_data == null || list_data.length < 1) {
            return null;
        }

        PmList = new ArrayList<PublicPm>();
        for (String Json : list_data) {
            PublicPm Pm = PublicPm.DecodeJson(Json, PublicPm.class);
            PmList.add(Pm);
        }
        return PmList;
    }
}
