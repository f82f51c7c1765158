package server;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the app's backend (see GcbServer): accounts (api.md §2.1, §2.2). Sign-up and
 * password reset go through a 4-digit SMS code that the server keeps instead of sending
 * (GcbServer.getSmsCode). Members are rows of the "member" table with the fields of the app's
 * UserProfile; passwords and points balances are kept beside them, never sent.
 */
public class AccountApi {
    static final int USER_LOGIN_FAILED = 7;
    static final int PHONE_EXISTS = 8;
    static final int PHONE_NOT_EXISTS = 9;
    static final int WRONG_VERIFY_CODE = 11;
    static final int USER_FORGET_PWD_DIFFER = 15;
    /** Points a new member starts with. */
    static final int POINTS_AT_SIGN_UP = 10;

    final GcbServer server;
    final Store store;
    /** Phone → the last code the server would have sent. */
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<Integer, String> passwords = new HashMap<>();
    final Map<Integer, Integer> points = new HashMap<>();
    private final Random random = new Random();

    AccountApi(GcbServer server) {
        this.server = server;
        this.store = server.store;
        server.route("POST", "login", this::login);
        server.route("POST", "reg/send-sms", c -> sendSms(c, false));
        server.route("POST", "reg/sms-verify", c -> verify(c, false));
        server.route("POST", "reg", this::register);
        server.route("POST", "reset-passwd/send-sms", c -> sendSms(c, true));
        server.route("POST", "reset-passwd/sms-verify", c -> verify(c, true));
        server.route("POST", "reset-passwd", this::resetPassword);
        server.route("POST", "change-pwd", this::changePassword);
        server.route("POST", "home/invitation-code/post", this::referrer);
        server.route("GET", "home/get-profile", c -> profile(c.login()));
        server.route("GET", "home/get-profile/{memberId}",
                c -> profile(store.find("member", c.intParam("memberId"))));
        server.route("POST", "home/update-profile", this::updateProfile);
        server.route("POST", "home/avatar/upload", this::avatar);
    }

    JSONObject byPhone(String phone) {
        return store.first("member", m -> phone.equals(m.getString("phone")));
    }

    /** The member as the app's UserProfile, with the counts of their posts. */
    JSONObject profile(JSONObject member) {
        JSONObject profile = member.clone();
        int id = member.getIntValue("id");
        profile.put("rent_count", String.valueOf(store.where("rent", r -> r.getIntValue("member_id") == id).size()));
        profile.put("tenant_count", String.valueOf(store.where("tenant", t -> t.getIntValue("member_id") == id).size()));
        return profile;
    }

    Object login(Call call) {
        String name = call.form("username");
        JSONObject member = store.first("member",
                m -> name.equals(m.getString("username")) || name.equals(m.getString("phone")));
        if (member == null || !call.form("password").equals(passwords.get(member.getIntValue("id")))) {
            throw new ApiError(USER_LOGIN_FAILED);
        }
        call.startSession(member);
        return profile(member);
    }

    /** Sign-up wants a new phone, reset a known one; both keep a fresh code for it. */
    Object sendSms(Call call, boolean reset) {
        String phone = call.form("phone");
        if (!phone.matches("1\\d{10}")) {
            throw new ApiError(ApiError.INVALID_DATA);
        }
        if (reset && byPhone(phone) == null) {
            throw new ApiError(PHONE_NOT_EXISTS);
        }
        if (!reset && byPhone(phone) != null) {
            throw new ApiError(PHONE_EXISTS);
        }
        smsCodes.put(phone, String.format("%04d", random.nextInt(10000)));
        return "";
    }

    void checkCode(Call call) {
        String code = smsCodes.get(call.form("phone"));
        if (code == null || !code.equals(call.form("code"))) {
            throw new ApiError(WRONG_VERIFY_CODE);
        }
    }

    Object verify(Call call, boolean reset) {
        if (reset && byPhone(call.form("phone")) == null) {
            throw new ApiError(PHONE_NOT_EXISTS);
        }
        checkCode(call);
        return "";
    }

    static void checkPassword(String password) {
        if (password.length() < 4 || password.length() > 32) {
            throw new ApiError(ApiError.INVALID_FORM_DATA);
        }
    }

