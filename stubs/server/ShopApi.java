package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the app's backend (see GcbServer): suppliers' shops ("providers", api.md §2.7 and
 * member/character of §2.2). A member who has published a device is a supplier: their shop is
 * made from their profile, and its tags are the categories of their devices.
 */
public class ShopApi {
    final GcbServer server;
    final Store store;

    ShopApi(GcbServer server) {
        this.server = server;
        this.store = server.store;
        server.route("POST", "member/character/{memberId}", c -> {
            JSONObject provider = providerOf(store.find("member", c.intParam("memberId")).getIntValue("id"));
            JSONObject character = new JSONObject();
            character.put("provider_id", provider == null ? 0 : provider.getIntValue("id"));
            return character;
        });
        server.route("POST", "provider/get-profile/{providerId}", c -> {
            JSONObject provider = store.find("provider", c.intParam("providerId"));
            return providerOf(provider.getIntValue("creator_id"));
        });
        server.route("POST", "provider/list/{page}", this::list);
    }

    /** The member's shop, brought up to date with their profile and devices; null if they have none. */
    JSONObject providerOf(int memberId) {
        Set<String> tags = new LinkedHashSet<>();
        for (JSONObject rent : Store.latest(store.where("rent", server.rents.published(0, 0)
                .and(r -> r.getIntValue("member_id") == memberId)))) {
            tags.add(rent.getString("category_name"));
        }
        JSONObject provider = store.first("provider", p -> p.getIntValue("creator_id") == memberId);
        if (tags.isEmpty()) {
            return provider;
        }
        if (provider == null) {
            provider = new JSONObject(true);
            provider.put("creator_id", memberId);
            provider.put("provider_level", 0);
            store.add("provider", provider);
        }
        JSONObject member = store.get("member", memberId);
        String name = MessageApi.displayName(member);
        String company = member.getString("company_name");
        provider.put("provider_name", company == null || company.isEmpty() ? name : company);
        provider.put("short_name", provider.getString("provider_name"));
        provider.put("contact", name);
        provider.put("contact_phone", member.getString("phone"));
        provider.put("phone", member.getString("phone"));
        provider.put("logo", member.getString("avatar_url"));
        provider.put("area_id", member.getIntValue("area_id"));
        provider.put("area_name", server.resources.areaName(member.getIntValue("area_id")));
        provider.put("category_tags", new ArrayList<>(tags));
        return provider;
    }

    Object list(Call call) {
        List<JSONObject> providers = new ArrayList<>();
        for (JSONObject member : store.all("member")) {
            JSONObject provider = providerOf(member.getIntValue("id"));
            if (provider != null) {
                providers.add(provider);
            }
        }
        return Store.page(Store.newestFirst(providers), call.intParam("page"));
    }
}
