/*
 * Handles the device_get_fence_by_terid action. It requests the selected device's fence by TerId.
 * It answers the CC call with the DeviceFence under device_key_device_fence when its IsSuccess
 * flag is set, and otherwise with its Msg.
 */
package cn.zalvotec.device.processor;

import android.annotation.SuppressLint;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.DeviceFence;
import cn.zalvotec.device.data.romote.DeviceFenceRequest;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class GetFenceByTerid implements IActionProcessor {
    @SuppressLint("CheckResult")
    @Override
    public boolean onActionCall(final CC cc) {

        // The selected device must be present, because it is dereferenced without a check.
        Device selectedDevice = (Device) cc.getParamItem("map_key_selected_device");
        Map<String, String> stringMap = new HashMap<>();
        // Only Terid is sent; no key parameter is added for this request.
        stringMap.put("Terid", String.valueOf(selectedDevice.TerId));

        DeviceFenceRequest deviceFenceRequest = new DeviceFenceRequest();

        deviceFenceRequest.addParams(stringMap);
        // The subscription is not kept; the request runs on the computation scheduler.
        deviceFenceRequest.request()
                .subscribeOn(Schedulers.computation())
                .subscribe(new Consumer<DeviceFence>() {
                    @Override
                    public void accept(DeviceFence deviceFence) throws Exception {

                        if (deviceFence.IsSuccess) {
                            CC.sendCCResult(cc.getCallId(), CCResult.success("device_key_device_fence", deviceFence));
                        } else {
                            CC.sendCCResult(cc.getCallId(), CCResult.error(deviceFence.Msg));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Request failures are reported with the throwable's message and are not
                        // logged.
                        CC.sendCCResult(cc.getCallId(), CCResult.error(throwable.getMessage()));
                    }
                });

        return true;
    }

    @Override
    public String getActionName() {
        return "device_get_fence_by_terid";

    }
}
