/*
 * Helpers shared by the device-module tests: they log a user in by writing the saved session,
 * build and run component_device calls and wait for their results, fetch a located device, and
 * wait for started screens and list rows. Each wait goes through waitFor with a Condition polled
 * until it holds.
 */
package cn.zalvotec.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.SPUtil;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.google.gson.Gson;
import com.zalvotec.appelectrocar.AppTestBase;

import org.robolectric.RuntimeEnvironment;

/** Helpers of the device-module tests: the logged-in user, CC calls as the program makes them, waits. */
public abstract class DeviceTestBase extends AppTestBase {

    /**
     * The password of every test account; requests send its MD5.
     */
    protected static final String PASSWORD = "123456";


    /** The session component_user answers user_get_user with, as after a login. */
    protected static User login(String account, String role, String agentId, String userId) {
        // Stores the user as JSON under auto_login_key; each call overwrites the last, so the
        // latest login wins.
        User user = new User(account, PASSWORD, role, agentId, userId);
        SPUtil.putString("auto_login_key", new Gson().toJson(user));
        return user;
    }

    /**
     * A plain user with agent id 102 and user id 2001.
     */
    protected static User user01() {
        return login("user01", "user", "102", "2001");
    }

    /**
     * Role agent with agent id 100 and user id 1001.
     */
    protected static User agent01() {
        return login("agent01", "agent", "100", "1001");
    }

    protected static CC.Builder device(String action) {
        return CC.obtainBuilder("component_device").setActionName(action);
    }

    /**
     * Runs the call async and blocks the test until the callback has stored its result; the array
     * is a slot the anonymous callback can write.
     */
    protected static CCResult call(CC cc) throws Exception {
        final CCResult[] result = new CCResult[1];
        cc.callAsync(new IComponentCallback() {
            @Override
            public void onResult(CC c, CCResult r) {
                result[0] = r;
            }
        });
        waitFor("the CC result", new Condition() {
            @Override
            public boolean holds() {
                return result[0] != null;
            }
        });
        return result[0];
    }

    /** The device as the maps hold it: its latest reading from the server. */
    protected static Device located(int terId) throws Exception {
        Device d = new Device();
        d.TerId = terId;
        // Only TerId is set; the answer brings the rest.
        CCResult r = call(device("device_get_device_digital_by_terid").addParam("map_key_selected_device", d).build());
        assertTrue(r.getErrorMessage(), r.isSuccess());
        return r.getDataItem("device_key_device_digital");
    }

    /** The screen a component opened with the application context. */
    protected static Intent awaitOpened(final String activityClass) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(activityClass, new Condition() {
            @Override
            public boolean holds() {
                // getNextStartedActivity removes the intent it returns, so each poll consumes one
                // started screen; if the first found is another class the assertion fails.
                found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return found[0] != null;
            }
        });
        assertEquals(activityClass, found[0].getComponent().getClassName());
        return found[0];
    }

    protected static void waitForRows(final RecyclerView list, final int count) throws Exception {
        waitFor(count + " rows", new Condition() {
            @Override
            public boolean holds() {
                // Waits for an exact count; a list that grows past it never matches.
                return list.getAdapter().getItemCount() == count;
            }
        });
    }

    /** Lays the list out and returns the view of a row. */
    protected static View row(RecyclerView list, int position) {
        // Measuring and laying out at 1080x4000 px creates view holders for the rows that fit; a
        // position without a holder makes the next line throw NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
