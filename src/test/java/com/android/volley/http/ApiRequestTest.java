/*
 * Robolectric tests of ApiRequest against the test server. Requester registers on XBus and keeps
 * the answer addressed to its unique id. The first test makes a request, then repeats it with the
 * ETag from that answer and expects the not-modified code. The second sets a session the server
 * does not know and follows the login dialog to the login screen.
 */
package com.android.volley.http;

import static com.allabex.gcbcz.Harness.follow;
import static com.allabex.gcbcz.Harness.start;
import static com.allabex.gcbcz.Harness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;

import com.allabex.gcbcz.Harness;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.ActivityLogin_;
import com.allabex.gcbcz.activity.ActivityUserInfo_;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.dialog.DialogNotLogin;
import com.allabex.gcbcz.model.data.ListSelectorData;
import com.allabex.gcbcz.model.networkpacket.UserProfile;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XID;
import com.android.volley.HasUniqueId;
import com.android.volley.VolleyResponse;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    @BeforeClass
    public static void server() {
        Harness.server();
    }

    /** Asks as the app's screens and managers do: its id on the request, the answer from XBus. */
    public static class Requester implements HasUniqueId {
        /**
         * Each requester gets its own id from XID.Get; answers carry it back as RequesterId.
         */
        final int id = XID.Get();
        VolleyResponse<ListSelectorData> answer;

        @Override
        public int GetUniqueId() {
            return id;
        }

        /**
         * Every VolleyResponse posted on XBus reaches this method on the main thread; only those
         * with this requester's id are kept.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onAnswer(VolleyResponse<ListSelectorData> response) {
            if (response.RequesterId == id) answer = response;
        }
    }

    @Test
    public void theAnswerReachesItsRequesterAndAnUnchangedResourceComesBackAsCode20() {
        Requester requester = new Requester();
        XBus.Register(requester);
        String url = "https://api.app.example/resources/areas";
        // RequestId(3) must come back unchanged in the answer's RequestId.
        ApiRequest.GET(requester, url, ListSelectorData.class).RequestId(3).Run();
        waitUntil("the areas", () -> requester.answer != null);
        assertNull(requester.answer.Error);
        assertEquals(3, requester.answer.RequestId);
        assertEquals("北京", requester.answer.Result.data[0].title);

        // The answer headers carry the tag under ApiRequest.X_E_TAG.
        String tag = requester.answer.headers.get(ApiRequest.X_E_TAG);
        requester.answer = null;
        // Sending that tag back makes the unchanged resource come back as an error with
        // RES_NOT_MODIFIED rather than data.
        ApiRequest.GET(requester, url, ListSelectorData.class).ETag(tag).Run();
        waitUntil("the second answer", () -> requester.answer != null);
        assertEquals(ApiRequest.RES_NOT_MODIFIED, requester.answer.Error.ErrorCode);
        XBus.Unregister(requester);
    }

    @Test
    public void aSessionTheServerDoesNotKnowShowsTheLoginDialogThatLeadsToLogin() {
        // A made-up session with id 5, set to null again at the end of the test.
        App.SESSION = new UserProfile();
        App.SESSION.id = 5;
        ActivityUserInfo_ info = start(ActivityUserInfo_.class);
        waitUntil("the login dialog", () -> ShadowDialog.getLatestDialog() instanceof DialogNotLogin);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok).performClick();
        follow(info, ActivityLogin_.class);
        App.SESSION = null;
    }
}
