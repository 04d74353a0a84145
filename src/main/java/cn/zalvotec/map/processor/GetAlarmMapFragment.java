/*
 * Answers a component call with a new alarm map fragment set up from the string under
 * msg_key_latlog, returned as the success result under map_key_alarm_fragment.
 */
package cn.zalvotec.map.processor;

import cn.zalvotec.map.ui.AlarmMapFragment;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

public class GetAlarmMapFragment implements IActionProcessor {
    @Override
    public boolean onActionCall(CC cc) {
        AlarmMapFragment alarmMapFragment = new AlarmMapFragment();
        String latlog = (String) cc.getParamItem("msg_key_latlog");
        alarmMapFragment.setAlarm(latlog);
        CC.sendCCResult(cc.getCallId(), CCResult.success("map_key_alarm_fragment",alarmMapFragment));
        // Returns false only after the result has been sent.
        return false;
    }

    @Override
    public String getActionName() {
        return "map_get_alarm_map_fragment";
    }
}
