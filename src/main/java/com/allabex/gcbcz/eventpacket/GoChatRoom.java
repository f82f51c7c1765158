package com.allabex.gcbcz.eventpacket;

import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.networkpacket.message.SocketPosition;

public class GoChatRoom {

    public int RoomID;

    public SocketPosition socketPosition;

    public GoChatRoom(int roomID, boolean realGo) {
        this.RoomID = roomID;
        if (realGo) {
            socketPosition = new SocketPosition();
            socketPosition.UserId = App.UUID;
            socketPosition.GroupId = RoomID;
            socketPosition.Add = true;
            socketPosition.Remove = false;
        }
    }
}
