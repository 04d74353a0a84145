/*
 * Describes the track count call: Gson parses a successful response into a StatisticsModel, and an
 * error yields a StatisticsModel flagged unsuccessful that carries the error message.
 */
package cn.zalvotec.statistics.remote;

import cn.zalvotec.base.network.NetRequest;

public class GetTrackCountRequest extends NetRequest<StatisticsModel> {

    @Override
    protected StatisticsModel onRequestFinish(String resp) {
        return gson.fromJson(resp, StatisticsModel.class);
    }

    @Override
    protected StatisticsModel onRequestError(int errorNo, String strMsg) {
        StatisticsModel statisticsModel = new StatisticsModel();
        statisticsModel.IsSuccess = false;
        statisticsModel.Msg = strMsg;
        return statisticsModel;
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    public String getUrl() {
        // Unlike the battery path, this path starts with a slash.
        return "/api/TrackLog/GetTrackCountInfo";
    }
}
