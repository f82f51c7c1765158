package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.function.Predicate;

/**
 * Stand-in for the app's backend (see GcbServer): devices for rent (api.md §2.3). Rows of the
 * "rent" table have the fields of the app's BaseDevice. A post is published at once. The phone of
 * a post shows masked until a logged-in member reveals it (ajax-show-phone), at most
 * PHONE_VIEWS_PER_DAY posts (devices and wanted posts together) a day.
 */
public class RentApi {
    static final int REACH_THE_MAX = 19;
    static final int UPLOAD_IMAGE_FAILED = 21;
    static final int PHONE_VIEWS_PER_DAY = 10;
    static final int RECOMMENDED = 6;

    final GcbServer server;
    final Store store;

    RentApi(GcbServer server) {
        this.server = server;
        this.store = server.store;
        server.route("GET", "rent/{id}", this::detail);
        server.route("POST", "rent/create", c -> post(c, null));
        server.route("POST", "rent/{id}/edit", c -> post(c, owned(c)));
        server.route("POST", "rent/image/upload", this::upload);
        server.route("POST", "ajax-show-phone/rent/{id}", c -> showPhone(c, "rent"));
        server.route("GET", "rent/list/v2/{categoryId}/{areaId}/{normId}/{page}", c -> list(c,
                published(c.intParam("categoryId"), c.intParam("areaId"))
                        .and(r -> c.intParam("normId") == 0 || r.getIntValue("norm_id") == c.intParam("normId"))));
        server.route("GET", "index/recommend/rent", this::recommended);
        server.route("GET", "rents-nearby/list/{categoryId}/{areaId}/{page}",
                c -> list(c, published(c.intParam("categoryId"), cityOf(c.intParam("areaId")))));
        server.route("GET", "rents-city-nearby/list/{categoryId}/{areaId}/{page}",
                c -> list(c, published(c.intParam("categoryId"), 0).and(nearby(c.intParam("areaId")))));
        server.route("GET", "home/rent/list/{page}", c -> {
            int me = c.login().getIntValue("id");
            return list(c, r -> r.getIntValue("member_id") == me);
        });
        server.route("GET", "rent/member/list/{memberId}/{page}", c -> list(c,
                published(0, 0).and(r -> r.getIntValue("member_id") == c.intParam("memberId"))));
        server.route("GET", "rent/provider/list/{providerId}/{page}", c -> {
            int owner = store.find("provider", c.intParam("providerId")).getIntValue("creator_id");
            return list(c, published(0, 0).and(r -> r.getIntValue("member_id") == owner));
        });
        server.route("POST", "ajax-share-qq-group/rent/{id}/{share}", c -> {
            store.find("rent", c.intParam("id")).put("share_operate", c.param("share"));
            return "";
        });
    }

    // ---- filters

    Predicate<JSONObject> published(int categoryId, int areaId) {
        return r -> "published".equals(r.getString("check_status"))
                && (categoryId == 0 || r.getIntValue("category_id") == categoryId)
                && server.resources.inArea(r.getIntValue("area_id"), areaId);
    }

    int cityOf(int area) {
        JSONObject tree = server.resources.area(area);
        return tree == null ? 0 : tree.getIntValue("city_id") != 0 ? tree.getIntValue("city_id") : area;
    }

    int provinceOf(int area) {
        JSONObject tree = server.resources.area(area);
        return tree == null ? 0 : tree.getIntValue("province_id");
    }

    /** The nearby lists' posts: in the other cities of the area's province; none without an area. */
    Predicate<JSONObject> nearby(int area) {
        int province = provinceOf(area), city = cityOf(area);
        return p -> province != 0 && server.resources.inArea(p.getIntValue("area_id"), province)
                && !server.resources.inArea(p.getIntValue("area_id"), city);
    }

    // ---- answers

