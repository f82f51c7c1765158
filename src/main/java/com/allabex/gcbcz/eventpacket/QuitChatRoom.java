package com.allabex.gcbcz.eventpacket;

import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.networkpacket.message.SocketPosition;

public class QuitChatRoom {

    public int RoomID;

    public SocketPosition socketPosition;

    public QuitChatRoom(int roomID) {
        this.RoomID = roomID;
        socketPosition = new SocketPosition();
        socketPosition.UserId = App.UUID;
        socketPosition.GroupId = RoomID;
        socketPosition.Add = false;
        socketPosition.Remove = true;
    }
}
