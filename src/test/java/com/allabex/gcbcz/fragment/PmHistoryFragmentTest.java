/*
 * Fills the PM data with one real conversation and one reviewed post, then hosts
 * PmHistoryFragment_ alone in an XActivity and checks its notification header and conversation
 * row. OTHER's rent post yields that member's id, which a click on the row must pass on as p_uid.
 * A PushDevice using ME's credentials receives the chat message from the server, and the test
 * stores it in the local table as the push channel would.
 */
package com.allabex.gcbcz.fragment;

import static com.allabex.gcbcz.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.allabex.gcbcz.PushDevice;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.ActivityNotification_;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.base.XActivity;
import com.allabex.gcbcz.model.data.PmModel;
import com.allabex.gcbcz.model.networkpacket.PublicPm;
import com.allabex.gcbcz.realm.table.PmTable;
import com.allabex.gcbcz.unit.message.pm.ActivityPointChat_;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The older PM history: the latest official notification and one row per conversation. */
@RunWith(RobolectricTestRunner.class)
public class PmHistoryFragmentTest {
    static final String ME = "13700000221", OTHER = "13700000222", PASSWORD = "secret22";

    @BeforeClass
    public static void startServer() {
        server();
        member(ME, "me221", PASSWORD);
        member(OTHER, "other222", PASSWORD);
    }

    @Test
    public void showsLatestNotificationAndConversations() throws Exception {
        // The newest list entry belongs to OTHER's post, so its member_id is OTHER's id.
        int other = newRent(OTHER).getIntValue("member_id");
        // Approving ME's post gives ME the 审核通过 notification that the header waits for.
        server().reviewPost("rent", newRent(ME).getIntValue("id"), true, "");
        login(ME, PASSWORD);
        try (PushDevice mine = new PushDevice(ME, PASSWORD)) {
            // The message goes to ME's session id, which the login above set.
            send(OTHER, PASSWORD, "chat-message/send/" + App.SESSION.id, "content", "挖掘机还在吗");
            PublicPm pm = PublicPm.DecodeJson(mine.next().getString("Content"), PublicPm.class);
            // The false flag stores it as a received message, which counts it as unread.
            PmTable.AddPm(new PmModel(pm), false); // as the push channel stores a received message
        }

        XActivity host = start(XActivity.class); // the screen it stood in is gone: any of the app's screens hosts it
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PmHistoryFragment_()).commitNow();
        TextView official = host.findViewById(R.id.official_content);
        waitUntil("the latest notification", () -> "审核通过".contentEquals(official.getText()));
        RecyclerView list = host.findViewById(R.id.recyclerview);
        waitUntil("the conversation row", () -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("挖掘机还在吗", ((TextView) row.findViewById(R.id.pm_content)).getText().toString());
        // One unread message in the conversation.
        assertEquals("1", ((TextView) row.findViewById(R.id.count)).getText().toString());
        String time = ((TextView) row.findViewById(R.id.time)).getText().toString();
        assertTrue(time, time.matches(" \\d\\d:\\d\\d")); // today's: the time of day only

        row.performClick();
        // The row's click must open the chat with OTHER.
        assertEquals(other, follow(host, ActivityPointChat_.class).getIntent().getIntExtra("p_uid", 0));
        click(host, R.id.official_notification);
        follow(host, ActivityNotification_.class);
    }

    /**
     * Creates a rent post and returns the first entry of the public rent list, taken to be the
     * post just made.
     */
    static JSONObject newRent(String phone) {
        send(phone, PASSWORD, "rent/create", "category_id", "11", "area_id", "320102", "contact", "周工",
                "phone", phone, "price", "1500", "unit", "per_machine_day", "images", "[\"files/1-supply.png\"]");
        return JSON.parseObject(page(server().getBaseUrl() + "rent/list/v2/0/0/0/1", null)).getJSONArray("list_data").getJSONObject(0);
    }
}
