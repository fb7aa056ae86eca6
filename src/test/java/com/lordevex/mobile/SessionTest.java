/*
 * Opens a session for tests that load hubs without any screens. Before each test it sets the
 * session token and the first portal, fetched straight from the REST service, and subscribes a
 * listener that appends every posted ToggleFlag to flags. After the test it unsubscribes, so later
 * tests do not fill this list.
 */
package com.lordevex.mobile;

import com.evdelia.library.AppSession;
import com.evdelia.library.api.ServiceGenerator;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the hub-loading tests: the seeded user's session without the screens, and the
 * ToggleFlags each load posts.
 */
public abstract class SessionTest extends CloudTest {

    /**
     * Filled in posting order and read by index, so the first element is the first load's flag.
     */
    protected final List<ToggleFlag> flags = new ArrayList<>();

    /** Otto finds only the subscriber's own methods, so the flags get a listener of their own. */
    private final Object flagListener = new Object() {
        @Subscribe
        public void onFlag(ToggleFlag flag) {
            flags.add(flag);
        }
    };

    @Before
    public void openSession() throws Exception {
        AppSession.getInstance().token = "token-ann-0001";
        // JUnit runs a superclass's @Before methods before this one, so CloudTest's setup is
        // already done when the portals are fetched.
        AppSession.getInstance().portalTag = ServiceGenerator.getRestService().getUserPortals("_this").get(0);
        LeakSmartApp.getBus().register(flagListener);
    }

    @After
    public void closeSession() {
        LeakSmartApp.getBus().unregister(flagListener);
    }
}
