/*
 * Exercises the user home screen end to end against the in-process tracker server that the base
 * class starts and resets. start writes a saved user01 session, clears the first-run flag, opens
 * SplashActivity, follows it to UserMainActivity and waits until the first vehicle's address and
 * temperature are on screen, plus half a second for the fence and arm answer. Helpers read labels,
 * click views, open the button row, pick list rows, switch vehicles through the popup picker and
 * collect map overlays of one class. Screens built through show are kept and taken down after each
 * test, and tests expecting another screen read the host's queue of started activities.
 */
package com.zalvotec.appelectrocar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvotec.base.bean.OrderBean;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.Md5Util;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.imagepicker.bean.ImageItem;
import cn.zalvotec.imagepicker.ui.ImageGridActivity;
import cn.zalvotec.update.ui.UpdateActivity;
import cn.zalvotec.user.data.local.UserDatabase;
import cn.zalvotec.user.data.local.entiry.UserBean;
import cn.zalvotec.user.ui.AddAccountAtivity;
import cn.zalvotec.user.ui.LoginActivity;
import cn.zalvotec.user.ui.ModifyPSWActivity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.billy.cc.core.component.CC;
import com.google.gson.Gson;
import com.zalvotec.appelectrocar.ui.AgentMainActivity;
import com.zalvotec.appelectrocar.ui.SplashActivity;
import com.zalvotec.appelectrocar.ui.UserMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** The one-vehicle dashboard, the vehicle picture, one-key fence, arming, quick commands, switching accounts, the single-vehicle map and the drawer of the user home, from the program's start with user01's session. */
@RunWith(RobolectricTestRunner.class)
public class UserMainTest extends AppTestBase {

    /**
     * Every controller built by show, in build order; closeScreens takes each one down after the
     * test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * The user home that start opened; text, click and map all read from it, so each test calls
     * start first.
     */
    private UserMainActivity home;

    /** Closes the screens, so that their polls and callbacks end with the test. */
    @After
    public void closeScreens() throws Exception {
        // Half a second of real time and a looper pass let answers still in flight be delivered
        // before the screens are taken down.
        Thread.sleep(500);
        idle();
        for (ActivityController<?> screen : screens) {
            // Runs each screen through the rest of its lifecycle in order; the list is never
            // cleared, as JUnit makes a new instance for each test.
            screen.pause().stop().destroy();
        }
    }

