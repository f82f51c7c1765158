package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's backend (see GcbServer): the home screen's content (banners, cases, news:
 * api.md §2.9), the daily check-in (§2.6), lease quotation lists (§2.16) and the web pages the
 * app opens in its WebView (§3.2), among them the report form (举报), whose reports it keeps.
 * Banners, articles and projects are a small seed of the operators' content. Every page defines
 * get_share_msg(), which the app's JavaScript bridge calls.
 */
public class HomeApi {
    static final int SIGN_POINTS = 5;
    static final String[] COMPLAINT_REASONS = {"信息虚假", "已成交仍在发布", "电话无法接通", "其他"};

    final GcbServer server;
    final Store store;

    HomeApi(GcbServer server) {
        this.server = server;
        this.store = server.store;
        article("case", "三一挖掘机助力城市地铁建设", "二十台挖掘机按月租赁，准时进场。");
        article("case", "汽车起重机租赁服务桥梁吊装", "二十五吨汽车起重机按台班租赁。");
        article("news", "工程机械租赁市场月度行情", "本月挖掘机出租率稳中有升。");
        article("news", "租赁设备安全操作须知", "设备进场前请核对操作人员证件。");
        banner("gcb", "设备出租，免费发布", "entrust");
        banner("gcb", "市场行情", "market-quotation/show");
        banner("provider", "供应商招募", "supplier");
        project("地铁三号线土方工程", "需挖掘机十台，工期三个月。");
        project("跨江大桥吊装工程", "需汽车起重机两台，工期一个月。");

        server.route("GET", "message/banners/v3", this::banners);
        server.route("POST", "index/recommend/case", c -> articles("case"));
        server.route("POST", "index/recommend/article", c -> articles("news"));
        server.route("POST", "member-points-add/sign", this::sign);
        server.route("POST", "lease/create", this::lease);

        server.route("GET", "protocol", c -> page(c, "服务条款", "<p>使用本服务即表示同意本条款。</p>", ""));
        server.route("GET", "spectrum-index", c -> page(c, "设备图谱", "<p>常见设备类型与规格。</p>", ""));
        server.route("GET", "entrust", c -> page(c, "委托出租",
                "<p>把设备交给我们出租。</p><button onclick=\"window.projectInfo.post_rent()\">发布出租</button>"
                        + "<button onclick=\"window.projectInfo.entrust_finished()\">提交</button>", ""));
        server.route("GET", "member-points/center", c -> page(c, "我的兵币", c.member() == null ? "<p>请先登录</p>"
                : "<p id=\"points\">" + server.accounts.points(c.memberId()) + "</p>", ""));
        server.route("GET", "market-quotation/show", c -> page(c, "市场行情", "<p>各类设备的租赁指导价。</p>", ""));
        server.route("GET", "complaints/{type}/{id}", this::complaintForm);
        server.route("POST", "complaints/{type}/{id}", this::complaint);
        server.route("GET", "lease/list/{id}", this::leasePage);
        server.route("GET", "bid/list", this::projects);
        server.route("GET", "bid/detail/{id}", c -> {
            JSONObject project = store.find("project", c.intParam("id"));
            return page(c, project.getString("title"), "<p>" + project.getString("description") + "</p>",
                    "bid/detail/" + project.getIntValue("id"));
        });
        server.route("GET", "article/{id}", c -> {
            JSONObject article = store.find("article", c.intParam("id"));
            return page(c, article.getString("title"), "<p>" + article.getString("description") + "</p>",
                    "article/" + article.getIntValue("id"));
        });
        server.route("GET", "supplier", c -> page(c, "供应商招募", "<p>成为平台供应商。</p>", "supplier"));
        server.route("GET", "m/{type}/{id}", c -> page(c, "分享", "<p>" + c.param("type") + " " + c.param("id") + "</p>",
                "m/" + c.param("type") + "/" + c.param("id")));
    }

    void article(String kind, String title, String description) {
        JSONObject article = new JSONObject(true);
        article.put("kind", kind);
        article.put("title", title);
        article.put("description", description);
        store.add("article", article);
        article.put("main_img_path", server.saveFile(ResourceApi.icon(title), "article" + article.getIntValue("id") + ".png"));
    }

    void banner(String type, String title, String page) {
        JSONObject banner = new JSONObject(true);
        banner.put("app_banner_type", type);
        banner.put("title", title);
        banner.put("page", page);
        banner.put("is_show", true);
        store.add("banner", banner);
        banner.put("image", server.saveFile(ResourceApi.icon(title), "banner" + banner.getIntValue("id") + ".png"));
    }

    void project(String title, String description) {
        JSONObject project = new JSONObject(true);
        project.put("title", title);
        project.put("description", description);
        store.add("project", project);
    }

