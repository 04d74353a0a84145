/*
 * Handles the device_get_collect_device_list_by_user action. It sends the user's account, encoded
 * password and AgentID, together with fixed paging and condition values, to the collect device
 * list request. It answers the CC call with the returned Items list or with the server's message.
 */
package cn.zalvotec.device.processor;

import android.annotation.SuppressLint;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.Md5Util;
import cn.zalvotec.device.data.romote.CollectDeviceListRequest;
import cn.zalvotec.device.data.romote.model.DeviceListModel;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetCollectDeviceListByUser implements IActionProcessor {

    @SuppressLint("CheckResult")
    @Override
    public boolean onActionCall(final CC cc) {

        final User user = (User) cc.getParamItem("user_key_user");
        // Without a user, the error is sent straight away and false is returned, so nothing is
        // requested.
        if (user == null) {
            CC.sendCCResult(cc.getCallId(), CCResult.error("user is null"));
            return false;
        }

        Map<String, String> params = new HashMap<>();
        // Only the first page of up to 100 devices is asked for; later pages are never requested
        // here.
        params.put("pageIndex", "1");
        params.put("pageSize", "100");
        params.put("Account", user.Account);
        params.put("password", Md5Util.encode(user.password));
        params.put("AgentID", user.AgentID);
        params.put("Condition", "2");


        CollectDeviceListRequest deviceListRequest = new CollectDeviceListRequest();
        deviceListRequest.addParams(params);
        // The account is passed to request alongside true; the subscription is not kept, and the
        // request runs on the computation scheduler.
        deviceListRequest.request(true, user.Account)
                .subscribeOn(Schedulers.computation())
                .subscribe(new Consumer<DeviceListModel>() {
                    @Override
                    public void accept(DeviceListModel devices) throws Exception {

                        // A null Items list counts as failure and forwards Msg; an empty list
                        // still succeeds, with no devices.
                        if (devices.Items != null) {
                            List<Device> deviceList = devices.Items;
                            CC.sendCCResult(cc.getCallId(), CCResult.success("device_key_device_list", deviceList));
                        } else {
                            CC.sendCCResult(cc.getCallId(), CCResult.error(devices.Msg));
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures are logged first and then reported with the throwable's
                        // message.
                        LogUtil.e(throwable.getMessage());
                        CC.sendCCResult(cc.getCallId(), CCResult.error(throwable.getMessage()));
                    }
                });

        return true;
    }

    @Override
    public String getActionName() {
        return "device_get_collect_device_list_by_user";
    }
}
