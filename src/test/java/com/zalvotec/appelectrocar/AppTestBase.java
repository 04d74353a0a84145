package com.zalvotec.appelectrocar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

import trackerserver.TrackerServer;

/** Shared helpers of the tests: the main looper and the screens the program opens. */
public abstract class AppTestBase {

    /** The tracker stand-in runs in-process; each test starts from its seed state. */
    @Before
    public void startServer() {
        TrackerServer.start().reset();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the condition holds: network answers and CC results come from other threads. */
    protected static void waitFor(String what, Condition c) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            idle();
            Thread.sleep(10);
        }
        idle();
    }

    /** The next screen the program started, whether from this activity or from the Application. */
    protected static Intent assertOpened(Activity from, String activityClass) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was opened, expected " + activityClass, next);
        assertEquals(activityClass, next.getComponent().getClassName());
        return next;
    }

    /** Every receiver of the action is registered not exported, so that only this app can deliver it. */
    protected static void assertOnlyThisAppDelivers(String action) {
        int found = 0;
        for (ShadowApplication.Wrapper r : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (r.intentFilter.hasAction(action)) {
                found++;
                assertEquals(action, Context.RECEIVER_NOT_EXPORTED, r.flags & Context.RECEIVER_NOT_EXPORTED);
            }
        }
        assertTrue("no receiver of " + action, found > 0);
    }
}
