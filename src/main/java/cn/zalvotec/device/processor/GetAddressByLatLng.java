/*
 * Handles the device_get_address_by_latlng action. It splits a "lat,lng" string parameter and
 * requests the address for that point. It answers the CC call with the address text under
 * device_key_device_address, or with an error.
 */
package cn.zalvotec.device.processor;

import android.annotation.SuppressLint;

import cn.zalvotec.base.network.StringRequest;
import cn.zalvotec.base.utils.LogUtil;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class GetAddressByLatLng implements IActionProcessor {
    @SuppressLint("CheckResult")
    @Override
    public boolean onActionCall(final CC cc) {
        final String latlng = (String) cc.getParamItem("device_key_latlog");
        // A missing parameter is answered at once, and false is returned because the result has
        // already been sent.
        if (latlng == null) {
            CC.sendCCResult(cc.getCallId(), CCResult.error("latlng is null"));
            return false;
        }

        // Latitude must come first; a value without a comma makes split[1] throw once getUrl runs.
        final String[] split = latlng.split(",");

        // The middle request argument is 30*24*60*60 = 2,592,000, the number of seconds in 30
        // days.
        new StringRequest() {
            @Override
            public String getUrl() {
                // Query parameters are attached inside getUrl, so they are built from split only
                // when the request asks for its URL.
                Map<String, String> params = new HashMap<>();
                params.put("lat", String.valueOf(split[0]));
                params.put("lng", String.valueOf(split[1]));
                params.put("key", "YOUR_API_KEY");
                params.put("poiCount", "2");
                addParams(params);
                return "api/geocoder/GetAddrByCulture";
            }
        }
                .request(true, 30 * 24 * 60 * 60L, false)
                .subscribeOn(Schedulers.computation())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {

                        // The literal reply "404" means no address was found; any other reply has
                        // every double quote removed, so a quoted JSON string arrives as bare
                        // text.
                        if (!"404".equals(result)) {
                            // 返回地址成功
                            CC.sendCCResult(cc.getCallId(), CCResult.success("device_key_device_address", result.replace("\"", "")));
                        } else {
                            CC.sendCCResult(cc.getCallId(), CCResult.error("获取地址失败"));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable.getMessage());
                        CC.sendCCResult(cc.getCallId(), CCResult.error(throwable.getMessage()));
                    }
                });
        return true;
    }

    @Override
    public String getActionName() {
        return "device_get_address_by_latlng";
    }
}
