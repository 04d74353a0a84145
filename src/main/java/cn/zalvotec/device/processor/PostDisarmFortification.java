/*
 * Handles the device_post_disarm_fortification action. It serializes the OrderBean parameter to
 * JSON and sends it as the request body. It answers the CC call with success or with the server's
 * message from the BaseModel reply.
 */
package cn.zalvotec.device.processor;

import android.annotation.SuppressLint;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.OrderBean;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.device.data.romote.PostDisarmFortificationRequest;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.google.gson.Gson;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class PostDisarmFortification implements IActionProcessor {

    /**
     * One Gson instance is reused for every call on this processor.
     */
    Gson mGson = new Gson();

    @SuppressLint("CheckResult")
    @Override
    public boolean onActionCall(final CC cc) {

        PostDisarmFortificationRequest request = new PostDisarmFortificationRequest();
        OrderBean orderBean = (OrderBean) cc.getParamItem("device_key_order");
        // The order is passed through as given; Gson writes a null order as the text null.
        request.addJsonParam(mGson.toJson(orderBean));
        // The subscription is not kept; the request runs on the computation scheduler.
        request.request()
                .subscribeOn(Schedulers.computation())
                .subscribe(new Consumer<BaseModel>() {
                    @Override
                    public void accept(BaseModel baseModel) throws Exception {
                        // IsSuccess alone decides the outcome; Msg is read only on failure.
                        if (baseModel.IsSuccess) {
                            CC.sendCCResult(cc.getCallId(), CCResult.success());
                        } else {
                            CC.sendCCResult(cc.getCallId(), CCResult.error(baseModel.Msg));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures are logged and then reported with the throwable's message.
                        LogUtil.e(throwable.getMessage());
                        CC.sendCCResult(cc.getCallId(), CCResult.error(throwable.getMessage()));
                    }
                });

        return true;
    }

    @Override
    public String getActionName() {
        return "device_post_disarm_fortification";
    }
}
