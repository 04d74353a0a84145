/*
 * Handles the device_delete_one_key_fence action. It builds a DeleteFenceModel from the user's
 * account, the encoded password and the selected device's fence id. It sends that model as a JSON
 * body and maps the BaseModel reply to a CC success or error.
 */
package cn.zalvotec.device.processor;

import android.annotation.SuppressLint;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.Md5Util;
import cn.zalvotec.device.data.romote.DeleteOneKeyFenceRequest;
import cn.zalvotec.device.data.romote.request.DeleteFenceModel;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.google.gson.Gson;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class DeleteOneKeyFenceByFenceId implements IActionProcessor{
    @SuppressLint("CheckResult")
    @Override
    public boolean onActionCall(final CC cc) {
        // Both parameters are required, and so are device.deviceFence and its fence; none of them
        // is null-checked.
        User user = (User) cc.getParamItem("user_key_user");
        Device device = (Device) cc.getParamItem("map_key_selected_device");

        DeleteOneKeyFenceRequest request = new DeleteOneKeyFenceRequest();
        DeleteFenceModel fenceModel = new DeleteFenceModel();

        fenceModel.account = user.Account;
        fenceModel.id = device.deviceFence.fence.FenceId;
        // The password is sent only after passing through Md5Util.encode.
        fenceModel.password = Md5Util.encode(user.password);

        Gson gson = new Gson();
        // The whole model becomes the request's JSON body rather than separate parameters.
        request.addJsonParam(gson.toJson(fenceModel));

        // The subscription is not kept; the call runs on the computation scheduler, and the
        // consumers are not moved to the main thread.
        request.request()
                .subscribeOn(Schedulers.computation())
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
                        // Request failures land here and are reported with the throwable's
                        // message.
                        CC.sendCCResult(cc.getCallId(), CCResult.error(throwable.getMessage()));
                    }
                });
        return true;
    }

    @Override
    public String getActionName() {
        return "device_delete_one_key_fence";
    }
}
