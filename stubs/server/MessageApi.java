package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend (see GcbServer): private messages (api.md §2.11, the current
 * chat-message flow) and the message centre (§2.12). A private message is stored and pushed to
 * the recipient's devices as a BaseMsg of TypeId 5 whose Content is the message (PublicPm fields:
 * uid1 is the smaller member id, send tells that uid1 sent it, mongoTime is in seconds as the app's
 * PmTable and XTime read it; and PointMessage fields). Inbox messages ("member_msg" rows) come from what members do: someone
 * views or favourites your device, a device matching your wanted post is published (recommend_rent),
 * and the operators' review results (GcbServer.reviewPost).
 */
public class MessageApi {
    static final String SYSTEM = "system", FAVORITE = "favorite", BROWSE = "browse", RECOMMEND = "recommend_rent",
            SUBSCRIBE = "subscribe";

    final GcbServer server;
    final Store store;

    MessageApi(GcbServer server) {
        this.server = server;
        this.store = server.store;
        server.route("POST", "chat-message/list/{otherId}/{page}", this::conversation);
        server.route("POST", "chat-message/send/{otherId}", this::send);
        server.route("POST", "chat-message/read/{id}", this::read);
        server.route("POST", "chat-message/member/list", this::partners);
        server.route("POST", "notify-all", this::summary);
        server.route("POST", "favorite-message/list/{page}", c -> inbox(c, "favorite_rent"));
        server.route("POST", "browse-message/list/{page}", c -> inbox(c, "browse_rent"));
        server.route("POST", "recommend-message/tenant/list/{page}", c -> inbox(c, "recommend_rent"));
        server.route("POST", "system-message/list/{page}", c -> inbox(c, "system_"));
        server.route("POST", "notify/list/{page}", this::notifications);
    }

    // ---- private messages

    List<JSONObject> between(int me, int other) {
        return store.where("pm", m -> m.getIntValue("from_id") == me && m.getIntValue("to_id") == other
                || m.getIntValue("from_id") == other && m.getIntValue("to_id") == me);
    }

    /** The conversation, newest first; reading it marks the messages to me as read. */
    Object conversation(Call call) {
        int me = call.login().getIntValue("id");
        int other = store.find("member", call.intParam("otherId")).getIntValue("id");
        List<JSONObject> rows = Store.newestFirst(between(me, other));
        JSONObject page = Store.page(pmCopies(rows), call.intParam("page"));
        for (JSONObject m : rows) {
            if (m.getIntValue("to_id") == me) {
                m.put("is_read", true);
            }
        }
        return page;
    }

    static List<JSONObject> pmCopies(List<JSONObject> rows) {
        List<JSONObject> copies = new ArrayList<>();
        for (JSONObject m : rows) {
            copies.add(m.clone());
        }
        return copies;
    }

    Object send(Call call) {
        JSONObject me = call.login();
        JSONObject other = store.find("member", call.intParam("otherId"));
        if (call.form("content").isEmpty() || other == me) {
            throw new ApiError(ApiError.INVALID_FORM_DATA);
        }
        JSONObject pm = new JSONObject(true);
        pm.put("from_id", me.getIntValue("id"));
        pm.put("to_id", other.getIntValue("id"));
        pm.put("content", call.form("content"));
        pm.put("is_read", false);
        store.add("pm", pm);

        boolean meFirst = me.getIntValue("id") < other.getIntValue("id");
        JSONObject content = pm.clone();
        content.put("uid1", Math.min(me.getIntValue("id"), other.getIntValue("id")));
        content.put("uid2", Math.max(me.getIntValue("id"), other.getIntValue("id")));
        content.put("uid1Name", displayName(meFirst ? me : other));
        content.put("uid2Name", displayName(meFirst ? other : me));
        content.put("uid1AvatarUrl", (meFirst ? me : other).getString("avatar_url"));
        content.put("uid2AvatarUrl", (meFirst ? other : me).getString("avatar_url"));
        content.put("send", meFirst);
        content.put("type", 0);
        content.put("status", 0);
        content.put("mongoTime", System.currentTimeMillis() / 1000);
        JSONObject msg = new JSONObject(true);
        msg.put("FromUserId", me.getIntValue("id"));
        msg.put("ToUserId", other.getIntValue("id"));
        msg.put("GroupId", 0);
        msg.put("TypeId", 5);
        msg.put("Content", content.toJSONString());
        msg.put("SendTime", pm.getString("add_time"));
        msg.put("FromUserName", displayName(me));
        msg.put("FromUserIconUrl", me.getString("avatar_url"));
        server.push.sendToMember(other.getIntValue("id"), msg);
        return "";
    }

    static String displayName(JSONObject member) {
        String name = member.getString("real_name");
        return name == null || name.isEmpty() ? member.getString("username") : name;
    }

    Object read(Call call) {
        int me = call.login().getIntValue("id");
        JSONObject pm = store.find("pm", call.intParam("id"));
        if (pm.getIntValue("to_id") == me) {
            pm.put("is_read", true);
        }
        return "";
    }

