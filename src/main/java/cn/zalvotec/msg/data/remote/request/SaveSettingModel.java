/*
 * Five string fields that make up the JSON body for saving one setting.
 */
package cn.zalvotec.msg.data.remote.request;

/**
 * 保存设置的请求体（JSON）
 */
public class SaveSettingModel {
    public String account;
    public String password;
    public String DeviceId;
    public String settingValue;
    public String key;
}
