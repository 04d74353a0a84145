/*
 * Opens one of two statistics screens, chosen by the call's action name, and passes along the
 * device found under "map_key_selected_device" in the call parameters. A success result is sent
 * for every call, even when the action name matches neither case and nothing is opened. The result
 * is sent before onCall returns.
 */
package cn.zalvotec.statistics;

import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.statistics.ui.BatteryActivity;
import cn.zalvotec.statistics.ui.StatisticsActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

public class ComponentStatistics implements IComponent {

    @Override
    public String getName() {
        return "component_statistics";
    }

    @Override
    public boolean onCall(CC cc) {
        Context context = cc.getContext();
        Device device = (Device)cc.getParamItem("map_key_selected_device");
        String actionName = cc.getActionName();

        switch (actionName) {
            case "statistics_open_battery":{
                Intent intent = new Intent(context, BatteryActivity.class);
                // The context comes from the caller and may not be an Activity, and Android
                // requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
                // context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("map_key_selected_device",device);
                context.startActivity(intent);
                break;
            }
            case "statistics_open_travel":{
                Intent intent = new Intent(context, StatisticsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("map_key_selected_device",device);
                context.startActivity(intent);
                break;
            }
        }
        CC.sendCCResult(cc.getCallId(),  CCResult.success());
        return false;
    }
}
