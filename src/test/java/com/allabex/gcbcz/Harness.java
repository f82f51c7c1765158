package com.allabex.gcbcz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.allabex.gcbcz.activity.ActivityLogin_;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.service.PushService;
import com.allabex.gcbcz.util.XBus;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import server.GcbServer;

/**
 * What the job tests share: the backend replacement started once in the test JVM with the app's
 * server setting pointed at it, waiting for the app's network results on the main looper, and
 * following the screens the app starts.
 */
public final class Harness {
    private static GcbServer server;

    /** The server, started on first use; call it before the App is created (@BeforeClass). */
    public static synchronized GcbServer server() {
        if (server == null) {
            try {
                server = new GcbServer();
                server.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // set on each call: a test class run in between may point the setting elsewhere
        System.setProperty(App.SERVER, server.getBaseUrl() + "?push=" + server.getPushPort());
        return server;
    }

    /** Runs the main looper until the condition holds (the app's requests run on other threads). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static <A extends Activity> A start(Class<A> screen) {
        return start(screen, new Intent(App.Instance, screen));
    }

    public static <A extends Activity> A start(Class<A> screen, Intent intent) {
        wakeBus();
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * XBus's one EventBus outlives each test's main looper; when a test ends while its main-thread
     * poster has a wake-up message queued, the looper's reset drops that message and the poster
     * stays "active" forever, so no later test would get a response on the main thread. Wakes it.
     */
    static void wakeBus() {
        try {
            Field bus = XBus.class.getDeclaredField("bus");
            bus.setAccessible(true);
            Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
            poster.setAccessible(true);
            Object mainPoster = poster.get(bus.get(null));
            Field active = mainPoster.getClass().getDeclaredField("handlerActive");
            active.setAccessible(true);
            active.set(mainPoster, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until `from` starts a screen, checks it is `screen` and brings it up with that Intent. */
    public static <A extends Activity> A follow(Activity from, Class<A> screen) {
        waitUntil(screen.getSimpleName() + " to be started", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    public static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertNotNull("no view " + screen.getResources().getResourceEntryName(id), view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /**
     * Creates the push service the App started, as Android would (Robolectric only records it), and
     * waits for its device id. Destroy it after the test so its socket closes.
     */
    public static ServiceController<PushService> push() {
        Intent intent = shadowOf(App.Instance).getNextStartedService();
        assertEquals(PushService.class.getName(), intent.getComponent().getClassName());
        ServiceController<PushService> push = Robolectric.buildService(PushService.class, intent).create();
        waitUntil("the push device id", () -> App.UUID > 0);
        return push;
    }

    /**
     * Makes a member on the server the way the app's sign-up does (code sent, checked, account
     * made), without the screens: test data for jobs that need someone logged in.
     */
    public static void member(String phone, String username, String password) {
        CookieManager cookies = new CookieManager();
        post(cookies, "reg/send-sms", "phone=" + phone);
        String code = server().getSmsCode(phone);
        post(cookies, "reg", "phone=" + phone + "&code=" + code + "&username=" + enc(username) + "&password=" + enc(password));
    }

    /** Logs in through the app's login screen and waits for the session. */
    public static void login(String phone, String password) {
        Activity login = start(ActivityLogin_.class);
        type(login, R.id.login_user_name, phone);
        type(login, R.id.login_password, password);
        click(login, R.id.login);
        waitUntil("the session", () -> App.SESSION != null && App.SESSION.id > 0);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static void post(CookieManager cookies, String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server().getBaseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            cookies.getCookieStore().getCookies().forEach(k -> c.addRequestProperty("Cookie", k.toString()));
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(path, "0", c.getHeaderField("X-Gcb-Json-Code"));
            cookies.put(c.getURL().toURI(), c.getHeaderFields());
            c.getInputStream().close();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Harness() {
    }
}
