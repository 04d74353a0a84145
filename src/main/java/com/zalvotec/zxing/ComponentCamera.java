/*
 * CC component component_camera: camera_capture opens CaptureActivity and leaves the answer to it;
 * any other action gets an immediate error naming the action.
 */
package com.zalvotec.zxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.zalvotec.zxing.zxing.CaptureActivity;

/**
 * 扫码：camera_capture 打开扫码界面，扫到的文本以 camera_key_scan_code_value 返回
 */
public class ComponentCamera implements IComponent {

    @Override
    public String getName() {
        return "component_camera";
    }

    @Override
    public boolean onCall(CC cc) {
        if (!"camera_capture".equals(cc.getActionName())) {
            CC.sendCCResult(cc.getCallId(), CCResult.error("unsupported action: " + cc.getActionName()));
            return false;
        }
        Context context = cc.getContext();
        Intent intent = new Intent(context, CaptureActivity.class);
        // CaptureActivity uses this id to send either the scanned text or a canceled error to this
        // call.
        intent.putExtra("callId", cc.getCallId());
        // Needed when the caller's context isn't an Activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // 结果由扫码界面发送
        return true;
    }
}