    /** A page of ListBaseDevice, newest first, as the viewer sees them. */
    Object list(Call call, Predicate<JSONObject> filter) {
        List<JSONObject> rows = Store.latest(store.where("rent", filter));
        rows.replaceAll(r -> view(r, call.memberId()));
        return Store.page(rows, call.param("page") == null ? 1 : call.intParam("page"));
    }

    Object recommended(Call call) {
        List<JSONObject> rows = Store.latest(store.where("rent", published(0, 0)));
        rows = rows.subList(0, Math.min(RECOMMENDED, rows.size()));
        rows.replaceAll(r -> view(r, call.memberId()));
        return Store.page(rows, 1);
    }

    /** The device as the viewer sees it: favourite mark, revealed phone, owner's provider. */
    JSONObject view(JSONObject rent, int viewer) {
        JSONObject view = rent.clone();
        int id = rent.getIntValue("id");
        boolean own = viewer == rent.getIntValue("member_id");
        boolean revealed = phoneViewed(viewer, "rent", id);
        view.put("is_favorite", server.favorites.has(viewer, "rent", id));
        view.put("is_member_ever_got_phone_today", revealed);
        if (!own && !revealed) {
            view.put("phone", Store.mask(rent.getString("phone")));
        }
        JSONObject owner = store.get("member", rent.getIntValue("member_id"));
        view.put("member_character", owner.getString("member_character"));
        JSONObject provider = server.shops.providerOf(owner.getIntValue("id"));
        view.put("provider", provider);
        view.put("is_belong_to_provider", provider != null);
        return view;
    }

    Object detail(Call call) {
        JSONObject rent = store.find("rent", call.intParam("id"));
        int viewer = call.memberId();
        rent.put("browse_count", rent.getIntValue("browse_count") + 1);
        if (viewer != 0 && viewer != rent.getIntValue("member_id")) {
            server.messages.toMember(rent.getIntValue("member_id"), "browse_rent", rent.getIntValue("id"), viewer,
                    "有人浏览了您的出租", rent.getString("title"));
        }
        JSONObject view = view(rent, viewer);
        view.put("show_info", showInfo("品牌", rent.getString("brand_name"), "型号", rent.getString("model_name"),
                "所在地", rent.getString("area_name"), "出厂日期", rent.getString("buy_date")));
        return view;
    }

