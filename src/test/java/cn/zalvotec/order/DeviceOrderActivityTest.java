/*
 * Checks the command centre of vehicle 10002, opened through component_order by user01. openScreen
 * waits until the settings list has rows and the loading dialog is closed. The one test reads the
 * three lists, then sends an arm switch, a position query, a number setting and a 1072 tracking
 * setting, each through a confirm dialog, and checks the answer toast. Finally it opens the screen
 * again and checks each command's OrderValue and how the 1072 dialog is refilled from it. Rows are
 * always found by OrderCode, so their order in a list does not matter.
 */
package cn.zalvotec.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.order.data.remote.model.OrderModel;
import cn.zalvotec.order.ui.DeviceOrderActivity;
import cn.zalvotec.statistics.ScreenTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The command centre of a vehicle: lists, on/off, query, settings, the tracking mode of 1072. */
@RunWith(RobolectricTestRunner.class)
public class DeviceOrderActivityTest extends ScreenTestBase {

    /**
     * Replaced by each openScreen; all helpers read whichever screen was opened last.
     */
    private DeviceOrderActivity screen;

    @Before
    public void logIn() {
        // Writes the stored session by hand under auto_login_key, the same key MsgTestBase.login
        // fills from a User, so the screen finds a logged-in user.
        SPUtil.putString("auto_login_key", "{\"Account\":\"user01\",\"password\":\"123456\",\"Role\":\"user\"}");
    }

    /** Opens the command centre of vehicle 10002 and waits for its lists. */
    private void openScreen() throws Exception {
        Intent intent = open("component_order", "order_open_order", device(10002), DeviceOrderActivity.class.getName());
        screen = Robolectric.buildActivity(DeviceOrderActivity.class, intent).setup().get();
        waitFor("the command lists", new Condition() {
            @Override
            public boolean holds() {
                // Requiring the loading dialog to be closed as well keeps the test from clicking
                // while a load is still running.
                return list(R.id.lv_setting).getCount() > 0 && !screen.mLoadingDialog.isShowing();
            }
        });
    }

    private ListView list(int id) {
        return (ListView) screen.findViewById(id);
    }

    /** The row of a command, bound as the list binds it. */
    private View row(int listId, String orderCode) {
        ListView list = list(listId);
        for (int i = 0; i < list.getCount(); i++) {
            if (((OrderModel) list.getItemAtPosition(i)).OrderCode.equals(orderCode)) {
                // getView with a null convertView binds a fresh row just as the list would, so its
                // buttons carry the adapter's listeners even if that row was never laid out.
                return list.getAdapter().getView(i, null, list);
            }
        }
        // Fails with the missing code instead of a NullPointerException later.
        throw new AssertionError("no command " + orderCode);
    }

    private OrderModel model(int listId, String orderCode) {
        ListView list = list(listId);
        for (int i = 0; i < list.getCount(); i++) {
            if (((OrderModel) list.getItemAtPosition(i)).OrderCode.equals(orderCode)) {
                return (OrderModel) list.getItemAtPosition(i);
            }
        }
        throw new AssertionError("no command " + orderCode);
    }

    private void awaitIdle(String what) throws Exception {
        waitFor(what, new Condition() {
            @Override
            public boolean holds() {
                return !screen.mLoadingDialog.isShowing();
            }
        });
    }

    private void confirm(Dialog dialog) throws Exception {
        // The dialogs come either as the platform AlertDialog or as the support-library one; any
        // other Dialog fails the cast.
        Button ok = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        ok.performClick();
        idle(); // the dialog hands the click over through its handler
        // Waits while the loading dialog of the send is showing, so the answer toast exists before
        // it is checked.
        awaitIdle("the send");
    }

    /** The server's answer, toasted by the screen. */
    private void assertAnswerShown(int toastsBefore) throws Exception {
        // The count must grow, so an earlier toast with the same text cannot make this pass.
        assertTrue(ShadowToast.shownToastCount() > toastsBefore);
        assertEquals("指令发送成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listsAndSendsCommandsAndReadsTheValuesBack() throws Exception {
        openScreen();
        assertEquals(1, list(R.id.lv_switch_on_off).getCount());
        assertEquals("设防/撤防", model(R.id.lv_switch_on_off, "1061").Description);
        assertEquals(1, list(R.id.lv_order).getCount());
        assertEquals("查询定位", model(R.id.lv_order, "1032").Description);
        assertEquals(3, list(R.id.lv_setting).getCount());
        // Kept to predict the flip: "1" must come back as "0", and anything else as "1".
        String armed = model(R.id.lv_switch_on_off, "1061").OrderValue;

        // On/off: the arm switch asks first, then the server's answer is shown.
        int toasts = ShadowToast.shownToastCount();
        row(R.id.lv_switch_on_off, "1061").findViewById(R.id.cb_onoff).performClick();
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        assertAnswerShown(toasts);

        // A query: its dialog (opened while the list reloads) sends it, and the answer is shown.
        row(R.id.lv_order, "1032").findViewById(R.id.btn_order).performClick();
        // Taken right after the click, because the click also reloads the list; counting the
        // toasts only after the reload keeps the reload's toasts out of the check.
        Dialog query = ShadowDialog.getLatestDialog();
        awaitIdle("the reload");
        toasts = ShadowToast.shownToastCount();
        confirm(query);
        assertAnswerShown(toasts);

        // A setting with a value.
        row(R.id.lv_setting, "1081").findViewById(R.id.btn_order).performClick();
        AlertDialog setting = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) setting.findViewById(R.id.et_msg)).setText("13800000001,13800000002");
        confirm(setting);

        // The tracking mode of 1072: tracking for a deadline of 30.
        row(R.id.lv_setting, "1072").findViewById(R.id.btn_order).performClick();
        AlertDialog tracking = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) tracking.findViewById(R.id.rb_tracking)).setChecked(true);
        ((RadioButton) tracking.findViewById(R.id.rb_deadline)).setChecked(true);
        ((EditText) tracking.findViewById(R.id.et_deadline)).setText("30");
        confirm(tracking);

        // Opened again, the screen reads the values back from the server.
        openScreen();
        // For example, armed "1" expects OrderValue "0" and an unchecked switch, and armed "0"
        // expects "1" and a checked one.
        assertEquals("1".equals(armed) ? "0" : "1", model(R.id.lv_switch_on_off, "1061").OrderValue);
        assertEquals(!"1".equals(armed), ((CheckBox) row(R.id.lv_switch_on_off, "1061").findViewById(R.id.cb_onoff)).isChecked());
        // The stored query answer must contain this number string for vehicle 10002.
        assertTrue(model(R.id.lv_order, "1032").OrderValue.contains("869120300110002"));
        assertEquals("13800000001,13800000002", model(R.id.lv_setting, "1081").OrderValue);
        // The two radio choices and the deadline entered above come back as one comma-separated
        // value.
        assertEquals("1,1,30", model(R.id.lv_setting, "1072").OrderValue);

        // Opening the 1072 dialog again parses that value back into the checked radio button and
        // the deadline text.
        row(R.id.lv_setting, "1072").findViewById(R.id.btn_order).performClick();
        tracking = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((RadioButton) tracking.findViewById(R.id.rb_tracking)).isChecked());
        assertEquals("30", ((TextView) tracking.findViewById(R.id.et_deadline)).getText().toString());
    }
}
