package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's backend (see GcbServer): the reference data every screen loads at start
 * (api.md §2.14): areas, categories, brands and models, norms, lease categories, category
 * attributes (each with the X-E-Tag / code 20 protocol), the app config, the app icons, the app
 * version (with its package, served as a file) and the server time. The data is a small seed, as a real server has in its database.
 * Trees are SelectorData {id, title, children, guidance_price}.
 */
public class ResourceApi {
    static final int RES_NOT_MODIFIED = 20;
    static final String[] ICON_KEYS = {"supply", "provider_v", "provider_v2", "provider_v3", "completed",
            "transaction_done", "unchecked", "transaction_abnormal", "only_provider", "system", "subscribe",
            "recommend_rent", "favorite"};

    final GcbServer server;
    /** province → city → county */
    final JSONArray areas = list(
            node(11, "北京", 0, node(1101, "北京市", 0, node(110101, "东城区", 0), node(110105, "朝阳区", 0))),
            node(31, "上海", 0, node(3101, "上海市", 0, node(310101, "黄浦区", 0), node(310115, "浦东新区", 0))),
            node(32, "江苏", 0,
                    node(3201, "南京市", 0, node(320102, "玄武区", 0), node(320106, "鼓楼区", 0)),
                    node(3205, "苏州市", 0, node(320508, "姑苏区", 0))));
    /** group → category; the category ids are what posts and filters carry */
    final JSONArray categories = list(
            node(1, "土方机械", 0, node(11, "挖掘机", 0), node(12, "装载机", 0)),
            node(2, "起重机械", 0, node(21, "汽车起重机", 0), node(22, "履带起重机", 0)));
    /** category → brand → model, with guidance prices per month (月租), as the post form's price tip reads them */
    final JSONArray brands = list(
            node(11, "挖掘机", 40000,
                    node(101, "三一", 0, node(1001, "SY215C", 48000), node(1002, "SY135C", 0)),
                    node(102, "卡特彼勒", 45000, node(1003, "320D", 0))),
            node(12, "装载机", 24000, node(103, "柳工", 0, node(1004, "CLG856", 26000))),
            node(21, "汽车起重机", 52000, node(104, "徐工", 0, node(1005, "QY25K", 58000))),
            node(22, "履带起重机", 130000));
    /** category → norm (the spec filter of the device list) */
    final JSONArray norms = list(
            node(11, "挖掘机", 0, node(201, "20吨以下", 0), node(202, "20-30吨", 0)),
            node(12, "装载机", 0, node(203, "5吨", 0)),
            node(21, "汽车起重机", 0, node(204, "25吨", 0)),
            node(22, "履带起重机", 0, node(205, "50吨", 0)));
    /** model → the norm of its category that it belongs to */
    final Map<Integer, Integer> modelNorms = Map.of(1001, 202, 1002, 201, 1003, 202, 1004, 203, 1005, 204);
    /** lease category → standard, with a guidance price per machine and day (the lease form multiplies it by count and days) */
    final JSONArray leaseCategories = list(
            node(11, "挖掘机", 0, node(301, "20吨", 30000), node(302, "30吨", 42000)),
            node(21, "汽车起重机", 0, node(303, "25吨", 36000)));
    /** category → the attributes a wanted post of it carries */
    final JSONObject categoryAttrs = new JSONObject();
    final Map<String, String> config = new LinkedHashMap<>();
    final Map<String, String> icons = new LinkedHashMap<>();
    final JSONObject version = new JSONObject();
    /** area id → {province_id, city_id, county_id} */
    private final Map<Integer, JSONObject> areaTrees = new HashMap<>();
    private final Map<Integer, String> areaNames = new HashMap<>();
    /** category, brand, model and norm id → title (their ids don't overlap) */
    private final Map<Integer, String> names = new HashMap<>();

