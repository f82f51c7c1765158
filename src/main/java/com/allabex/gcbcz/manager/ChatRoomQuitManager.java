/*
 * Keeps a queue of pending "quit chat room" requests, at most one per room ID, and posts them to
 * the message endpoint on a timer. addQuiteData enqueues a request, and IsInQueue withdraws the
 * pending request for a room before the timer sends it. Every 20 seconds, starting right after
 * construction, the timer task takes the manager's lock, calls quit for each queued entry and
 * empties the queue. quit fills the shared static baseMsg with sender, room and socket-position
 * JSON, then POSTs it.
 */
package com.allabex.gcbcz.manager;

import com.android.volley.http.ApiRequest;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.model.eventpacket.GoChatRoom;
import com.allabex.gcbcz.model.eventpacket.QuitChatRoom;
import com.allabex.gcbcz.model.networkpacket.message.BaseMsg;
import com.allabex.gcbcz.util.XString;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ChatRoomQuitManager
{
    public ChatRoomQuitManager()
    {
    }

    public static ChatRoomQuitManager instance;
    /**
     * Creates the instance lazily on the first call and returns the same one after that.
     */
    public static ChatRoomQuitManager Get()
    {
        if (instance == null)
        {
            instance = new ChatRoomQuitManager();
        }
        return instance;
    }

    /**
     * One message object shared by every quit call; each call overwrites its fields before posting
     * it.
     */
    public static BaseMsg baseMsg = new BaseMsg();
    public ArrayList<QuitChatRoom> quitChatRooms = new ArrayList<QuitChatRoom>();

    /**
     * Returns true only when a pending quit for the same RoomID is queued, and removes that entry
     * so the timer never sends it. Null data, a RoomID below 1 or an empty queue give false.
     */
    public synchronized boolean IsInQueue(GoChatRoom data)
    {
        if (data == null || data.RoomID < 1)
            return false;
        if (quitChatRooms.isEmpty() == false)
        {
            int existPos = -1;
            for (int i = 0; i < quitChatRooms.size(); i++)
            {
                if (quitChatRooms.get(i).RoomID == data.RoomID)
                {
                    existPos = i;
                    break;
                }
            }

            if (existPos > -1)
            {
                quitChatRooms.remove(existPos);
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    public synchronized void addQuiteData(QuitChatRoom data)
    {
        // Null data, a RoomID below 1 or a missing socketPosition are ignored. For a duplicate
        // RoomID the entry already queued is kept and the new one is dropped.
        if (data != null && data.RoomID >= 1 && data.socketPosition != null)
        {
            if (quitChatRooms.isEmpty() == false)
            {
                boolean needAdd = true;
                for (QuitChatRoom quitChatRoom : quitChatRooms)
                {
                    if (quitChatRoom.RoomID == data.RoomID)
                    {
                        needAdd = false;
                        break;
                    }
                }

                if (needAdd)
                {
                    quitChatRooms.add(data);
                }
            }
            else
            {
                quitChatRooms.add(data);
            }
        }
    }

    Timer timer = new Timer();
    public void quit(QuitChatRoom data)
    {
        if (data != null && data.RoomID >= 1 && data.socketPosition != null)
        {

            baseMsg.FromDeviceId = App.UUID;
            // With no session, FromUserName and FromUserId keep whatever an earlier call left in
            // baseMsg. real_name is preferred, and username is used only when real_name is empty.
            if (App.SESSION != null)
            {
                if (XString.IsEmpty(App.SESSION.real_name))
                {
                    baseMsg.FromUserName = App.SESSION.username;
                }
                else
                {
                    baseMsg.FromUserName = App.SESSION.real_name;
                }

                baseMsg.FromUserId = App.SESSION.id;
            }
            baseMsg.SendTime = XString.GetTime();
            baseMsg.GroupId = data.RoomID;
            baseMsg.ToUserId = 0;
            baseMsg.TypeId = BaseMsg.TYPE_SOCKET_POSITION;
            baseMsg.Content = data.socketPosition.ToJsonString();

            String url = "https://api.appserver.example/message/receive";
            ApiRequest.POST(this, url, String.class)
                    .With(baseMsg)
                    .TagAndCancel(baseMsg.Content)
                    .Run();
        }
    }

    TimerTask taskQuit = new TimerTask()
    {
        @Override
        public void run()
        {
            // Locking the manager here keeps addQuiteData and IsInQueue from changing the list
            // while it is drained and cleared.
            synchronized (ChatRoomQuitManager.this)
            {
                if (quitChatRooms != null && quitChatRooms.isEmpty() == Boolean.FALSE)
                {
                    for (QuitChatRoom quitChatRoom : quitChatRooms)
                    {
                        quit(quitChatRoom);
                    }
                    quitChatRooms.clear();
                }
            }
        }
    };
    // Sends the queued quit messages every 20 seconds
    {
        // The zero delay runs the first drain right after construction, then again every 20 000
        // ms. This initializer runs for each new instance.
        timer.scheduleAtFixedRate(taskQuit, 0, 20 * 1000);
    }
}
