/*
 * Holds one event definition, built from a JSON object or by copying, and written back out as full
 * or short JSON. isSameEvent and matchesWildcard check whether another definition's filter
 * describes the same event as this one's attrs, either exactly or with "*" wildcards. attrs and
 * filter are assumed non-null by several methods, so an object whose parsing stopped early can
 * throw NullPointerException later.
 */
package com.growingio.android.sdk.b;

import android.text.TextUtils;

import com.growingio.android.sdk.collection.GConfig;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class EventConfig {
    public String id;
    public String platform;
    public String eventType;
    public String name;
    String comment;
    public h attrs;
    public h filter;
    public String source;
    d screenshot;
    public boolean archived;

    public EventConfig() {
    }

    /**
     * getString and getJSONObject throw when a key is missing, and the catch swallows that, so
     * parsing simply stops there. For example, without "attrs", the fields attrs, filter,
     * screenshot and archived all keep their defaults. "source" and "status" use opt reads, which
     * give "" instead of throwing.
     */
    public EventConfig(JSONObject object) {
        try {
            this.id = object.getString("id");
            this.name = object.getString("name");
            this.eventType = object.getString("eventType");
            this.platform = object.getString("platform");
            this.source = object.optString("source");
            this.attrs = h.a(object.getJSONObject("attrs"));
            this.filter = h.a(object.getJSONObject("filter"));
            this.screenshot = d.a(object.getJSONObject("screenshot"));
            // True only for the exact string "archived"; a missing status reads as "" and gives
            // false.
            this.archived = TextUtils.equals(object.optString("status"), "archived");
        } catch (JSONException e) {
        }

    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Writes straight into filter, so it throws NullPointerException if the constructor stopped
     * before filter was set.
     */
    public void setFilterC(String value) {
        this.filter.c = value;
    }

    public void setFilterE(String value) {
        this.filter.e = value;
    }

    public void setScreenshot(d screenshot) {
        this.screenshot = screenshot;
    }

    /**
     * source, screenshot and archived are not carried over, so the copy has null, null and false
     * there. attrs and filter are rebuilt through b(), which needs both to be non-null.
     */
    public EventConfig copy() {
        EventConfig copy = new EventConfig();
        copy.id = this.id;
        copy.platform = this.platform;
        copy.eventType = this.eventType;
        copy.name = this.name;
        copy.comment = this.comment;
        copy.attrs = this.attrs.b();
        copy.filter = this.filter.b();
        return copy;
    }

    @Override
    public String toString() {
        return this.toJson().toString();
    }

    /**
     * Calls attrs.a() and filter.a() without null checks, unlike toSimpleJson. JSONObject.put with
     * a null value removes the key, so a null name or comment is simply left out. A missing
     * screenshot is written as {}.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();

        try {
            object.put("id", this.id);
            object.put("name", this.name);
            object.put("eventType", this.eventType);
            object.put("platform", this.platform);
            object.put("attrs", this.attrs.a());
            object.put("filter", this.filter.a());
            object.put("comment", this.comment);
            object.put("appVersion", GConfig.sAppVersion);
            object.put("sdkVersion", "0.9.6_19ed7b3");
            if (!TextUtils.isEmpty(this.source)) {
                object.put("source", this.source);
            }

            JSONObject emptyScreenshot = new JSONObject();
            object.put("screenshot", this.screenshot != null ? this.screenshot.a() : emptyScreenshot);
        } catch (JSONException e) {
        }

        return object;
    }

    public String toSimpleJsonString() {
        return this.toSimpleJson().toString();
    }

    /**
     * Short form: it leaves out the versions, source and screenshot, and skips attrs or filter
     * when they are null instead of failing.
     */
    public JSONObject toSimpleJson() {
        JSONObject object = new JSONObject();

        try {
            object.put("id", this.id);
            object.put("name", this.name);
            object.put("eventType", this.eventType);
            object.put("platform", this.platform);
            if (this.attrs != null) {
                object.put("attrs", this.attrs.a());
            }

            if (this.filter != null) {
                object.put("filter", this.filter.a());
            }

            object.put("comment", this.comment);
        } catch (JSONException e) {
        }

        return object;
    }

    /**
     * Compares the other definition's filter fields d, b and f with this one's attrs fields. Two
     * nulls count as equal. Only the other definition's platform is checked, case-insensitively,
     * against "Android".
     */
    public boolean isSameEvent(EventConfig other) {
        return TextUtils.equals(other.eventType, this.eventType) && "Android".equalsIgnoreCase(other.platform) && TextUtils.equals(other.filter.d, this.attrs.d) && TextUtils.equals(other.filter.b, this.attrs.b) && TextUtils.equals(other.filter.f, this.attrs.f);
    }

    public boolean matchesWildcard(EventConfig other) {
        // Calls this.eventType.equals, so it throws if this event type is null, whereas
        // isSameEvent tolerates a null there.
        return "Android".equalsIgnoreCase(other.platform) && this.eventType.equals(other.eventType) && this.matchesPattern(this.attrs.d, other.filter.d) && this.matchesPattern(this.attrs.b, other.filter.b) && this.matchesPattern(this.attrs.f, other.filter.f);
    }

    // An empty pattern matches anything; "*" in the pattern is a wildcard.
    private boolean matchesPattern(String value, String pattern) {
        // Each "*" becomes ".*" and Pattern.matches must cover the whole value, so "Main*" matches
        // "MainActivity" but not "TheMain". Other characters are not escaped, so a "." in the
        // pattern matches any character.
        return TextUtils.equals(value, pattern) || TextUtils.isEmpty(pattern) || pattern.contains("*") && value != null && Pattern.matches(pattern.replace("*", ".*"), value);
    }
}