    ResourceApi(GcbServer server) {
        this.server = server;
        categoryAttrs.put("11", list(attr("吨位", "tonnage", "20吨以下", "20-30吨", "30吨以上"),
                attr("工况", "work_condition", "土方", "石方")));
        categoryAttrs.put("21", list(attr("吨位", "tonnage", "25吨以下", "25吨以上")));
        config.put("400_phone", "400-000-0000");
        for (String key : ICON_KEYS) {
            icons.put(key, server.saveFile(icon(key), key + ".png"));
        }
        version.put("version", "4.2.3");
        version.put("force_update", false);
        version.put("version_list", list(versionEntry("4.2.3", false)));
        version.put("alert_text", "");
        version.put("path", savePackage("4.2.3"));
        for (Object province : areas) {
            index((JSONObject) province, 0, 0);
        }
        for (JSONArray tree : new JSONArray[]{categories, brands, norms}) {
            for (Object node : tree) {
                nameAll((JSONObject) node);
            }
        }

        server.route("GET", "resources/areas", c -> reference(c, wrap(areas)));
        server.route("GET", "resources/categories", c -> reference(c, wrap(categories)));
        server.route("GET", "resources/brands-models", c -> reference(c, wrap(brands)));
        server.route("GET", "resources/all_norms", c -> reference(c, wrap(norms)));
        server.route("GET", "resources/lease-category-attr", c -> reference(c, wrap(leaseCategories)));
        server.route("GET", "resources/category_attr_value", c -> reference(c, wrap(categoryAttrs)));
        server.route("POST", "resources/app-config", c -> JSON.toJSONString(config));
        server.route("POST", "resources/app-icon", this::icons);
        server.route("POST", "version-ctrl/android", c -> {
            JSONObject answer = version.clone();
            answer.put("path", server.url(version.getString("path")));
            return answer;
        });
        server.route("GET", "server-timestamp", this::time);
    }

    // ---- seed builders

    static JSONObject node(int id, String title, int price, JSONObject... children) {
        JSONObject node = new JSONObject(true);
        node.put("id", id);
        node.put("title", title);
        node.put("guidance_price", price);
        if (children.length > 0) {
            node.put("children", list((Object[]) children));
        }
        return node;
    }

    static JSONArray list(Object... items) {
        JSONArray list = new JSONArray();
        for (Object item : items) {
            list.add(item);
        }
        return list;
    }

    static JSONObject attr(String name, String key, String... values) {
        JSONObject attr = new JSONObject(true);
        attr.put("attr_name", name);
        attr.put("attr_key", key);
        JSONArray list = new JSONArray();
        for (int i = 0; i < values.length; i++) {
            JSONObject value = new JSONObject(true);
            value.put("value_id", i + 1);
            value.put("value_text", values[i]);
            list.add(value);
        }
        attr.put("attr_values", list);
        return attr;
    }

    static JSONObject versionEntry(String version, boolean force) {
        JSONObject entry = new JSONObject();
        entry.put("version", version);
        entry.put("force_update", force);
        return entry;
    }

    /** Keeps the package of a version as a file this server serves; returns its path. */
    String savePackage(String version) {
        return server.saveFile(("GCB package " + version).getBytes(StandardCharsets.UTF_8), "gcbcz-" + version + ".apk");
    }

    static JSONObject wrap(Object data) {
        JSONObject wrapped = new JSONObject();
        wrapped.put("data", data);
        return wrapped;
    }

