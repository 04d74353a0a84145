/*
 * Calls each component_device action through CC as the program's screens do, using the
 * DeviceTestBase helpers and the server's data, where user01 owns 10001 and 10002 and agent01's
 * tree holds nine devices. Reads check lists, locations, addresses, fences, status and pictures;
 * writes such as a one-key fence, arming, orders and picture upload are checked by reading the
 * server back. Screen-opening actions are checked through the started intents, and the last tests
 * cover unknown actions, missing parameters and wrong credentials.
 */
package cn.zalvotec.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.DeviceFence;
import cn.zalvotec.base.bean.DeviceStatus;
import cn.zalvotec.base.bean.OrderBean;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.StringRequest;
import cn.zalvotec.base.utils.Md5Util;
import cn.zalvotec.device.ui.DeviceInfoActivity;
import cn.zalvotec.device.ui.DeviceListActivity;
import cn.zalvotec.device.ui.SearchActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** component_device: every action as the main screens and maps call it, then its error paths. */
@RunWith(RobolectricTestRunner.class)
public class ComponentDeviceTest extends DeviceTestBase {

    /**
     * The fence answer of device_get_fence_by_terid; a failure shows its error message. Its
     * ExtraData also carries the last order, which the arming test reads.
     */
    private static DeviceFence fence(Device d) throws Exception {
        CCResult r = call(device("device_get_fence_by_terid").addParam("map_key_selected_device", d).build());
        assertTrue(r.getErrorMessage(), r.isSuccess());
        return r.getDataItem("device_key_device_fence");
    }

    /**
     * Reads the picture address from the server directly, not through the component; quotes are
     * stripped, so a body of two quote marks becomes the empty string.
     */
    private static String terPic(int terId) {
        StringRequest request = new StringRequest() {
            @Override
            public String getUrl() {
                return "api/ter/GetTerPic";
            }
        };
        request.addParams("Terid", String.valueOf(terId));
        request.addParams("key", "YOUR_API_KEY");
        return request.request().blockingFirst().replace("\"", "");
    }

    @Test
    public void deviceListByUserHoldsTheUsersDevices() throws Exception {
        // user01's list holds exactly two devices, 10001 first.
        CCResult r = call(device("device_get_device_list_by_user").addParam("user_key_user", user01()).build());

        List<Device> list = r.getDataItem("device_key_device_list");
        assertEquals(2, list.size());
        assertEquals(10001, list.get(0).TerId);
        assertEquals(10002, list.get(1).TerId);
    }

    @Test
    public void collectedListByAgentHoldsTheAgentTree() throws Exception {
        CCResult r = call(device("device_get_collect_device_list_by_user").addParam("user_key_user", agent01()).build());

        List<Device> list = r.getDataItem("device_key_device_list");
        // An agent gets the collected devices of its agent tree: nine here.
        assertEquals(9, list.size());
    }

    @Test
    public void locationAndAddressOfTheSelectedDevice() throws Exception {
        // The latest reading supplies the coordinates used below.
        Device d = located(10001);
        assertEquals("蓝色电动车", d.TerName);

        // Coordinates go in as one latitude,longitude string.
        CCResult r = call(device("device_get_address_by_latlng")
                .addParam("device_key_latlog", d.Latitude + "," + d.Longitude).build());
        String address = r.getDataItem("device_key_device_address");
        assertTrue(address, address.startsWith("广东省深圳市"));

        // 0,0 gives an unsuccessful result.
        r = call(device("device_get_address_by_latlng").addParam("device_key_latlog", "0,0").build());
        assertFalse(r.isSuccess());
    }

    @Test
    public void fenceAndStatusOfTheSelectedDevice() throws Exception {
        // 10002 has a fence and 10001 none; no fence shows as FenceId 0, not as a missing object.
        assertTrue(fence(located(10002)).ExtraData.fence.FenceId > 0);
        assertEquals(0, fence(located(10001)).ExtraData.fence.FenceId);

        CCResult r = call(device("device_get_device_status_by_terid")
                .addParam("map_key_selected_device", located(10001)).build());
        assertTrue(r.getErrorMessage(), r.isSuccess());
        DeviceStatus status = r.getDataItem("device_key_device_status");
        // RemainOilPer reads 86 for 10001.
        assertEquals(86, status.RemainOilPer);
    }

    @Test
    public void oneKeyFenceIsSetAndDeleted() throws Exception {
        User user = user01();
        Device d = located(10001);
        // The one-key fence is set from the user and the located device.
        assertTrue(call(device("device_set_one_key_fence").addParam("user_key_user", user)
                .addParam("map_key_selected_device", d).build()).isSuccess());
        // The fence read back is stored on the device, so the delete call gets the device with its
        // fence.
        d.deviceFence = fence(d).ExtraData;
        assertTrue(d.deviceFence.fence.FenceId > 0);
        // The region is the device's B longitude, then B latitude, then ;300: longitude 114.05 and
        // latitude 22.54 give 114.05,22.54;300.
        assertEquals(d.BLongitude + "," + d.BLatitude + ";300", d.deviceFence.fence.BRegion);

        assertTrue(call(device("device_delete_one_key_fence").addParam("user_key_user", user)
                .addParam("map_key_selected_device", d).build()).isSuccess());
        // After the delete the server reports FenceId 0 again.
        assertEquals(0, fence(d).ExtraData.fence.FenceId);
    }

