/*
 * Registers route handlers on the shared GcbServer in the constructor, each reading path and form
 * values from a Call and working on JSONObject rows of the shared Store. Listing routes build a
 * Predicate, then filter and page the rows, passing each through view, which clones the row and
 * masks the phone unless the viewer owns the post or has a points_deduct row for it. Owner-only
 * routes go through owned, which throws PERMISSION_DENIED when the login is not the post's member.
 * The judge and deduct routes check ownership and payment before the balance, so a repeat call on
 * a paid post returns 1 without charging again.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.function.Predicate;

/**
 * Stand-in for the app's backend (see GcbServer): wanted posts, "tenant" posts (api.md §2.4) and
 * the points paid to contact a tenant (§2.6). Rows of the "tenant" table have the fields of the
 * app's BaseInquiry. A post is published at once; its phone shows masked until the viewer has paid
 * CONTACT_POINTS for it (member-points-deduct/contact), which the server takes from the balance
 * AccountApi keeps, refusing when the balance is short.
 */
public class TenantApi {
    static final int CONTACT_POINTS = 10;
    /** BaseStatus values of the points endpoints. */
    static final int STATUS_FAILED = 0, STATUS_OK = 1, STATUS_NOT_ENOUGH = 2, STATUS_NEEDS_DEDUCTION = 0;

    final GcbServer server;
    final Store store;

    TenantApi(GcbServer server) {
        this.server = server;
        this.store = server.store;
        server.route("GET", "tenant/{id}", this::detail);
        server.route("POST", "tenant/create", c -> post(c, null));
        server.route("POST", "tenant/{id}/edit", c -> post(c, owned(c)));
        server.route("POST", "ajax-show-phone/tenant/{id}", this::showPhone);
        server.route("POST", "tenant/refresh/{id}", this::refresh);
        server.route("POST", "tenant/cancel/{id}", c -> {
            owned(c).put("is_unshelved", true);
            return "";
        });
        server.route("POST", "tenant/complete/{how}/{id}", c -> {
            JSONObject tenant = owned(c);
            tenant.put("is_completed", true);
            tenant.put("completed_on_platform", c.param("how").equals("1"));
            return "";
        });
        server.route("GET", "tenant/list/v2/{status}/{zero}/{categoryId}/{areaId}/{page}", c -> {
            int status = c.intParam("status");
            return list(c, open(c.intParam("categoryId"), c.intParam("areaId"))
                    .and(t -> status == -1 || t.getBooleanValue("is_completed") == (status == 1)));
        });
        server.route("GET", "tenant-guess-favorite/list/{categoryId}/{areaId}/{page}", c -> list(c,
                open(c.intParam("categoryId"), server.rents.cityOf(c.intParam("areaId")))
                        .and(t -> !t.getBooleanValue("is_completed"))));
        server.route("GET", "tenants-city-nearby/list/{categoryId}/{areaId}/{page}", c -> list(c,
                open(c.intParam("categoryId"), 0).and(server.rents.nearby(c.intParam("areaId")))
                        .and(t -> !t.getBooleanValue("is_completed"))));
        server.route("GET", "home/tenant/list/{page}", c -> {
            int me = c.login().getIntValue("id");
            return list(c, t -> t.getIntValue("member_id") == me);
        });
        server.route("GET", "tenant/member/list/{memberId}/{page}", c -> list(c,
                open(0, 0).and(t -> t.getIntValue("member_id") == c.intParam("memberId"))));
        server.route("GET", "tenant/provider/list/{providerId}/{page}", c -> {
            int owner = store.find("provider", c.intParam("providerId")).getIntValue("creator_id");
            return list(c, open(0, 0).and(t -> t.getIntValue("member_id") == owner));
        });
        server.route("POST", "member-points-deduct/contact_judge/tenant/{id}", this::contactJudge);
        server.route("POST", "member-points-deduct/contact/tenant/{id}", this::contactDeduct);
    }

    /** Published and on the shelf, in the category and area (0 = any). */
    Predicate<JSONObject> open(int categoryId, int areaId) {
        return t -> "published".equals(t.getString("check_status")) && !t.getBooleanValue("is_unshelved")
                && (categoryId == 0 || t.getIntValue("category_id") == categoryId)
                && server.resources.inArea(t.getIntValue("area_id"), areaId);
    }

