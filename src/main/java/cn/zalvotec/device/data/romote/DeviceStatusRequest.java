/*
 * Fetches a device's status and parses it into a DeviceStatus. On error it drops both the code and
 * the message and returns a default-constructed DeviceStatus, so the error text never reaches
 * callers.
 */
package cn.zalvotec.device.data.romote;

import cn.zalvotec.base.bean.DeviceStatus;
import cn.zalvotec.base.network.NetRequest;

public class DeviceStatusRequest extends NetRequest<DeviceStatus> {
    @Override
    protected DeviceStatus onRequestFinish(String response) {
        return gson.fromJson(response, DeviceStatus.class);
    }

    @Override
    protected DeviceStatus onRequestError(int code, String error) {
        return new DeviceStatus();
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    public String getUrl() {
        return "api/ter/GetTerStatus";
    }
}
