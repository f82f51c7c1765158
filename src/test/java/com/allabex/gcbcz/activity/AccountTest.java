/*
 * Drives the app's account screens under Robolectric against the test server: sign-up with an SMS
 * code and a referrer, log out and back in, a forgotten-password reset, profile edits, a password
 * change, and the checks the screens make before sending anything. Each test uses its own phone
 * number, and tests that need an account create it first through Harness.member. Tests start a
 * screen, then step from one activity to the next with click, type and follow. Incoming SMS are
 * sent as telephony broadcasts built by sms, and toast results are awaited with waitToast.
 * Server-side effects, such as issued codes and changed passwords, are checked through
 * Harness.server() and Harness.login.
 */
package com.allabex.gcbcz.activity;

import static com.allabex.gcbcz.Harness.click;
import static com.allabex.gcbcz.Harness.follow;
import static com.allabex.gcbcz.Harness.start;
import static com.allabex.gcbcz.Harness.type;
import static com.allabex.gcbcz.Harness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.allabex.gcbcz.Harness;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.util.SPManager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import kankan.wheel.widget.WheelView;

/** The account jobs, from the login screen every login check opens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @BeforeClass
    public static void server() {
        Harness.server();
    }

    /** The user has let the app read SMS and use the camera (no permission screen in between). */
    @Before
    public void permissions() {
        shadowOf(App.Instance).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Compares only the latest toast, so a toast with the same text that is already showing
     * satisfies the wait at once. The failure message includes the last toast seen, to show what
     * appeared instead.
     */
    static void waitToast(String text) {
        waitUntil("toast " + text + " (last: " + ShadowToast.getTextOfLatestToast() + ")", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** An incoming SMS as the phone delivers it (GSM SMS-DELIVER PDU, UCS-2 text). */
    static void sms(String text) {
        // UTF-16BE gives two bytes per character, so a ten-character text makes a 20-byte body.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The last header byte is the body's length in bytes, taken from the encoded text. The
        // body is appended straight after it.
        byte[] head = {0, 0x04, 0x04, (byte) 0x81, 0x01, 0x06, 0, 0x08, 0x52, 0x10, 0x10, 0, 0, 0, 0, (byte) body.length};
        byte[] pdu = new byte[head.length + body.length];
        System.arraycopy(head, 0, pdu, 0, head.length);
        System.arraycopy(body, 0, pdu, head.length, body.length);
        // The PDU goes out as an app-wide broadcast, so any registered SMS receiver in the app
        // gets it, as it would from the phone.
        App.Instance.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"));
    }

    @Test
    public void signUpWithTheSmsCodeAndAReferrer() {
        // The referrer's phone number is what the new user later types as the referral code.
        Harness.member("13701010001", "referrer01", "pass01");
        ActivityLogin login = start(ActivityLogin_.class);
        click(login, R.id.create_user);
        ActivitySignUp signUp = follow(login, ActivitySignUp_.class);
        type(signUp, R.id.sign_up_phone_num, "13701010002");
        click(signUp, R.id.get_auth_code);
        waitToast("验证码发送成功，请填写短信中的验证码");
        // The server's record of the code it issued for this number drives both the wrong-code
        // step and the SMS.
        String code = Harness.server().getSmsCode("13701010002");
        // a wrong code is refused by the server and keeps step one
        type(signUp, R.id.sign_up_auth_code, code.equals("0000") ? "1111" : "0000");
        click(signUp, R.id.sign_up_next_step);
        waitToast("验证码错误");
        // After the refusal, step two stays hidden.
        assertEquals(View.GONE, signUp.stepTwo.getVisibility());
        // Only the SMS fills in the code field; the test does not type it, and the next line waits
        // for the field to match.
        sms("您的验证码是" + code + "，5分钟内有效");
        waitUntil("the code filled in", () -> code.equals(signUp.authCode.getText().toString()));
        click(signUp, R.id.sign_up_next_step);
        waitUntil("step two", () -> signUp.stepTwo.getVisibility() == View.VISIBLE);
        type(signUp, R.id.sign_up_user_name, "newuser02");
        type(signUp, R.id.sign_up_set_password, "secret02");
        click(signUp, R.id.sign_up_done);
        ActivityReferralCode referral = follow(signUp, ActivityReferralCode_.class);
        // The session already belongs to the new user before the referral code is sent.
        assertEquals("newuser02", App.SESSION.username);
        // Types the referrer's phone number, the one created at the start of this test.
        type(referral, R.id.referral_code, "13701010001");
        click(referral, R.id.confirm);
        waitToast("发送成功");
        follow(referral, ActivityMain_.class);
    }

    /** Log out from the settings of the "me" tab; the inbox then asks for a login, which fails with a wrong password. */
    @Test
    public void logOutThenLogInAgain() {
        Harness.member("13701010003", "user03", "pass03");
        Harness.login("13701010003", "pass03");
        ActivityMain main = start(ActivityMain_.class);
        click(main, R.id.me);
        click(main, R.id.me_setting);
        ActivitySetting setting = follow(main, ActivitySetting_.class);
        click(setting, R.id.log_out);
        // Confirms the log-out in the dialog the settings screen opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(null, App.SESSION);
        // The stored session is cleared to an empty string, not just the in-memory one.
        assertEquals("", SPManager.getString("GCB_SESSION"));
        // Leaving the settings screen leads back to the main screen.
        main = follow(setting, ActivityMain_.class);
        click(main, R.id.mag_tab);
        // With no session, the inbox tab shows its not-logged-in view and login button.
        assertEquals(View.VISIBLE, main.findViewById(R.id.not_login).getVisibility());
        click(main, R.id.login);
        ActivityLogin login = follow(main, ActivityLogin_.class);
        type(login, R.id.login_user_name, "13701010003");
        type(login, R.id.login_password, "wrong03");
        click(login, R.id.login);
        waitToast("用户名或密码错误");
        // A refused login leaves no session behind.
        assertEquals(null, App.SESSION);
        // Only the password is retyped; the user name typed earlier stays in its field.
        type(login, R.id.login_password, "pass03");
        click(login, R.id.login);
        follow(login, ActivityMain_.class);
        assertEquals("user03", App.SESSION.username);
    }

    @Test
    public void resetAForgottenPassword() {
        Harness.member("13701010004", "user04", "pass04");
        ActivityLogin login = start(ActivityLogin_.class);
        click(login, R.id.forgot_pass_info);
        ActivityForgotPassword forgot = follow(login, ActivityForgotPassword_.class);
        type(forgot, R.id.forgot_password_phone_num, "13701010004");
        click(forgot, R.id.get_auth_code);
        waitToast("验证码发送成功，请填写短信中的验证码");
        sms("验证码" + Harness.server().getSmsCode("13701010004"));
        // Waits for four characters rather than the exact code, since the SMS text here has no
        // other digits.
        waitUntil("the code filled in", () -> forgot.authCode.length() == 4);
        click(forgot, R.id.next_step);
        waitUntil("step two", () -> forgot.stepTwo.getVisibility() == View.VISIBLE);
        type(forgot, R.id.new_password, "newpass04");
        type(forgot, R.id.confirm_password, "newpass04");
        click(forgot, R.id.forgot_password_done);
        follow(forgot, ActivityMain_.class);
        assertEquals("user04", App.SESSION.username);
        // Logging in with the new password shows that the reset reached the server.
        Harness.login("13701010004", "newpass04");
    }

    /** Avatar from the gallery through the crop screen, area, real name and gender, seen again when the profile reloads. */
    @Test
    public void editTheProfile() throws Exception {
        Harness.member("13701010005", "user05", "pass05");
        Harness.login("13701010005", "pass05");
        ActivityMain main = start(ActivityMain_.class);
        click(main, R.id.me);
        click(main, R.id.me_user_info);
        ActivityUserInfo info = follow(main, ActivityUserInfo_.class);
        waitUntil("the profile", () -> "user05".contentEquals(info.userName.getText()));

        click(info, R.id.modify_location);
        // The area picker opens as a popup whose wheels are set directly.
        View wheels = Harness.popup();
        ((WheelView) wheels.findViewById(R.id.w1)).setCurrentItem(2);
        ((WheelView) wheels.findViewById(R.id.w2)).setCurrentItem(1);
        // OK takes the wheels' current positions; the first wheel at item 2 and the second at item
        // 1 give the text checked next.
        wheels.findViewById(R.id.ok).performClick();
        assertEquals("江苏/苏州市/姑苏区", info.location.getText().toString());

        // Checks the row's label before opening it, so the click reaches the avatar row.
        assertEquals("头像|", Harness.texts(info.findViewById(R.id.modify_user_info)));
        click(info, R.id.modify_user_info);
        Harness.popup().findViewById(R.id.choose_from_alum).performClick();
        // A 40×40 PNG in the cache directory stands as the picture picked from the gallery.
        File photo = new File(App.Instance.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Picking from the album starts a gallery request for a result; the test answers it with
        // the file's Uri.
        Intent gallery = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // After the picked image arrives, the app starts a crop request whose EXTRA_OUTPUT names
        // the file the cropped image must be written to.
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        // The test writes the crop result itself by copying the photo to that path. Files.copy
        // throws if the file already exists.
        Files.copy(photo.toPath(), new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath());
        // The crop result carries no data, so the avatar is read from the output file.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
        waitToast("上传头像成功");

        click(info, R.id.modify_real_name);
        ActivityModifyUser name = follow(info, ActivityModifyUser_.class);
        type(name, R.id.real_user_name, "张三");
        click(name, R.id.confirm_save);
        // The editor finishes once its save is done, which is what the test waits for.
        waitUntil("the name saved", name::isFinishing);
        click(info, R.id.modify_sexuality);
        ActivityModifyUser gender = follow(info, ActivityModifyUser_.class);
        click(gender, R.id.female_right);
        click(gender, R.id.confirm_save);
        waitUntil("the gender saved", gender::isFinishing);

        // Opens a fresh profile screen, so the values checked below come from a new load, not the
        // first screen's fields.
        click(main, R.id.me_user_info);
        ActivityUserInfo again = follow(main, ActivityUserInfo_.class);
        waitUntil("the profile again", () -> "张三".contentEquals(again.realName.getText()));
        assertEquals("女", again.sexuality.getText().toString());
        assertEquals("江苏/苏州市/姑苏区", again.location.getText().toString());
        // The uploaded avatar's URL points under the test server's files/ path.
        assertTrue(App.SESSION.avatar_url.startsWith(Harness.server().getBaseUrl() + "files/"));
    }

    @Test
    public void changeThePassword() {
        Harness.member("13701010006", "user06", "pass06");
        Harness.login("13701010006", "pass06");
        ActivityMain main = start(ActivityMain_.class);
        click(main, R.id.me);
        click(main, R.id.me_user_info);
        ActivityUserInfo info = follow(main, ActivityUserInfo_.class);
        // Checks the row's label before opening the password screen.
        assertEquals("修改密码|", Harness.texts(info.findViewById(R.id.modify_user_profile)));
        click(info, R.id.modify_user_profile);
        ActivityModifyPassword modify = follow(info, ActivityModifyPassword_.class);
        type(modify, R.id.original_password, "wrong06");
        type(modify, R.id.new_password, "newpass06");
        type(modify, R.id.confirm_new_password, "newpass06");
        click(modify, R.id.done);
        // A wrong original password is refused with a toast and the screen stays open.
        waitToast("用户登录失败");
        // The new-password fields keep their values; only the original is corrected.
        type(modify, R.id.original_password, "pass06");
        click(modify, R.id.done);
        follow(modify, ActivityMain_.class);
        // Logging in with the new password shows that the change reached the server.
        Harness.login("13701010006", "newpass06");
    }

    /** A profile editor opened with a field but no profile closes. */
    @Test
    public void profileEditorWithoutAProfileCloses() {
        // The intent names a field to edit but carries no profile.
        ActivityModifyUser editor = start(ActivityModifyUser_.class,
                new Intent(App.Instance, ActivityModifyUser_.class).putExtra("modify_user_info", 1));
        // The editor has already called finish by the time setup returns.
        assertTrue(editor.isFinishing());
    }

    /** The address count is kept in its own preferences file, also after the main file was read. */
    @Test
    public void addressCountKeepsItsOwnFile() {
        // Reads the main preferences file first, which this test needs before the write.
        SPManager.getIsFirstOpen();
        SPManager.setIsFirstAddress(2);
        // Reads the count straight from its own file with a default of 0, so the test fails if the
        // count was written anywhere else.
        assertEquals(2, App.Instance.getSharedPreferences(SPManager.ADDRESS_SP, 0).getInt(SPManager.ADDRESS_COUNT, 0));
    }

    /** The user leaves the app while the login is on its way: the login still goes through. */
    @Test
    public void loginFinishesWhileTheUserIsAway() {
        Harness.member("13701010008", "user08", "pass08");
        ActivityLogin login = start(ActivityLogin_.class);
        type(login, R.id.login_user_name, "13701010008");
        type(login, R.id.login_password, "pass08");
        click(login, R.id.login);
        // Stops the login screen while its request is still running.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(login);
        // The session still arrives and the main screen still follows.
        waitUntil("the session", () -> App.SESSION != null);
        follow(login, ActivityMain_.class);
    }

    /** The sign-up screen closed after the code was sent and opened again: the code sent before still passes. */
    @Test
    public void signUpReopenedAfterTheCodeWasSent() {
        ActivitySignUp signUp = start(ActivitySignUp_.class);
        type(signUp, R.id.sign_up_phone_num, "13701010009");
        click(signUp, R.id.get_auth_code);
        waitToast("验证码发送成功，请填写短信中的验证码");
        // Closes the first sign-up screen once the code has been sent.
        signUp.finish();
        ActivitySignUp again = start(ActivitySignUp_.class);
        // The new screen is given the code the server issued to the closed screen.
        type(again, R.id.sign_up_auth_code, Harness.server().getSmsCode("13701010009"));
        click(again, R.id.sign_up_next_step);
        waitUntil("step two", () -> again.stepTwo.getVisibility() == View.VISIBLE);
    }

    /** Empty fields and a bad phone number are refused on the screen: a message, nothing sent. */
    @Test
    public void emptyFieldsAndBadPhonesSendNothing() {
        ActivityLogin login = start(ActivityLogin_.class);
        click(login, R.id.login);
        // An empty user name is flagged on its field before anything is sent.
        assertEquals("请输入正确的用户名", login.userNameEdit.getError().toString());
        type(login, R.id.login_user_name, "13701010007");
        click(login, R.id.login);
        assertEquals("请输入正确的密码", login.userPasswordEdit.getError().toString());
        // The login button stays enabled after these refusals.
        assertTrue(login.login.isEnabled());

        ActivitySignUp signUp = start(ActivitySignUp_.class);
        // A number starting with 12 fails the phone format check.
        type(signUp, R.id.sign_up_phone_num, "12701010007");
        click(signUp, R.id.get_auth_code);
        assertEquals("请填写正确格式的电话号码", ShadowToast.getTextOfLatestToast());
        click(signUp, R.id.sign_up_next_step);
        // Next step without a code first asks for one.
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
        // The server issued no code for the refused number.
        assertEquals(null, Harness.server().getSmsCode("12701010007"));
    }
}
