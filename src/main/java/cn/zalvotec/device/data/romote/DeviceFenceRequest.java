/*
 * Fetches fence data as a DeviceFence and, unlike the other requests here, sets a parameter when
 * it is constructed. Errors come back as a DeviceFence with Msg set to the error text.
 */
package cn.zalvotec.device.data.romote;

import cn.zalvotec.base.bean.DeviceFence;
import cn.zalvotec.base.network.NetRequest;

import java.util.HashMap;
import java.util.Map;

public class DeviceFenceRequest extends NetRequest<DeviceFence> {

    public DeviceFenceRequest() {
        // The "key" parameter is registered through addParams in the constructor, so every
        // instance carries it without the caller adding it.
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", "YOUR_FENCE_KEY");
        addParams(params);
    }

    @Override
    protected DeviceFence onRequestFinish(String response) {
        return gson.fromJson(response, DeviceFence.class);
    }

    @Override
    protected DeviceFence onRequestError(int code, String error) {
        DeviceFence deviceFence = new DeviceFence();
        deviceFence.Msg = error;
        return deviceFence;
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    public String getUrl() {
        return "api/fence/GetFenceKey";
    }
}