    /** A small square PNG in a colour of its own, to stand for an icon. */
    static byte[] icon(String key) {
        BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(key.hashCode() & 0xFFFFFF).getRGB();
        for (int x = 0; x < 24; x++) {
            for (int y = 0; y < 24; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    void index(JSONObject node, int province, int city) {
        int id = node.getIntValue("id");
        JSONObject tree = new JSONObject(true);
        tree.put("province_id", province == 0 ? id : province);
        tree.put("city_id", province == 0 ? 0 : city == 0 ? id : city);
        tree.put("county_id", city == 0 ? 0 : id);
        areaTrees.put(id, tree);
        String parent = city != 0 ? areaNames.get(city) : province != 0 ? areaNames.get(province) : null;
        areaNames.put(id, parent == null ? node.getString("title") : parent + " " + node.getString("title"));
        JSONArray children = node.getJSONArray("children");
        if (children != null) {
            for (Object child : children) {
                index((JSONObject) child, tree.getIntValue("province_id"), province == 0 ? 0 : id);
            }
        }
    }

    void nameAll(JSONObject node) {
        names.putIfAbsent(node.getIntValue("id"), node.getString("title"));
        JSONArray children = node.getJSONArray("children");
        if (children != null) {
            for (Object child : children) {
                nameAll((JSONObject) child);
            }
        }
    }

    // ---- answers

    /** Code 20 with no body when the app's X-E-Tag is the data's; else the data and its tag. */
    Object reference(Call call, Object data) {
        String json = JSON.toJSONString(data);
        String tag;
        try {
            tag = new BigInteger(1, MessageDigest.getInstance("MD5")
                    .digest(json.getBytes(StandardCharsets.UTF_8))).toString(16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        if (tag.equals(call.header("X-E-Tag"))) {
            throw new ApiError(RES_NOT_MODIFIED);
        }
        call.setHeader("X-E-Tag", tag);
        return json;
    }

    Object icons(Call call) {
        JSONObject urls = new JSONObject(true);
        for (Map.Entry<String, String> icon : icons.entrySet()) {
            urls.put(icon.getKey(), server.url(icon.getValue()));
        }
        return urls.toJSONString();
    }

    Object time(Call call) {
        call.setHeader("X-Server-Timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        return "";
    }

    // ---- for the other areas

    /** The area's {province_id, city_id, county_id}, or null for an unknown id. */
    JSONObject area(int id) {
        return areaTrees.get(id);
    }

    /** The category, brand, model and area a device or wanted post shows, and its titles. */
    void describe(JSONObject post, int category, int brand, int model, int area, String title) {
        post.put("category_id", category);
        post.put("category_name", name(category));
        post.put("brand_id", brand);
        post.put("brand_name", name(brand));
        post.put("model_id", model);
        post.put("model_name", name(model));
        post.put("area_id", area);
        post.put("area_name", areaName(area));
        post.put("area_tree", areaTree(area).toJSONString());
        post.put("city_name", cityName(area));
        post.put("title", title);
        post.put("list_title", cityName(area) + " " + title);
    }

    JSONObject areaTree(int id) {
        JSONObject tree = areaTrees.get(id);
        return tree == null ? new JSONObject() : tree.clone();
    }

    /** True when area lies in (or is) the filter area; filter 0 means any. */
    boolean inArea(int area, int filter) {
        JSONObject tree = areaTrees.get(area);
        return filter == 0 || area == filter || tree != null && (tree.getIntValue("province_id") == filter
                || tree.getIntValue("city_id") == filter || tree.getIntValue("county_id") == filter);
    }

    /** The display name of a category, brand, model or norm id; "" if none. */
    String name(int id) {
        return names.getOrDefault(id, "");
    }

    /** The display name of an area id ("江苏 南京市 玄武区"); "" if none. */
    String areaName(int id) {
        return areaNames.getOrDefault(id, "");
    }

    /** The city name of an area ("南京市"), or the province's for a province. */
    String cityName(int area) {
        JSONObject tree = areaTrees.get(area);
        if (tree == null) {
            return "";
        }
        int city = tree.getIntValue("city_id");
        String name = areaName(city != 0 ? city : tree.getIntValue("province_id"));
        return name.substring(name.lastIndexOf(' ') + 1);
    }

    /** True for a category id that posts can carry (a leaf of the category tree). */
    boolean isCategory(int id) {
        for (Object group : categories) {
            for (Object category : ((JSONObject) group).getJSONArray("children")) {
                if (((JSONObject) category).getIntValue("id") == id) {
                    return true;
                }
            }
        }
        return false;
    }
}
