/*
 * CC component component_share: for share_device_position it formats the passed Device into the
 * share_device_position text and opens the system chooser for a plain-text ACTION_SEND, answering
 * the call at once.
 */
package com.zalvotec.appelectrocar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.bean.Device;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

/**
 * 分享车辆位置：名称、地址、定位时间和经纬度以文本交给系统分享
 */
public class ComponentShare implements IComponent {

    @Override
    public String getName() {
        return "component_share";
    }

    @Override
    public boolean onCall(CC cc) {
        Device device = cc.getParamItem("map_key_selected_device");
        // Any other action, or a call without a device under map_key_selected_device, gets an
        // error and nothing opens.
        if (!"share_device_position".equals(cc.getActionName()) || device == null) {
            CC.sendCCResult(cc.getCallId(), CCResult.error("nothing to share"));
            return false;
        }
        Context context = cc.getContext();
        // A null address becomes an empty string so the text never reads null; name, locate time
        // and coordinates go in as they are.
        String text = context.getString(R.string.share_device_position, device.TerName,
                device.address == null ? "" : device.address, device.LocateTime, device.Latitude, device.Longitude);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, context.getString(R.string.share_title));
        // A context that isn't an Activity, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK to start the chooser.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        // False tells CC the result was already sent within this call, as on the error path.
        return false;
    }
}
