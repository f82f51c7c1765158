package server;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Stand-in for the app's backend (see GcbServer): a member's favourite devices and wanted posts
 * (api.md §2.5) and the feedback of the settings screen (§2.15). Favouriting a device tells its
 * owner (a "favorite_rent" message in the inbox).
 */
public class FavoriteApi {
    final GcbServer server;
    final Store store;

    FavoriteApi(GcbServer server) {
        this.server = server;
        this.store = server.store;
        for (String type : new String[]{"rent", "tenant"}) {
            server.route("POST", "ajax-favorite/add/" + type + "/{id}", c -> add(c, type));
            server.route("POST", "ajax-favorite/del/" + type + "/{id}", c -> delete(c, type));
            server.route("GET", "home/favorite/" + type + "/list/{page}", c -> list(c, type));
        }
        server.route("POST", "ajax-feedback", this::feedback);
    }

    JSONObject find(int member, String type, int id) {
        return store.first("favorite", f -> f.getIntValue("member_id") == member
                && f.getString("entity_type").equals(type) && f.getIntValue("entity_id") == id);
    }

    boolean has(int member, String type, int id) {
        return member != 0 && find(member, type, id) != null;
    }

    Object add(Call call, String type) {
        int me = call.login().getIntValue("id");
        JSONObject post = store.find(type, call.intParam("id"));
        if (!has(me, type, post.getIntValue("id"))) {
            JSONObject favorite = new JSONObject();
            favorite.put("member_id", me);
            favorite.put("entity_type", type);
            favorite.put("entity_id", post.getIntValue("id"));
            store.add("favorite", favorite);
            if (type.equals("rent") && post.getIntValue("member_id") != me) {
                server.messages.toMember(post.getIntValue("member_id"), "favorite_rent", post.getIntValue("id"),
                        me, "有人收藏了您的出租", post.getString("title"));
            }
        }
        return "";
    }

    Object delete(Call call, String type) {
        JSONObject favorite = find(call.login().getIntValue("id"), type, call.intParam("id"));
        if (favorite != null) {
            store.remove("favorite", favorite.getIntValue("id"));
        }
        return "";
    }

    /** The member's favourites (newest first) that still exist, as ListBaseDevice / ListBaseInquiry. */
    Object list(Call call, String type) {
        int me = call.login().getIntValue("id");
        List<JSONObject> rows = new java.util.ArrayList<>();
        for (JSONObject favorite : Store.newestFirst(store.where("favorite",
                f -> f.getIntValue("member_id") == me && f.getString("entity_type").equals(type)))) {
            JSONObject post = store.get(type, favorite.getIntValue("entity_id"));
            if (post != null) {
                rows.add(type.equals("rent") ? server.rents.view(post, me) : server.tenants.view(post, me));
            }
        }
        return Store.page(rows, call.intParam("page"));
    }

    /** Kept for the operators; an empty text is refused (code 5). Anyone may send it. */
    Object feedback(Call call) {
        if (call.form("content").isEmpty()) {
            throw new ApiError(ApiError.INVALID_FORM_DATA);
        }
        JSONObject feedback = new JSONObject();
        feedback.put("member_id", call.memberId());
        feedback.put("content", call.form("content"));
        store.add("feedback", feedback);
        return "";
    }
}
