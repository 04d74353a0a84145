/*
 * Answers component calls sent to the name "component_app" by opening one of two main screens. One
 * is the user screen; the other is the agent screen, which can receive a selected device passed on
 * as an intent extra. Every call, including one with an unknown action name, is answered with a
 * success result.
 */
package com.zalvotec.appelectrocar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.bean.Device;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.zalvotec.appelectrocar.ui.AgentMainActivity;
import com.zalvotec.appelectrocar.ui.UserMainActivity;

public class ComponentApp implements IComponent {

    @Override
    public boolean onCall(CC cc) {
        Context context = cc.getContext();
        String actionName = cc.getActionName();
        switch (actionName) {
            case "app_open_user_main":
                Intent intent1 = new Intent(context, UserMainActivity.class);
                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK, because there is no existing task for it to join.
                if (!(context instanceof Activity)) {
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent1);
                break;
            case "app_open_agent_main":
                Device device = (Device) cc.getParamItem("device_key_selected_device");
                Intent intent2 = new Intent(context, AgentMainActivity.class);
                // The device extra is added only when the caller supplied one; otherwise the agent
                // screen starts without it.
                if(device != null){
                    intent2.putExtra("device_key_selected_device", device);
                }
                if (!(context instanceof Activity)) {
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent2);
                break;
            default:
                break;
        }
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

    @Override
    public String getName() {
        return "component_app";
    }
}
