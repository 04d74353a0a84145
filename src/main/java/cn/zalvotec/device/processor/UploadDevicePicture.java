/*
 * Uploads a picture file for the selected device for the "device_upload_device_picture" action.
 * FileUpload posts the file at the given path to "api/ter/UploadPic", together with the device's
 * Terid and a key form field. The response text is parsed as a BaseModel, and success or its Msg
 * is sent to the caller. An upload failure sends the failure text as the error.
 */
package cn.zalvotec.device.processor;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.network.FileUpload;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Description:<上传 设备 图片>
 */
public class UploadDevicePicture implements IActionProcessor {

    Gson gson = new Gson();

    @Override
    public boolean onActionCall(final CC cc) {
        final String path = (String) cc.getParamItem("device_key_pic_path");
        Device device = (Device) cc.getParamItem("map_key_selected_device");

        FileUpload fileUpload = FileUpload.get("api/ter/UploadPic");
        Map<String, String> params = new HashMap<>();
        // Concatenating with "" turns TerId into a string for the form field.
        params.put("Terid", device.TerId + "");
        params.put("key", "YOUR_UPLOAD_KEY");
        fileUpload.upload(path, params,
                new FileUpload.OnUploadListener() {
                    // Progress updates are ignored, and only the final outcome is reported.
                    @Override
                    public void uploadProgress(int percent) {
                    }

                    @Override
                    public void onUploadSuccess(String response) {
                        // The response body is read as BaseModel JSON, and IsSuccess decides
                        // between success and an error carrying Msg.
                        BaseModel bim = gson.fromJson(response, BaseModel.class);
                        if (bim.IsSuccess) {
                            CC.sendCCResult(cc.getCallId(), CCResult.success());
                        } else {
                            CC.sendCCResult(cc.getCallId(), CCResult.error(bim.Msg));
                        }

                    }

                    @Override
                    public void onUploadFailed(String exception) {
                        CC.sendCCResult(cc.getCallId(), CCResult.error(exception));
                    }
                });

        return true;
    }

    @Override
    public String getActionName() {
        return "device_upload_device_picture";
    }
}
