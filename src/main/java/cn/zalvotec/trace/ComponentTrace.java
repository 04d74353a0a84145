/*
 * Registers the trace screen with the CC component bus under the name component_trace. Its one
 * handled action, trace_open_trace, copies the Device parameter into an Intent and starts
 * TraceActivity with NEW_TASK, because the caller's context may not be an activity.
 */
package cn.zalvotec.trace;

import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.trace.ui.TraceActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

public class ComponentTrace implements IComponent{

  @Override
  public boolean onCall(CC cc) {
    switch (cc.getActionName()) {
      case "trace_open_trace":
        Context context = cc.getContext();
        Device device = (Device) cc.getParamItem("map_key_selected_device");
        Intent intent = new Intent(context, TraceActivity.class);
        intent.putExtra("map_key_selected_device", device);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        break;

      default:
        break;
    }
    // Every call, handled or not, gets a success result before returning.
    CC.sendCCResult(cc.getCallId(), CCResult.success());
    return false;
  }

    @Override
    public String getName() {
        return "component_trace";
    }
}
