/*
 * Models the signed-in user's profile and keeps it as the app-wide session. SetSession stores the
 * profile in App.SESSION and persists it as JSON under the "session" key, and GetSession restores
 * it from there. Other helpers decode area_tree and derive a per-user storage folder.
 */
package com.allabex.gcbcz.networkpacket;

import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.data.SelectorData;
import com.allabex.gcbcz.networkpacket.base.BasePacket;
import com.allabex.gcbcz.util.SPManager;
import com.allabex.gcbcz.util.XString;

import java.io.File;

public class UserProfile extends BasePacket {
    public int id;
    public String member_character;
    public String username;
    public String nick_name;
    public String email;
    public String real_name;
    public String company_name;
    public String phone;
    public String phone_reserve;
    public String recommended_phone;
    public int area_id;
    public String area_tree;
    public String address;
    public String remark;
    public String reg_channel;
    public String last_channel;
    public String last_ip;
    public String check_status;
    public String avatar_url;
    public String gender;

    public int view_count;
    public String tenant_count;
    public String rent_count;

    public static final String CHARACTER_P = "personal";
    public static final String PERSONAL = "个人";
    public static final String CHARACTER_CON = "construction";
    public static final String WORKING_COMPANY = "施工单位";
    public static final String CHARACTER_COM = "company";
    public static final String RENT_COMPANY = "租赁公司";


    public final static String MALE = "male";
    public final static String FEMALE = "female";

    /**
     * Returns null for an empty area_tree or the literal "[]"; otherwise it decodes the JSON into
     * an AreaTree.
     */
    public AreaTree getAreaTree() {
        if (XString.IsEmpty(area_tree) || area_tree.equals("[]")) return null;
        return (AreaTree) DecodeJson(area_tree, AreaTree.class);
    }

    /**
     * Gives "" when no area tree exists; otherwise it looks up the area text from the province and
     * city ids.
     */
    public String areaName() {
        AreaTree tree = getAreaTree();
        if (tree == null) return "";
        return SelectorData.GetTextTwo(App.resourceManager.getAreaSelect(), tree.province_id, tree.city_id);
    }

    /**
     * Uses a folder under App.AppRealmDirectory named by id. mkdir creates only this last level
     * when it is missing.
     */
    public File GetRealmDbFile() {
        File filePath = new File(App.AppRealmDirectory + this.id + "/");
        if (!filePath.exists()) filePath.mkdir();
        return filePath;
    }

    /**
     * A null session stores an empty string, which GetSession reads back as null.
     */
    public static void SetSession(UserProfile session) {
        App.SESSION = session;
        String json = "";
        if (session != null) {
            json = session.ToJsonString();
        }
        SPManager.setString("session", json);
    }

    /**
     * Empty stored JSON sets App.SESSION to null; anything else is decoded into a new UserProfile.
     */
    public static void GetSession() {
        String json = SPManager.getString("session");
        if (XString.IsEmpty(json)) {
            App.SESSION = null;
        } else {
            App.SESSION = (UserProfile) DecodeJson(json, UserProfile.class);

        }
    }
}
