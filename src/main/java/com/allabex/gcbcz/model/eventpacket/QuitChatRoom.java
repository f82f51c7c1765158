/*
 * Always builds a SocketPosition for leaving: App.UUID as user, the room ID as group, Add false
 * and Remove true, the reverse of GoChatRoom's flags.
 */
package com.allabex.gcbcz.model.eventpacket;

import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.model.networkpacket.message.SocketPosition;

public class QuitChatRoom{
    public int RoomID;
    public SocketPosition socketPosition;

    public QuitChatRoom(int roomId){
        RoomID =roomId;
        socketPosition = new SocketPosition();
        socketPosition.UserId = App.UUID;
        socketPosition.GroupId = RoomID;
        socketPosition.Add = false;
        socketPosition.Remove = true;
    }
}
