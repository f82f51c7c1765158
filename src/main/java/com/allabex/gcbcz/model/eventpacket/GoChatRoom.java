/*
 * Holds a room ID and, only when IsRealGo is true, a SocketPosition naming App.UUID as user and
 * the room as group, with Add true and Remove false; otherwise socketPosition stays null.
 */
package com.allabex.gcbcz.model.eventpacket;

import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.model.networkpacket.message.SocketPosition;

public class GoChatRoom{
    public int RoomID;
    public SocketPosition socketPosition;

    public GoChatRoom(int roomId,boolean IsRealGo){
        RoomID =roomId;
        if(IsRealGo) {
            socketPosition = new SocketPosition();
            socketPosition.UserId = App.UUID;
            socketPosition.GroupId = RoomID;
            socketPosition.Add = true;
            socketPosition.Remove = false;
        }
    }
}