    Object banners(Call call) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject banner : store.all("banner")) {
            JSONObject row = banner.clone();
            row.put("page_url", server.url(row.remove("page").toString()));
            row.put("image_url", server.url(row.remove("image").toString()));
            rows.add(row);
        }
        return Store.page(rows, 1);
    }

    Object articles(String kind) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject article : Store.newestFirst(store.where("article", a -> a.getString("kind").equals(kind)))) {
            JSONObject row = article.clone();
            row.put("main_img_path", server.url(article.getString("main_img_path")));
            row.put("detail_url", server.url("article/" + article.getIntValue("id")));
            rows.add(row);
        }
        return Store.page(rows, 1);
    }

    /** Daily check-in: SIGN_POINTS once a day (status 1); again the same day gives status 0. */
    Object sign(Call call) {
        int me = call.login().getIntValue("id");
        boolean signed = store.first("sign", s -> s.getIntValue("member_id") == me
                && s.getString("add_time").startsWith(Store.today())) != null;
        if (!signed) {
            JSONObject sign = new JSONObject();
            sign.put("member_id", me);
            store.add("sign", sign);
            server.accounts.addPoints(me, SIGN_POINTS);
        }
        return TenantApi.status(signed ? TenantApi.STATUS_FAILED : TenantApi.STATUS_OK);
    }

    /** Stores a lease list (machine_list kept as the app sends it); its id goes back as data. */
    Object lease(Call call) {
        JSONArray machines;
        try {
            machines = JSONArray.parseArray(call.form("machine_list"));
            if (machines != null && !machines.stream().allMatch(m -> m instanceof JSONObject)) {
                machines = null;
            }
        } catch (RuntimeException e) {
            machines = null;
        }
        if (machines == null || machines.isEmpty() || call.form("contacts").isEmpty() || call.form("phone").isEmpty()
                || call.form("project_name").isEmpty() || call.form("quotation_company").isEmpty()) {
            throw new ApiError(ApiError.INVALID_FORM_DATA);
        }
        JSONObject lease = new JSONObject(true);
        lease.put("member_id", call.memberId());
        for (String field : new String[]{"quotation_company", "contacts", "project_name", "phone"}) {
            lease.put(field, call.form(field));
        }
        lease.put("machine_list", machines);
        store.add("lease", lease);
        JSONObject response = new JSONObject();
        response.put("data", String.valueOf(lease.getIntValue("id")));
        return response;
    }

    /** The report page (举报) of a device ("rent") or wanted post ("tenant"): a plain form that posts back here. */
    Object complaintForm(Call call) {
        StringBuilder form = new StringBuilder("<form method=\"post\" action=\""
                + server.url("complaints/" + call.param("type") + "/" + call.intParam("id")) + "\">");
        for (String reason : COMPLAINT_REASONS) {
            form.append("<p><label><input type=\"radio\" name=\"reason\" value=\"").append(reason)
                    .append("\" required>").append(reason).append("</label></p>");
        }
        return page(call, "举报", form.append("<p><textarea name=\"content\" placeholder=\"补充说明\"></textarea></p>")
                .append("<button type=\"submit\">提交</button></form>").toString(), "");
    }

    /** Keeps the logged-in member's report of the post (the form's reason and text). */
    Object complaint(Call call) {
        JSONObject post = store.find(call.param("type"), call.intParam("id"));
        JSONObject complaint = new JSONObject(true);
        complaint.put("member_id", call.login().getIntValue("id"));
        complaint.put("entity_type", call.param("type"));
        complaint.put("entity_id", post.getIntValue("id"));
        complaint.put("reason", call.form("reason"));
        complaint.put("content", call.form("content"));
        store.add("complaint", complaint);
        return page(call, "举报", "<p>举报已提交，我们会尽快核实。</p>"
                + "<button onclick=\"window.projectInfo.complaints_finished()\">完成</button>", "");
    }

    Object leasePage(Call call) {
        JSONObject lease = store.find("lease", call.intParam("id"));
        StringBuilder rows = new StringBuilder("<p>" + lease.getString("project_name") + "</p><ul>");
        for (Object item : lease.getJSONArray("machine_list")) {
            JSONObject machine = (JSONObject) item;
            rows.append("<li>").append(machine.getString("category_name")).append(" ")
                    .append(machine.getString("standard_name")).append(" × ").append(machine.getIntValue("count"))
                    .append("</li>");
        }
        return page(call, "租赁清单", rows.append("</ul>").toString(), "lease/list/" + lease.getIntValue("id"));
    }

    Object projects(Call call) {
        StringBuilder list = new StringBuilder("<ul>");
        for (JSONObject project : Store.newestFirst(store.all("project"))) {
            list.append("<li><a href=\"#\" onclick=\"window.projectInfo.goToDetail('/bid/detail/")
                    .append(project.getIntValue("id")).append("')\">").append(project.getString("title")).append("</a></li>");
        }
        return page(call, "项目信息", list.append("</ul>").toString(), "bid/list");
    }

    /** A plain page with the get_share_msg() the app's bridge reads. */
    static String page(Call call, String title, String body, String sharePath) {
        call.setContentType("text/html; charset=utf-8");
        JSONObject share = new JSONObject(true);
        share.put("title", title);
        share.put("description", title);
        share.put("image_url", "");
        share.put("url", sharePath.isEmpty() ? "" : call.server.url(sharePath));
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title>"
                + "<script>function get_share_msg(){return JSON.stringify(" + share.toJSONString() + ");}</script>"
                + "</head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }
}
