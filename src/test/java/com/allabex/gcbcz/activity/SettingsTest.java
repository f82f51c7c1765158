/*
 * Walks through the settings screens reached from the me tab, the update check made when the main
 * screen starts, and the favourites list, all against a harness server started once for the class.
 * Before each test the app is granted location, phone-state and storage permissions. The two
 * update tests publish versions on the shared server and publish a non-forcing one again in
 * finally, because the server keeps what was published for later tests. updateDialog finds the
 * update question among the shown dialogs.
 */
package com.allabex.gcbcz.activity;

import static com.allabex.gcbcz.Harness.click;
import static com.allabex.gcbcz.Harness.find;
import static com.allabex.gcbcz.Harness.follow;
import static com.allabex.gcbcz.Harness.start;
import static com.allabex.gcbcz.Harness.type;
import static com.allabex.gcbcz.Harness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.allabex.gcbcz.Harness;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.io.VersionUpdateCrl;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.CookieManager;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Settings (opened from the "me" tab) and my favourites. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @BeforeClass
    public static void server() {
        Harness.server();
    }

    @Before
    public void permissions() {
        // The permissions are granted before every test because the app's permission state does
        // not carry over from one test to the next.
        shadowOf(App.Instance).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Goes from the main screen to the me tab and then its settings entry; the settings screen
     * returned is whatever that click started.
     */
    static ActivitySetting settings() {
        ActivityMain main = start(ActivityMain_.class);
        click(main, R.id.me);
        click(main, R.id.me_setting);
        return follow(main, ActivitySetting_.class);
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() {
        ActivitySetting setting = settings();
        click(setting, R.id.feedback);
        ActivityFeedBack feedback = follow(setting, ActivityFeedBack_.class);
        // With the content empty, sending must be refused without any toast.
        click(feedback, R.id.comments_send);
        assertNull(ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.feed_back_content, "列表加载慢");
        click(feedback, R.id.comments_send);
        // After a send the field is cleared, and the last check reads it back as an empty string.
        waitUntil("sent", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", feedback.content.getText().toString());
    }

    @Test
    public void contactUsDialsTheNumberShown() {
        ActivitySetting setting = settings();
        click(setting, R.id.connect_us);
        ActivityConnectUs us = follow(setting, ActivityConnectUs_.class);
        click(us, R.id.service_call);
        Intent call = shadowOf(us).getNextStartedActivity();
        // The dial intent's data must be tel: followed by the number exactly as shown.
        assertEquals("tel:" + us.num.getText(), call.getDataString());
    }

    @Test
    public void autoUpdateChoiceIsKeptAcrossARestart() {
        ActivitySetting setting = settings();
        click(setting, R.id.auto_update);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // all_way is picked in the dialog and confirmed with ok, after which the settings label
        // shows its text.
        dialog.findViewById(R.id.all_way).performClick();
        dialog.findViewById(R.id.ok).performClick();
        waitUntil("the label", () -> setting.getString(R.string.all_way).contentEquals(setting.updateInfo.getText()));
        // Clearing the static and running the app's onCreate again stands in for a restart, so the
        // label on the new screen can only come from what was saved, not from memory.
        App.AUTO_UPDATE_WAY = 0;
        App.Instance.onCreate();
        ActivitySetting again = settings();
        assertEquals(setting.getString(R.string.all_way), again.updateInfo.getText().toString());
    }

    /** The update dialog on screen, or null. */
    static AlertDialog updateDialog() {
        // Only an AlertDialog that is still showing and titled 软件更新 counts; dismissed dialogs and
        // other dialogs are passed over.
        return (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && d.isShowing()
                && "软件更新".contentEquals(shadowOf((AlertDialog) d).getTitle())).findFirst().orElse(null);
    }

    /**
     * The start's update check: the dialog shows for a newer version on the server, not for the same
     * one; 更新 downloads the server's package to the download folder and hands it to the installer.
     */
    @Test
    public void updateDialogShowsOnlyWhenTheServersVersionIsNewer() throws Exception {
        String installed = App.Instance.getPackageManager().getPackageInfo(App.Instance.getPackageName(), 0).versionName;
        try {
            // The server first offers the installed version, which must bring no dialog.
            Harness.server().publishVersion(installed, false, "");
            start(ActivityMain_.class);
            // The check runs on a thread named update-check, and once no such thread is left its
            // answer has come.
            waitUntil("the update check", () -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> t.getName().equals("update-check")));
            // Runs whatever the check posted to the main thread, so any dialog it would show is
            // shown before the assertion.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(updateDialog());
            // Now 9.0.0 is published as forced, and a new main screen checks again and must show
            // the dialog.
            Harness.server().publishVersion("9.0.0", true, "");
            ActivityMain main = start(ActivityMain_.class);
            waitUntil("the update dialog", () -> updateDialog() != null);
            // External storage is made mounted and given 10000 total, free and available blocks so
            // the download can be written there.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
            updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Intent[] install = new Intent[1];
            // Started intents are taken one by one until one with the APK MIME type comes; the
            // one-slot array lets the lambda hand that intent out.
            waitUntil("the installer", () -> (install[0] = shadowOf(main).getNextStartedActivity()) != null
                    && "application/vnd.android.package-archive".equals(install[0].getType()));
            File apk = new File(Environment.getExternalStorageDirectory(), "download/gcbcz.apk");
            // The installer gets a file URI to download/gcbcz.apk on external storage, and the
            // file must hold the body the server serves for 9.0.0.
            assertEquals("file://" + apk, install[0].getDataString());
            assertEquals("GCB package 9.0.0", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        } finally {
            // Publishes the installed version again, not forced, so later tests start without a
            // newer release on the server.
            Harness.server().publishVersion(installed, false, "");
        }
    }

    /**
     * The versions are weighed against the installed one: a forcing release already installed makes the
     * next, optional one a plain question without its forced-update text. The server keeps the versions
     * other tests published (9.0.0 forced), so these are above them.
     */
    @Test
    public void anInstalledForcingReleaseNoLongerForces() {
        // Makes the installed version 10.0.0 by changing the package info that Robolectric
        // reports.
        shadowOf(App.Instance.getPackageManager()).getInternalMutablePackageInfo(App.Instance.getPackageName())
                .versionName = "10.0.0";
        try {
            Harness.server().publishVersion("10.0.0", true, "必须更新");
            Harness.server().publishVersion("10.0.1", false, "可选更新");
            // Starts the version check directly, then waits until the app holds 10.0.1 as the
            // update to offer.
            VersionUpdateCrl.SingleTon().Start();
            waitUntil("the versions", () -> App.Instance.VERSION_UPDATE != null
                    && "10.0.1".equals(App.Instance.VERSION_UPDATE.version));
            start(ActivityMain_.class);
            waitUntil("the update dialog", () -> updateDialog() != null);
            // 10.0.1 does not force and the forcing 10.0.0 is already installed, so the message is
            // the plain question, not 必须更新.
            assertEquals("检测到新版本，立即更新吗", shadowOf(updateDialog()).getMessage().toString());
        } finally {
            // Ends on a non-forcing release below the ones published here.
            Harness.server().publishVersion("4.2.3", false, "");
        }
    }

    @Test
    public void favouriteDevicesAndWantedPostsShowInTheirTabsAndCanBeRemoved() {
        CookieManager owner = Harness.member("13701020001", "owner21", "pass21");
        int rent = JSON.parseObject(Harness.post(owner, "rent/create", "category_id=11&area_id=110101&brand_id=102"
                + "&model_id=1003&contact=li&phone=13701020001&price=1500&unit=per_machine_day&images=[\"files/a.png\"]"))
                .getIntValue("id");
        int tenant = JSON.parseObject(Harness.post(owner, "tenant/create", "category_id=11&area_id=110101&brand_id=101"
                + "&model_id=1001&remark=work+for+a+month&contact=li&phone=13701020001&demand_num=1&duration_day=30"
                + "&payment_method=cash&price=1400&unit=per_machine_day")).getIntValue("id");
        // The owner has posted a device and a wanted post; this second member adds both to its
        // favourites by id and then becomes the signed-in user.
        CookieManager me = Harness.member("13701020002", "fan22", "pass22");
        // Each favourite is added by post type and id, with zeaho=zeaho as the form body.
        Harness.post(me, "ajax-favorite/add/rent/" + rent, "zeaho=zeaho");
        Harness.post(me, "ajax-favorite/add/tenant/" + tenant, "zeaho=zeaho");
        Harness.login("13701020002", "pass22");

        ActivityMain main = start(ActivityMain_.class);
        click(main, R.id.me);
        click(main, R.id.me_favorite);
        ActivityMyFavorite favorites = follow(main, ActivityMyFavorite_.class);
        View pages = favorites.findViewById(R.id.pager);
        // SY215C and 320D are texts the server shows for these two posts; find is given the pager,
        // so the wait covers both tabs.
        waitUntil("both favourites", () -> find(pages, "SY215C") != null && find(pages, "320D") != null);

        for (String title : new String[]{"SY215C", "320D"}) {
            View row = find(pages, title);
            // Climbs from the title's view to the list item, the RecyclerView's direct child,
            // which is what takes the long click.
            while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
                row = (View) row.getParent();
            }
            row.performLongClick();
            // The long click's confirmation is the latest dialog, and its ok removes the
            // favourite.
            ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
            waitUntil(title + " removed", () -> find(pages, title) == null);
        }
        // Removing both favourites must leave the screen open.
        assertFalse(favorites.isFinishing());
    }
}
