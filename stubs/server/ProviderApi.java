package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's backend (see GcbServer): suppliers ("providers", api.md §2.7). A member
 * joins through the supplier recruitment page (the banner's page, "supplier"), whose form posts
 * the shop's details; the "provider" table keeps them with creator_id = that member. A shop's
 * category tags are the categories of its owner's published devices.
 */
public class ProviderApi {
    final GcbServer server;
    final Store store;

    ProviderApi(GcbServer server) {
        this.server = server;
        this.store = server.store;
        server.route("GET", "supplier", this::page);
        server.route("POST", "supplier", this::join);
        server.route("POST", "provider/list/{page}", c -> {
            List<JSONObject> rows = Store.newestFirst(store.all("provider"));
            rows.replaceAll(this::view);
            return Store.page(rows, c.intParam("page"));
        });
        server.route("POST", "provider/get-profile/{id}", c -> view(store.find("provider", c.intParam("id"))));
        server.route("POST", "member/character/{memberId}", c -> {
            JSONObject provider = of(store.find("member", c.intParam("memberId")).getIntValue("id"));
            JSONObject character = new JSONObject();
            character.put("provider_id", provider == null ? 0 : provider.getIntValue("id"));
            return character;
        });
    }

    /** The member's shop, or null. */
    JSONObject of(int member) {
        return store.first("provider", p -> p.getIntValue("creator_id") == member);
    }

    /** The shop as the app's BaseProvider, its tags from the owner's devices. */
    JSONObject view(JSONObject provider) {
        JSONObject view = (JSONObject) provider.clone();
        List<String> tags = new ArrayList<>();
        int owner = provider.getIntValue("creator_id");
        for (JSONObject rent : store.where("rent", server.rents.published(0, 0).and(r -> r.getIntValue("member_id") == owner))) {
            if (!tags.contains(rent.getString("category_name"))) {
                tags.add(rent.getString("category_name"));
            }
        }
        view.put("category_tags", tags);
        return view;
    }

    /** The recruitment page: a form posting the shop's details back here. */
    Object page(Call call) {
        call.setContentType("text/html; charset=utf-8");
        StringBuilder html = new StringBuilder("<html><body><h3>供应商招募</h3><form method=\"post\" action=\"supplier\">");
        for (String field : new String[]{"provider_name", "short_name", "contact", "contact_phone", "address",
                "area_id", "rent_scale", "provider_introduction"}) {
            html.append("<p>").append(field).append(" <input name=\"").append(field).append("\"></p>");
        }
        return html.append("<input type=\"submit\"></form></body></html>").toString();
    }

    /** Makes (or updates) the logged-in member's shop; a missing name, contact or area is code 5. */
    Object join(Call call) {
        JSONObject member = call.login();
        int area = call.intForm("area_id");
        if (call.form("short_name").isEmpty() || call.form("contact").isEmpty()
                || call.form("contact_phone").isEmpty() || server.resources.area(area) == null) {
            throw new ApiError(ApiError.INVALID_FORM_DATA);
        }
        JSONObject provider = of(member.getIntValue("id"));
        if (provider == null) {
            provider = new JSONObject(true);
            provider.put("creator_id", member.getIntValue("id"));
            provider.put("provider_level", 0);
            store.add("provider", provider);
        }
        for (String field : new String[]{"provider_name", "short_name", "contact", "contact_phone", "address",
                "rent_scale", "provider_introduction"}) {
            provider.put(field, call.form(field));
        }
        provider.put("phone", call.form("contact_phone"));
        provider.put("area_id", area);
        provider.put("area_name", server.resources.areaName(area));
        provider.put("modify_time", Store.now());
        return "";
    }
}
