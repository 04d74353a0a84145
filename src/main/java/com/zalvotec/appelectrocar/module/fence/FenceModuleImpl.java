/*
 * Sends fence requests for a device entry through mHttpUtil and emits the same
 * MoreDeviceListEntity in a one-item Observable, with the decoded HttpResult attached to its
 * httpResult field. Credentials arrive as arguments, and the password is MD5-hashed before
 * sending.
 */
package com.zalvotec.appelectrocar.module.fence;

import com.google.gson.Gson;
import com.zalvotec.appelectrocar.base.MyBaseModuleImpl;
import com.zalvotec.appelectrocar.entity.HttpResult;
import com.zalvotec.appelectrocar.entity.MoreDeviceListEntity;
import com.zalvotec.appelectrocar.entity.TerFence;
import com.zalvotec.appelectrocar.util.Md5Utils;

import io.reactivex.Observable;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class    FenceModuleImpl extends MyBaseModuleImpl{
    
    /**
     * 一键设防
     */
    public Observable<MoreDeviceListEntity> saveOneKeyFence(MoreDeviceListEntity mdl,String userName,String passWord) {
        JSONObject obj = null;
        String result = "";
        try {
            obj = new JSONObject();
            obj.put("TerId", mdl.TerId);
            obj.put("FenceName", mdl.IMEI);
            // BRegion is built as "longitude,latitude;300" from the entry's B coordinates; for
            // example, 113.2 and 23.1 give "113.2,23.1;300".
            obj.put("BRegion", mdl.BLongitude + "," + mdl.BLatitude + ";300"); 
            obj.put("AlarmType", 2);
            URLEncoder.encode(userName, "utf-8");
            obj.put("account", userName);
            obj.put("password", Md5Utils.encode(passWord));
        } catch (Exception e) {
            e.printStackTrace();
        }

         // Only the body building is inside the try, so exceptions from the request or from Gson
         // reach the caller instead of being printed.
         result = mHttpUtil.executeVolley("post", "fence/SaveOneKey", obj);
        Gson gson =new Gson();
        HttpResult mHttpResult=gson.fromJson(result,HttpResult.class);
        // The reply is stored on the passed entry, and that same entry is emitted, so the caller
        // reads the outcome from mdl.httpResult.
        mdl.httpResult=mHttpResult;
        return Observable.just(mdl);

    }

    public Observable<MoreDeviceListEntity> deleteFence(MoreDeviceListEntity mdl,ArrayList<TerFence> fenceIdList,String userName,String passWord){

        String result="";
        // Sends one delete request per fence. result is overwritten each time, so only the last
        // reply is decoded, and an empty list sends no request at all.
        for (TerFence mTerFence : fenceIdList) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("id", mTerFence.getFenceId());
                obj.put("account", userName);
                obj.put("password", Md5Utils.encode(passWord));
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = mHttpUtil.executeVolley("post", "fence/delete", obj);

        }
        Gson gson =new Gson();
        HttpResult mHttpResult=gson.fromJson(result,HttpResult.class);
        mdl.httpResult=mHttpResult;
        return Observable.just(mdl);

    }
    
}
