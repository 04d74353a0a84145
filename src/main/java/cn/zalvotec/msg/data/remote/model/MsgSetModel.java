/*
 * Gson target for one alarm-type switch; MsgSetAdapter shows Text, or Code when Text is missing.
 */
package cn.zalvotec.msg.data.remote.model;

/**
 * 告警类型开关，IsOpen 1 = 开
 */
public class MsgSetModel {
    public String Code;
    public String Text;
    public int IsOpen;
}
