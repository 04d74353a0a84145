/*
 * A CC component registered as "component_web" that handles two action names. "web_init_webview"
 * starts X5 environment setup through QbSdk, whose callbacks only log. "web_show_url" opens
 * WebActivity with the URL and title from the call's parameters. Both actions send a success
 * result right away and onCall then returns false; any other action name sends no result.
 */
package cn.zalvotec.web;

import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.utils.LogUtil;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.tencent.smtt.sdk.QbSdk;

public class ComponentWeb implements IComponent {

    @Override
    public String getName() {
        // Callers address this component by this exact name.
        return "component_web";
    }

    @Override
    public boolean onCall(CC cc) {
        final Context context = cc.getContext();
        String actionName = cc.getActionName();
        switch (actionName) {
            case "web_init_webview":
                // Success is sent right after this call returns, without waiting for either init
                // callback.
                QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {
                    @Override
                    public void onCoreInitFinished() {
                        LogUtil.e("x5\u5185\u6838\u4f7f\u7528\u521d\u59cb\u5316\u5b8c\u6210");
                    }

                    @Override
                    public void onViewInitFinished(boolean b) {
                        LogUtil.e("x5\u5185\u6838\u4f7f\u7528\uff1a" + b);
                    }
                });
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                break;
            case "web_show_url":
                // These parameters are passed to WebActivity under the same keys that it reads
                // back.
                String url = (String) cc.getParamItem("web_key_url");
                String title = (String) cc.getParamItem("web_key_title");
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("web_key_url", url);
                intent.putExtra("web_key_title", title);
                // NEW_TASK is needed because the CC context may not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                break;
            default:
        }
        // This returns false on every path; for both known actions the result was already sent
        // above.
        return false;
    }
}
