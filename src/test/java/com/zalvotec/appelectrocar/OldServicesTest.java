/*
 * Drives the boot receiver and the two keep-alive services through the Robolectric host and checks
 * which service each one starts. The boot test sets the isRunService preference in SPUtil and
 * sends ACTION_BOOT_COMPLETED twice, expecting nothing the first time and DaemonService the
 * second. Each service test calls onStartCommand, keeps the main looper running through waitFor
 * until the host records a started service, destroys the service and then reads the started class
 * name. The DaemonService test also zeroes mLastStartTime by reflection, so its loop
 * re-initialises the push client.
 */
package com.zalvotec.appelectrocar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import cn.zalvotec.base.utils.SPUtil;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.PushService;
import com.zalvotec.appelectrocar.service.Daemon2Service;
import com.zalvotec.appelectrocar.service.DaemonService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;

/** The boot receiver and the keep-alive pair of the first commit, started as the host starts them. */
@RunWith(RobolectricTestRunner.class)
public class OldServicesTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The host shadow queues every service the app starts, and getNextStartedService takes one off
     * per call, so each test reads them in the order they were started.
     */
    private final ShadowApplication host = shadowOf(app);

    @Test
    public void bootStartsDaemonOnlyWhenSet() {
        SPUtil.putBoolean("isRunService", false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // With the flag false the receiver must start nothing, which also leaves the queue empty
        // for the check that follows.
        assertNull(host.getNextStartedService());

        SPUtil.putBoolean("isRunService", true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(DaemonService.class.getName(), host.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void daemonStartsDaemon2AndReinitsPush() throws Exception {
        // The push client is stopped first, so isStopped turns false only if the daemon loop
        // starts it again.
        PushManager.getInstance().stopService(app);
        ServiceController<DaemonService> daemon = Robolectric.buildService(DaemonService.class);
        Field last = DaemonService.class.getDeclaredField("mLastStartTime");
        last.setAccessible(true);
        last.setLong(daemon.get(), 0L);  // the last push init was over 30 minutes ago

        assertEquals(Daemon2Service.class.getName(), runUntilStarted(daemon));
        // the loop re-inits the push right after it starts the partner
        waitFor("the push re-initialised", () -> !PushManager.getInstance().isStopped());
        assertEquals(PushService.class, PushManager.getInstance().getPushService());
    }

    @Test
    public void daemon2StartsDaemon() throws Exception {
        assertEquals(DaemonService.class.getName(), runUntilStarted(Robolectric.buildService(Daemon2Service.class)));
    }

    /** Starts the service; its loop runs on the IntentService worker until onDestroy stops it. */
    private String runUntilStarted(ServiceController<? extends Service> controller) throws Exception {
        // START_STICKY asks the system to restart the service after it is killed, and the
        // assertion pins that return value.
        assertEquals(Service.START_STICKY, controller.create().get().onStartCommand(new Intent(), 0, 1));
        // peek leaves the record in the queue, so it is still there for getNextStartedService
        // after destroy.
        waitFor("the partner service started", () -> host.peekNextStartedService() != null);
        // Destroying before reading ends the worker loop, so it does not keep starting partners
        // after the test.
        controller.destroy();
        return host.getNextStartedService().getComponent().getClassName();
    }
}
