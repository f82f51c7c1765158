package com.allabex.gcbcz;

import static com.allabex.gcbcz.Harness.enc;

import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.net.CookieManager;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * The other member's phone in a two-member test: logged in on the server (its own session, test
 * data through the server's endpoints) with a push socket bound to the member, reading the frames
 * the server pushes (int32 LE type, length, then type, JSON length, BaseMsg JSON).
 */
public final class PushDevice implements AutoCloseable {
    private final CookieManager cookies = new CookieManager();
    public final int uuid;
    private final Socket socket;

    public PushDevice(String phone, String password) throws Exception {
        call("POST", "login", "username=" + phone + "&password=" + enc(password));
        uuid = JSONObject.parseObject(call("GET", "message/device/uuid", null)).getIntValue("uuid");
        call("POST", "message/bind/" + uuid, "");
        socket = new Socket("127.0.0.1", Harness.server().getPushPort());
        socket.setSoTimeout(15000);
        socket.getOutputStream().write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(uuid).array());
    }

    /** The next BaseMsg pushed to this device. */
    public JSONObject next() throws Exception {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] head = new byte[16];
        in.readFully(head);
        byte[] json = new byte[ByteBuffer.wrap(head, 12, 4).order(ByteOrder.LITTLE_ENDIAN).getInt()];
        in.readFully(json);
        return JSONObject.parseObject(new String(json, StandardCharsets.UTF_8));
    }

    /** Posts a BaseMsg as the app does (json_data) to message/receive: joins a room or talks in it. */
    public void room(int room, int type, String content) throws Exception {
        JSONObject msg = new JSONObject();
        msg.put("GroupId", room);
        msg.put("TypeId", type);
        msg.put("FromDeviceId", uuid);
        msg.put("FromUserName", "other");
        msg.put("SendTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        msg.put("Content", type == 4 ? "{\"UserId\":" + uuid + ",\"GroupId\":" + room + ",\"Add\":true}" : content);
        call("POST", "message/receive", "json_data=" + enc(msg.toJSONString()));
    }

    /** A request as this member; asserts code 0 and returns the body. */
    public String call(String method, String path, String form) {
        return Harness.call(cookies, method, path, form);
    }

    @Override
    public void close() throws Exception {
        socket.close();
    }
}
