/*
 * Posts an order to api/sendorder/PostDisarmFortification with method code 1 and parses the
 * BaseModel reply. On failure the returned model has IsSuccess set to false and Msg set to the
 * error text, so callers can branch on IsSuccess alone.
 */
package cn.zalvotec.device.data.romote;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;

/**
 * 说明：下发指令
 */

public class PostDisarmFortificationRequest extends NetRequest<BaseModel> {
    @Override
    protected BaseModel onRequestFinish(String response) {
        return gson.fromJson(response, BaseModel.class);
    }

    @Override
    protected BaseModel onRequestError(int code, String error) {
        BaseModel model = new BaseModel();
        // IsSuccess is set explicitly, so the error path does not depend on BaseModel's default
        // value for it.
        model.IsSuccess = false;
        model.Msg = error;
        return model;
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    public String getUrl() {
        return "api/sendorder/PostDisarmFortification";
    }
}
