package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's backend (see GcbServer): subscriptions to wanted posts by category and
 * area (api.md §2.13; area 0 is 全国, any area). A subscription's messages are the open wanted posts
 * of other members that match it and were posted after it was made; listing them marks them read.
 * The same category and area twice is refused with code 22, more than MAX subscriptions with code 19.
 */
public class SubscribeApi {
    static final int ERROR_RESUBSCRIBE = 22;
    static final int MAX = 5;

    final GcbServer server;
    final Store store;

    SubscribeApi(GcbServer server) {
        this.server = server;
        this.store = server.store;
        server.route("POST", "subscribe/list/tenant", this::list);
        server.route("POST", "subscribe/create/tenant", this::create);
        server.route("POST", "subscribe/delete/{id}", this::delete);
        server.route("POST", "subscribe-message/list", c -> messages(c, mine(c.login().getIntValue("id")), 1));
        server.route("POST", "subscribe/tenant/message/list/{id}/{page}", c -> {
            JSONObject subscription = owned(c);
            List<JSONObject> one = new ArrayList<>();
            one.add(subscription);
            return messages(c, one, c.intParam("page"));
        });
    }

    List<JSONObject> mine(int member) {
        return store.where("subscribe", s -> s.getIntValue("member_id") == member);
    }

    JSONObject owned(Call call) {
        JSONObject subscription = store.find("subscribe", call.intParam("id"));
        if (subscription.getIntValue("member_id") != call.login().getIntValue("id")) {
            throw new ApiError(ApiError.PERMISSION_DENIED);
        }
        return subscription;
    }

    /** The wanted posts that match the subscription, newest first. */
    List<JSONObject> matches(JSONObject subscription) {
        return Store.newestFirst(store.where("tenant", server.tenants.open(subscription.getIntValue("category_id"),
                subscription.getIntValue("area_id")).and(t -> t.getIntValue("id") > subscription.getIntValue("after_tenant_id")
                && t.getIntValue("member_id") != subscription.getIntValue("member_id"))));
    }

    long unread(JSONObject subscription) {
        return matches(subscription).stream()
                .filter(t -> t.getIntValue("id") > subscription.getIntValue("read_up_to")).count();
    }

    Object list(Call call) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject subscription : mine(call.login().getIntValue("id"))) {
            JSONObject row = subscription.clone();
            row.put("unread_msg_count", unread(subscription));
            rows.add(row);
        }
        JSONObject result = Store.page(rows, 1);
        result.put("page_count", 1);
        result.put("is_reach_the_max", rows.size() >= MAX);
        return result;
    }

    Object create(Call call) {
        int me = call.login().getIntValue("id");
        int category = call.intForm("category_id");
        int area = call.intForm("area_id");
        if (!server.resources.isCategory(category) || area != 0 && server.resources.area(area) == null) {
            throw new ApiError(ApiError.INVALID_FORM_DATA);
        }
        List<JSONObject> mine = mine(me);
        if (mine.stream().anyMatch(s -> s.getIntValue("category_id") == category && s.getIntValue("area_id") == area)) {
            throw new ApiError(ERROR_RESUBSCRIBE);
        }
        if (mine.size() >= MAX) {
            throw new ApiError(RentApi.REACH_THE_MAX);
        }
        List<JSONObject> tenants = store.all("tenant");
        int last = tenants.isEmpty() ? 0 : tenants.get(tenants.size() - 1).getIntValue("id");
        JSONObject subscription = new JSONObject(true);
        subscription.put("member_id", me);
        subscription.put("entity_type", "tenant");
        subscription.put("category_id", category);
        subscription.put("category_name", server.resources.name(category));
        subscription.put("area_id", area);
        subscription.put("area_name", area == 0 ? "全国" : server.resources.areaName(area));
        subscription.put("is_deleted", false);
        subscription.put("after_tenant_id", last);
        subscription.put("read_up_to", last);
        store.add("subscribe", subscription);
        return "";
    }

    Object delete(Call call) {
        store.remove("subscribe", owned(call).getIntValue("id"));
        return "";
    }

    /** SubscribeMessage: one message per matching wanted post; the posts listed become read. */
    Object messages(Call call, List<JSONObject> subscriptions, int page) {
        int me = call.login().getIntValue("id");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject subscription : subscriptions) {
            for (JSONObject tenant : matches(subscription)) {
                JSONObject row = new JSONObject(true);
                row.put("id", tenant.getIntValue("id"));
                row.put("member_msg_id", tenant.getIntValue("id"));
                row.put("message_title", subscription.getString("area_name") + " " + subscription.getString("category_name"));
                row.put("message_body", tenant.getString("title"));
                row.put("entity_id", tenant.getIntValue("id"));
                row.put("extra_entity_id", subscription.getIntValue("id"));
                row.put("entity_type", "tenant");
                row.put("admin_id", 0);
                row.put("member_id", me);
                row.put("send_date", tenant.getString("add_time"));
                row.put("add_time", tenant.getString("add_time"));
                row.put("modify_time", tenant.getString("modify_time"));
                row.put("is_read", tenant.getIntValue("id") <= subscription.getIntValue("read_up_to"));
                row.put("tenant", server.tenants.view(tenant, me));
                rows.add(row);
            }
            List<JSONObject> all = matches(subscription);
            if (!all.isEmpty()) {
                subscription.put("read_up_to", Math.max(subscription.getIntValue("read_up_to"), all.get(0).getIntValue("id")));
            }
        }
        rows.sort((a, b) -> b.getIntValue("id") - a.getIntValue("id"));
        return Store.page(rows, page);
    }

    /** The inbox's "subscribe" row, or null when no subscription has matches. */
    JSONObject summary(int member) {
        long unread = 0;
        JSONObject latest = null;
        for (JSONObject subscription : mine(member)) {
            unread += unread(subscription);
            for (JSONObject tenant : matches(subscription)) {
                if (latest == null || tenant.getIntValue("id") > latest.getIntValue("id")) {
                    latest = tenant;
                }
            }
        }
        return latest == null ? null : MessageApi.summaryRow(MessageApi.SUBSCRIBE, "订阅消息",
                latest.getString("title"), latest.getString("add_time"), unread);
    }
}
