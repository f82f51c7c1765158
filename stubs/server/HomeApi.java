package server;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Stand-in for the app's backend (see GcbServer): the home screen's content (api.md §2.9): the
 * banners, the showcase cases and the news articles, kept in the "banner" and "article" tables
 * (the fields of the app's BaseBanner and BaseArticle). The content is a small seed, as a real
 * server has in its database; each banner and article has its image and its page on this server.
 */
public class HomeApi {
    static final int CASES = 3;

    final GcbServer server;
    final Store store;

    HomeApi(GcbServer server) {
        this.server = server;
        this.store = server.store;
        banner("gcb", "设备租赁，一站搞定", true);
        banner("gcb", "供应商招募", true);
        banner("gcb", "往期活动", false);
        banner("provider", "认证供应商", true);
        article("case", "三一挖掘机租赁案例", "南京地铁工地，两台挖掘机租期三个月");
        article("case", "汽车起重机租赁案例", "苏州厂房吊装，一台25吨汽车起重机");
        article("case", "装载机租赁案例", "上海港区装卸，一台装载机");
        article("article", "工程机械租赁市场回暖", "今年以来挖掘机租赁需求上升");
        article("article", "设备租赁合同要点", "租期、租金与保养责任");

        server.route("GET", "message/banners/v3", c -> list(store.all("banner")));
        server.route("POST", "index/recommend/case", c -> list(latest("case").subList(0, Math.min(CASES, latest("case").size()))));
        server.route("POST", "index/recommend/article", c -> list(latest("article")));
        server.route("GET", "pages/{table}/{id}", this::page);
    }

    void banner(String type, String title, boolean show) {
        JSONObject banner = new JSONObject(true);
        banner.put("app_banner_type", type);
        banner.put("title", title);
        banner.put("is_show", show);
        store.add("banner", banner);
        banner.put("image_url", server.saveFile(ResourceApi.icon(title), "banner.png"));
        banner.put("page_url", "pages/banner/" + banner.getIntValue("id"));
    }

    void article(String kind, String title, String description) {
        JSONObject article = new JSONObject(true);
        article.put("kind", kind);
        article.put("title", title);
        article.put("description", description);
        store.add("article", article);
        article.put("main_img_path", server.saveFile(ResourceApi.icon(title), "article.png"));
        article.put("detail_url", "pages/article/" + article.getIntValue("id"));
    }

    List<JSONObject> latest(String kind) {
        return Store.newestFirst(store.where("article", a -> kind.equals(a.getString("kind"))));
    }

    /** {list_data}, with the rows' files and pages as addresses of this server. */
    JSONObject list(List<JSONObject> rows) {
        JSONObject list = new JSONObject();
        list.put("list_data", rows.stream().map(row -> {
            JSONObject view = (JSONObject) row.clone();
            for (String key : new String[]{"image_url", "page_url", "main_img_path", "detail_url"}) {
                if (row.containsKey(key)) {
                    view.put(key, server.url(row.getString(key)));
                }
            }
            return view;
        }).toArray());
        return list;
    }

    /** A banner's or an article's page: its title and text, for the app's web view. */
    Object page(Call call) {
        if (!call.param("table").equals("banner") && !call.param("table").equals("article")) {
            throw new ApiError(ApiError.UNRECOGNIZED_DATA);
        }
        JSONObject row = store.find(call.param("table"), call.intParam("id"));
        call.setContentType("text/html; charset=utf-8");
        return "<html><body><h1>" + row.getString("title") + "</h1><p>"
                + row.getString("description") + "</p></body></html>";
    }
}
