/*
 * Holds a success flag and a message, and Device and User extend it.
 */
package cn.zalvotec.base.base;

public class BaseModel {
    public boolean IsSuccess;
    public String Msg;

}
