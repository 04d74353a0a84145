/*
 * Describes the battery statistics call: Gson parses a successful response into a BatteryModel,
 * and an error becomes a BatteryModel marked unsuccessful, so callers get one type either way.
 */
package cn.zalvotec.statistics.remote;

import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.statistics.remote.model.BatteryModel;

public class GetBatteryStatisticsInfoRequest extends NetRequest<BatteryModel> {

    @Override
    protected BatteryModel onRequestFinish(String resp) {
        return gson.fromJson(resp, BatteryModel.class);
    }

    @Override
    protected BatteryModel onRequestError(int errorNo, String strMsg) {
        BatteryModel batteryModel = new BatteryModel();
        // The error number is dropped and only the message is kept, so observers can tell a
        // failure only by IsSuccess.
        batteryModel.IsSuccess = false;
        batteryModel.Msg = strMsg;
        return batteryModel;
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    public String getUrl() {
        return "api/Ter/GetBatteryStatisticsInfo";
    }

}
