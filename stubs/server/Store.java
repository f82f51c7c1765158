package server;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stand-in for the app's backend (see GcbServer): its database, in memory. Rows are JSON objects
 * whose keys are the field names of the app's models, so a row goes out as it is stored. Each
 * table numbers its rows from 1.
 */
public class Store {
    public static final int PAGE_SIZE = 10;

    private final Map<String, Map<Integer, JSONObject>> tables = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();

    private Map<Integer, JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    /** Gives the row the table's next id (and add_time/modify_time) and keeps it. */
    public JSONObject add(String name, JSONObject row) {
        int id = lastIds.merge(name, 1, Integer::sum);
        row.put("id", id);
        row.put("add_time", now());
        row.put("modify_time", now());
        table(name).put(id, row);
        return row;
    }

    public JSONObject get(String name, int id) {
        return table(name).get(id);
    }

    /** The row, or an error with code 4 when the table has no such id. */
    public JSONObject find(String name, int id) {
        JSONObject row = get(name, id);
        if (row == null) {
            throw new ApiError(ApiError.UNRECOGNIZED_DATA);
        }
        return row;
    }

    public void remove(String name, int id) {
        table(name).remove(id);
    }

    /** The rows in the order they were added. */
    public List<JSONObject> all(String name) {
        return new ArrayList<>(table(name).values());
    }

    public List<JSONObject> where(String name, Predicate<JSONObject> test) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : table(name).values()) {
            if (test.test(row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    public JSONObject first(String name, Predicate<JSONObject> test) {
        List<JSONObject> rows = where(name, test);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Newest first: the order every list of the app shows. */
    public static List<JSONObject> newestFirst(List<JSONObject> rows) {
        List<JSONObject> copy = new ArrayList<>(rows);
        Collections.reverse(copy);
        return copy;
    }

    /** Newest first by refresh_time (then by id), for posts that can be refreshed. */
    public static List<JSONObject> latest(List<JSONObject> rows) {
        List<JSONObject> copy = new ArrayList<>(rows);
        copy.sort((a, b) -> {
            int byTime = b.getString("refresh_time").compareTo(a.getString("refresh_time"));
            return byTime != 0 ? byTime : b.getIntValue("id") - a.getIntValue("id");
        });
        return copy;
    }

    /** "13800000001" → "138****0001", as a post shows a phone before it is revealed. */
    public static String mask(String phone) {
        return phone == null || phone.length() < 7 ? phone
                : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** One page (from 1) as {list_data, page_count}. */
    public static JSONObject page(List<?> rows, int page) {
        int from = Math.max(page - 1, 0) * PAGE_SIZE;
        List<?> list = from >= rows.size() ? new ArrayList<>()
                : rows.subList(from, Math.min(from + PAGE_SIZE, rows.size()));
        JSONObject result = new JSONObject();
        result.put("list_data", new ArrayList<>(list));
        result.put("page_count", (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return result;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String today() {
        return now().substring(0, 10);
    }
}
