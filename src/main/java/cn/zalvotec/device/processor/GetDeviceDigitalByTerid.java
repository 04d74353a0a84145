/*
 * Handles the device_get_device_digital_by_terid action. It requests data for the selected
 * device's TerId and returns the Device it receives under device_key_device_digital, or an error.
 */
package cn.zalvotec.device.processor;

import android.annotation.SuppressLint;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.device.data.romote.DeviceDigitalRequest;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class GetDeviceDigitalByTerid implements IActionProcessor {
    @SuppressLint("CheckResult")
    @Override
    public boolean onActionCall(final CC cc) {

        Device selectedDevice = (Device) cc.getParamItem("map_key_selected_device");

        // A missing device is answered with an error in the else branch, and true is returned in
        // both branches.
        if (selectedDevice != null) {
            Map<String, String> stringMap = new HashMap<>();
            // The TerId goes out under the name id here, not Terid as in the status and fence
            // requests.
            stringMap.put("id", String.valueOf(selectedDevice.TerId));
            stringMap.put("key", "YOUR_API_KEY");

            DeviceDigitalRequest digitalRequest = new DeviceDigitalRequest();

            digitalRequest.addParams(stringMap);
            // The subscription is not kept; the request runs on the computation scheduler with no
            // observeOn.
            digitalRequest.request()
                    .subscribeOn(Schedulers.computation())
                    .subscribe(new Consumer<Device>() {
                        @Override
                        public void accept(Device device) throws Exception {
                            CC.sendCCResult(cc.getCallId(), CCResult.success("device_key_device_digital", device));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Failures are logged and then reported with the throwable's message,
                            // which getMessage may return as null.
                            LogUtil.e(throwable.getMessage());
                            CC.sendCCResult(cc.getCallId(), CCResult.error(throwable.getMessage()));
                        }
                    });
        } else {
            CC.sendCCResult(cc.getCallId(), CCResult.error("selected device is null"));
        }

        return true;
    }

    @Override
    public String getActionName() {
        return "device_get_device_digital_by_terid";
    }
}