    @Test
    public void armingAndOrdersAreSent() throws Exception {
        OrderBean arm = new OrderBean();
        arm.account = "user01";
        arm.password = Md5Util.encode(PASSWORD);
        // The order carries the account, the MD5 of the shared password, a code, a value and the
        // target terminal.
        arm.orderCode = 1061;
        arm.orderValue = 1;
        arm.terId = 10001;
        assertTrue(call(device("device_post_disarm_fortification").addParam("device_key_order", arm).build()).isSuccess());
        // The fence answer's terOrder holds the last order value, here the 1 just sent.
        assertEquals("1", fence(located(10001)).ExtraData.terOrder.OrderValue);

        // The same bean is reused with another code; only the terminal changes for the refused
        // call.
        arm.orderCode = 1047;
        assertTrue(call(device("device_send_order").addParam("device_key_order", arm).build()).isSuccess());
        arm.terId = 10002;
        CCResult r = call(device("device_send_order").addParam("device_key_order", arm).build());
        // 10002 refuses this order, and the server's message comes back as the CC error message.
        assertEquals("设备不支持该指令", r.getErrorMessage());
    }

    @Test
    public void vehiclePictureIsUploadedAndDeleted() throws Exception {
        File picture = File.createTempFile("car", ".png");
        FileOutputStream out = new FileOutputStream(picture);
        // A four-byte file named .png is what gets uploaded.
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        out.close();
        Device d = located(10001);

        assertTrue(call(device("device_upload_device_picture").addParam("map_key_selected_device", d)
                .addParam("device_key_pic_path", picture.getPath()).build()).isSuccess());
        // After upload the server gives an address starting with http.
        assertTrue(terPic(10001).startsWith("http"));

        assertTrue(call(device("device_delete_device_picture").addParam("map_key_selected_device", d).build()).isSuccess());
        // After deletion the address is empty.
        assertEquals("", terPic(10001));
    }

    @Test
    public void deviceListScreenAnswersWithThePickedDevice() throws Exception {
        // Logs user01 in, so the list shows that user's two devices.
        user01();
        final CCResult[] result = new CCResult[1];
        // The call stays open until the screen answers, so it is made async and its result kept in
        // an array the callback can write.
        device("device_open_device_list").build().callAsync(new IComponentCallback() {
            @Override
            public void onResult(CC cc, CCResult r) {
                result[0] = r;
            }
        });
        // The component starts DeviceListActivity; the test builds the screen itself from the
        // started intent.
        Intent intent = awaitOpened(DeviceListActivity.class.getName());
        ActivityController<DeviceListActivity> c = Robolectric.buildActivity(DeviceListActivity.class, intent).setup();
        RecyclerView list = c.get().findViewById(R.id.rv_data_list);
        waitForRows(list, 2);

        // Position 1 is the second device, 10002; clicking its content picks it.
        row(list, 1).findViewById(R.id.ll_item_content).performClick();
        // The screen is torn down before the result is awaited.
        c.pause().stop().destroy();
        waitFor("the picked device", new Condition() {
            @Override
            public boolean holds() {
                return result[0] != null;
            }
        });
        assertEquals(10002, ((Device) result[0].getDataItem("map_key_selected_device")).TerId);
    }

    @Test
    public void infoAndSearchScreensOpen() throws Exception {
        Device d = new Device();
        d.TerId = 10001;
        // The info action succeeds and starts DeviceInfoActivity with the device as a parcelable
        // extra.
        assertTrue(call(device("device_open_device_info").addParam("map_key_selected_device", d).build()).isSuccess());
        Intent info = awaitOpened(DeviceInfoActivity.class.getName());
        assertEquals(10001, ((Device) info.getParcelableExtra("map_key_selected_device")).TerId);

        // Search takes no parameters.
        assertTrue(call(device("device_open_device_search").build()).isSuccess());
        awaitOpened(SearchActivity.class.getName());
    }

    @Test
    public void unknownActionIsAnError() throws Exception {
        CCResult r = call(device("device_no_such_action").build());
        assertFalse(r.isSuccess());
        assertTrue(r.getErrorMessage().startsWith("unsupported action"));
    }

    @Test
    public void missingUserDeviceOrCredentialsGiveErrors() throws Exception {
        // Each read action names its missing input; the status action is only checked for failure.
        assertEquals("user is null", call(device("device_get_device_list_by_user").build()).getErrorMessage());
        assertEquals("user is null", call(device("device_get_collect_device_list_by_user").build()).getErrorMessage());
        assertFalse(call(device("device_get_device_status_by_terid").build()).isSuccess());
        assertEquals("selected device is null", call(device("device_get_device_digital_by_terid").build()).getErrorMessage());
        assertEquals("latlng is null", call(device("device_get_address_by_latlng").build()).getErrorMessage());

        // A known account with a wrong password gets the server's login refusal as the error
        // message.
        User stranger = new User("user01", "wrong-password");
        CCResult r = call(device("device_get_device_list_by_user").addParam("user_key_user", stranger).build());
        assertEquals("用户名或密码错误", r.getErrorMessage());
    }
}
