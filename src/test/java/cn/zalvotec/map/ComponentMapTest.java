/*
 * Calls each action of the component_map component through MapTestBase.map, as a synchronous CC
 * call from the main thread, and checks its result. Fragment actions return a fragment under a
 * data key. attached() adds it to a host activity and takes its BaiduMap, and the tests poll the
 * map's overlays until the expected marker, circle or route appears. Open actions are checked
 * through the next activity started on the application. Device positions come from located(),
 * which fetches the device's latest reading through component_device.
 */
package cn.zalvotec.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.map.ui.AgentMapFragment;
import cn.zalvotec.map.ui.AlarmMapFragment;
import cn.zalvotec.map.ui.RealtimeActivity;
import cn.zalvotec.map.ui.RouteActivity;
import cn.zalvotec.map.ui.TraceMapFragment;
import cn.zalvotec.map.ui.TrailReplayActivity;
import cn.zalvotec.map.ui.UserMapFragment;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.billy.cc.core.component.CCResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** component_map: each action as the screens call it, then an unknown action. */
@RunWith(RobolectricTestRunner.class)
public class ComponentMapTest extends MapTestBase {

    /**
     * attach commits with commitNow, so the fragment's view exists before mapOf reads
     * rl_map_container from it.
     */
    private static BaiduMap attached(Fragment fragment) {
        attach(fragment);
        return mapOf(fragment.getView());
    }

    @Test
    public void userMapFragmentDrawsTheFirstDeviceOfTheUser() throws Exception {
        CCResult r = map("map_get_user_map_fragment", "user_key_user", user01());
        final BaiduMap m = attached((UserMapFragment) r.getDataItem("map_key_user_fragment"));

        // The marker appears only after the fragment has loaded, hence the wait. It must lie
        // within 5e-4 degrees of the reading from located(), and the user map draws no fence
        // circle.
        waitFor("the vehicle marker", () -> !markers(m, R.mipmap.user_main_new_run).isEmpty());
        Device d = located(10001);
        Marker marker = markers(m, R.mipmap.user_main_new_run).get(0);
        assertTrue(apart(marker.getPosition(), d.BLatitude, d.BLongitude) < 5e-4);
        assertTrue(overlays(m, Circle.class).isEmpty());
    }

    @Test
    public void agentMapFragmentDrawsTheSelectedDeviceAndItsFence() throws Exception {
        Device d = located(10002);
        // The agent map takes both the logged-in agent and the selected device.
        CCResult r = map("map_get_agent_map_fragment", "user_key_user", agent01(), "map_key_selected_device", d);
        final BaiduMap m = attached((AgentMapFragment) r.getDataItem("map_key_agent_fragment"));

        waitFor("the fence circle", () -> !overlays(m, Circle.class).isEmpty());
        Circle fence = overlays(m, Circle.class).get(0);
        // The radius must be exactly 300. The centre uses a tighter 1e-5 than the vehicle markers,
        // since the fence is drawn from the same reading d.
        assertEquals(300, fence.getRadius());
        assertTrue(apart(fence.getCenter(), d.BLatitude, d.BLongitude) < 1e-5);
        boolean named = false;
        // Only markers with a view-based icon can carry a name. named becomes true if any one of
        // them shows the device's name in tv_body and sits at the device position.
        for (Marker marker : overlays(m, Marker.class)) {
            if (marker.getIcon().getView() != null) {
                TextView body = marker.getIcon().getView().findViewById(R.id.tv_body);
                named |= body != null && "红色踏板车".equals(body.getText().toString())
                        && apart(marker.getPosition(), d.BLatitude, d.BLongitude) < 1e-5;
            }
        }
        assertTrue(named);
    }

