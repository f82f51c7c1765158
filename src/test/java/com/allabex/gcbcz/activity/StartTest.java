/*
 * Checks the app's first start. The show-case screen leads to the guide, and the guide's start
 * button leads to the main screen with its three tab fragments. The home cases load from the
 * harness server and the tabs switch pages. Within the same test a second start of the show case
 * must go straight to the main screen, now that the guide has been seen.
 */
package com.allabex.gcbcz.activity;

import static com.allabex.gcbcz.Harness.click;
import static com.allabex.gcbcz.Harness.follow;
import static com.allabex.gcbcz.Harness.start;
import static com.allabex.gcbcz.Harness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.allabex.gcbcz.Harness;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.fragment.MainFragment_;
import com.allabex.gcbcz.fragment.MeFragment_;
import com.allabex.gcbcz.unit.message.main.MessageListFragment_;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @BeforeClass
    public static void server() {
        Harness.server();
    }

    @Test
    public void firstStartShowsTheGuideThenTheMainScreenAndTheNextStartGoesStraightThere() {
        ActivityGuide_ guide = follow(start(ActivityShowCase_.class), ActivityGuide_.class);
        click(guide, R.id.guide_start);
        ActivityMain_ main = follow(guide, ActivityMain_.class);

        List<Fragment> shown = main.getSupportFragmentManager().getFragments();
        // Each tab's generated fragment class must be among the main screen's fragments, with the
        // class name as the failure message.
        for (Class<?> tab : new Class<?>[]{MainFragment_.class, MessageListFragment_.class, MeFragment_.class}) {
            assertTrue(tab.getSimpleName(), shown.stream().anyMatch(tab::isInstance));
        }
        TextView firstCase = main.findViewById(R.id.main_case_text1);
        waitUntil("the home cases from the server", () -> firstCase.length() > 0);
        // The message tab is page 1 and sets the title to the message string; the me tab is page
        // 2.
        click(main, R.id.mag_tab);
        assertEquals(1, main.viewPager.getCurrentItem());
        assertEquals(main.getString(R.string.message), main.title.getText().toString());
        click(main, R.id.me);
        assertEquals(2, main.viewPager.getCurrentItem());

        follow(start(ActivityShowCase_.class), ActivityMain_.class);
    }
}
