package com.allabex.gcbcz.app;

import com.allabex.gcbcz.model.networkpacket.AreaTree;
import com.allabex.gcbcz.model.networkpacket.BaseProvider;
import com.allabex.gcbcz.model.networkpacket.UserProfile;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AppTest {

    /**
     * The start's own requests go to a closed port on this machine.
     */
    @BeforeClass
    public static void pointAtThisMachine() throws Exception {
        ServerSocket s = new ServerSocket(0);
        System.setProperty(App.SERVER, "http://127.0.0.1:" + s.getLocalPort() + "?push=" + s.getLocalPort());
        s.close();
    }

    @Test
    public void startRestoresTheStoredSession() {
        UserProfile profile = new UserProfile();
        profile.id = 12;
        profile.username = "li";
        profile.area_tree = "{\"province_id\":3,\"city_id\":31,\"county_id\":0}";
        profile.provider = new BaseProvider();
        profile.provider.short_name = "Li Rental";
        UserProfile.SetSession(profile);
        App.SESSION = null;

        App app = (App) RuntimeEnvironment.getApplication();
        app.onCreate();

        assertTrue(app.isLogin());
        assertEquals("li", App.SESSION.username);
        assertEquals("Li Rental", App.SESSION.provider.short_name);
        AreaTree tree = App.SESSION.GetAreaTree();
        assertEquals(31, tree.city_id);
    }
}
