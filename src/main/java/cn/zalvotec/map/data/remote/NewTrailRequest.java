/*
 * Describes the newest-trail request, parsing a single JSON object into NewlyTrailModel.
 */
package cn.zalvotec.map.data.remote;

import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.map.data.remote.model.NewlyTrailModel;

public class NewTrailRequest extends NetRequest<NewlyTrailModel> {
    @Override
    protected NewlyTrailModel onRequestFinish(String response) {
        NewlyTrailModel newlyTrailModel = gson.fromJson(response,
                NewlyTrailModel.class);
        return newlyTrailModel;
    }

    @Override
    protected NewlyTrailModel onRequestError(int responseCode, String message) {
        // On failure a blank model carries the error message in Msg, so this method returns an
        // object rather than null and the message can be read from it.
        NewlyTrailModel newlyTrailModel = new NewlyTrailModel();
        newlyTrailModel.Msg = message;
        return newlyTrailModel;
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    public String getUrl() {
        return "api/tracklog/getlist";
    }
}
