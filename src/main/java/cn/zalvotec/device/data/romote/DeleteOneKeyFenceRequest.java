/*
 * Sends a fence deletion with HTTP method code 1 and parses the reply as a BaseModel. On failure,
 * a new BaseModel carries only the error message in Msg.
 */
package cn.zalvotec.device.data.romote;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;

public class DeleteOneKeyFenceRequest extends NetRequest<BaseModel> {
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
        return "api/fence/delete";
    }
}
