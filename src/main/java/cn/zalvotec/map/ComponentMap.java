package cn.zalvotec.map;

import cn.zalvotec.map.processor.GetAgentMapFragment;
import cn.zalvotec.map.processor.GetAlarmMapFragment;
import cn.zalvotec.map.processor.GetTraceMapFragment;
import cn.zalvotec.map.processor.GetUserMapFragment;
import cn.zalvotec.map.processor.IActionProcessor;
import cn.zalvotec.map.processor.OpenRealtime;
import cn.zalvotec.map.processor.OpenRoute;
import cn.zalvotec.map.processor.OpenTrailReplay;
import cn.zalvotec.map.processor.StartNavigation;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

import java.util.HashMap;

public class ComponentMap implements IComponent {

    private final HashMap<String, IActionProcessor> map = new HashMap<>();

    public ComponentMap() {
        add(new GetUserMapFragment());
        add(new GetAgentMapFragment());
        add(new GetTraceMapFragment());
        add(new GetAlarmMapFragment());
        add(new OpenRealtime());
        add(new OpenTrailReplay());
        add(new OpenRoute());
        add(new StartNavigation());
    }

    private void add(IActionProcessor processor) {
        map.put(processor.getActionName(), processor);
    }

    @Override
    public String getName() {
        return "component_map";
    }

    @Override
    public boolean onCall(CC cc) {
        IActionProcessor processor = map.get(cc.getActionName());
        if (processor != null) {
            return processor.onActionCall(cc);
        }
        CC.sendCCResult(cc.getCallId(), CCResult.error("unsupported action: " + cc.getActionName()));
        return false;
    }
}
