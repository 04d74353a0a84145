/*
 * Requests a page of collected devices and parses the reply into a DeviceListModel. A failure
 * still returns a model, with the error text in Msg, so callers need no null check on the error
 * path.
 */
package cn.zalvotec.device.data.romote;

import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.device.data.romote.model.DeviceListModel;

public class CollectDeviceListRequest extends NetRequest<DeviceListModel> {
    @Override
    protected DeviceListModel onRequestFinish(String response) {
        return gson.fromJson(response, DeviceListModel.class);
    }

    @Override
    protected DeviceListModel onRequestError(int code, String error) {
        DeviceListModel model = new DeviceListModel();
        model.Msg = error;
        return model;
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    public String getUrl() {
        return "api/ter/GetCollectionPagingByUser";
    }
}
