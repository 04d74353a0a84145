/*
 * Describes the password-change HTTP call for NetRequest, parsing the JSON reply into a BaseModel
 * or wrapping an error message in one.
 */
package cn.zalvotec.user.data.remote;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.NetRequest;

public class ModifyPswRequest extends NetRequest<BaseModel> {
    @Override
    protected BaseModel onRequestFinish(String s) {
        return gson.fromJson(s, BaseModel.class);
    }

    @Override
    protected BaseModel onRequestError(int code, String errorMsg) {
        // On error only Msg is set, and every other field keeps its default, so callers read the
        // failure from Msg.
        BaseModel baseModel = new BaseModel();
        baseModel.Msg = errorMsg;
        return baseModel;
    }

    @Override
    public int getHttpMethod() {
        // 1: POST
        return 1;
    }

    @Override
    public String getUrl() {
        return "api/userinfo/putpassword";
    }
}
