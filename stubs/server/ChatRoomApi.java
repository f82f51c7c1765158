package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the app's backend (see GcbServer): chat rooms (api.md §2.10). The rooms are a small
 * seed. Everything the app posts to message/receive is a BaseMsg: TypeId 4 joins or leaves a room
 * (Content = SocketPosition, whose UserId is the device id), any other type is a message that is
 * kept as the room's history and pushed to every other device in the room (PushServer).
 * online_count is the number of devices in the room.
 */
public class ChatRoomApi {
    static final int HISTORY = 100;

    final GcbServer server;
    final Store store;

    ChatRoomApi(GcbServer server) {
        this.server = server;
        this.store = server.store;
        for (String name : new String[]{"全国设备租赁交流群", "北京租赁群", "江苏租赁群"}) {
            JSONObject room = new JSONObject(true);
            room.put("group_name", name);
            store.add("room", room);
            room.put("group_id", room.getIntValue("id"));
            room.put("pic", server.saveFile(ResourceApi.icon(name), "room" + room.getIntValue("id") + ".png"));
            room.put("devices", new LinkedHashSet<Integer>());
        }
        server.route("GET", "message/group/list", this::rooms);
        server.route("POST", "message/receive", this::receive);
        server.route("POST", "message/get/{roomId}", this::history);
        server.route("POST", "message/search/{roomId}/{page}", this::search);
    }

    @SuppressWarnings("unchecked")
    static Set<Integer> devices(JSONObject room) {
        return (Set<Integer>) room.get("devices");
    }

    Object rooms(Call call) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject room : store.all("room")) {
            JSONObject row = new JSONObject(true);
            row.put("group_id", room.getIntValue("id"));
            row.put("group_name", room.getString("group_name"));
            row.put("pic", server.url(room.getString("pic")));
            row.put("online_count", devices(room).size());
            List<JSONObject> messages = messages(room.getIntValue("id"));
            row.put("last_message", messages.isEmpty() ? "" : messages.get(0).toJSONString());
            rows.add(row);
        }
        return Store.page(rows, 1);
    }

    /** The room's messages (BaseMsg), newest first. */
    List<JSONObject> messages(int room) {
        List<JSONObject> messages = new ArrayList<>();
        for (JSONObject row : Store.newestFirst(store.where("room_msg", m -> m.getIntValue("room") == room))) {
            messages.add(row.getJSONObject("msg"));
        }
        return messages;
    }

    Object receive(Call call) {
        JSONObject msg = call.json();
        JSONObject room = store.find("room", msg.getIntValue("GroupId"));
        if (msg.getIntValue("TypeId") == 4) {
            JSONObject position = JSONObject.parseObject(msg.getString("Content"));
            if (position == null) {
                throw new ApiError(ApiError.INVALID_DATA);
            }
            int device = position.getIntValue("UserId");
            if (position.getBooleanValue("Add")) {
                devices(room).add(device);
            } else if (position.getBooleanValue("Remove")) {
                devices(room).remove(device);
            }
            return "";
        }
        JSONObject member = call.login();
        if (msg.getIntValue("TypeId") == 0 && msg.getString("Content").trim().isEmpty()) {
            throw new ApiError(ApiError.INVALID_FORM_DATA);
        }
        msg.put("FromUserId", member.getIntValue("id"));
        msg.put("SendTime", Store.now());
        JSONObject row = new JSONObject();
        row.put("room", room.getIntValue("id"));
        row.put("msg", msg);
        store.add("room_msg", row);
        for (int device : devices(room)) {
            if (device != msg.getIntValue("FromDeviceId")) {
                server.push.send(device, msg);
            }
        }
        return "";
    }

    static JSONObject listBaseMsg(List<JSONObject> messages, int pageCount) {
        List<String> texts = new ArrayList<>();
        for (JSONObject msg : messages) {
            texts.add(msg.toJSONString());
        }
        JSONObject list = new JSONObject(true);
        list.put("list_data", texts);
        list.put("page_count", pageCount);
        return list;
    }

    Object history(Call call) {
        List<JSONObject> messages = messages(store.find("room", call.intParam("roomId")).getIntValue("id"));
        return listBaseMsg(messages.subList(0, Math.min(HISTORY, messages.size())), 1);
    }

    /** Text messages of the room that contain search_text, newest first. */
    Object search(Call call) {
        String text = call.form("search_text");
        if (text.isEmpty()) {
            throw new ApiError(ApiError.INVALID_DATA);
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject msg : messages(store.find("room", call.intParam("roomId")).getIntValue("id"))) {
            if (msg.getIntValue("TypeId") == 0 && msg.getString("Content").contains(text)) {
                found.add(msg);
            }
        }
        JSONObject page = Store.page(found, call.intParam("page"));
        @SuppressWarnings("unchecked")
        List<JSONObject> rows = (List<JSONObject>) page.get("list_data");
        return listBaseMsg(rows, page.getIntValue("page_count"));
    }
}
