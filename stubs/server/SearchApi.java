package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's backend (see GcbServer): keyword search over the published devices and
 * the open wanted posts (api.md §2.8). A post matches when its title, remark, area or category
 * contains the keyword. search/both gives at most BOTH_LIMIT of each kind.
 */
public class SearchApi {
    static final int BOTH_LIMIT = 3;

    final GcbServer server;
    final Store store;

    SearchApi(GcbServer server) {
        this.server = server;
        this.store = server.store;
        server.route("POST", "search/both", this::both);
        server.route("POST", "search/{type}/{page}", this::more);
    }

    /** SearchResult rows of one kind ("r" devices, "t" wanted posts), newest first. */
    List<JSONObject> find(String type, String text) {
        if (text.isEmpty()) {
            throw new ApiError(ApiError.INVALID_DATA);
        }
        List<JSONObject> posts = type.equals("r") ? store.where("rent", server.rents.published(0, 0))
                : store.where("tenant", server.tenants.open(0, 0));
        List<JSONObject> results = new ArrayList<>();
        for (JSONObject post : Store.latest(posts)) {
            String content = post.getString("title") + " " + post.getString("remark") + " "
                    + post.getString("area_name") + " " + post.getString("category_name");
            if (content.contains(text)) {
                JSONObject result = new JSONObject(true);
                result.put("entity_id", post.getIntValue("id"));
                result.put("entity_type", type);
                result.put("_doc_id", type + ":" + post.getIntValue("id"));
                result.put("title", post.getString("list_title"));
                result.put("content", post.getString("remark"));
                result.put("refresh_time", post.getString("refresh_time"));
                results.add(result);
            }
        }
        return results;
    }

    Object both(Call call) {
        JSONObject result = new JSONObject(true);
        List<JSONObject> rents = find("r", call.form("search_text"));
        List<JSONObject> tenants = find("t", call.form("search_text"));
        result.put("rents", rents.subList(0, Math.min(BOTH_LIMIT, rents.size())));
        result.put("tenants", tenants.subList(0, Math.min(BOTH_LIMIT, tenants.size())));
        return result;
    }

    Object more(Call call) {
        if (!call.param("type").matches("r|t")) {
            throw new ApiError(ApiError.INVALID_DATA);
        }
        JSONObject page = Store.page(find(call.param("type"), call.form("search_text")), call.intParam("page"));
        JSONObject result = new JSONObject(true);
        result.put("result_items", page.get("list_data"));
        result.put("total_page", page.get("page_count"));
        return result;
    }
}
