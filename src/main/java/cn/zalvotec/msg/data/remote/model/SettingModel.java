/*
 * Server reply that carries one setting as text alongside BaseModel's fields.
 */
package cn.zalvotec.msg.data.remote.model;

import cn.zalvotec.base.base.BaseModel;

/**
 * 一项用户设置：免打扰时段或 "声音,振动"
 */
public class SettingModel extends BaseModel {
    public String SettingValue;
}
