package com.allabex.gcbcz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.allabex.gcbcz.activity.ActivityGuide_;
import com.allabex.gcbcz.app.App;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The program's start (README), not a test of the suite: run by name,
 * mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false.
 * The host's part: starts stubs/server, points the app at it, builds the App, runs the services it
 * starts (push) and the launcher activity, lets each screen hand over (the guide of a first open
 * by its one button), saves the screen reached as target/start.png and prints its name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @BeforeClass
    public static void server() {
        Harness.server();
    }

    @Test
    public void start() throws Exception {
        for (Intent service; (service = shadowOf(App.Instance).getNextStartedService()) != null; ) {
            Class<?> started = Class.forName(service.getComponent().getClassName());
            Robolectric.buildService(started.asSubclass(Service.class), service).create().startCommand(0, 1);
            System.out.println("Service: " + started.getSimpleName());
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(App.Instance.getPackageName());
        launcher.setClassName(App.Instance, App.Instance.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        Activity screen = open(launcher);
        for (Intent next; (next = handOver(screen)) != null; ) {
            screen = open(next);
        }
        for (int i = 0; i < 30; i++) {
            pause(100); // the screen's answers and images
        }
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap)); // starts the images' fade-in, as the first frame does
        pause(1000);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " (target/start.png)");
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Started: " + screen.getSimpleName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The app's screen this one starts within 5 s (the guide's after its button), or null. The
     * system's own screens (the permission request) are not followed.
     */
    private static Intent handOver(Activity screen) {
        if (screen instanceof ActivityGuide_) {
            Harness.click(screen, R.id.guide_start);
        }
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && shadowOf(screen).peekNextStartedActivity() == null) {
            pause(50);
        }
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next;
    }

    /** Lets ms pass for the app's threads and for the main looper's clock. */
    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
