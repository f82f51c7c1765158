package com.allabex.gcbcz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allabex.gcbcz.activity.ActivityLogin_;
import com.allabex.gcbcz.activity.ActivityMain_;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.service.PushService;
import com.allabex.gcbcz.util.XBus;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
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
        // again on every call: a test class without the server may have pointed it elsewhere
        System.setProperty(App.SERVER, server.getBaseUrl() + "?push=" + server.getPushPort());
        return server;
    }

    /** Runs the main looper until the condition holds (the app's requests run on other threads). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            deliverPending();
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

    /**
     * The app's bus hands results to the main thread one Handler message at a time; a test that
     * ends with that message still queued leaves the bus waiting for it for good, and later tests
     * get no results. Delivering what is pending (as the looper would) frees it.
     */
    private static void deliverPending() {
        ((Handler) field(EventBus.class, "mainThreadPoster", bus())).handleMessage(Message.obtain());
    }

    /**
     * The screens of earlier tests are never destroyed and stay on the app's bus: they would answer
     * its events (a push's inbox refresh) with requests of their own, whose tags cancel the current
     * screens' requests. They leave the bus.
     */
    private static void forgetEarlierScreens() {
        EventBus bus = bus();
        for (Object listener : new ArrayList<>(((Map<?, ?>) field(EventBus.class, "typesBySubscriber", bus)).keySet())) {
            Activity screen = listener instanceof Fragment ? ((Fragment) listener).getActivity()
                    : listener instanceof Activity ? (Activity) listener : null;
            if (screen != null && screen.getApplication() != App.Instance) {
                bus.unregister(listener);
            }
        }
    }

    /** The app's bus (XBus). */
    public static EventBus bus() {
        return (EventBus) field(XBus.class, "bus", null);
    }

    private static Object field(Class<?> type, String name, Object owner) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <A extends Activity> A start(Class<A> screen) {
        return start(screen, new Intent(App.Instance, screen));
    }

    public static <A extends Activity> A start(Class<A> screen, Intent intent) {
        deliverPending();
        forgetEarlierScreens();
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The home screen (ActivityMain_); screens started before (the login opens one) are forgotten. */
    public static ActivityMain_ home() {
        shadowOf(App.Instance).clearNextStartedActivities();
        return start(ActivityMain_.class);
    }

    /**
     * Waits until `from` starts a screen, checks it is `screen` and brings it up with that Intent.
     * The system's own screens started before it (a permission request) are passed over.
     */
    public static <A extends Activity> A follow(Activity from, Class<A> screen) {
        waitUntil(screen.getSimpleName() + " to be started", () -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                shadowOf(from).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /** Lets the main looper's clock run on a little: posted work, layout and short animations. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Clicks the view; follow then sees only the screens this click starts. */
    public static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertNotNull("no view " + screen.getResources().getResourceEntryName(id), view);
        shadowOf(screen).clearNextStartedActivities();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a view shows, its visible children's in order, each ended by "|". */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** The row of a list (a RecyclerView's child on screen) that shows the text. */
    public static View row(View list, String text) {
        ViewGroup rows = (ViewGroup) list;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(text)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** The row at this position of the list, once it has one. */
    public static View row(RecyclerView list, int position) {
        waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of the view `id` under view. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The first shown view under root whose text contains the text, or null. */
    public static View find(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The screen's window, laid out (its lists make their rows). */
    static View laidOut(Activity screen) {
        View decor = screen.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        return decor;
    }

    /** The screen's shown view whose text contains the text, or null. */
    public static View shown(Activity screen, String text) {
        return find(laidOut(screen), text);
    }

    public static void clickText(Activity screen, String text) {
        clickText(laidOut(screen), text);
    }

    /** Clicks the nearest clickable view around the text under root, as a tap on it would. */
    public static void clickText(View root, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View view = find(root, text);
        assertNotNull("no view shows " + text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the popup window shown last shows. */
    public static View popup() {
        return shadowOf(App.Instance).getLatestPopupWindow().getContentView();
    }

    /** The screen's fragment of that class. */
    public static <F extends Fragment> F fragment(FragmentActivity screen, Class<F> kind) {
        return kind.cast(screen.getSupportFragmentManager().getFragments().stream()
                .filter(kind::isInstance).findFirst().get());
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
     * made), without the screens: test data for jobs that need someone logged in. Returns the
     * member's session, for more test data made through the server's endpoints (post).
     */
    public static CookieManager member(String phone, String username, String password) {
        CookieManager cookies = new CookieManager();
        post(cookies, "reg/send-sms", "phone=" + phone);
        String code = server().getSmsCode(phone);
        post(cookies, "reg", "phone=" + phone + "&code=" + code + "&username=" + enc(username) + "&password=" + enc(password));
        return cookies;
    }

    /**
     * Posts a form (name, value, name, value...) as this member through the server's own
     * endpoints (log-in, then the path): test data made without the screens.
     */
    public static void send(String phone, String password, String path, String... fields) {
        CookieManager cookies = new CookieManager();
        post(cookies, "login", "username=" + phone + "&password=" + enc(password));
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(enc(fields[i + 1]));
        }
        post(cookies, path, form.toString());
    }

    /** What the server answers a GET of this address (a page a WebView was given), with these cookies. */
    public static String page(String url, String cookies) {
        return page(url, cookies, null);
    }

    /** The same for a form a page posts there (form null: a GET). */
    public static String page(String url, String cookies, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            if (cookies != null) {
                c.addRequestProperty("Cookie", cookies);
            }
            write(c, form);
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs in through the app's login screen and waits for the session. */
    public static void login(String phone, String password) {
        Activity login = start(ActivityLogin_.class);
        type(login, R.id.login_user_name, phone);
        type(login, R.id.login_password, password);
        click(login, R.id.login);
        waitUntil("the session", () -> App.SESSION != null && App.SESSION.id > 0);
    }

    public static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** A form post to the server in the session of `cookies` (see member); returns the body. */
    public static String post(CookieManager cookies, String path, String form) {
        return call(cookies, "POST", path, form);
    }

    /** A request (form null: none sent) in the session of `cookies`; asserts code 0 and returns the body. */
    public static String call(CookieManager cookies, String method, String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server().getBaseUrl() + path).openConnection();
            c.setRequestMethod(method);
            cookies.getCookieStore().getCookies().forEach(k -> c.addRequestProperty("Cookie", k.toString()));
            write(c, form);
            assertEquals(path, "0", c.getHeaderField("X-Gcb-Json-Code"));
            cookies.put(c.getURL().toURI(), c.getHeaderFields());
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends the form as the request's body (none when null). */
    private static void write(HttpURLConnection c, String form) throws java.io.IOException {
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private Harness() {
    }
}
