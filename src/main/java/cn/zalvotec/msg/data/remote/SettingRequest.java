/*
 * Request for one user setting at the URL passed in, decoding the body as SettingModel. On error
 * it returns a new SettingModel, which load drops when its IsSuccess is false.
 */
package cn.zalvotec.msg.data.remote;

import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.msg.data.remote.model.SettingModel;

/**
 * 读取一项用户设置（免打扰 / 提醒方式），失败时 IsSuccess 为 false
 */
public class SettingRequest extends NetRequest<SettingModel> {

    private final String mUrl;

    public SettingRequest(String url) {
        mUrl = url;
    }

    @Override
    protected SettingModel onRequestFinish(String body) {
        return gson.fromJson(body, SettingModel.class);
    }

    @Override
    protected SettingModel onRequestError(int code, String message) {
        return new SettingModel();
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }
}
