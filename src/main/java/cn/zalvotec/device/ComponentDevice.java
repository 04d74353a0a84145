/*
 * Entry point of the device component. The constructor registers one processor per action name,
 * and onCall looks up the processor by the caller's action and passes the call on. Each
 * processor's return value tells the framework whether the result comes later.
 */
package cn.zalvotec.device;

import cn.zalvotec.device.processor.DeleteDevicePicture;
import cn.zalvotec.device.processor.DeleteOneKeyFenceByFenceId;
import cn.zalvotec.device.processor.GetAddressByLatLng;
import cn.zalvotec.device.processor.GetCollectDeviceListByUser;
import cn.zalvotec.device.processor.GetDeviceDigitalByTerid;
import cn.zalvotec.device.processor.GetDeviceListByUser;
import cn.zalvotec.device.processor.GetDeviceStatusByTerid;
import cn.zalvotec.device.processor.GetFenceByTerid;
import cn.zalvotec.device.processor.IActionProcessor;
import cn.zalvotec.device.processor.OpenDeviceInfo;
import cn.zalvotec.device.processor.OpenDeviceList;
import cn.zalvotec.device.processor.OpenDeviceSearch;
import cn.zalvotec.device.processor.PostDisarmFortification;
import cn.zalvotec.device.processor.Sendorder;
import cn.zalvotec.device.processor.SetOneKeyFenceByTerid;
import cn.zalvotec.device.processor.UploadDevicePicture;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备组件：按动作名分发给各个处理器
 */
public class ComponentDevice implements IComponent {

    /**
     * Keyed by getActionName(). A processor registered later with the same name replaces the
     * earlier one.
     */
    private final Map<String, IActionProcessor> mProcessors = new HashMap<>();

    public ComponentDevice() {
        add(new OpenDeviceList());
        add(new OpenDeviceInfo());
        add(new OpenDeviceSearch());
        add(new GetDeviceListByUser());
        add(new GetCollectDeviceListByUser());
        add(new GetDeviceDigitalByTerid());
        add(new GetAddressByLatLng());
        add(new GetFenceByTerid());
        add(new GetDeviceStatusByTerid());
        add(new SetOneKeyFenceByTerid());
        add(new DeleteOneKeyFenceByFenceId());
        add(new PostDisarmFortification());
        add(new Sendorder());
        add(new UploadDevicePicture());
        add(new DeleteDevicePicture());
    }

    /**
     * The action name is read once here, so a processor's name must be fixed when it is
     * constructed.
     */
    private void add(IActionProcessor processor) {
        mProcessors.put(processor.getActionName(), processor);
    }

    @Override
    public String getName() {
        return "component_device";
    }

    @Override
    public boolean onCall(CC cc) {
        IActionProcessor processor = mProcessors.get(cc.getActionName());
        if (processor == null) {
            // An unknown action is answered at once with an error result. Returning false signals
            // that no later result will follow.
            CC.sendCCResult(cc.getCallId(), CCResult.error("unsupported action: " + cc.getActionName()));
            return false;
        }
        return processor.onActionCall(cc);
    }
}
