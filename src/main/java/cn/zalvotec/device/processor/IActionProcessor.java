package cn.zalvotec.device.processor;

import com.billy.cc.core.component.CC;

/**
 * One action of component_device. onActionCall returns true when the result is sent later
 * through CC.sendCCResult, false when it was sent already.
 */
public interface IActionProcessor {

    String getActionName();

    boolean onActionCall(CC cc);
}
