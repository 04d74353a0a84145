/*
 * Handles the device search action by starting the search screen, then answers the call at once
 * with success.
 */
package cn.zalvotec.device.processor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zalvotec.device.ui.SearchActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

/**
 * Opens the device search screen and replies at once.
 */
public class OpenDeviceSearch implements IActionProcessor {
    @Override
    public boolean onActionCall(CC cc) {
        Context context = cc.getContext();
        Intent intent = new Intent(context, SearchActivity.class);
        // A context that is not an Activity has no task to join, so the screen is started with
        // NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        // False because the result was already sent above.
        return false;
    }

    @Override
    public String getActionName() {
        return "device_open_device_search";
    }
}
