/*
 * Plain data holder for one command sent to a device.
 */
package cn.zalvotec.base.bean;

/**
 * 指令：账号、MD5 密码、指令码、指令值、设备 ID
 */
public class OrderBean {
    public String account;
    public String password;
    public int orderCode;
    public int orderValue;
    public int terId;
}
