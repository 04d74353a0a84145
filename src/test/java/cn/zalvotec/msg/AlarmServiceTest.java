/*
 * Starts the alarm polling service through the msg component call with a logged-in user and a
 * raised alarm. It checks the alarm-count broadcast, the single notification opening the message
 * screen, that the password is not kept in settings, and that user logout stops the service and
 * clears notifications. A receiver registered before the start stores the last broadcast in a
 * field, which the test reads once the wait has passed.
 */
package cn.zalvotec.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.msg.ui.MessageActivity;

import com.billy.cc.core.component.CC;
import com.zalvotec.appelectrocar.service.PollGetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

/** The alarm service behind msg_start_msg_service. */
@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest extends MsgTestBase {

    /**
     * Holds only the most recent alarm-count broadcast, or null until one arrives.
     */
    private Intent received;

    @Test
    public void aNewAlarmRaisesTheCountAndANotificationAndLogoutStopsTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        login(USER);
        raiseAlarm("10001", 1, "测试告警：SOS");
        // Registered before the service starts, so the first broadcast cannot be missed.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received = intent;
            }
        }, new IntentFilter("action_send_user_alarm_count"));

        CC.obtainBuilder("component_msg").setActionName("msg_start_msg_service")
                .addParam("user_key_user", USER).build().call();
        // Robolectric records a started service instead of running it, so the service is built
        // from the recorded intent.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PollGetService.class.getName(), start.getComponent().getClassName());
        // The start command runs with flags 0 and start id 1.
        ServiceController<PollGetService> service = Robolectric.buildService(PollGetService.class, start).create()
                .startCommand(0, 1);
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            waitFor("the alarm count and its notification", new Condition() {
                @Override
                public boolean holds() {
                    return received != null && !shadowOf(nm).getAllNotifications().isEmpty();
                }
            });
        } finally {
            // The service is destroyed even if the wait times out, so it does not keep running
            // into later tests.
            service.destroy();
        }
        // The login password reaches the service as an extra and is not kept in its settings.
        assertNull(SPUtil.getString("password", null));
        assertTrue(received.getIntExtra("new_alarm_count", 0) > 0);
        assertTrue(received.getStringExtra("NEW_ALARM_CONTENT").contains("测试告警：SOS"));
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        // The single raised alarm gives exactly one notification.
        assertEquals(1, posted.size());
        assertEquals(MessageActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        CC.obtainBuilder("component_user").setActionName("user_logout").build().call();
        // The recorded stop intent shows that logout stopped the polling service.
        Intent stop = shadowOf(app).getNextStoppedService();
        assertNotNull(stop);
        assertEquals(PollGetService.class.getName(), stop.getComponent().getClassName());
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
