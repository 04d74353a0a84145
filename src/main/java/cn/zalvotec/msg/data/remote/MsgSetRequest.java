/*
 * Request to api/usersetting/getwarnsetting that decodes the body as a JSON array of MsgSetModel.
 * A null decode and an error both produce an empty list, so neither method returns null.
 */
package cn.zalvotec.msg.data.remote;

import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.msg.data.remote.model.MsgSetModel;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 告警类型及其开关
 */
public class MsgSetRequest extends NetRequest<List<MsgSetModel>> {

    @Override
    protected List<MsgSetModel> onRequestFinish(String body) {
        // A TypeToken carries the element type that a plain List.class would lose to erasure.
        List<MsgSetModel> list = gson.fromJson(body, new TypeToken<List<MsgSetModel>>() {
        }.getType());
        return list == null ? new ArrayList<MsgSetModel>() : list;
    }

    @Override
    protected List<MsgSetModel> onRequestError(int code, String message) {
        return new ArrayList<>();
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    public String getUrl() {
        return "api/usersetting/getwarnsetting";
    }
}
