/*
 * Handles the device_open_device_info action by starting DeviceInfoActivity with the selected
 * device as an extra, then answering the CC call with success at once.
 */
package cn.zalvotec.device.processor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.device.ui.DeviceInfoActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

public class OpenDeviceInfo implements IActionProcessor {
    @Override
    public boolean onActionCall(CC cc) {
        Context context = cc.getContext();
        Device selectedDevice = (Device) cc.getParamItem("map_key_selected_device");
        Intent intent = new Intent(context, DeviceInfoActivity.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; without
        // it, startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra("map_key_selected_device", selectedDevice);

        context.startActivity(intent);
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        // Returns false because the result was already sent before returning.
        return false;
    }

    @Override
    public String getActionName() {
        return "device_open_device_info";
    }
}
