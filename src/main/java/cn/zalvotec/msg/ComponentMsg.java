/*
 * Component registered as "component_msg" that chooses its work by the call's action name. Two
 * actions open screens, and a third starts or stops the poll service, passing the user's
 * credentials as intent extras. Every call, including one with an unknown action, is answered at
 * once with a success result, and onCall returns false after that result has been sent.
 */
package cn.zalvotec.msg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.msg.ui.MessageActivity;
import cn.zalvotec.msg.ui.MessageSettingActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.zalvotec.appelectrocar.service.PollGetService;

/**
 * 消息组件：打开消息中心、消息设置；按登录用户启动告警轮询服务，无用户时停止
 */
public class ComponentMsg implements IComponent {

    @Override
    public String getName() {
        return "component_msg";
    }

    @Override
    public boolean onCall(CC cc) {
        Context context = cc.getContext();
        // An unknown action matches no case and does nothing, but it still gets the success result
        // below.
        switch (cc.getActionName()) {
            case "msg_open_message":
                open(context, MessageActivity.class);
                break;
            case "msg_open_message_setting":
                open(context, MessageSettingActivity.class);
                break;
            case "msg_start_msg_service":
                User user = cc.getParamItem("user_key_user");
                // Both branches use the same explicit intent, because stopService finds the
                // service by its component.
                Intent service = new Intent(context, PollGetService.class);
                if (user == null) {
                    context.stopService(service);
                } else {
                    service.putExtra("userName", user.Account);
                    service.putExtra("password", user.password);
                    service.putExtra("userId", user.UserId);
                    service.putExtra("Role", user.Role);
                    context.startService(service);
                }
                break;
        }
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

    private static void open(Context context, Class<? extends Activity> screen) {
        Intent intent = new Intent(context, screen);
        // Starting an activity from a context that is not an Activity, such as the application,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