    /** One row per partner: the last message, the partner's profile and my unread count. */
    Object partners(Call call) {
        int me = call.login().getIntValue("id");
        Map<Integer, JSONObject> last = new LinkedHashMap<>();
        for (JSONObject m : Store.newestFirst(store.where("pm",
                m -> m.getIntValue("from_id") == me || m.getIntValue("to_id") == me))) {
            int other = m.getIntValue("from_id") == me ? m.getIntValue("to_id") : m.getIntValue("from_id");
            if (!last.containsKey(other)) {
                JSONObject row = m.clone();
                row.put("is_read", m.getBooleanValue("is_read") ? 1 : 0);
                row.put("member", server.accounts.profile(store.get("member", other)));
                row.put("unread_count", between(me, other).stream()
                        .filter(p -> p.getIntValue("to_id") == me && !p.getBooleanValue("is_read")).count());
                last.put(other, row);
            }
        }
        return Store.page(new ArrayList<>(last.values()), 1);
    }

    // ---- the message centre

    /** Leaves a message in the member's inbox. */
    void toMember(int memberId, String type, int entityId, int actorId, String title, String body) {
        JSONObject msg = new JSONObject(true);
        msg.put("member_id", memberId);
        msg.put("entity_type", type);
        msg.put("entity_id", entityId);
        msg.put("actor_id", actorId);
        msg.put("message_title", title);
        msg.put("message_body", body);
        msg.put("is_read", false);
        msg.put("admin_id", 0);
        msg.put("send_date", Store.now());
        store.add("member_msg", msg);
        msg.put("member_msg_id", msg.getIntValue("id"));
    }

    List<JSONObject> messages(int member, String typePrefix) {
        return Store.newestFirst(store.where("member_msg",
                m -> m.getIntValue("member_id") == member && m.getString("entity_type").startsWith(typePrefix)));
    }

    /** A page of the inbox of one kind, with what each message is about; listing it marks it read. */
    Object inbox(Call call, String typePrefix) {
        int me = call.login().getIntValue("id");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : messages(me, typePrefix)) {
            JSONObject row = m.clone();
            if (m.getIntValue("actor_id") != 0) {
                row.put("member", server.accounts.profile(store.get("member", m.getIntValue("actor_id"))));
            }
            JSONObject rent = m.getString("entity_type").endsWith("rent") ? store.get("rent", m.getIntValue("entity_id")) : null;
            JSONObject tenant = m.getString("entity_type").endsWith("tenant") ? store.get("tenant", m.getIntValue("entity_id")) : null;
            if (rent != null) {
                row.put("rent", server.rents.view(rent, me));
            }
            if (tenant != null) {
                row.put("tenant", server.tenants.view(tenant, me));
            }
            rows.add(row);
            m.put("is_read", true);
        }
        return Store.page(rows, call.intParam("page"));
    }

    /** The legacy system-notification list: the same system messages as ListNotification. */
    Object notifications(Call call) {
        JSONObject page = (JSONObject) inbox(call, "system_");
        for (Object row : page.getJSONArray("list_data")) {
            JSONObject n = (JSONObject) row;
            n.put("entity_type", n.getString("entity_type").substring("system_".length()));
        }
        page.put("notify_list", page.remove("list_data"));
        return page;
    }

    /** One summary row per kind that has messages: the latest one and the unread count. */
    Object summary(Call call) {
        int me = call.login().getIntValue("id");
        List<JSONObject> rows = new ArrayList<>();
        String[][] kinds = {{SYSTEM, "system_", "系统消息"}, {FAVORITE, "favorite_rent", "收藏"},
                {BROWSE, "browse_rent", "浏览"}, {RECOMMEND, "recommend_rent", "推荐设备"}};
        for (String[] kind : kinds) {
            List<JSONObject> messages = messages(me, kind[1]);
            if (!messages.isEmpty()) {
                rows.add(summaryRow(kind[0], kind[2], messages.get(0).getString("message_title"),
                        messages.get(0).getString("send_date"),
                        messages.stream().filter(m -> !m.getBooleanValue("is_read")).count()));
            }
        }
        JSONObject subscribe = server.subscriptions.summary(me);
        if (subscribe != null) {
            rows.add(subscribe);
        }
        return Store.page(rows, 1);
    }

    static JSONObject summaryRow(String dir, String title, String body, String time, long unread) {
        JSONObject row = new JSONObject(true);
        row.put("msg_dir", dir);
        row.put("title", title);
        row.put("body", body);
        row.put("add_time", time);
        row.put("unread_count", unread);
        return row;
    }

    /**
     * Recommends devices to wanted posts of the same category in the same city: called when a
     * device or a wanted post is published. Each device is recommended to a member once.
     */
    void recommend(JSONObject rent, JSONObject tenant) {
        int member = tenant.getIntValue("member_id");
        int rentId = rent.getIntValue("id");
        if (member != rent.getIntValue("member_id") && !tenant.getBooleanValue("is_completed")
                && rent.getIntValue("category_id") == tenant.getIntValue("category_id")
                && server.resources.inArea(tenant.getIntValue("area_id"), server.rents.cityOf(rent.getIntValue("area_id")))
                && messages(member, "recommend_rent").stream().noneMatch(m -> m.getIntValue("entity_id") == rentId)) {
            toMember(member, "recommend_rent", rentId, 0, "为您推荐设备", rent.getString("title"));
        }
    }

    void recommendToTenants(JSONObject rent) {
        for (JSONObject tenant : store.where("tenant", server.tenants.open(0, 0))) {
            recommend(rent, tenant);
        }
    }

    void recommendRents(JSONObject tenant) {
        for (JSONObject rent : store.where("rent", server.rents.published(0, 0))) {
            recommend(rent, tenant);
        }
    }
}
