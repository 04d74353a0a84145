/*
 * Describes the paged travel-log request, parsing one JSON object into RouteListModel.
 */
package cn.zalvotec.map.data.remote;

import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.map.data.remote.model.RouteListModel;

public class RouteRequest extends NetRequest<RouteListModel> {
    @Override
    protected RouteListModel onRequestFinish(String response) {
        RouteListModel model = gson.fromJson(response, RouteListModel.class);
        return model;
    }

    @Override
    protected RouteListModel onRequestError(int responseCode, String message) {
        // A failed request yields an empty RouteListModel with every field at its default,
        // carrying neither the code nor the message.
        return new RouteListModel();
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    public String getUrl() {
        return "/api/travellog/GetPageTravelLog";
    }
}
