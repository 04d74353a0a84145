/*
 * Checks the route from a fixed phone position to vehicle 10002 and each navigation choice. The
 * phone position is set through system properties, two map apps are marked installed, and the test
 * waits for the planned distance and the address. The shown distance must match the map library's
 * distance, in km, between the same two points. The selector is then cycled. Built-in guidance
 * opens the guidance activity, and the first map app's route must end at the vehicle's B
 * coordinates. The second app gets an intent carrying the plain Latitude, an uninstalled app is
 * not offered, and an unknown name only shows a toast.
 */
package cn.zalvotec.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.statistics.ScreenTestBase;
import cn.zalvotec.trace.ui.TraceActivity;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

/** The route from the phone to the vehicle, and the navigation choices. */
@RunWith(RobolectricTestRunner.class)
public class TraceActivityTest extends ScreenTestBase {

    private TraceActivity screen;

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        // Every click runs the looper so the screen's handlers finish before anything is checked.
        idle();
    }

    /** Picks a navigation app in the selector's popup; false when the popup does not offer it. */
    private boolean choose(int name) {
        click(R.id.ll_nav_select);
        // The selector's choices are a ListView in a popup window; the popup opened last is read.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getCount(); i++) {
            // Items are matched by the exact text of the string resource.
            if (screen.getString(name).equals(list.getItemAtPosition(i))) {
                // Clicks with a freshly bound view and with both the position and the id set to i.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return true;
            }
        }
        return false;
    }

    private static void install(String packageName) {
        // Registers a package with the shadow package manager so the screen sees that app as
        // installed; both package names are set.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static String km(double metres) {
        // Metres to km, rounded half up to one decimal: 1250 m gives 1.3. BigDecimal keeps the
        // exact binary value of the double, so a quotient just below .x5 rounds down.
        return String.valueOf(new BigDecimal(metres / 1000).setScale(1, BigDecimal.ROUND_HALF_UP));
    }

    @Test
    public void routeToTheVehicleAndNavigationChoices() throws Exception {
        // The phone position; the same numbers feed the expected distance below.
        System.setProperty("baidu.location.lat", "22.5431");
        System.setProperty("baidu.location.lng", "113.9305");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        install("com.baidu.BaiduMap");
        install("com.autonavi.minimap");

        Device vehicle = device(10002);
        Intent intent = open("component_trace", "trace_open_trace", vehicle, TraceActivity.class.getName());
        screen = Robolectric.buildActivity(TraceActivity.class, intent).setup().get();
        waitFor("the planned route and the address", new Condition() {
            @Override
            public boolean holds() {
                // "--" is the distance text shown before the route is planned.
                return !text(R.id.device_distance).equals("--") && text(R.id.device_address).length() > 0;
            }
        });
        // The expected distance uses the vehicle's B coordinates, the same ones the route must end
        // at.
        double metres = DistanceUtil.getDistance(new LatLng(22.5431, 113.9305), new LatLng(vehicle.BLatitude, vehicle.BLongitude));
        assertEquals(km(metres), text(R.id.device_distance_line));
        assertEquals(km(metres), text(R.id.device_distance));
        assertEquals(vehicle.RunStatusName, text(R.id.device_status));

        // Built-in guidance: the navigation SDK plans the route and the guidance screen opens.
        assertEquals(screen.getString(R.string.nav_use_native_daohang), text(R.id.text_nav_select));
        click(R.id.device_nav);
        assertOpened(screen, "cn.zalvotec.trace.ui.BNGuideActivity");

        // The Baidu map app, through component_map.
        assertTrue(choose(R.string.nav_use_baidu_daohang));
        click(R.id.device_nav);
        LatLng end = BaiduMapRoutePlan.getLastOption().getEndPoint();
        assertEquals(vehicle.BLatitude, end.latitude, 1e-6);
        assertEquals(vehicle.BLongitude, end.longitude, 1e-6);

        // Other installed map apps by their intents.
        assertTrue(choose(R.string.nav_use_gaode_daohang));
        click(R.id.device_nav);
        Intent gaode = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", gaode.getPackage());
        // This app is given the vehicle's plain Latitude, not BLatitude.
        assertTrue(gaode.getDataString().startsWith("androidamap://navi?sourceApplication=CloudMap&lat=" + vehicle.Latitude));

        // An app that is not installed is not offered; an unknown choice only tells so.
        assertFalse(choose(R.string.nav_use_tencent_daohang));
        ((TextView) screen.findViewById(R.id.text_nav_select)).setText("谷歌地图");
        // The label was set directly to a name no choice has, so navigating only shows
        // nav_not_installed followed by that name.
        click(R.id.device_nav);
        assertEquals(screen.getString(R.string.nav_not_installed) + "谷歌地图", ShadowToast.getTextOfLatestToast());
    }
}
