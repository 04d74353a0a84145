/*
 * Starts the program at SplashActivity with a stored session, then checks that Splash and the
 * login send agents to AgentMainActivity and other roles to UserMainActivity. On the agent home
 * the map shows one bubble for each vehicle. Tapping a bubble fills the bottom sheet: its arrows
 * step between vehicles and its device entry opens DeviceInfoActivity. The location row opens a
 * dialog with the satellite counts and the signal. closeScreen ends the home after each test,
 * since it keeps polling.
 */
package com.zalvotec.appelectrocar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.device.ui.DeviceInfoActivity;
import cn.zalvotec.user.ui.LoginActivity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.google.gson.Gson;
import com.zalvotec.appelectrocar.ui.AgentMainActivity;
import com.zalvotec.appelectrocar.ui.SplashActivity;
import com.zalvotec.appelectrocar.ui.UserMainActivity;
import com.zalvotec.appelectrocar.widget.LocationDititalDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The vehicles map and the location details dialog on the agent home, from the program's start with agent01's session; the role routing. */
@RunWith(RobolectricTestRunner.class)
public class AgentMainTest extends AppTestBase {

    /**
     * Kept so that closeScreen can end the lifecycle; it stays null when a test never calls start.
     */
    private ActivityController<AgentMainActivity> screen;
    private AgentMainActivity home;