    @Test
    public void traceMapFragmentPlansARouteToTheDevice() throws Exception {
        Device d = located(10001);
        CCResult r = map("map_get_trace_map_fragment", "map_key_selected_device", d);
        final BaiduMap m = attached((TraceMapFragment) r.getDataItem("map_key_trace_fragment"));

        // A planned route means an end marker near the device, exactly one start marker and at
        // least one polyline.
        waitFor("the route to the vehicle", () -> !markers(m, R.mipmap.icon_end).isEmpty());
        assertTrue(apart(markers(m, R.mipmap.icon_end).get(0).getPosition(), d.BLatitude, d.BLongitude) < 5e-4);
        assertEquals(1, markers(m, R.mipmap.icon_start).size());
        assertFalse(overlays(m, Polyline.class).isEmpty());
    }

    @Test
    public void alarmMapFragmentMarksTheAlarmPosition() throws Exception {
        // The position is given as a "lat,lng" string. The marker is expected at 22.556, 113.9565
        // within 1e-9, not at the raw 22.55, 113.95. The fragment therefore moves the parsed point
        // by exactly 0.006 and 0.0065 degrees before drawing.
        CCResult r = map("map_get_alarm_map_fragment", "msg_key_latlog", "22.55,113.95");
        final BaiduMap m = attached((AlarmMapFragment) r.getDataItem("map_key_alarm_fragment"));

        waitFor("the alarm marker", () -> !markers(m, R.mipmap.icon_alarmposition).isEmpty());
        Marker marker = markers(m, R.mipmap.icon_alarmposition).get(0);
        assertTrue(apart(marker.getPosition(), 22.556, 113.9565) < 1e-9);
    }

    @Test
    public void openRealtimeStartsTheScreenForTheDevice() throws Exception {
        // Success alone is not enough: opened() also requires the next started activity to be
        // RealtimeActivity, carrying the same device.
        assertTrue(map("map_open_realtime", "map_key_selected_device", located(10001)).isSuccess());
        Intent i = opened(RealtimeActivity.class);
        assertEquals(10001, ((Device) i.getParcelableExtra("map_key_selected_device")).TerId);
    }

    @Test
    public void openTrailReplayPassesTheTrailMode() throws Exception {
        assertTrue(map("map_open_trail_replay", "map_key_selected_device", located(10001),
                "map_key_trail_model", 10186).isSuccess());
        Intent i = opened(TrailReplayActivity.class);
        assertEquals(10001, ((Device) i.getParcelableExtra("map_key_selected_device")).TerId);
        assertEquals(10186, i.getIntExtra("map_key_trail_model", 0));
    }

    @Test
    public void openRouteStartsTheTripHistory() throws Exception {
        assertTrue(map("map_open_route", "map_key_selected_device", located(10001)).isSuccess());
        Intent i = opened(RouteActivity.class);
        assertEquals(10001, ((Device) i.getParcelableExtra("map_key_selected_device")).TerId);
    }

    @Test
    public void startNavigationAsksForTheRouteToTheDevice() throws Exception {
        Device d = located(10001);
        // Navigation works from a trace fragment that has already planned its route. The test
        // waits for the end marker before passing that same fragment to map_start_navigation.
        CCResult r = map("map_get_trace_map_fragment", "map_key_selected_device", d);
        Fragment trace = r.getDataItem("map_key_trace_fragment");
        final BaiduMap m = attached(trace);
        waitFor("the route to the vehicle", () -> !markers(m, R.mipmap.icon_end).isEmpty());

        assertTrue(map("map_start_navigation", "map_key_trace_fragment", trace).isSuccess());
        // The route option recorded by BaiduMapRoutePlan must start at the named current position
        // and end near the device.
        RouteParaOption option = BaiduMapRoutePlan.getLastOption();
        assertEquals("我的位置", option.getStartName());
        assertTrue(apart(option.getEndPoint(), d.BLatitude, d.BLongitude) < 5e-4);
    }

    @Test
    public void unknownActionIsAnError() {
        CCResult r = map("map_no_such_action");
        assertFalse(r.isSuccess());
        // The error message is also the assertion message, so a failure shows it; it must name the
        // unknown action.
        assertTrue(r.getErrorMessage(), r.getErrorMessage().contains("map_no_such_action"));
    }
}
