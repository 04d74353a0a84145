/*
 * Handles the "device_send_order" action by turning the OrderBean passed under "device_key_order"
 * into the JSON body of a SendorderRequest and running it on the computation scheduler.
 * onActionCall returns at once. The caller's result arrives later through CC.sendCCResult. It is
 * success when the server reports IsSuccess, and otherwise an error carrying the server's Msg or
 * the thrown exception's message.
 */
package cn.zalvotec.device.processor;

import android.annotation.SuppressLint;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.OrderBean;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.device.data.romote.SendorderRequest;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.google.gson.Gson;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Description:<发送命令>
 */
public class Sendorder implements IActionProcessor {

    /**
     * One Gson instance is reused for every call handled by this processor.
     */
    Gson mGson = new Gson();

    @Override
    @SuppressLint("CheckResult")
    public boolean onActionCall(final CC cc) {
        OrderBean bean = (OrderBean) cc.getParamItem("device_key_order");

        SendorderRequest orderRequest = new SendorderRequest();
        orderRequest.addJsonParam(mGson.toJson(bean));
        // The request runs off the caller's thread, and whichever of the two consumers fires sends
        // the single result for this call ID.
        orderRequest.request().subscribeOn(Schedulers.computation())
                .subscribe(new Consumer<BaseModel>() {
                    @Override
                    public void accept(BaseModel model) throws Exception {
                        if (model.IsSuccess) {
                            CC.sendCCResult(cc.getCallId(), CCResult.success());
                        } else {
                            CC.sendCCResult(cc.getCallId(), CCResult.error(model.Msg));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable.getMessage());
                        CC.sendCCResult(cc.getCallId(), CCResult.error(throwable.getMessage()));
                    }
                });
        // Returns before the request completes, because the result is sent from the subscriber
        // callbacks.
        return true;
    }

    @Override
    public String getActionName() {
        return "device_send_order";
    }

}
