/*
 * Holds the signed-in user's profile decoded from JSON and keeps it as the app-wide session.
 * SetSession writes App.SESSION and stores the profile's JSON under the "session" key through
 * SPManager, and GetSession reads that key back into App.SESSION. GetAreaTree decodes the
 * area_tree JSON string. AreaName uses that tree, and GetProvider uses AreaName to build a cached
 * provider view of this user, which GetMerchantIntent prefers when present. GetRealmDbFile gives
 * each user id its own database directory.
 */
package com.allabex.gcbcz.model.networkpacket;

import android.content.Intent;

import com.allabex.gcbcz.activity.provider.ActivityMerchant_;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.model.base.BasePacket;
import com.allabex.gcbcz.model.data.SelectorData;
import com.allabex.gcbcz.util.SPManager;
import com.allabex.gcbcz.util.XString;

import java.io.File;

public class UserProfile extends BasePacket {
    /**
     * 公司
     */
    public final static String   CHARACTER_COM = "company";
    /**
     * 个人
     */
    public final static String   CHARACTER_P   = "personal";
    /**
     * 施工单位
     */
    public final static String   CHARACTER_CON = "construction";
    public final static String   MALE          = "male";
    public final static String   FEMALE        = "female";
    public final static String   PERSONAL        = "个人";
    public final static String   RENT_COMPANY    = "租赁公司";
    public final static String   WORKING_COMPANY = "施工单位";

    public         String        address;
    public         int           area_id;
    public         String        area_tree;
    public         String        check_status;

    public         String        email;
    public         String        phone_reserve;

    public         int           id;
    public         String        last_ip;
    public         String        last_channel;
    public         String        nick_name;
    public         String        phone;
    public         String        real_name;
    public         String        company_name;
    public         String        recommended_phone;
    public         String        remark;
    public         String        rent_count;
    public         String        tenant_count;

    public         String        username;
    public         int           view_count;
    public         String        avatar_url;
    public         String        reg_channel;

    public         String        gender;
    public         String        member_character;

    public        String[]       category_tags;
    /**
     * GetProvider fills this lazily when it is null, and GetMerchantIntent sends it in place of
     * the whole profile whenever it is non-null.
     */
    public BaseProvider               provider;

    /**
     * Passing null clears the session: App.SESSION becomes null and an empty string is stored,
     * which GetSession later reads as no session.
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
     * The result goes into App.SESSION and is not returned; an empty stored value sets it to null.
     */
    public static void GetSession() {
        String json = SPManager.getString("session");
        if (XString.IsEmpty(json)) {
            App.SESSION = null;
        } else {
            App.SESSION = DecodeJson(json, UserProfile.class);
        }
    }

    public AreaTree GetAreaTree() {
        // "[]" is treated the same as empty, so an empty JSON array is never decoded as an
        // AreaTree.
        if (XString.IsEmpty(area_tree) || area_tree.equals("[]")) {
            return null;
        }
        return BasePacket.DecodeJson(area_tree, AreaTree.class);
    }

    public File GetRealmDbFile() {
        // The path is App.AppRealmDirectory followed by the user id, so id 42 gives "<dir>42/".
        // mkdir creates only this last level, so the parent directory must already exist.
        File file = new File(App.AppRealmDirectory + id + "/");
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    /**
     * Returns "" when there is no area tree; otherwise it looks up the province and city text in
     * the app's area selector data.
     */
    public String AreaName() {
        AreaTree tree = GetAreaTree();
        if (tree != null) {
            return SelectorData.GetTextTwo(App.Instance.getRM().getAreaSelect(), tree
                    .province_id, tree.city_id);
        } else {
            return "";
        }
    }

    /**
     * The provider is built once from the current fields and cached. Later changes to avatar_url,
     * real_name, category_tags or area_tree are not seen until provider is set back to null.
     */
    public BaseProvider GetProvider() {
        if(provider == null) {
            provider = new BaseProvider();
            provider.logo = avatar_url;
            provider.area_name = AreaName();
            provider.short_name = real_name;
            provider.category_tags = category_tags;
        }
        return provider;
    }

    /**
     * The provider is sent when this profile has one. The profile travels either as
     * "provider_profile" or as "user_profile", never both.
     */
    public Intent GetMerchantIntent() {
        // The intent is started from the last alive activity that App.Instance reports.
        Intent intent = new Intent(App.Instance.getAliveLastActivity(), ActivityMerchant_.class);
        if (provider != null) {
            intent.putExtra("provider_profile", provider.ToJsonString());
        } else {
            intent.putExtra("user_profile", ToJsonString());
        }
        return intent;
    }
}
