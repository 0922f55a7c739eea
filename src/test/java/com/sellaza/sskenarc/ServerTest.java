package com.sellaza.sskenarc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stub.ApiServer;

/**
 * Starts the stand-in API server of stubs/ once per Robolectric sandbox, points the app at it
 * through the sskenarc.url and sskenarc.imageUrl settings, and gives each test fresh seed data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    static ApiServer server;

    @Before
    public void pointAppAtStandIn() throws Exception {
        if (server == null) {
            server = ApiServer.start(0);
            System.setProperty("sskenarc.url", server.url());
            System.setProperty("sskenarc.imageUrl", server.imageUrl());
        }
        server.reset();
        // FileProvider keeps the storage roots of the first test, and each test has its own
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Runs the main looper, with fake time passing, until done holds; fails after 15 s. */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Stores a logged-in user, as LoginActivity does after a good login. */
    static void storeUser(String id, String role) {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.addUser(id, "Test User", "9000000000", "user@example.com", role);
        db.close();
    }
}
