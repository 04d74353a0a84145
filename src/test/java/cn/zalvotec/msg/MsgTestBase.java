package cn.zalvotec.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.StringRequest;
import cn.zalvotec.base.utils.SPUtil;

import com.billy.cc.core.component.CC;
import com.google.gson.Gson;
import com.zalvotec.appelectrocar.AppTestBase;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import trackerserver.TrackerServer;

/** Helpers of the message tests: the logged-in session, component_msg screens, waits. */
public abstract class MsgTestBase extends AppTestBase {

    protected static final User AGENT = new User("agent01", "123456", "agent", "100", "1001");
    protected static final User USER = new User("user01", "123456", "user", "102", "2001");

    @Before
    public void setUpMsg() {
        // the settings screen keeps its device id on external storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    protected static TrackerServer server() {
        return TrackerServer.start();
    }

    /** A new alarm on the server; lists and polls ask up to the current whole second, so it waits one. */
    protected static void raiseAlarm(String terId, int type, String text) throws InterruptedException {
        server().addAlarm(terId, type, text);
        Thread.sleep(1100);
    }

    /** As after a login: the session that user_get_user answers. */
    protected static void login(User user) {
        SPUtil.putString("auto_login_key", new Gson().toJson(user));
    }

    /** Opens a screen through component_msg as the main screens do (no Activity context). */
    protected static <T extends Activity> ActivityController<T> open(String action, Class<T> screen) {
        assertTrue(CC.obtainBuilder("component_msg").setActionName(action).build().call().isSuccess());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    protected static void waitFor(String what, Condition c) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            idleFor(10);
            Thread.sleep(10);
        }
        idle();
    }

    protected static void confirmDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("no dialog", dialog != null && dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A setting as the server answers it, e.g. "GetDoNotDisturb". */
    protected static String serverSetting(final String name, String account) {
        final String url = "api/UserDeviceSetting/" + name + "?account=" + account;
        String body = new StringRequest() {
            @Override
            public String getUrl() {
                return url;
            }
        }.request().blockingFirst();
        return new Gson().fromJson(body, cn.zalvotec.msg.data.remote.model.SettingModel.class).SettingValue;
    }
}
