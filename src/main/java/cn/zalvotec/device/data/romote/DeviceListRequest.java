/*
 * Requests a paged device list for the user and parses it into a DeviceListModel, whose paging
 * counters and Items come straight from the JSON. An error yields null.
 */
package cn.zalvotec.device.data.romote;

import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.device.data.romote.model.DeviceListModel;

public class DeviceListRequest extends NetRequest<DeviceListModel> {
    @Override
    protected DeviceListModel onRequestFinish(String response) {
        return gson.fromJson(response, DeviceListModel.class);
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    public String getUrl() {
        return "api/ter/GetPagingByUser";
    }


    @Override
    protected DeviceListModel onRequestError(int code, String error) {
        return null;
    }
}
