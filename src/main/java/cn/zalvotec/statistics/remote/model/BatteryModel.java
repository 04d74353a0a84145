/*
 * Empty subclass typing a battery reply with only BaseModel's fields.
 */
package cn.zalvotec.statistics.remote.model;

import cn.zalvotec.base.base.BaseModel;

public class BatteryModel extends BaseModel {
}
