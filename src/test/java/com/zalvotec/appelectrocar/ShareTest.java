/*
 * Calls the share component through CC with a filled Device and checks the chooser intent it
 * starts from the application context: an ACTION_SEND of plain text whose body must carry the
 * name, the address, the locate time and the position.
 */
package com.zalvotec.appelectrocar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.zalvotec.base.bean.Device;

import com.billy.cc.core.component.CC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sharing the selected vehicle's position hands its data to the system share sheet. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends AppTestBase {

    @Test
    public void shareIntentCarriesVehicleData() {
        Device device = new Device();
        device.TerName = "电动车A";
        device.address = "深圳市南山区科技南路18号";
        device.LocateTime = "2024-05-01 10:20:30";
        device.Latitude = 22.54;
        device.Longitude = 113.95;
        assertTrue(CC.obtainBuilder("component_share").setActionName("share_device_position")
                .addParam("map_key_selected_device", device).build().call().isSuccess());

        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // Each field is matched as a substring, so the wording around them can change, but
        // latitude 22.54 and longitude 113.95 must appear joined as "22.54,113.95" with no space.
        for (String part : new String[]{"电动车A", "深圳市南山区科技南路18号", "2024-05-01 10:20:30", "22.54,113.95"}) {
            assertTrue(text, text.contains(part));
        }
    }
}
