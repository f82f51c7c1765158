package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's backend (see GcbServer): the home content (banners, cases and news,
 * api.md §2.9), the daily check-in (§2.6 #50), the lease quotation (§2.16) and the web pages the
 * app's WebViews load (§3.2). Pages are plain HTML built from what is stored; each defines
 * get_share_msg() (BaseShareData JSON text) and calls the app's window.projectInfo bridge where the
 * page type has one. The banners, cases, news and tender notices are a small seed, as the
 * operators' content in a real server's database.
 */
public class PageApi {
    /** Points a daily check-in gives. */
    static final int SIGN_POINTS = 5;

    final GcbServer server;
    final Store store;

    PageApi(GcbServer server) {
        this.server = server;
        this.store = server.store;
        banner("gcb", "委托租赁", "entrust");
        banner("gcb", "供应商招募", "supplier");
        banner("provider", "供应商招募", "supplier");
        article("case", "地铁站基坑土方开挖", "12台挖掘机连续作业45天，按期完成出土。");
        article("case", "跨江大桥吊装", "两台履带起重机抬吊钢箱梁，单件重120吨。");
        article("case", "产业园场地平整", "装载机与挖掘机配合，平整场地8万平方米。");
        article("article", "挖掘机租赁价格回稳", "二季度中型挖掘机月租价格环比上涨3%。");
        article("article", "起重机安全操作要点", "吊装作业前须核对额定起重量与工作半径。");
        bid("城北污水处理厂二期土方工程", "江苏 南京市", "320万元", "王工", "13900000001");
        bid("滨江路道路改造机械租赁", "上海 浦东新区", "85万元", "李工", "13900000002");

        server.route("GET", "message/banners/v3", c -> list(banners()));
        server.route("POST", "index/recommend/case", c -> list(articles("case")));
        server.route("POST", "index/recommend/article", c -> list(articles("article")));
        server.route("POST", "member-points-add/sign", this::sign);
        server.route("POST", "lease/create", this::createLease);

        server.route("GET", "lease/list/{id}", this::leasePage);
        server.route("GET", "case/{id}", c -> articlePage(c, "case"));
        server.route("GET", "article/{id}", c -> articlePage(c, "article"));
        server.route("GET", "protocol", c -> html(c, "服务条款", "<p>会员发布的出租与求租信息须真实有效；"
                + "平台只提供信息服务，交易由双方自行约定。</p>", null));
        server.route("GET", "spectrum-index", c -> html(c, "靠谱指数", "<p>靠谱指数由求租方的认证、"
                + "历史成交与信息完整度得出，越高越可信。</p>", null));
        server.route("GET", "supplier", c -> html(c, "供应商招募", "<p>设备供应商入驻后，出租信息优先展示。</p>"
                + "<p><a href=\"tel:" + server.resources.config.get("400_phone") + "\">联系客服</a></p>", null));
        server.route("GET", "entrust", this::entrustPage);
        server.route("POST", "entrust", this::entrust);
        server.route("GET", "member-points/center", this::pointsPage);
        server.route("GET", "market-quotation/show", this::quotationPage);
        server.route("GET", "complaints/{type}/{id}", this::complaintPage);
        server.route("POST", "complaints/{type}/{id}", this::complain);
        server.route("GET", "bid/list", this::bidList);
        server.route("GET", "bid/detail/{id}", this::bidDetail);
    }

    // ---- seed

    void banner(String type, String title, String page) {
        JSONObject banner = new JSONObject(true);
        banner.put("app_banner_type", type);
        banner.put("title", title);
        banner.put("page", page);
        banner.put("image", server.saveFile(ResourceApi.icon(title), "banner.png"));
        banner.put("is_show", true);
        store.add("banner", banner);
    }

    void article(String kind, String title, String description) {
        JSONObject article = new JSONObject(true);
        article.put("kind", kind);
        article.put("title", title);
        article.put("description", description);
        article.put("image", server.saveFile(ResourceApi.icon(title), kind + ".png"));
        store.add("article", article);
    }

    void bid(String title, String area, String budget, String contact, String phone) {
        JSONObject bid = new JSONObject(true);
        bid.put("title", title);
        bid.put("area", area);
        bid.put("budget", budget);
        bid.put("contact", contact);
        bid.put("phone", phone);
        store.add("bid", bid);
    }

    // ---- home content

    static JSONObject list(List<JSONObject> rows) {
        JSONObject result = new JSONObject();
        result.put("list_data", rows);
        return result;
    }

    /** BaseBanner rows; the addresses are this server's. */
    List<JSONObject> banners() {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject b : store.all("banner")) {
            JSONObject row = (JSONObject) b.clone();
            row.put("page_url", server.url((String) row.remove("page")));
            row.put("image_url", server.url((String) row.remove("image")));
            rows.add(row);
        }
        return rows;
    }

    /** BaseArticle rows of one kind, newest first, each with the page that shows it. */
    List<JSONObject> articles(String kind) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : Store.newestFirst(store.where("article", r -> r.getString("kind").equals(kind)))) {
            JSONObject row = new JSONObject(true);
            row.put("title", a.getString("title"));
            row.put("description", a.getString("description"));
            row.put("main_img_path", server.url(a.getString("image")));
            row.put("detail_url", server.url(kind + "/" + a.getIntValue("id")));
            row.put("modify_time", a.getString("modify_time"));
            rows.add(row);
        }
        return rows;
    }

    // ---- points

    /** One check-in a day gives SIGN_POINTS: status 1; a second one the same day: status 0. */
    Object sign(Call call) {
        int me = call.login().getIntValue("id");
        JSONObject status = new JSONObject();
        if (store.first("points_sign", s -> s.getIntValue("member_id") == me
                && s.getString("add_time").startsWith(Store.today())) != null) {
            status.put("status", 0);
            return status;
        }
        JSONObject sign = new JSONObject();
        sign.put("member_id", me);
        sign.put("points", SIGN_POINTS);
        store.add("points_sign", sign);
        server.accounts.addPoints(me, SIGN_POINTS);
        status.put("status", 1);
        return status;
    }

    Object pointsPage(Call call) {
        JSONObject member = call.member();
        if (member == null) {
            return html(call, "我的兵币", "<p>请先登录</p>", null);
        }
        int me = member.getIntValue("id");
        StringBuilder body = new StringBuilder("<p id=\"points\">兵币余额：" + server.accounts.points(me) + "</p><ul>");
        for (JSONObject s : Store.newestFirst(store.where("points_sign", r -> r.getIntValue("member_id") == me))) {
            body.append("<li>").append(s.getString("add_time")).append(" 签到 +").append(s.getIntValue("points")).append("</li>");
        }
        return html(call, "我的兵币", body.append("</ul>").toString(), null);
    }

    // ---- lease quotation

    /** Keeps the list (machine_list: a JSON array of Machine) and answers LeaseResponse {data: id}. */
    Object createLease(Call call) {
        JSONArray machines;
        try {
            machines = JSON.parseArray(call.form("machine_list"));
        } catch (JSONException e) {
            machines = null;
        }
        if (machines == null || machines.isEmpty() || call.form("phone").isEmpty()) {
            throw new ApiError(ApiError.INVALID_FORM_DATA);
        }
        JSONObject lease = new JSONObject(true);
        lease.put("member_id", call.memberId());
        for (String field : new String[]{"quotation_company", "contacts", "project_name", "phone"}) {
            lease.put(field, call.form(field));
        }
        lease.put("machine_list", machines);
        store.add("lease", lease);
        JSONObject result = new JSONObject();
        result.put("data", String.valueOf(lease.getIntValue("id")));
        return result;
    }

    /** The quotation: each machine with its sum, and the total. */
    Object leasePage(Call call) {
        JSONObject lease = store.find("lease", call.intParam("id"));
        StringBuilder body = new StringBuilder("<p>" + esc(lease.getString("quotation_company")) + " · "
                + esc(lease.getString("project_name")) + "</p><table><tr><th>机械</th><th>规格</th><th>数量</th>"
                + "<th>工期(月)</th><th>单价</th><th>小计</th></tr>");
        long total = 0;
        for (Object m : lease.getJSONArray("machine_list")) {
            JSONObject machine = (JSONObject) m;
            long sum = (long) machine.getIntValue("unit_price") * machine.getIntValue("count") * machine.getIntValue("working_day");
            total += sum;
            body.append("<tr class=\"machine\"><td>").append(esc(machine.getString("category_name")))
                    .append("</td><td>").append(esc(machine.getString("standard_name")))
                    .append("</td><td>").append(machine.getIntValue("count"))
                    .append("</td><td>").append(machine.getIntValue("working_day"))
                    .append("</td><td>").append(machine.getIntValue("unit_price"))
                    .append("</td><td>").append(sum).append("</td></tr>");
        }
        body.append("</table><p id=\"total\">合计：").append(total).append("元</p><p>联系人：")
                .append(esc(lease.getString("contacts"))).append(" ").append(esc(lease.getString("phone"))).append("</p>");
        return html(call, "租赁报价单", body.toString(), share("租赁报价单", lease.getString("project_name"), call));
    }

    // ---- articles, entrust, quotations, complaints, tenders

    Object articlePage(Call call, String kind) {
        JSONObject article = store.find("article", call.intParam("id"));
        if (!article.getString("kind").equals(kind)) {
            throw new ApiError(ApiError.UNRECOGNIZED_DATA);
        }
        return html(call, article.getString("title"), "<p>" + esc(article.getString("description")) + "</p>",
                share(article.getString("title"), article.getString("description"), call));
    }

    Object entrustPage(Call call) {
        return html(call, "委托租赁", "<form method=\"post\"><input name=\"contacts\" placeholder=\"联系人\">"
                + "<input name=\"phone\" placeholder=\"电话\"><textarea name=\"demand\"></textarea>"
                + "<button>提交委托</button></form><button onclick=\"projectInfo.post_rent()\">我要出租</button>"
                + "<button onclick=\"projectInfo.call_phone()\">电话委托</button>", share("委托租赁", "", call));
    }

    /** Keeps an entrusted request; the answer page tells the app it is done. */
    Object entrust(Call call) {
        if (call.form("phone").isEmpty() || call.form("demand").isEmpty()) {
            return html(call, "委托租赁", "<p>请填写电话和需求</p>", null);
        }
        JSONObject entrust = new JSONObject(true);
        entrust.put("member_id", call.memberId());
        for (String field : new String[]{"contacts", "phone", "demand"}) {
            entrust.put(field, call.form(field));
        }
        store.add("entrust", entrust);
        return html(call, "委托租赁", "<p>委托已提交</p><script>projectInfo.entrust_finished()</script>", null);
    }

    /** The guidance prices per machine-day of the reference data, by category and model. */
    Object quotationPage(Call call) {
        StringBuilder body = new StringBuilder("<ul>");
        for (Object c : server.resources.brands) {
            JSONObject category = (JSONObject) c;
            body.append("<li>").append(esc(category.getString("title"))).append("：")
                    .append(category.getIntValue("guidance_price")).append("元/天</li>");
        }
        return html(call, "市场行情", body.append("</ul>").toString(), share("市场行情", "", call));
    }

    Object complaintPage(Call call) {
        JSONObject post = store.find(call.param("type"), call.intParam("id"));
        return html(call, "举报", "<p>" + esc(post.getString("title")) + "</p><form method=\"post\">"
                + "<textarea name=\"content\"></textarea><button>提交举报</button></form>", null);
    }

    Object complain(Call call) {
        JSONObject post = store.find(call.param("type"), call.intParam("id"));
        if (call.form("content").isEmpty()) {
            return html(call, "举报", "<p>请填写举报内容</p>", null);
        }
        JSONObject complaint = new JSONObject(true);
        complaint.put("member_id", call.memberId());
        complaint.put("entity_type", call.param("type"));
        complaint.put("entity_id", post.getIntValue("id"));
        complaint.put("content", call.form("content"));
        store.add("complaint", complaint);
        return html(call, "举报", "<p>举报已提交</p><script>projectInfo.complaints_finished()</script>", null);
    }

    Object bidList(Call call) {
        StringBuilder body = new StringBuilder("<ul>");
        for (JSONObject bid : Store.newestFirst(store.all("bid"))) {
            body.append("<li onclick=\"projectInfo.goToDetail('/bid/detail/").append(bid.getIntValue("id"))
                    .append("')\">").append(esc(bid.getString("title"))).append(" ").append(esc(bid.getString("area")))
                    .append("</li>");
        }
        return html(call, "工程信息", body.append("</ul><script>projectInfo.onList()</script>").toString(), null);
    }

    /** A tender notice; its contact shows to members only, others get the app's login. */
    Object bidDetail(Call call) {
        JSONObject bid = store.find("bid", call.intParam("id"));
        String contact = call.member() == null
                ? "<button onclick=\"projectInfo.goToLogin()\">登录后查看联系方式</button>"
                : "<p id=\"contact\">" + esc(bid.getString("contact")) + " " + bid.getString("phone") + "</p>";
        return html(call, bid.getString("title"), "<p>" + esc(bid.getString("area")) + " 预算" + esc(bid.getString("budget"))
                + "</p>" + contact + "<script>projectInfo.onDetail()</script>", share(bid.getString("title"), bid.getString("area"), call));
    }

    // ---- the page

    /** BaseShareData of the page at this request's address. */
    JSONObject share(String title, String description, Call call) {
        JSONObject share = new JSONObject(true);
        share.put("title", title);
        share.put("description", description);
        share.put("image_url", "");
        share.put("url", server.url(call.exchange.getRequestURI().getRawPath().substring(1)));
        return share;
    }

    static String html(Call call, String title, String body, JSONObject share) {
        call.setContentType("text/html; charset=utf-8");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title>"
                + "<script>function get_share_msg(){return JSON.stringify(" + (share == null ? "{}" : share.toJSONString())
                + ");}</script></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
