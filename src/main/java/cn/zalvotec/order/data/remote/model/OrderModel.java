package cn.zalvotec.order.data.remote.model;

/**
 * One command of api/order/getlist. OrderValue is the last value sent, "null" when never set;
 * type (101 on/off, 102 query, 103 setting) is set by the screen.
 */
public class OrderModel {
    public String OrderCode;
    public int OrderType;
    public String ControlType;
    public String OptionValues;
    public String OrderValue;
    public String Description;
    public String HelpText;
    public int type;
}
