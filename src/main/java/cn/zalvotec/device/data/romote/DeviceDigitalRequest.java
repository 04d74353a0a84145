/*
 * Queries one device's location at api/ter/GetTerLocation and parses the reply as a Device. An
 * error produces an empty Device whose Msg holds the error text, so callers should read Msg rather
 * than test for null.
 */
package cn.zalvotec.device.data.romote;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.network.NetRequest;

public class DeviceDigitalRequest extends NetRequest<Device> {

    @Override
    protected Device onRequestFinish(String response) {
        return gson.fromJson(response, Device.class);
    }

    @Override
    protected Device onRequestError(int code, String error) {
        Device device = new Device();
            device.Msg = error;
        return device;
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    public String getUrl() {
        return "api/ter/GetTerLocation";
    }
}