    private <T extends Activity> T show(Class<T> screen, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the returned activity is
        // already showing.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Stores the session as the login does and starts the program; Splash routes a user to the user home. */
    private void start() throws Exception {
        // Without this, Splash takes the first-run route to the guide.
        SPUtil.putBoolean("is_first_run", false);
        // The session is the Gson JSON of a User; the logout tests expect this key to come back as
        // an empty string.
        SPUtil.putString("auto_login_key", new Gson().toJson(new User("user01", "123456", "user", "102", "2001")));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleFor(1000);
        // assertOpened fails if Splash routed the session anywhere but the user home, and the home
        // is then built from that exact intent.
        home = show(UserMainActivity.class, assertOpened(splash, UserMainActivity.class.getName()));
        // The address alone only shows the position is in; the temperature must also read as
        // digits and dots, such as 30.00, before the readings are checked.
        waitFor("the first vehicle's live data", () -> !text(R.id.tv_user_main_device_addr).isEmpty()
                && text(R.id.tv_user_main_new_environment_temperature_data).matches("[\\d.]+"));
        // The fence and arm state come in another answer of the same poll, with no sign of their own on screen.
        Thread.sleep(500);
        // Runs what those answers posted to the main thread.
        idle();
    }

    private String text(int id) {
        // An unset TextView gives an empty string, which is what the wait in start tests for.
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private void waitText(int id, String expected) throws Exception {
        // Polls until the label equals the expected text exactly; the expected text also names the
        // wait in a timeout message.
        waitFor(expected, () -> expected.equals(text(id)));
    }

    private void click(int id) {
        home.findViewById(id).performClick();
        // Runs only what the click posted to the main thread; answers that come back later from
        // the network need waitText.
        idle();
    }

    /** The arrow slides up the row of the fence, arm and command buttons. */
    private void openButtonRow() {
        click(R.id.ll_user_main_new_indicating_arrow);
    }

    private BaiduMap map() {
        // The map view is taken as the first child of the map container.
        ViewGroup container = home.findViewById(cn.zalvotec.map.R.id.rl_map_container);
        return ((MapView) container.getChildAt(0)).getMap();
    }

    /**
     * Filters the map's overlays by class, for example drawn(Circle.class) for fence circles and
     * drawn(Marker.class) for the vehicle marker.
     */
    private <T extends Overlay> List<T> drawn(Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Overlay o : map().getOverlays()) {
            if (type.isInstance(o)) {
                out.add(type.cast(o));
            }
        }
        return out;
    }

    private static void pick(ListView list, int position) {
        // performItemClick needs a row view, so one is built from the adapter; the position is
        // also passed as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** The device picker: the name row opens a list of the user's vehicles. */
    private void selectVehicle(int position, String name) throws Exception {
        click(R.id.ll_user_main_name);
        // The picker is the latest popup window, whose content view is the list itself; the seed
        // account holds two vehicles.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, list.getAdapter().getCount());
        // The tap also fetches the list again: a person reads the list first.
        Thread.sleep(500);
        idle();
        pick(list, position);
        // The title label shows the picked vehicle's name once the switch is done.
        waitText(R.id.user_main_user_name, name);
    }

    /** The next screen a component opened with the application context; the update prompt of the start is passed over. */
    static Intent openedByApp(Class<? extends Activity> screen) throws Exception {
        // A one-slot array lets the lambda hand back the intent it took off the queue.
        Intent[] next = new Intent[1];
        // Each poll takes one intent off the application's queue: an update prompt is consumed and
        // skipped, and any other screen ends the wait and must then be the expected one.
        waitFor(screen.getSimpleName(), () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && !next[0].getComponent().getClassName().equals(UpdateActivity.class.getName()));
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void homeShowsTheVehiclesLive() throws Exception {
        start();
        assertOnlyThisAppDelivers("action_send_user_alarm_count");
        // The first vehicle of the seed data is shown, and the visible arrow marks that there are
        // others to pick.
        assertEquals("蓝色电动车", text(R.id.user_main_user_name));
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_select_arrow).getVisibility());
        assertEquals("行驶", text(R.id.tv_user_main_new_run_type));
        assertEquals("30.00", text(R.id.tv_user_main_new_environment_temperature_data));
        assertEquals("53.20", text(R.id.tv_user_main_new_outer_electric_tension_data));
        assertEquals("86", text(R.id.tv_user_main_new_forecast_electric_quantity_data));
        assertEquals("51.60", text(R.id.tv_user_main_new_forecast_endurance_data));
        assertEquals(home.getString(R.string.yijian_weilan_text), text(R.id.tv_user_main_one_key_fence));
        assertEquals(home.getString(R.string.user_main_new_not_fortification), text(R.id.tv_user_main_new_not_fortify));
        // One marker with the running icon, as the first vehicle is driving.
        List<Marker> markers = drawn(Marker.class);
        assertEquals(1, markers.size());
        assertEquals(cn.zalvotec.map.R.mipmap.user_main_new_run, markers.get(0).getIcon().getResourceId());
        // The map is centred on the vehicle: the camera target's latitude matches the marker's to
        // within 1e-6.
        LatLng centre = map().getMapStatus().target;
        assertEquals(centre.latitude, markers.get(0).getPosition().latitude, 1e-6);
        // No circle, as the first vehicle has no fence.
        assertEquals(0, drawn(Circle.class).size());

        // The second vehicle has a fence, is armed and stands still, so fence, arm and motion
        // labels all flip.
        selectVehicle(1, "红色踏板车");
        waitText(R.id.tv_user_main_one_key_fence, home.getString(R.string.yijian_weilan_cancel_text));
        waitText(R.id.tv_user_main_new_not_fortify, home.getString(R.string.user_main_remote_already_fortification));
        waitText(R.id.tv_user_main_new_run_type, "静止");
        // Its fence is drawn as one circle, and its marker changes to the stop icon.
        assertEquals(1, drawn(Circle.class).size());
        assertEquals(cn.zalvotec.map.R.mipmap.user_main_new_stop, drawn(Marker.class).get(0).getIcon().getResourceId());

        // Past the 5 s cooldown that the pick started, the refresh fetches the list again and keeps the picked vehicle.
        Thread.sleep(5100);
        click(R.id.ll_user_main_refresh);
        // A second of real time for the list answer, then a looper pass to apply it, before the
        // title is checked.
        Thread.sleep(1000);
        idle();
        waitText(R.id.user_main_user_name, "红色踏板车");
        // The status is read again to show the refreshed data still belongs to the second vehicle.
        assertEquals("静止", text(R.id.tv_user_main_new_run_type));
    }

    @Test
    public void vehiclePictureIsSetFromThePickerAndReset() throws Exception {
        start();
        ImageView avatar = home.findViewById(R.id.iv_user_main_new_default_image);
        // The tap opens a dialog of picture choices: row 1 opens the album picker and row 2 resets
        // the default picture.
        avatar.performClick();
        idle();
        pick(dialogList(), 1);
        Intent picker = assertOpened(home, ImageGridActivity.class.getName());

        // A 40 by 40 PNG is written to the cache dir, so the upload has a real file to read.
        File file = new File(home.getCacheDir(), "car.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageItem item = new ImageItem();
        item.path = file.getPath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // Delivers the picker's result with request code 1004 and the picked items under
        // extra_result_items, as the home reads them.
        shadowOf(home).receiveResult(picker, 1004, new Intent().putExtra("extra_result_items", items));
        // Done when the avatar's tag holds an http URL and its drawable is a rounded one.
        waitFor("the uploaded picture", () -> String.valueOf(avatar.getTag()).startsWith("http://")
                && avatar.getDrawable() instanceof RoundedBitmapDrawable);

        avatar.performClick();
        idle();
        pick(dialogList(), 2);
        // The reset is checked on both ends: the server's picture record for terminal 10001 reads
        // as an empty JSON string, and the avatar shows the built-in logo.
        waitFor("the default picture", () -> "\"\"".equals(server("api/ter/GetTerPic?Terid=10001&key=k"))
                && shadowOf(avatar.getDrawable()).getCreatedFromResId() == R.mipmap.user_main_new_car_logo);

        // Back from the album without a pick uploads nothing, not the photo picked before.
        avatar.performClick();
        idle();
        pick(dialogList(), 1);
        // A cancelled result carries no data, and 1.5 s later the server record is still empty.
        shadowOf(home).receiveResult(assertOpened(home, ImageGridActivity.class.getName()), Activity.RESULT_CANCELED, null);
        Thread.sleep(1500);
        idle();
        assertEquals("\"\"", server("api/ter/GetTerPic?Terid=10001&key=k"));
    }

    private static ListView dialogList() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's list is the first child of the layout set as its content.
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        return (ListView) root.getChildAt(0);
    }

    private static String server(String pathAndQuery) {
        try (InputStream in = new URL("http://webapi.tracker.example:81/" + pathAndQuery).openStream()) {
            // The \A delimiter makes the scanner return the whole body in one token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            // A failure comes back as text, so the assertion that compares it shows the error.
            return e.toString();
        }
    }

    @Test
    public void oneKeyFenceIsSetAndRemoved() throws Exception {
        start();
        openButtonRow();
        // With no fence set, one tap creates it with no dialog.
        click(R.id.tv_user_main_one_key_fence);
        waitText(R.id.tv_user_main_one_key_fence, home.getString(R.string.yijian_weilan_cancel_text));
        waitFor("the fence circle", () -> drawn(Circle.class).size() == 1);
        // The fence circle drawn has a radius of 300.
        assertEquals(300, drawn(Circle.class).get(0).getRadius());

        click(R.id.tv_user_main_one_key_fence);
        // Removing the fence asks for confirmation first, and the positive button gives it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitText(R.id.tv_user_main_one_key_fence, home.getString(R.string.yijian_weilan_text));
        assertEquals(0, drawn(Circle.class).size());
    }

    @Test
    public void armAndDisarmFlipTheLabels() throws Exception {
        start();
        openButtonRow();
        // Before arming, the button offers to lock; after the server confirms, it offers to
        // unlock, and the reverse after disarming.
        assertEquals(home.getString(R.string.lock_device), text(R.id.tv_user_main_cacel_fortification));
        click(R.id.tv_user_main_cacel_fortification);
        waitText(R.id.tv_user_main_new_not_fortify, home.getString(R.string.user_main_remote_already_fortification));
        assertEquals(home.getString(R.string.unlock_device), text(R.id.tv_user_main_cacel_fortification));

        click(R.id.tv_user_main_cacel_fortification);
        waitText(R.id.tv_user_main_new_not_fortify, home.getString(R.string.user_main_new_not_fortification));
        assertEquals(home.getString(R.string.lock_device), text(R.id.tv_user_main_cacel_fortification));
    }

    @Test
    public void keylessStartAndCarFinderWorkOnTheT126() throws Exception {
        start();
        openButtonRow();
        for (int button : new int[]{R.id.tv_user_main_keyless_start, R.id.tv_user_main_smart_car_fount}) {
            // The toast count is taken before the tap, so the wait ends only on a new toast, the
            // answer to this command.
            int shown = ShadowToast.shownToastCount();
            click(button);
            waitFor("the command's answer", () -> ShadowToast.shownToastCount() > shown);
            // The first vehicle is a T126, so the server accepts both commands and the toast reads
            // 成功.
            assertEquals("成功", ShadowToast.getTextOfLatestToast());
        }
    }

    /** The rule behind the quick commands: only a T126 gets the quick commands, refused on the phone before any request. */
    @Test
    public void otherTypesAreRefusedTheQuickCommands() throws Exception {
        start();
        openButtonRow();
        selectVehicle(1, "红色踏板车");
        for (int button : new int[]{R.id.tv_user_main_keyless_start, R.id.tv_user_main_smart_car_fount}) {
            int shown = ShadowToast.shownToastCount();
            click(button);
            // Exactly one new toast right after the click, with no wait: the refusal comes before
            // any request goes out.
            assertEquals(shown + 1, ShadowToast.shownToastCount());
            assertEquals(home.getString(R.string.user_main_current_device_unsurport_this_order), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void switchingToAnAgentAccountOpensTheAgentHome() throws Exception {
        // agent01 logged in on this phone before: the saved-account table holds it (Room refuses the main thread).
        Thread save = new Thread(() -> UserDatabase.getInstance(RuntimeEnvironment.getApplication())
                .insertUser(new UserBean("agent01", "123456", "1001", "agent")));
        save.start();
        // join makes sure the row is stored before start runs.
        save.join();
        start();

        View icon = home.findViewById(R.id.ll_user_main_user_icon);
        // A long press on the user icon opens the account dialog, whose add-account entry opens
        // the add screen through the application context.
        icon.performLongClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.more_device_add_account).performClick();
        openedByApp(AddAccountAtivity.class);

        icon.performLongClick();
        ListView accounts = ShadowDialog.getLatestDialog().findViewById(R.id.lv_more_device_account);
        // The account list fills asynchronously, so the test waits until it holds the one saved
        // account.
        waitFor("the saved accounts", () -> accounts.getAdapter().getCount() == 1);
        pick(accounts, 0);
        // Picking the agent account finishes the user home and opens AgentMainActivity from it.
        waitFor("the agent home", () -> home.isFinishing());
        assertOpened(home, AgentMainActivity.class.getName());
    }

    @Test
    public void tappingTheMapOpensTheVehicleAlone() throws Exception {
        start();
        // Clicks the map at its own centre, where the vehicle marker sits.
        map().performMapClick(map().getMapStatus().target);
        // The single-vehicle view is AgentMainActivity, opened from the application context.
        Intent single = openedByApp(AgentMainActivity.class);
        AgentMainActivity detail = show(AgentMainActivity.class, single);
        TextView title = detail.findViewById(R.id.tv_sheet_title);
        waitFor("the vehicle's sheet", () -> "蓝色电动车".equals(title.getText().toString()));
        // In this mode the device-list button is hidden, and the mine button closes the screen.
        assertEquals(View.GONE, detail.findViewById(R.id.iv_device_list).getVisibility());
        detail.findViewById(R.id.iv_mine).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void drawerLogsOut() throws Exception {
        start();
        click(R.id.ll_user_main_user_icon);
        click(R.id.rl_left_sidebar_exit);
        // The session key is set to an empty string rather than removed, as getString with a null
        // default shows.
        assertEquals("", SPUtil.getString("auto_login_key", null));
        assertTrue(home.isFinishing());
        openedByApp(LoginActivity.class);
    }

    @Test
    public void drawerPasswordChangeEndsTheSession() throws Exception {
        start();
        click(R.id.ll_user_main_user_icon);
        click(R.id.rl_left_sidebar_psw);
        ActivityController<ModifyPSWActivity> screen = Robolectric.buildActivity(ModifyPSWActivity.class,
                openedByApp(ModifyPSWActivity.class)).setup();
        ModifyPSWActivity psw = screen.get();
        ((EditText) psw.findViewById(cn.zalvotec.user.R.id.et_original_psw)).setText("123456");
        ((EditText) psw.findViewById(cn.zalvotec.user.R.id.et_new_psw)).setText("newpass1");
        psw.findViewById(cn.zalvotec.user.R.id.btn_confirm).performClick();
        // The password screen finishes once the server accepts the new password.
        waitFor("the password changed", psw::isFinishing);
        // This screen was not built through show, so it is taken down here.
        screen.pause().stop().destroy();
        // The change then ends the session as a logout does: the home finishes, the saved session
        // is blanked and the login opens.
        waitFor("the session ended", home::isFinishing);
        assertEquals("", SPUtil.getString("auto_login_key", null));
        openedByApp(LoginActivity.class);
    }

    /** The rule behind the refresh button: a tap within 5 s of the last refresh does not fetch again. */
    @Test
    public void refreshHasAFiveSecondCooldown() throws Exception {
        start();
        // The vehicle is armed on the server behind the screen, so only a fetch can change the
        // label.
        armOnTheServer(1);
        click(R.id.ll_user_main_refresh);
        // The cooldown is measured from this tap.
        long refreshed = System.currentTimeMillis();
        waitText(R.id.tv_user_main_new_not_fortify, home.getString(R.string.user_main_remote_already_fortification));
        Thread.sleep(1000);
        idle();

        armOnTheServer(0);
        // About a second later, still inside the cooldown, so the disarm on the server must not
        // show yet.
        click(R.id.ll_user_main_refresh);
        Thread.sleep(1000);
        idle();
        assertEquals(home.getString(R.string.user_main_remote_already_fortification), text(R.id.tv_user_main_new_not_fortify));

        // Sleeps until 5.1 s after the first tap; for example, if 2.3 s have passed it sleeps 2.8
        // s, and max keeps the sleep at 0 if the time has already passed.
        Thread.sleep(Math.max(0, refreshed + 5100 - System.currentTimeMillis()));
        click(R.id.ll_user_main_refresh);
        waitText(R.id.tv_user_main_new_not_fortify, home.getString(R.string.user_main_new_not_fortification));
    }

    /** Another phone arms or disarms vehicle 10001 behind the screen's back. */
    private static void armOnTheServer(int value) throws Exception {
        // The order carries the seed account, its MD5-hashed password, order code 1061, the value
        // and terminal 10001.
        OrderBean order = new OrderBean();
        order.account = "user01";
        order.password = Md5Util.encode("123456");
        order.orderCode = 1061;
        order.orderValue = value;
        order.terId = 10001;
        boolean[] done = new boolean[1];
        // Sent through the device component asynchronously; the callback sets done, and waitFor
        // keeps the main looper running while it waits.
        CC.obtainBuilder("component_device").setActionName("device_post_disarm_fortification")
                .addParam("device_key_order", order).build().callAsync((cc, r) -> done[0] = r.isSuccess());
        // A failed answer leaves done false, so the wait times out after 15 s.
        waitFor("the order sent", () -> done[0]);
    }
}