    Object list(Call call, Predicate<JSONObject> filter) {
        List<JSONObject> rows = Store.latest(store.where("tenant", filter));
        rows.replaceAll(t -> view(t, call.memberId()));
        return Store.page(rows, call.intParam("page"));
    }

    boolean paid(int member, int tenant) {
        return member != 0 && store.first("points_deduct",
                d -> d.getIntValue("member_id") == member && d.getIntValue("entity_id") == tenant) != null;
    }

    /** The post as the viewer sees it: favourite, paid contact, what the owner may do. */
    JSONObject view(JSONObject tenant, int viewer) {
        JSONObject view = tenant.clone();
        int id = tenant.getIntValue("id");
        boolean own = viewer == tenant.getIntValue("member_id");
        boolean open = "published".equals(tenant.getString("check_status"))
                && !tenant.getBooleanValue("is_unshelved") && !tenant.getBooleanValue("is_completed");
        view.put("is_favorite", server.favorites.has(viewer, "tenant", id));
        view.put("is_member_points_deducted", own || paid(viewer, id));
        if (!own && !paid(viewer, id)) {
            view.put("phone", Store.mask(tenant.getString("phone")));
        }
        view.put("can_edit", own);
        view.put("can_set_unshelved", own && open);
        view.put("can_re_shelve", own && (tenant.getBooleanValue("is_unshelved")
                || tenant.getBooleanValue("is_tran_abnormal")) && !tenant.getBooleanValue("is_completed"));
        view.put("today_is_refreshed", Store.today().equals(tenant.getString("refreshed_on")));
        JSONObject owner = store.get("member", tenant.getIntValue("member_id"));
        view.put("member_character", owner.getString("member_character"));
        view.put("provider", server.shops.providerOf(owner.getIntValue("id")));
        return view;
    }

    Object detail(Call call) {
        JSONObject tenant = store.find("tenant", call.intParam("id"));
        tenant.put("browse_count", tenant.getIntValue("browse_count") + 1);
        JSONObject view = view(tenant, call.memberId());
        view.put("show_info", RentApi.showInfo("机械类型", tenant.getString("category_name"),
                "需求数量", tenant.getString("demand_num") + "台", "工期", tenant.getIntValue("duration_day") + "天",
                "所在地", tenant.getString("area_name"), "结算方式", PAYMENT.get(tenant.getString("payment_method"))));
        return view;
    }

    static final java.util.Map<String, String> PAYMENT = java.util.Map.of("cash", "现金", "after_end", "完工后付款",
            "negotiated", "面议");

    JSONObject owned(Call call) {
        JSONObject tenant = store.find("tenant", call.intParam("id"));
        if (tenant.getIntValue("member_id") != call.login().getIntValue("id")) {
            throw new ApiError(ApiError.PERMISSION_DENIED);
        }
        return tenant;
    }

