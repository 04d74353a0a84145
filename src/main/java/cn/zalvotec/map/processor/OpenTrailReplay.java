/*
 * Opens the trail replay screen, passing the selected device and an integer trail mode read from
 * the call, then reports success.
 */
package cn.zalvotec.map.processor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.map.ui.TrailReplayActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

/**
 * 显示轨迹回放的页面
 */
public class OpenTrailReplay implements IActionProcessor {

    @Override
    public boolean onActionCall(CC cc) {
        Context context = cc.getContext();
        Intent intent = new Intent(context, TrailReplayActivity.class);
        Device device = (Device) cc.getParamItem("map_key_selected_device");
        // Defaults to 0 when the call has no value under this key; the value is forwarded
        // unchanged as an int extra.
        int trailModel = cc.getParamItem("map_key_trail_model",0);

        intent.putExtra("map_key_selected_device", device);
        intent.putExtra("map_key_trail_model", trailModel);

        // Same rule as the route processor: the flag is added only when the context is not an
        // Activity, which cannot start an activity without it.
        if (!(context instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

    @Override
    public String getActionName() {
        return "map_open_trail_replay";
    }
}