    /** Closes the home, so that its polls and callbacks end with the test. */
    @After
    public void closeScreen() throws Exception {
        // The sleep and idle let pending answers arrive and run before the home is destroyed.
        Thread.sleep(500);
        idle();
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    /** Stores the session as the login does and starts the program; Splash routes an agent to the agent home. */
    private void start() throws Exception {
        // The home is built from the intent Splash started, so it gets whatever extras Splash
        // added.
        screen = Robolectric.buildActivity(AgentMainActivity.class,
                startWith(new User("agent01", "123456", "agent", "100", "1001"), AgentMainActivity.class)).setup();
        home = screen.get();
        View tips = home.findViewById(R.id.iv_tips);
        // Three taps on the tips image must hide it, which the assertion below checks.
        for (int i = 0; i < 3; i++) {
            tips.performClick();
        }
        assertEquals(View.GONE, tips.getVisibility());
        // vehicles() gives one letter for each named bubble, so a length of 9 means nine vehicle
        // markers are drawn.
        waitFor("the agent's nine vehicles", () -> vehicles().length() == 9);
    }

    private static Intent startWith(User session, Class<? extends Activity> expected) {
        // Set false so that Splash goes by the stored session.
        SPUtil.putBoolean("is_first_run", false);
        SPUtil.putString("auto_login_key", new Gson().toJson(session));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Lets one second of main-looper time pass before the started screen is checked.
        idleFor(1000);
        return assertOpened(splash, expected.getName());
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private BaiduMap map() {
        // The map view is the first child of the map container.
        ViewGroup container = home.findViewById(cn.zalvotec.map.R.id.rl_map_container);
        return ((MapView) container.getChildAt(0)).getMap();
    }

    /** The first letter of each vehicle bubble on the map, e.g. "蓝红试配..." */
    private String vehicles() {
        StringBuilder names = new StringBuilder();
        for (Overlay o : map().getOverlays()) {
            // Overlays without a name add nothing, so the string holds one letter for each vehicle
            // bubble.
            names.append(nameOf(o).isEmpty() ? "" : nameOf(o).substring(0, 1));
        }
        return names.toString();
    }

    /** The vehicle name in a marker's bubble, or "" for other overlays. */
    private static String nameOf(Overlay o) {
        // Only a Marker with an icon has a bubble view, and the name comes from its tv_body label.
        View bubble = o instanceof Marker && ((Marker) o).getIcon() != null ? ((Marker) o).getIcon().getView() : null;
        TextView name = bubble == null ? null : bubble.findViewById(cn.zalvotec.map.R.id.tv_body);
        return name == null ? "" : name.getText().toString();
    }

    /** Taps the bubble of a vehicle on the map and waits for its sheet. */
    private void tapVehicle(String name) throws Exception {
        for (Overlay o : map().getOverlays()) {
            if (name.equals(nameOf(o))) {
                // Clicks every marker whose bubble name matches.
                map().performMarkerClick((Marker) o);
            }
        }
        waitSheet(name);
    }

    private void waitSheet(String name) throws Exception {
        // The sheet counts as loaded once its title is the vehicle's name and the address has more
        // than three characters.
        waitFor(name + "'s sheet", () -> name.equals(text(R.id.tv_sheet_title)) && text(R.id.tv_device_address).length() > 3);
    }

    @Test
    public void agentHomeShowsTheVehiclesAndStepsThroughThem() throws Exception {
        start();
        assertOnlyThisAppDelivers("action_send_agent_alarm_count");
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(home.findViewById(R.id.ll_bottom_sheet));
        // The sheet stays hidden until a vehicle is picked.
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.getState());

        tapVehicle("蓝色电动车");
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        assertEquals("86%", text(R.id.tv_battery_precent));
        // The left arrow is disabled here, as this vehicle comes first in the stepping order.
        assertFalse(home.findViewById(R.id.ib_left_arrow).isEnabled());

        home.findViewById(R.id.ib_right_arrow).performClick();
        waitSheet("红色踏板车");
        // The fence label of the second vehicle must turn into the cancel text after its sheet
        // loads.
        waitFor("the fence state", () -> home.getString(R.string.yijian_weilan_cancel_text).equals(text(R.id.tv_one_key_fence)));
        home.findViewById(R.id.ib_left_arrow).performClick();
        waitSheet("蓝色电动车");

        // The device info entry is found by its tag in the sheet's bottom layout.
        home.findViewById(R.id.ll_bottom_sheet_bottom_layout).findViewWithTag("device_info").performClick();
        // The device info screen must get the selected device as map_key_selected_device.
        assertTrue(UserMainTest.openedByApp(DeviceInfoActivity.class).hasExtra("map_key_selected_device"));
    }

    @Test
    public void locationDetailsShowTheReading() throws Exception {
        start();
        tapVehicle("红色踏板车");
        home.findViewById(R.id.ll_location_info).performClick();
        // The details dialog is the latest dialog shown.
        LocationDititalDialog details = (LocationDititalDialog) ShadowDialog.getLatestDialog();
        assertTrue(details.isShowing());
        // The reading for this vehicle: 9 GPS satellites, 6 Beidou satellites and a signal of 27.
        assertEquals("9", ((TextView) details.findViewById(R.id.tv_location_details_gps)).getText().toString());
        assertEquals("6", ((TextView) details.findViewById(R.id.tv_location_details_beidou)).getText().toString());
        assertEquals("27", ((TextView) details.findViewById(R.id.tv_location_details_signal)).getText().toString());
        assertEquals(home.getString(R.string.locate_type_weixing),
                ((TextView) details.findViewById(R.id.tv_location_details_location_type)).getText().toString());
    }

    /** The rule behind the start and the login: an agent account gets the agent home, any other the user home. */
    @Test
    public void theRoleChoosesTheHome() throws Exception {
        startWith(new User("agent01", "123456", "agent", "100", "1001"), AgentMainActivity.class);
        startWith(new User("user01", "123456", "user", "102", "2001"), UserMainActivity.class);
        // Login with a second agent account, besides the session route above.
        logIn("agent02", AgentMainActivity.class);
        logIn("user01", UserMainActivity.class);
    }

    private static void logIn(String account, Class<? extends Activity> expected) throws Exception {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) screen.findViewById(cn.zalvotec.user.R.id.et_account)).setText(account);
        ((EditText) screen.findViewById(cn.zalvotec.user.R.id.password)).setText("123456");
        screen.findViewById(cn.zalvotec.user.R.id.sign_in_button).performClick();
        // The login screen finishes once the login succeeds, and the home started after it is read
        // through openedByApp.
        waitFor("the login", screen::isFinishing);
        UserMainTest.openedByApp(expected);
    }
}
