/*
 * Request body for deleting one device photo. The field names follow the server's JSON keys.
 */
package cn.zalvotec.device.data.romote.request;

/**
 * 删除设备照片请求体
 */
public class DeletePhotoModel {
    public String account;
    public String password;
    public int PicId;

    public DeletePhotoModel(String account, String password, int picId) {
        this.account = account;
        this.password = password;
        PicId = picId;
    }
}
