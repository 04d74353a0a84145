/*
 * Drives the notification settings screen, opened through component_msg as the logged-in agent,
 * and checks that what it saves can be read back. openSettings waits until the server's answers
 * have filled the type list and the sound, do-not-disturb and night boxes with the expected
 * states. The test then clicks boxes, and leaveAndSave presses return, confirms the save dialog
 * and waits for the screen to finish. Opening the screen again, or calling serverSetting, shows
 * the stored values. Each test calls login first, so the screen has a session whose settings it
 * can load.
 */
package cn.zalvotec.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import cn.zalvotec.msg.ui.MessageSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The notification settings, and the do-not-disturb values they are stored as. */
@RunWith(RobolectricTestRunner.class)
public class MessageSettingTest extends MsgTestBase {

    /**
     * Casts whatever view has that id; an id of another widget type fails with ClassCastException.
     */
    private static CheckBox box(MessageSettingActivity s, int id) {
        return (CheckBox) s.findViewById(id);
    }

    private static CheckBox type(MessageSettingActivity s, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
        // must wait for the list first, as openSettings does for position 0.
        RecyclerView rv = s.findViewById(R.id.rv_msg_set);
        return (CheckBox) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cb_msg_set);
    }

    /** Opens the settings and waits for the three answers; dnd: the do-not-disturb box to expect. */
    private static MessageSettingActivity openSettings(final boolean dnd, final boolean night) throws Exception {
        final MessageSettingActivity s = open("msg_open_message_setting", MessageSettingActivity.class).get();
        waitFor("the settings", new Condition() {
            @Override
            public boolean holds() {
                RecyclerView rv = s.findViewById(R.id.rv_msg_set);
                // The answers arrive on other threads, so the boxes are polled until they match:
                // sound must be checked every time, while do-not-disturb and night must equal the
                // arguments.
                return rv.getAdapter().getItemCount() > 0 && rv.findViewHolderForAdapterPosition(0) != null
                        && box(s, R.id.cb_sound).isChecked()
                        && box(s, R.id.cb_miandarao).isChecked() == dnd && box(s, R.id.cb_miandarao_night).isChecked() == night;
            }
        });
        return s;
    }

    private static void leaveAndSave(final MessageSettingActivity s) throws Exception {
        s.findViewById(R.id.rl_return).performClick();
        // With unsaved changes, return must not finish the screen at once but ask first; the save
        // and the finish happen only after the dialog's positive button.
        assertFalse(s.isFinishing());
        confirmDialog();
        waitFor("the settings saved", new Condition() {
            @Override
            public boolean holds() {
                return s.isFinishing();
            }
        });
    }

    @Test
    public void changedSettingsAreSavedOnLeaveAndReadBack() throws Exception {
        login(AGENT);
        // The starting state expected here is do-not-disturb and night both on, with the first
        // type checked and vibrate off.
        MessageSettingActivity s = openSettings(true, true);
        assertTrue(type(s, 0).isChecked());
        assertFalse(box(s, R.id.cb_vibrate).isChecked());

        // Three changes in one visit: night off, vibrate on and the first type off.
        box(s, R.id.cb_miandarao_night).performClick();
        box(s, R.id.cb_vibrate).performClick();
        type(s, 0).performClick();
        leaveAndSave(s);

        // Do-not-disturb stays on and night is now off, yet the night row stays visible because it
        // hides only when do-not-disturb is off.
        s = openSettings(true, false);
        assertEquals(View.VISIBLE, s.findViewById(R.id.rl_miandarao_night).getVisibility());
        assertTrue(box(s, R.id.cb_vibrate).isChecked());
        assertFalse(type(s, 0).isChecked());
        assertTrue(type(s, 1).isChecked());
    }

    @Test
    public void leavingWithoutChangesDoesNotAsk() throws Exception {
        login(AGENT);
        MessageSettingActivity s = openSettings(true, true);
        s.findViewById(R.id.rl_return).performClick();
        assertTrue(s.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void doNotDisturbAllDayNightAndOffAreStoredAsTheirValues() throws Exception {
        login(AGENT);
        // Each step opens with the state the previous step saved: (on, night) becomes open, (on,
        // no night) becomes night, and (on, night) with the main box cleared becomes close.
        MessageSettingActivity s = openSettings(true, true);
        box(s, R.id.cb_miandarao_night).performClick();
        leaveAndSave(s);
        assertEquals(MessageSettingActivity.VALUE_BODY_OPEN, serverSetting("GetDoNotDisturb", "agent01"));

        s = openSettings(true, false);
        box(s, R.id.cb_miandarao_night).performClick();
        leaveAndSave(s);
        assertEquals(MessageSettingActivity.VALUE_BODY_NIGHT, serverSetting("GetDoNotDisturb", "agent01"));

        s = openSettings(true, true);
        box(s, R.id.cb_miandarao).performClick();
        // Clearing do-not-disturb hides the night row before anything is saved.
        assertEquals(View.GONE, s.findViewById(R.id.rl_miandarao_night).getVisibility());
        leaveAndSave(s);
        assertEquals(MessageSettingActivity.VALUE_BODY_CLOSE, serverSetting("GetDoNotDisturb", "agent01"));
    }
}
