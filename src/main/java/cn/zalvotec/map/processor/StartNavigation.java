/*
 * Starts navigation on a trace map fragment that the caller passes back in, then reports success.
 */
package cn.zalvotec.map.processor;

import cn.zalvotec.map.ui.TraceMapFragment;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

public class StartNavigation implements IActionProcessor {
    @Override
    public boolean onActionCall(CC cc) {
        // Expects the instance returned earlier by the trace-fragment processor; a null value
        // makes the next line throw NullPointerException.
        TraceMapFragment traceMapFragment = (TraceMapFragment) cc.getParamItem("map_key_trace_fragment");
        traceMapFragment.startNavigation();
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

    @Override
    public String getActionName() {
        return "map_start_navigation";
    }
}
