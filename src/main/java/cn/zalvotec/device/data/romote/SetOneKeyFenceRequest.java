/*
 * Saves a fence through api/fence/SaveOneKey with method code 1, and the reply parses to a
 * BaseModel. On failure only Msg is set, so IsSuccess keeps whatever value BaseModel's constructor
 * gives it.
 */
package cn.zalvotec.device.data.romote;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;

public class SetOneKeyFenceRequest extends NetRequest<BaseModel> {

    @Override
    protected BaseModel onRequestFinish(String response) {
        return gson.fromJson(response, BaseModel.class);
    }

    @Override
    protected BaseModel onRequestError(int code, String error) {
        BaseModel model = new BaseModel();
        model.Msg = error;
        return model;
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    public String getUrl() {
        return "api/fence/SaveOneKey";
    }
}
