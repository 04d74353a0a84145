/*
 * Handles the device_open_device_list action by starting DeviceListActivity and handing it the CC
 * call id under the extra callId.
 */
package cn.zalvotec.device.processor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zalvotec.device.ui.DeviceListActivity;

import com.billy.cc.core.component.CC;

public class OpenDeviceList implements IActionProcessor {
    @Override
    public boolean onActionCall(CC cc) {
        Context context = cc.getContext();
        Intent intent = new Intent(context, DeviceListActivity.class);
        intent.putExtra("callId", cc.getCallId());
        // A non-Activity context needs a new task for startActivity to succeed.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }


        context.startActivity(intent);
        // No result is sent here; returning true leaves the call open.
        return true;
    }

    @Override
    public String getActionName() {
        return "device_open_device_list";
    }
}
