/*
 * Carries out device-info requests synchronously through the inherited mHttpUtil and wraps each
 * outcome in a single-item Observable. The read goes through DeviceInfoParse. The writes build a
 * JSON body holding the logged-in account from MyApplication and its MD5-hashed password, then
 * decode the reply into HttpResult with Gson. Every method catches any exception, prints it and
 * still emits something: the default object made before the try.
 */
package com.zalvotec.appelectrocar.module.deviceinfo;

import com.google.gson.Gson;
import com.zalvotec.appelectrocar.application.MyApplication;
import com.zalvotec.appelectrocar.base.MyBaseModuleImpl;
import com.zalvotec.appelectrocar.entity.DeviceinfoEntity;
import com.zalvotec.appelectrocar.entity.HttpResult;
import com.zalvotec.appelectrocar.parse.DeviceInfoParse;
import com.zalvotec.appelectrocar.util.Md5Utils;

import io.reactivex.Observable;

import org.json.JSONObject;

public class DeviceinfoModuleImpl  extends MyBaseModuleImpl {

    
    /**
     * Blocks on a GET to ter/GetDetail for the given id. The parsed entity replaces the empty
     * default only if both the request and the parse finish without throwing.
     */
    public Observable<DeviceinfoEntity> getDeviceInfo(int terId) {
        DeviceinfoEntity entity=new DeviceinfoEntity();
        try {
            String param = "ter/GetDetail?id=" + terId + "&key=YOUR_API_KEY";
            String result = mHttpUtil.executeVolley("get", param, null);
            entity = DeviceInfoParse.parseDeviceInfo(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Observable.just(entity);
    }
    
    /**
     * Posts the new name for terminal terid to ter/put, with the credentials and terminal fields
     * side by side at the top level of one JSON body.
     */
    public Observable<HttpResult> postDeviceName(int terid,String mDeviceName) {
        HttpResult httpResult=new HttpResult();
        try {
            JSONObject obj = new JSONObject();
            obj.put("account", MyApplication.userName);
            obj.put("password", Md5Utils.encode(MyApplication.passWord));
            obj.put("TerId", terid);
            obj.put("TerName", mDeviceName);
            String result = mHttpUtil.executeVolley("post", "ter/put", obj);
            Gson gson =new Gson();
            // Gson returns null for a null or empty reply, so callers may receive null here rather
            // than the default HttpResult.
            httpResult = gson.fromJson(result, HttpResult.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  Observable.just(httpResult);
    }

    /**
     * Unlike postDeviceName, the body keeps the credentials at the top level and nests the
     * terminal fields under "model". A null mDeviceInfoEntity throws inside the try, so the
     * default HttpResult is emitted.
     */
    public Observable<HttpResult> postDeviceOtherInfo(int terid, DeviceinfoEntity mDeviceInfoEntity) {
        HttpResult httpResult =new HttpResult();;
        try {
            JSONObject objj = new JSONObject();
            objj.put("account", MyApplication.userName);
            objj.put("password", Md5Utils.encode(MyApplication.passWord));

            JSONObject obj = new JSONObject();
            obj.put("TerId", terid);
            obj.put("Contact", mDeviceInfoEntity.getContact());
            obj.put("Tel", mDeviceInfoEntity.getTel());
            obj.put("PlateNo", mDeviceInfoEntity.getPlateNo());
            obj.put("SetupTime", mDeviceInfoEntity.getSetupTime());
            obj.put("BuyTime", mDeviceInfoEntity.getBuyTime());
            obj.put("Remark", mDeviceInfoEntity.getRemark());

            objj.put("model", obj);

            String result = mHttpUtil.executeVolley("post", "ter/putcar", objj);
            Gson gson =new Gson();
            httpResult = gson.fromJson(result, HttpResult.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  Observable.just(httpResult) ;
    }
    
}
