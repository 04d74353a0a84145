/*
 * Handles the device_get_device_status_by_terid action. It sends the selected device's TerId, with
 * a key and a fixed ver value, to the status request. It returns the DeviceStatus reply under
 * device_key_device_status.
 */
package cn.zalvotec.device.processor;

import android.annotation.SuppressLint;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.DeviceStatus;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.device.data.romote.DeviceStatusRequest;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class GetDeviceStatusByTerid implements IActionProcessor {
    @SuppressLint("CheckResult")
    @Override
    public boolean onActionCall(final CC cc) {

        Device selectedDevice = (Device) cc.getParamItem("map_key_selected_device");

        // With no selected device, the else branch reports an error whose message is empty, and
        // true is still returned.
        if (selectedDevice != null) {
            Map<String, String> stringMap = new HashMap<>();
            stringMap.put("Terid", String.valueOf(selectedDevice.TerId));
            stringMap.put("key", "YOUR_API_KEY");
            // The ver value is sent unchanged on every call.
            stringMap.put("ver", "20180827");

            DeviceStatusRequest deviceStatusRequest = new DeviceStatusRequest();

            deviceStatusRequest.addParams(stringMap);
            // The subscription is not kept as a disposable; the request runs on the computation
            // scheduler.
            deviceStatusRequest.request()
                    .subscribeOn(Schedulers.computation())
                    .subscribe(new Consumer<DeviceStatus>() {
                        @Override
                        public void accept(DeviceStatus deviceStatus) throws Exception {
                            CC.sendCCResult(cc.getCallId(), CCResult.success("device_key_device_status", deviceStatus));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Failures are logged and then reported with the throwable's message.
                            LogUtil.e(throwable.getMessage());
                            CC.sendCCResult(cc.getCallId(), CCResult.error(throwable.getMessage()));
                        }
                    });
        } else {
            CC.sendCCResult(cc.getCallId(), CCResult.error(""));
        }
        return true;
    }

    @Override
    public String getActionName() {
        return "device_get_device_status_by_terid";
    }
}
