package cn.zalvotec.map;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.User;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.zalvotec.appelectrocar.AppTestBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the map tests: CC calls as the screens make them, the stand-in map, waits. */
public abstract class MapTestBase extends AppTestBase {

    /** Runs the main looper, 100 ms of its clock a step, until the condition holds. */
    protected static void waitFor(String what, Condition c) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            idleFor(100);
            Thread.sleep(10);
        }
    }

    protected static User user01() {
        return new User("user01", "123456", "user", "102", "2001");
    }

    protected static User agent01() {
        return new User("agent01", "123456", "agent", "100", "1001");
    }

    /** A component_map call as the screens make it: synchronous, from the main thread. */
    protected static CCResult map(String action, Object... keysAndValues) {
        CC.Builder b = CC.obtainBuilder("component_map").setActionName(action);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            b.addParam((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return b.build().call();
    }

    /** The device as the screens hold it: its latest reading through component_device. */
    protected static Device located(int terId) throws Exception {
        Device d = new Device();
        d.TerId = terId;
        final CCResult[] r = new CCResult[1];
        CC.obtainBuilder("component_device").setActionName("device_get_device_digital_by_terid")
                .addParam("map_key_selected_device", d).build()
                .callAsync(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        r[0] = result;
                    }
                });
        waitFor("the device reading", new Condition() {
            @Override
            public boolean holds() {
                return r[0] != null;
            }
        });
        assertTrue(r[0].getErrorMessage(), r[0].isSuccess());
        return r[0].getDataItem("device_key_device_digital");
    }

    /** The screen a component opened with the application context. */
    protected static Intent opened(Class<? extends Activity> screen) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("expected " + screen.getSimpleName(), next != null
                && screen.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    /** Attaches a fragment the component handed out to an activity, as the screens do. */
    protected static void attach(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    /** The stand-in map drawn in a screen's rl_map_container. */
    protected static BaiduMap mapOf(View root) {
        ViewGroup container = root.findViewById(R.id.rl_map_container);
        return ((MapView) container.getChildAt(0)).getMap();
    }

    protected static List<Marker> markers(BaiduMap map, int iconRes) {
        List<Marker> out = new ArrayList<>();
        for (Overlay o : map.getOverlays()) {
            if (o instanceof Marker && ((Marker) o).getIcon() != null && ((Marker) o).getIcon().getResourceId() == iconRes) {
                out.add((Marker) o);
            }
        }
        return out;
    }

    protected static <T extends Overlay> List<T> overlays(BaiduMap map, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Overlay o : map.getOverlays()) {
            if (type.isInstance(o)) {
                out.add(type.cast(o));
            }
        }
        return out;
    }

    /** Distance in degrees, for comparing positions of a moving vehicle. */
    protected static double apart(LatLng a, double lat, double lng) {
        return Math.hypot(a.latitude - lat, a.longitude - lng);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
