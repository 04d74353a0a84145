/*
 * Opens the real-time tracking screen for device 10001 and checks the vehicle panel fields, then
 * checks that the moving-vehicle marker leaves the start point and ends close to the position the
 * server reports afterwards.
 */
package cn.zalvotec.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.map.ui.RealtimeActivity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Real-time tracking of a moving vehicle, opened from the agent home's sheet. */
@RunWith(RobolectricTestRunner.class)
public class RealtimeTest extends MapTestBase {

    @Test
    public void markerFollowsTheReportedPositionsAndThePanelDescribesTheVehicle() throws Exception {
        // The selected device is registered before the activity is built, so its setup already
        // sees device 10001.
        map("map_open_realtime", "map_key_selected_device", located(10001));
        final RealtimeActivity a = Robolectric.buildActivity(RealtimeActivity.class, opened(RealtimeActivity.class))
                .setup().get();
        final BaiduMap m = mapOf(a.getWindow().getDecorView());

        // Both conditions must hold before the panel is asserted: a start marker and an address
        // text longer than four characters.
        waitFor("the first position and its address", () -> !markers(m, R.mipmap.icon_start).isEmpty()
                && text(a, R.id.device_address).length() > 4);
        assertEquals("蓝色电动车", text(a, R.id.device_name));
        assertTrue(text(a, R.id.device_status), text(a, R.id.device_status).endsWith("行驶"));
        assertTrue(text(a, R.id.device_speed).endsWith("km/h"));
        // Time shows as a four-digit year, then two-digit month, day, hour, minute and second,
        // separated by dashes, a space and colons.
        assertTrue(text(a, R.id.device_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(text(a, R.id.device_address).contains("号"));
        final Marker start = markers(m, R.mipmap.icon_start).get(0);

        // Real time and then scheduler time are both let pass, so a newer position can be reported
        // and drawn.
        Thread.sleep(3000);
        idleFor(10000);
        waitFor("the vehicle marker at the next position", () -> {
            List<Marker> moving = markers(m, R.mipmap.baidumap_device_icon_moving);
            // A marker still within 3e-5 degrees of the start point does not count as having
            // moved.
            return moving.size() == 1 && apart(moving.get(0).getPosition(),
                    start.getPosition().latitude, start.getPosition().longitude) > 3e-5;
        });
        idleFor(10000);
        // The device's location is fetched again, so the marker is compared with the latest
        // reported point and not with the start.
        Device now = located(10001);
        Marker moving = markers(m, R.mipmap.baidumap_device_icon_moving).get(0);
        assertTrue(apart(moving.getPosition(), now.BLatitude, now.BLongitude) < 4e-5);
    }
}
