/*
 * Creates a one-key fence around the selected device's stored position for the
 * "device_set_one_key_fence" action. It reads the current User and the selected Device from the
 * call parameters and fills a SaveFenceModel with them. It sends that model as JSON through
 * SetOneKeyFenceRequest on the computation scheduler. Success, the server's Msg, or the exception
 * message goes back to the caller through CC.sendCCResult after onActionCall has already returned
 * true.
 */
package cn.zalvotec.device.processor;

import android.annotation.SuppressLint;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.Md5Util;
import cn.zalvotec.device.data.romote.SetOneKeyFenceRequest;
import cn.zalvotec.device.data.romote.request.SaveFenceModel;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.google.gson.Gson;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Description:<设置一键围栏>
 */
public class SetOneKeyFenceByTerid implements IActionProcessor {
    @Override
    @SuppressLint("CheckResult")
    public boolean onActionCall(final CC cc) {
        User user = (User) cc.getParamItem("user_key_user");
        Device device = (Device) cc.getParamItem("map_key_selected_device");
        SetOneKeyFenceRequest mRequest = new SetOneKeyFenceRequest();
        SaveFenceModel model = new SaveFenceModel();
        model.TerId = device.TerId;
        // The fence is named after the device's IMEI.
        model.FenceName = device.IMEI;
        // The region string is longitude, a comma, latitude, then ";300", so 113.2 and 23.1 give
        // "113.2,23.1;300".
        model.BRegion = device.BLongitude + "," + device.BLatitude + ";300";
        model.AlarmType = 2;
        model.account = user.Account;
        // The password goes into the body as its Md5Util encoding, not as held in User.
        model.password = Md5Util.encode(user.password);
        Gson gson = new Gson();
        mRequest.addJsonParam(gson.toJson(model));

        mRequest.request().subscribeOn(Schedulers.computation())
                .subscribe(new Consumer<BaseModel>() {
                    @Override
                    public void accept(BaseModel baseModel) throws Exception {
                        if (baseModel.IsSuccess) {
                            CC.sendCCResult(cc.getCallId(), CCResult.success());
                        } else {
                            CC.sendCCResult(cc.getCallId(), CCResult.error(baseModel.Msg));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failure is reported with the exception message only and is not logged
                        // here.
                        CC.sendCCResult(cc.getCallId(), CCResult.error(throwable.getMessage()));
                    }
                });
        return true;
    }

    @Override
    public String getActionName() {
        return "device_set_one_key_fence";
    }
}
