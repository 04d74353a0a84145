/*
 * Opens the real-time screen for the selected device and reports success to the caller right after
 * starting it.
 */
package cn.zalvotec.map.processor;

import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.map.ui.RealtimeActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

/**
 * 显示实时轨迹的页面
 */
public class OpenRealtime implements IActionProcessor {

    @Override
    public boolean onActionCall(CC cc) {
        Context context = cc.getContext();
        Device device= (Device) cc.getParamItem("map_key_selected_device");

        Intent intent = new Intent(context, RealtimeActivity.class);
        // The extra uses the same key as the CC parameter; Device must be Parcelable or
        // Serializable for this overload to compile.
        intent.putExtra("map_key_selected_device", device);
        // Added even when the context is an Activity, unlike the route and replay processors,
        // which add it only for non-Activity contexts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

    @Override
    public String getActionName() {
        return "map_open_realtime";
    }


}
