/*
 * Handles CC component calls addressed to this module. It opens the device order screen for the
 * "order_open_order" action and passes along a Device taken from the call parameters. It answers
 * every call with a success result, whatever the action.
 */
package cn.zalvotec.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.order.ui.DeviceOrderActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

public class ComponentOrder implements IComponent {
    @Override
    public boolean onCall(CC cc) {
        Context context = cc.getContext();
        String actionName = cc.getActionName();
        // Any other action name drops through to the empty default branch, and nothing is opened.
        switch (actionName) {
            case "order_open_order":
                // The parameter is cast to Device and forwarded under the same key, so the
                // activity reads it from its intent extras.
                Device mSelectedDevice = (Device)cc.getParamItem("map_key_selected_device");
                Intent intentDevice = new Intent(context, DeviceOrderActivity.class);
                intentDevice.putExtra("map_key_selected_device",mSelectedDevice);
                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK, or Android throws.
                if (!(context instanceof Activity)) {
                    intentDevice.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intentDevice);
                break;
            default:
        }
        // Success is sent even for unknown actions, so callers cannot tell whether a screen was
        // opened.
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        // false goes with the result sent just above; this component sends no later answer.
        return false;
    }

    @Override
    public String getName() {
        // Callers must use this exact string to reach this component through CC.
        return "component_order";
    }
}
