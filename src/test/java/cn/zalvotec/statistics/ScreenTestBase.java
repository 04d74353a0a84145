package cn.zalvotec.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.zalvotec.base.bean.Device;

import com.billy.cc.core.component.CC;
import com.google.gson.Gson;
import com.zalvotec.appelectrocar.AppTestBase;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/** Opens a device screen the way the program does, and asks the tracker stand-in server directly. */
public abstract class ScreenTestBase extends AppTestBase {


    /** A vehicle as the device list holds it: its last position from the server. */
    protected static Device device(int terId) throws Exception {
        return new Gson().fromJson(server("api/ter/GetTerLocation?id=" + terId + "&key=k"), Device.class);
    }

    /** The CC call of the device list's sheet: the component opens its screen for the selected device. */
    protected static Intent open(String component, String action, Device device, String activityClass) {
        assertNotNull(CC.obtainBuilder(component).setActionName(action)
                .addParam("map_key_selected_device", device).build().call());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was opened, expected " + activityClass, next);
        assertEquals(activityClass, next.getComponent().getClassName());
        return next;
    }

    /** The raw answer of the server to a GET, e.g. "api/ter/GetTerLocation?id=10002". */
    protected static String server(String pathAndQuery) throws Exception {
        InputStream in = new URL("http://webapi.tracker.example:81/" + pathAndQuery).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
