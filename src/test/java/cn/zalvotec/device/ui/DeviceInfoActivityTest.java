/*
 * Screen tests of DeviceInfoActivity for device 10001: details load from the server, the edit form
 * opens from the info screen, is filled in and saved, and a fresh info screen shows what the
 * server kept. One test runs a full edit including both date pickers, the other a refused blank
 * name and an edit attempt after a failed load with the server stopped.
 */
package cn.zalvotec.device.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.device.DeviceTestBase;
import cn.zalvotec.device.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import trackerserver.TrackerServer;

/** Device details are shown, edited (name, owner data, an empty or bad date picked anew) and read back from the server. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoActivityTest extends DeviceTestBase {

    /**
     * A fresh screen each time; only TerId is passed, so every other field shown must come from
     * loading.
     */
    private static DeviceInfoActivity open() {
        Device d = new Device();
        d.TerId = 10001;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceInfoActivity.class)
                .putExtra("map_key_selected_device", d);
        return Robolectric.buildActivity(DeviceInfoActivity.class, intent).setup().get();
    }

    private static void waitForText(final Activity screen, final int id, final String text) throws Exception {
        waitFor(text, new Condition() {
            @Override
            public boolean holds() {
                // Polls because the details arrive asynchronously; the whole text must match.
                return text.equals(((TextView) screen.findViewById(id)).getText().toString());
            }
        });
    }

    @Test
    public void editedInfoIsSavedAndReadBack() throws Exception {
        user01();
        DeviceInfoActivity info = open();
        waitForText(info, R.id.tv_device_name, "蓝色电动车");
        assertEquals("粤B·E0001", ((TextView) info.findViewById(R.id.tv_device_consumer_car_number)).getText().toString());

        // tv_clear_msg opens the edit form here and saves in the form.
        info.findViewById(R.id.tv_clear_msg).performClick();
        Intent edit = assertOpened(info, DeviceInfoEditActivity.class.getName());
        final DeviceInfoEditActivity form = Robolectric.buildActivity(DeviceInfoEditActivity.class, edit).setup().get();
        ((EditText) form.findViewById(R.id.device_info_device_name)).setText("我的电动车");
        ((EditText) form.findViewById(R.id.device_info_plate_num)).setText("粤B·T1234");
        // Today's date as yyyy-MM-dd, the format a date field shows after a pick.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // An empty and an unusable text both open the picker at today, so confirming writes
        // today's date.
        pickDate(form, R.id.device_info_plate_install_time, "");
        assertEquals(today, ((TextView) form.findViewById(R.id.device_info_plate_install_time)).getText().toString());
        pickDate(form, R.id.device_info_plate_buy_time, "x");
        assertEquals(today, ((TextView) form.findViewById(R.id.device_info_plate_buy_time)).getText().toString());
        form.findViewById(R.id.tv_clear_msg).performClick();
        // Saving waits for the server, so the form closes only after its answer.
        waitFor("the form to close", new Condition() {
            @Override
            public boolean holds() {
                return form.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The form's result intent is handed to the info screen, which then shows the new name.
        shadowOf(info).receiveResult(edit, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertEquals("我的电动车", ((TextView) info.findViewById(R.id.tv_device_name)).getText().toString());

        // A new screen loads again, so name, plate and both dates show what the server stored.
        DeviceInfoActivity again = open();
        waitForText(again, R.id.tv_device_name, "我的电动车");
        assertEquals("粤B·T1234", ((TextView) again.findViewById(R.id.tv_device_consumer_car_number)).getText().toString());
        assertEquals(today, ((TextView) again.findViewById(R.id.tv_device_install_time)).getText().toString());
        assertEquals(today, ((TextView) again.findViewById(R.id.tv_device_buy_time)).getText().toString());
    }

    /** A name the server refuses keeps the form open with its message and saves nothing; without loaded details there is nothing to edit. */
    @Test
    public void aRefusedNameKeepsTheFormOpenAndAFailedLoadCannotBeEdited() throws Exception {
        user01();
        DeviceInfoActivity info = open();
        waitForText(info, R.id.tv_device_name, "蓝色电动车");
        info.findViewById(R.id.tv_clear_msg).performClick();
        final DeviceInfoEditActivity form = Robolectric.buildActivity(DeviceInfoEditActivity.class,
                assertOpened(info, DeviceInfoEditActivity.class.getName())).setup().get();
        ((EditText) form.findViewById(R.id.device_info_device_name)).setText(" ");
        ((EditText) form.findViewById(R.id.device_info_plate_num)).setText("粤B·T1234");
        // The blank name is refused and the server's message is shown as a toast.
        form.findViewById(R.id.tv_clear_msg).performClick();
        waitFor("the server's message", () -> "设备名称不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        // The plate went with the refused save, yet the old one remains: nothing was stored.
        DeviceInfoActivity again = open();
        waitForText(again, R.id.tv_device_name, "蓝色电动车");
        assertEquals("粤B·E0001", ((TextView) again.findViewById(R.id.tv_device_consumer_car_number)).getText().toString());

        // From here the server is stopped, so the details can't load.
        TrackerServer.start().stop();
        DeviceInfoActivity offline = open();
        // Gives the failed load time to end before the click.
        Thread.sleep(500);
        idle();
        offline.findViewById(R.id.tv_clear_msg).performClick();
        // With no details loaded the edit control starts nothing.
        assertNull(shadowOf(offline).getNextStartedActivity());
    }

    /** A date field holding text the screen can't use opens the picker at today; confirming takes it. */
    private static void pickDate(Activity form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
        form.findViewById(id).performClick();
        // Confirms the picker, then idles so the chosen date is written into the field.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