    /** The detail screen's info rows (KeyValue[]) from name, value pairs; empty values are left out. */
    static JSONArray showInfo(String... pairs) {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null && !pairs[i + 1].isEmpty()) {
                JSONObject row = new JSONObject(true);
                row.put("key", pairs[i]);
                row.put("value", pairs[i + 1]);
                rows.add(row);
            }
        }
        return rows;
    }

    /** The post named in the path, if the session's member owns it (else code 2). */
    JSONObject owned(Call call) {
        JSONObject rent = store.find("rent", call.intParam("id"));
        if (rent.getIntValue("member_id") != call.login().getIntValue("id")) {
            throw new ApiError(ApiError.PERMISSION_DENIED);
        }
        return rent;
    }

    /** Creates (rent == null) or edits a device from the post form; a missing field is code 5. */
    Object post(Call call, JSONObject rent) {
        JSONObject member = call.login();
        int category = call.intForm("category_id");
        int area = call.intForm("area_id");
        JSONArray images = new JSONArray();
        try {
            for (Object path : JSONArray.parseArray(call.form("images"))) {
                if (path != null && !path.toString().isEmpty()) {
                    JSONObject image = new JSONObject(true);
                    image.put("url", server.url(path.toString()));
                    image.put("path", path.toString());
                    images.add(image);
                }
            }
        } catch (RuntimeException e) {
            throw new ApiError(ApiError.INVALID_FORM_DATA);
        }
        boolean busy = call.form("is_busy").equals("1");
        if (!server.resources.isCategory(category) || server.resources.area(area) == null
                || call.form("contact").isEmpty() || call.form("phone").isEmpty() || call.intForm("price") <= 0
                || !call.form("unit").matches("per_machine_day|per_month") || images.isEmpty()
                || busy && call.form("due_date").isEmpty()) {
            throw new ApiError(ApiError.INVALID_FORM_DATA);
        }
        boolean created = rent == null;
        if (created) {
            rent = new JSONObject(true);
            rent.put("member_id", member.getIntValue("id"));
            rent.put("check_status", "published");
            rent.put("browse_count", 0);
            rent.put("refresh_count", 0);
            rent.put("src_channel", "android");
        }
        int brand = call.intForm("brand_id");
        int model = call.intForm("model_id");
        String title = server.resources.name(brand) + server.resources.name(model) + server.resources.name(category);
        server.resources.describe(rent, category, brand, model, area, title);
        rent.put("norm_id", server.resources.modelNorms.getOrDefault(model, 0));
        rent.put("norm", server.resources.name(rent.getIntValue("norm_id")));
        rent.put("remark", call.form("remark"));
        rent.put("contact", call.form("contact"));
        rent.put("phone", call.form("phone"));
        rent.put("price", call.intForm("price"));
        rent.put("unit", call.form("unit"));
        rent.put("unit_name", call.form("unit").equals("per_month") ? "元/月" : "元/台班");
        rent.put("is_busy", busy ? 1 : 0);
        rent.put("due_date", busy ? call.form("due_date") : "");
        rent.put("buy_date", call.form("buy_date"));
        rent.put("images", images);
        rent.put("main_image_url", images.getJSONObject(0).getString("url"));
        rent.put("refresh_time", Store.now());
        rent.put("modify_time", Store.now());
        if (!created) {
            return "";
        }
        store.add("rent", rent);
        rent.put("code", String.format("R%06d", rent.getIntValue("id")));
        rent.put("mobile_share_url", server.url("m/rent/" + rent.getIntValue("id")));
        server.messages.recommendToTenants(rent);
        return modelRent(rent);
    }

    /** The reply to rent/create: ModelRent, whose area_tree is an object and price a string. */
    static JSONObject modelRent(JSONObject rent) {
        JSONObject model = rent.clone();
        model.put("area_tree", JSONObject.parseObject(rent.getString("area_tree")));
        model.put("is_busy", rent.getIntValue("is_busy") == 1);
        model.put("price", rent.getString("price"));
        model.put("is_price_negotiated", "0");
        model.remove("images");
        return model;
    }

    Object upload(Call call) {
        call.login();
        byte[] file = call.file("upload_file");
        if (file == null || file.length == 0) {
            throw new ApiError(UPLOAD_IMAGE_FAILED);
        }
        String path = server.saveFile(file, call.fileName("upload_file"));
        JSONObject image = new JSONObject(true);
        image.put("path", path);
        image.put("url", server.url(path));
        return image;
    }

    // ---- phone reveals (devices and wanted posts)

    boolean phoneViewed(int member, String type, int id) {
        return member != 0 && store.first("phone_view", v -> v.getIntValue("member_id") == member
                && v.getString("entity_type").equals(type) && v.getIntValue("entity_id") == id
                && v.getString("add_time").startsWith(Store.today())) != null;
    }

    /** The full phone of a post; a reveal of a post not yet seen today counts to the daily limit. */
    Object showPhone(Call call, String type) {
        int me = call.login().getIntValue("id");
        JSONObject post = store.find(type, call.intParam("id"));
        if (me != post.getIntValue("member_id") && !phoneViewed(me, type, post.getIntValue("id"))) {
            int today = store.where("phone_view", v -> v.getIntValue("member_id") == me
                    && v.getString("add_time").startsWith(Store.today())).size();
            if (today >= PHONE_VIEWS_PER_DAY) {
                throw new ApiError(REACH_THE_MAX);
            }
            JSONObject view = new JSONObject();
            view.put("member_id", me);
            view.put("entity_type", type);
            view.put("entity_id", post.getIntValue("id"));
            store.add("phone_view", view);
        }
        JSONObject phone = new JSONObject();
        phone.put("phone", post.getString("phone"));
        return phone;
    }
}
