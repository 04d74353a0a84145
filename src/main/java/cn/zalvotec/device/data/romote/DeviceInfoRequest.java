/*
 * Loads one device's detail record as a DeviceInfoModel. On error it returns null, so callers must
 * check for null before reading any field.
 */
package cn.zalvotec.device.data.romote;

import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.device.data.romote.model.DeviceInfoModel;

public class DeviceInfoRequest extends NetRequest<DeviceInfoModel> {
    @Override
    protected DeviceInfoModel onRequestFinish(String response) {
        return gson.fromJson(response,DeviceInfoModel.class);
    }
    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    public String getUrl() {
        return "api/ter/GetDetail";
    }

    @Override
    protected DeviceInfoModel onRequestError(int code, String error) {
        return null;
    }
}