    /**
     * Creates (tenant == null) or edits a wanted post from the form; a bad field is code 5. An edit
     * puts a taken-down post back up.
     */
    Object post(Call call, JSONObject tenant) {
        JSONObject member = call.login();
        int category = call.intForm("category_id");
        int area = call.intForm("area_id");
        boolean negotiated = call.form("is_price_negotiated").equals("1");
        int remark = call.form("remark").length();
        int contact = call.form("contact").length();
        if (!server.resources.isCategory(category) || server.resources.area(area) == null
                || remark < 5 || remark > 1000 || contact < 2 || contact > 5 || call.form("phone").isEmpty()
                || call.intForm("demand_num") <= 0 || call.intForm("duration_day") <= 0
                || !call.form("payment_method").matches("cash|after_end|negotiated")
                || !negotiated && (call.intForm("price") <= 0 || call.form("unit").isEmpty())) {
            throw new ApiError(ApiError.INVALID_FORM_DATA);
        }
        JSONObject attrs = new JSONObject(true);
        JSONArray categoryAttrs = server.resources.categoryAttrs.getJSONArray(String.valueOf(category));
        if (categoryAttrs != null) {
            for (Object attr : categoryAttrs) {
                String key = ((JSONObject) attr).getString("attr_key");
                if (call.has(key)) {
                    attrs.put(key, call.form(key));
                }
            }
        }
        boolean created = tenant == null;
        if (created) {
            tenant = new JSONObject(true);
            tenant.put("member_id", member.getIntValue("id"));
            tenant.put("check_status", "published");
            tenant.put("browse_count", 0);
            tenant.put("refresh_count", 0);
            tenant.put("is_completed", false);
            tenant.put("is_expired", false);
            tenant.put("call_right", "member");
            tenant.put("start_date", Store.now());
        }
        tenant.put("is_unshelved", false);
        tenant.put("is_tran_abnormal", false);
        int brand = call.intForm("brand_id");
        int model = call.intForm("model_id");
        String title = "求租" + server.resources.name(brand) + server.resources.name(model) + server.resources.name(category);
        server.resources.describe(tenant, category, brand, model, area, title);
        tenant.put("remark", call.form("remark"));
        tenant.put("contact", call.form("contact"));
        tenant.put("phone", call.form("phone"));
        tenant.put("demand_num", call.form("demand_num"));
        tenant.put("duration_day", call.intForm("duration_day"));
        tenant.put("payment_method", call.form("payment_method"));
        tenant.put("is_price_negotiated", negotiated ? "1" : "0");
        tenant.put("price", negotiated ? 0 : call.intForm("price"));
        tenant.put("unit", negotiated ? "" : call.form("unit"));
        tenant.put("unit_name", negotiated ? "面议" : call.form("unit").equals("per_month") ? "元/月" : "元/台班");
        tenant.put("attr_value", attrs.toJSONString());
        tenant.put("refresh_time", Store.now());
        tenant.put("modify_time", Store.now());
        if (!created) {
            return "";
        }
        store.add("tenant", tenant);
        tenant.put("code", String.format("T%06d", tenant.getIntValue("id")));
        tenant.put("mobile_share_url", server.url("m/tenant/" + tenant.getIntValue("id")));
        server.messages.recommendRents(tenant);
        JSONObject reply = tenant.clone();
        reply.put("area_tree", JSONObject.parseObject(tenant.getString("area_tree")));
        reply.put("demand_num", call.intForm("demand_num"));
        reply.put("is_price_negotiated", negotiated);
        return reply;
    }

    /** Once a day: a second refresh the same day is refused (code 19). */
    Object refresh(Call call) {
        JSONObject tenant = owned(call);
        if (Store.today().equals(tenant.getString("refreshed_on"))) {
            throw new ApiError(RentApi.REACH_THE_MAX);
        }
        tenant.put("refreshed_on", Store.today());
        tenant.put("refresh_time", Store.now());
        tenant.put("refresh_count", tenant.getIntValue("refresh_count") + 1);
        return "";
    }

    /** The phone, for the owner or a member who paid for this post (else code 2). */
    Object showPhone(Call call) {
        int me = call.login().getIntValue("id");
        JSONObject tenant = store.find("tenant", call.intParam("id"));
        if (me != tenant.getIntValue("member_id") && !paid(me, tenant.getIntValue("id"))) {
            throw new ApiError(ApiError.PERMISSION_DENIED);
        }
        return server.rents.showPhone(call, "tenant");
    }

    static JSONObject status(int status) {
        JSONObject result = new JSONObject();
        result.put("status", status);
        return result;
    }

    /** 1 = may contact already (own post or paid), 0 = must pay CONTACT_POINTS, 2 = too few points. */
    Object contactJudge(Call call) {
        int me = call.login().getIntValue("id");
        JSONObject tenant = store.find("tenant", call.intParam("id"));
        if (me == tenant.getIntValue("member_id") || paid(me, tenant.getIntValue("id"))) {
            return status(STATUS_OK);
        }
        return status(server.accounts.points(me) >= CONTACT_POINTS ? STATUS_NEEDS_DEDUCTION : STATUS_NOT_ENOUGH);
    }

    /** Takes CONTACT_POINTS once per post: 1 = paid (or already paid), 0 = too few points. */
    Object contactDeduct(Call call) {
        int me = call.login().getIntValue("id");
        JSONObject tenant = store.find("tenant", call.intParam("id"));
        if (me == tenant.getIntValue("member_id") || paid(me, tenant.getIntValue("id"))) {
            return status(STATUS_OK);
        }
        if (server.accounts.points(me) < CONTACT_POINTS) {
            return status(STATUS_FAILED);
        }
        server.accounts.addPoints(me, -CONTACT_POINTS);
        JSONObject deduct = new JSONObject();
        deduct.put("member_id", me);
        deduct.put("entity_id", tenant.getIntValue("id"));
        deduct.put("points", CONTACT_POINTS);
        store.add("points_deduct", deduct);
        return status(STATUS_OK);
    }
}
