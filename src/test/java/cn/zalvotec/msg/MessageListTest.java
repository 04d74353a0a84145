/*
 * Tests the agent's alarm list in the message centre and the alarm detail screen. It covers
 * newest-first order, unread marks, clearing after confirmation, the detail's address and map and
 * the map kept across re-creation, and the stored refresh start time that later fetches build on.
 * The list sits in the pager's first fragment, whose view may not exist yet, so openList polls
 * until the list exists and holds enough rows.
 */
package cn.zalvotec.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.msg.adapter.MsgPagerAdapter;
import cn.zalvotec.msg.data.local.entity.Alarm;
import cn.zalvotec.msg.ui.MessageActivity;
import cn.zalvotec.msg.ui.MessageInfoActivity;
import cn.zalvotec.msg.utils.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The alarm list, the alarm detail, and the refresh start time they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MessageListTest extends MsgTestBase {

    private static ListView alarms(MessageActivity screen) {
        ViewPager pager = screen.findViewById(R.id.vp_msg_container);
        View tab = ((MsgPagerAdapter) pager.getAdapter()).getItem(0).getView();
        // Null while the tab fragment has no view yet, so the caller keeps polling.
        return tab == null ? null : (ListView) tab.findViewById(R.id.lv_details);
    }

    private static Alarm row(ListView list, int i) {
        // The list adapter's items are Alarm entities.
        return (Alarm) list.getAdapter().getItem(i);
    }

    /** Opens the message centre and waits until the alarm tab shows at least n alarms. */
    private static ActivityController<MessageActivity> openList(final int n) throws Exception {
        final ActivityController<MessageActivity> c = open("msg_open_message", MessageActivity.class);
        waitFor(n + " alarms", new Condition() {
            @Override
            public boolean holds() {
                ListView list = alarms(c.get());
                // At least n rows, so alarms already on the server also satisfy the wait.
                return list != null && list.getAdapter().getCount() >= n;
            }
        });
        return c;
    }

    @Test
    public void newAlarmsAreListedNewestFirstUnreadAndTheTabCleansAfterConfirm() throws Exception {
        login(AGENT);
        raiseAlarm("10001", 1, "测试告警：SOS");
        // Two rows are awaited, so the order check below compares at least one pair.
        MessageActivity screen = openList(2).get();
        ListView list = alarms(screen);
        assertOnlyThisAppDelivers("action_send_agent_alarm_count");

        assertEquals("测试告警：SOS", row(list, 0).PushContent);
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            // CreateTime strings are compared, and equal times may sit next to each other.
            assertTrue(row(list, i - 1).CreateTime.compareTo(row(list, i).CreateTime) >= 0);
        }
        // A null convertView makes the adapter build a fresh row, so it reflects the current read
        // state.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_alarm_unread).getVisibility());

        list.performItemClick(first, 0, 0);
        assertTrue(row(list, 0).IsRead);
        // A read alarm hides its unread mark as INVISIBLE, not GONE, and only the clicked row
        // changes.
        assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.iv_alarm_unread).getVisibility());
        assertFalse(row(list, 1).IsRead);

        screen.findViewById(R.id.tv_clean_msg).performClick();
        // The list is cleared only after the dialog is confirmed; then the empty-list view in the
        // list's parent shows.
        confirmDialog();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.rl_null_msg).getVisibility());
    }

    @Test
    public void anAlarmOpensItsDetailWithAddressAndMap() throws Exception {
        login(AGENT);
        raiseAlarm("10001", 1, "测试告警：SOS");
        MessageActivity screen = openList(1).get();
        ListView list = alarms(screen);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Intent next = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MessageInfoActivity.class.getName(), next.getComponent().getClassName());
        final MessageInfoActivity info = Robolectric.buildActivity(MessageInfoActivity.class, next).setup().get();
        assertEquals("蓝色电动车", ((TextView) info.findViewById(R.id.tv_terName)).getText().toString());
        assertEquals("测试告警：SOS", ((TextView) info.findViewById(R.id.tv_alert_content)).getText().toString());
        // The detail shows the alarm time with the "T" separator replaced by a space.
        assertEquals(row(list, 0).CreateTime.replace("T", " "), ((TextView) info.findViewById(R.id.tv_alert_time)).getText().toString());
        waitFor("the address", new Condition() {
            @Override
            public boolean holds() {
                return ((TextView) info.findViewById(R.id.tv_alert_address)).getText().toString().contains("深圳市");
            }
        });
        assertNotNull(info.getSupportFragmentManager().findFragmentById(R.id.fl_container_map));

        // the head-right button closes the detail and the list
        info.findViewById(R.id.iv_head_right).performClick();
        assertTrue(info.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        // Robolectric does not pass results between activities, so the detail's RESULT_OK is
        // handed to the list, which then finishes too.
        shadowOf(screen).receiveResult(next, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());

        // Re-created with its saved state, the detail keeps one map, which finds the alarm again.
        ActivityController<MessageInfoActivity> again = Robolectric.buildActivity(MessageInfoActivity.class, next).setup();
        again.recreate();
        idle();
        // After re-creation exactly one fragment sits in the map container, so restoring state
        // does not add a second map.
        assertEquals(1, again.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.fl_container_map).count());
    }

    @Test
    public void theListAsksOnlyForAlarmsAfterTheRefreshStartTime() throws Exception {
        login(AGENT);
        ActivityController<MessageActivity> c = openList(1);
        ListView list = alarms(c.get());
        int shown = list.getAdapter().getCount();
        // The stored refresh start time, keyed by user id plus "refresh_start_time", equals the
        // newest listed alarm's time as a long.
        assertEquals(TimeUtil.convertTimeToLong(row(list, 0).CreateTime),
                SPUtil.getLong(AGENT.UserId + "refresh_start_time", 0));
        // The first list is destroyed before the new alarm is raised, so the next opening starts a
        // new fetch.
        c.pause().stop().destroy();

        raiseAlarm("10002", 4, "测试告警：出围栏");
        list = alarms(openList(shown + 1).get());
        assertEquals(shown + 1, list.getAdapter().getCount());
        assertEquals("测试告警：出围栏", row(list, 0).PushContent);
        // The alarm that was newest at the first opening comes back marked as read.
        assertTrue(row(list, 1).IsRead);
    }
}
