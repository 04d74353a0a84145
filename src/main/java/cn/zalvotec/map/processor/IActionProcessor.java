package cn.zalvotec.map.processor;

import com.billy.cc.core.component.CC;

public interface IActionProcessor {
    String getActionName();

    /** true: the result is sent later; false: it was already sent. */
    boolean onActionCall(CC cc);
}
