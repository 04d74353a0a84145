/*
 * Opens the route screen for the selected device, passing the device as an extra, and reports
 * success once the activity has been started.
 */
package cn.zalvotec.map.processor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.map.ui.RouteActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

/**
 * 显示路线的页面
 */

public class OpenRoute implements IActionProcessor {
    @Override
    public boolean onActionCall(CC cc) {
        Context context = cc.getContext();
        Device device= (Device) cc.getParamItem("map_key_selected_device");
        Intent intent = new Intent(context, RouteActivity.class);
        intent.putExtra("map_key_selected_device", device);
        // Starting an activity from a non-Activity context, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK or startActivity throws; an Activity context can launch without
        // it.
        if (!(context instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // Success only means the start was requested; it carries no data.
        CC.sendCCResult(cc.getCallId(), CCResult.success());

        return false;
    }

    @Override
    public String getActionName() {
        return "map_open_route";
    }
}
