/*
 * Handles the device_delete_device_picture action. It sends the selected device's TerId to the
 * picture-delete endpoint and parses the string reply as a BaseModel. It then answers the CC call
 * asynchronously with success or with the server's message.
 */
package cn.zalvotec.device.processor;

import android.annotation.SuppressLint;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.network.StringRequest;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.google.gson.Gson;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class DeleteDevicePicture implements IActionProcessor {

    Gson gson = new Gson();
    @SuppressLint("CheckResult")
    @Override
    public boolean onActionCall(final CC cc) {


        // This parameter must be present, because it is dereferenced below without a null check.
        Device device = (Device) cc.getParamItem("map_key_selected_device");


        StringRequest stringRequest = new StringRequest() {
            @Override
            public String getUrl() {
                return "api/ter/DELETETerPic";
            }
        };

        stringRequest.addParams("Terid", "" + device.TerId);
        stringRequest.addParams("key", "YOUR_API_KEY");
        // The subscription is not kept, hence the CheckResult suppression; the request runs on the
        // computation scheduler and no observeOn follows.
        stringRequest.request()
                .subscribeOn(Schedulers.computation())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {

                        // A non-JSON reply makes fromJson throw, and an exception thrown here
                        // reaches the error consumer below; an empty reply gives null, and the
                        // IsSuccess read then fails the same way.
                        BaseModel baseModel = gson.fromJson(s, BaseModel.class);

                        if (baseModel.IsSuccess) {
                            CC.sendCCResult(cc.getCallId(), CCResult.success());
                        } else {
                            CC.sendCCResult(cc.getCallId(), CCResult.error(baseModel.Msg));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        CC.sendCCResult(cc.getCallId(), CCResult.error(throwable.getMessage()));
                    }
                });
        // Returns true because the result is sent later from a callback, not before returning.
        return true;
    }

    @Override
    public String getActionName() {
        return "device_delete_device_picture";
    }
}