    Object register(Call call) {
        checkCode(call);
        String phone = call.form("phone");
        String username = call.form("username");
        checkPassword(call.form("password"));
        if (username.length() < 2 || username.length() > 16 || byPhone(phone) != null
                || store.first("member", m -> username.equals(m.getString("username"))) != null) {
            throw new ApiError(ApiError.INVALID_FORM_DATA);
        }
        smsCodes.remove(phone);
        JSONObject member = new JSONObject();
        member.put("username", username);
        member.put("nick_name", username);
        member.put("phone", phone);
        member.put("area_tree", "[]");
        member.put("check_status", "published");
        member.put("member_character", "personal");
        member.put("reg_channel", "android");
        store.add("member", member);
        passwords.put(member.getIntValue("id"), call.form("password"));
        points.put(member.getIntValue("id"), POINTS_AT_SIGN_UP);
        call.startSession(member);
        return profile(member);
    }

    Object resetPassword(Call call) {
        JSONObject member = byPhone(call.form("phone"));
        if (member == null) {
            throw new ApiError(PHONE_NOT_EXISTS);
        }
        checkCode(call);
        checkPassword(call.form("password"));
        if (!call.form("password").equals(call.form("confirm_password"))) {
            throw new ApiError(USER_FORGET_PWD_DIFFER);
        }
        smsCodes.remove(call.form("phone"));
        passwords.put(member.getIntValue("id"), call.form("password"));
        call.startSession(member);
        return profile(member);
    }

    Object changePassword(Call call) {
        int id = call.login().getIntValue("id");
        String password = call.form("new_password");
        checkPassword(password);
        if (!call.form("password").equals(passwords.get(id)) || !password.equals(call.form("re_new_password"))) {
            throw new ApiError(ApiError.INVALID_FORM_DATA);
        }
        passwords.put(id, password);
        return "";
    }

    /** The referrer is named by phone; one that is no member (or oneself) is refused. */
    Object referrer(Call call) {
        JSONObject member = call.login();
        JSONObject referrer = byPhone(call.form("code"));
        if (referrer == null || referrer == member) {
            throw new ApiError(PHONE_NOT_EXISTS);
        }
        member.put("recommended_phone", referrer.getString("phone"));
        return "";
    }

    /** Stores only the fields sent; a real name with special characters or a bad choice is code 5. */
    Object updateProfile(Call call) {
        JSONObject member = call.login();
        JSONObject changes = new JSONObject();
        if (call.has("real_name")) {
            String name = call.form("real_name");
            if (name.length() < 2 || !name.matches("[\\p{L}\\p{N} ]+")) {
                throw new ApiError(ApiError.INVALID_FORM_DATA);
            }
            changes.put("real_name", name);
        }
        if (call.has("gender")) {
            if (!call.form("gender").matches("male|female")) {
                throw new ApiError(ApiError.INVALID_FORM_DATA);
            }
            changes.put("gender", call.form("gender"));
        }
        if (call.has("member_character")) {
            String character = call.form("member_character");
            if (!character.matches("personal|company|construction")) {
                throw new ApiError(ApiError.INVALID_FORM_DATA);
            }
            changes.put("member_character", character);
            if (!character.equals("personal")) {
                String company = call.form("company_name");
                if (company.length() < 2 || company.length() > 16) {
                    throw new ApiError(ApiError.INVALID_FORM_DATA);
                }
                changes.put("company_name", company);
            }
        }
        if (call.has("area_id")) {
            int area = call.intForm("area_id");
            if (server.resources.area(area) == null) {
                throw new ApiError(ApiError.INVALID_FORM_DATA);
            }
            changes.put("area_id", area);
            changes.put("area_tree", server.resources.areaTree(area).toJSONString());
        }
        if (call.has("avatar_url")) {
            changes.put("avatar_url", call.form("avatar_url"));
        }
        member.putAll(changes);
        member.put("modify_time", Store.now());
        return "";
    }

    Object avatar(Call call) throws IOException {
        call.login();
        byte[] file = call.file("upload_file");
        if (file == null || file.length == 0) {
            throw new ApiError(RentApi.UPLOAD_IMAGE_FAILED);
        }
        JSONObject avatar = new JSONObject();
        avatar.put("avatar_url", server.url(server.saveFile(file, call.fileName("upload_file"))));
        return avatar;
    }

    // ---- points, for the areas that spend or give them

    int points(int memberId) {
        return points.getOrDefault(memberId, 0);
    }

    void addPoints(int memberId, int delta) {
        points.put(memberId, points(memberId) + delta);
    }
}
