/*
 * Request body for deleting a fence, carrying the credentials and the fence id.
 */
package cn.zalvotec.device.data.romote.request;

/**
 * 删除围栏请求体：id 为 FenceId
 */
public class DeleteFenceModel {
    public String account;
    public int id;
    public String password;
}
