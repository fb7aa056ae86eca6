/*
 * Tests the Firebase client against a local RealtimeServer. A signed-in write must reach the
 * server's tree, and a write after a failed sign-in must be refused and leave the tree empty. The
 * client must also enforce its key and path rules without any server. Every callback appends a
 * token to the shared outcome buffer, so each assertion checks both which callbacks ran and their
 * order. await drives the main looper, because the client delivers its callbacks there.
 */
package com.firebase.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.Callable;

import standin.realtime.RealtimeServer;

@RunWith(RobolectricTestRunner.class)
public class RealtimeClientTest {

    private RealtimeServer server;
    /**
     * Shared by all listeners, and created anew with each test instance, so every test starts with
     * an empty record.
     */
    private final StringBuilder outcome = new StringBuilder();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port, which url() reports. The token list holds the
        // only token the tests sign in with successfully.
        server = RealtimeServer.start(0, Collections.singletonList("known-token"));
        // Runs before each test builds its Firebase references against the server.
        Firebase.initAndroid(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Polls for up to 5 seconds, running pending main-looper tasks between 10 ms sleeps. A timeout
     * returns without failing, so the assertion that follows reports what was recorded.
     */
    private void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /**
     * Records "signed in;" on success, or "error <code>;" with the client's error code, so the
     * order of events shows in outcome.
     */
    private Firebase.AuthResultHandler handler() {
        return new Firebase.AuthResultHandler() {
            @Override
            public void onAuthenticated() {
                outcome.append("signed in;");
            }

            @Override
            public void onAuthenticationError(FirebaseError error) {
                outcome.append("error ").append(error.getCode()).append(';');
            }
        };
    }

    @Test
    public void signedInWriteLandsInTheServerTreeAndSucceeds() throws Exception {
        Firebase root = new Firebase(server.url());
        root.authWithCustomToken("known-token", handler());
        // Written right after the sign-in request, before any reply. CompletionWrapper records
        // "written;" on success and "failed;" on either failure callback.
        root.child("devices/thermostats/t1").child("hvac_mode").setValue("off", new CompletionWrapper());
        await(() -> outcome.toString().contains("written"));
        // The exact string proves that sign-in completed before the write was acknowledged, and
        // that neither callback fired twice.
        assertEquals("signed in;written;", outcome.toString());
        assertEquals("off", server.get("devices/thermostats/t1/hvac_mode").getAsString());
    }

    @Test
    public void unknownTokenFailsAndWritesAreRefused() throws Exception {
        Firebase root = new Firebase(server.url());
        root.authWithCustomToken("forged", handler());
        // The lambda is the write's completion listener. Any error it receives is recorded as
        // "refused;".
        root.child("devices/thermostats/t1/hvac_mode").setValue("off", error -> outcome.append("refused;"));
        await(() -> outcome.toString().contains("refused"));
        // For example, an INVALID_TOKEN code of c gives "error c;refused;": first the sign-in
        // error, then the write refusal.
        assertEquals("error " + FirebaseError.INVALID_TOKEN + ";refused;", outcome.toString());
        // Nothing was stored under devices, so the server returns JSON null there.
        assertTrue(server.get("devices").isJsonNull());
    }

    @Test
    public void pathAndKeyRules() {
        // The reserved .invalid domain makes sure these checks never rely on a connection.
        Firebase root = new Firebase("https://example.invalid");
        // Each of . # $ [ ] inside a key must throw FirebaseException from child(). A key that
        // passes reaches fail().
        for (String bad : new String[]{"a.b", "a#b", "a$b", "a[b", "a]b"}) {
            try {
                root.child(bad);
                fail(bad);
            } catch (FirebaseException expected) {
                // refused
            }
        }
        // A path with a slash and a leading .info is accepted by child(), but setValue on it must
        // throw.
        Firebase info = root.child(".info/connected");
        try {
            info.setValue(true, null);
            fail();
        } catch (FirebaseException expected) {
            // no writes under .info
        }
        // toString joins the keys with slashes and percent-encodes the space as %20.
        assertEquals("https://example.invalid/a/b%20c", root.child("a").child("b c").toString());
        // The root reference has no key, so getKey() is null.
        assertNull(root.getKey());
    }

    /**
     * Implements both listener types, so one object can be passed wherever the client expects
     * either one.
     */
    private final class CompletionWrapper implements Firebase.FailureListener, Firebase.CompletionListener {
        @Override
        public void onFailure(FirebaseError error) {
            outcome.append("failed;");
        }

        @Override
        public void onSuccess() {
            outcome.append("written;");
        }

        @Override
        public void onError(FirebaseError error) {
            // Sends the completion error to onFailure, so both failure paths record the same
            // "failed;".
            onFailure(error);
        }
    }
}
