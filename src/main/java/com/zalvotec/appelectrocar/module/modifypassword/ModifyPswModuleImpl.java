/*
 * Sends a password change for the logged-in account and emits the server's reply as one
 * HttpResult. The account and the old password come from the static MyApplication.userName and
 * passWord, so these must be set first, by login or by restoring a saved session. Only the new
 * password and its confirmation are passed in. The JSON body is posted through the inherited
 * mHttpUtil.executeVolley, and a blank HttpResult is emitted when no usable reply comes back.
 */
package com.zalvotec.appelectrocar.module.modifypassword;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalvotec.appelectrocar.application.MyApplication;
import com.zalvotec.appelectrocar.base.MyBaseModuleImpl;
import com.zalvotec.appelectrocar.entity.HttpResult;

import io.reactivex.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPswModuleImpl extends MyBaseModuleImpl {
    public Observable<HttpResult> postModifyPsw(String psw, String newPsdAgin) {
        // This default is emitted when the reply is empty or any step throws, so subscribers
        // always get exactly one item.
        HttpResult mHttpResult = new HttpResult();
        try {
            JSONObject param = new JSONObject();
            param.put("Account", MyApplication.userName);
            param.put("OldPassword", MyApplication.passWord);
            param.put("NewPassword", psw);
            param.put("ConfirmPassword", newPsdAgin);
            String result = mHttpUtil.executeVolley("post", "userinfo/putpassword", param);
            if (!TextUtils.isEmpty(result)) {
                // Gson maps the JSON reply onto HttpResult. A parse failure is caught by the
                // generic catch below and yields the blank default.
                mHttpResult = new Gson().fromJson(result, HttpResult.class);
                return Observable.just(mHttpResult);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Observable.just(mHttpResult);
    }
}
