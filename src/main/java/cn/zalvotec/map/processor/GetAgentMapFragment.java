/*
 * Answers a component call by building an agent map fragment bound to the user and selected device
 * from the call's parameters. It sends the fragment back as the call's success result under
 * map_key_agent_fragment.
 */
package cn.zalvotec.map.processor;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.map.ui.AgentMapFragment;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

public class GetAgentMapFragment implements IActionProcessor {
    @Override
    public boolean onActionCall(CC cc) {
        AgentMapFragment fragment = new AgentMapFragment();
        // These casts throw ClassCastException if a value under these keys has another type.
        User user = (User) cc.getParamItem("user_key_user");
        Device device= (Device) cc.getParamItem("map_key_selected_device");
        fragment.setDeviceModeAndUser(device,user);
        CC.sendCCResult(cc.getCallId(), CCResult.success("map_key_agent_fragment",fragment));
        // The result has already been sent by this point.
        return false;
    }

    @Override
    public String getActionName() {
        return "map_get_agent_map_fragment";
    }
}
