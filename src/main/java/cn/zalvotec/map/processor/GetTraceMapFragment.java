/*
 * Answers a component call with a new trace map fragment aimed at the selected device, returned as
 * the success result under map_key_trace_fragment.
 */
package cn.zalvotec.map.processor;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.map.ui.TraceMapFragment;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

public class GetTraceMapFragment implements IActionProcessor {
    @Override
    public boolean onActionCall(CC cc) {
        //实例化实时轨迹Fragment并返回
        TraceMapFragment traceMapFragment = new TraceMapFragment();
        Device dev = (Device) cc.getParamItem("map_key_selected_device");
        traceMapFragment.setTraceTarget(dev);
        // This same instance must later be passed back under map_key_trace_fragment to start
        // navigation on it.
        CC.sendCCResult(cc.getCallId(), CCResult.success("map_key_trace_fragment", traceMapFragment));
        return false;
    }

    @Override
    public String getActionName() {
        return "map_get_trace_map_fragment";
    }
}
