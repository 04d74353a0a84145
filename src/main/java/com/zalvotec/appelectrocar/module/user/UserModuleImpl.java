/*
 * Handles the user session: logging in with one fallback to a built-in base address, saving the
 * returned account data, restoring it for auto-login, and tearing it down on logout. The account
 * data goes to SPUtils, the MyApplication statics and the AccountDao. login drives a retry loop
 * around loginExecute, switches HttpUtil.baseUrl to HttpUtil.baseUrl_src after the first failure,
 * and ends in handleLoginSuccess or loginError. The URL and counter fields hold the state of one
 * login call and are reset at its start, so overlapping login calls on one instance would share
 * them. The saved statics are loaded by initAccountMsg only when isAutoLogin returns true.
 */
package com.zalvotec.appelectrocar.module.user;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.zalvotec.appelectrocar.R;
import com.zalvotec.appelectrocar.activity.LoginActivity;
import com.zalvotec.appelectrocar.application.MyApplication;
import com.zalvotec.appelectrocar.base.MyBaseModuleImpl;
import com.zalvotec.appelectrocar.dao.acount.AccountDao;
import com.zalvotec.appelectrocar.entity.OrderResult;
import com.zalvotec.appelectrocar.entity.User;
import com.zalvotec.appelectrocar.service.DaemonService;
import com.zalvotec.appelectrocar.service.GeTuiReceiveIntentService;
import com.zalvotec.appelectrocar.service.PollGetService;
import com.zalvotec.appelectrocar.util.HttpUtil;
import com.zalvotec.appelectrocar.util.Md5Utils;
import com.zalvotec.appelectrocar.util.SPUtils;
import com.zalvotec.appelectrocar.util.Tools;

import io.reactivex.Observable;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserModuleImpl extends MyBaseModuleImpl {

    /**
     * This extra base address is prefixed in loginExecute only while mWebApiUrlIsLogin is true.
     * login resets it to empty.
     */
    String mWebApiUrl = "";
    /**
     * Set from HttpUtil.baseUrl_src at each login. After the first failed attempt it becomes
     * HttpUtil.baseUrl and the saved API_URL.
     */
    private String mHttpUtilTempUrl;//缓存备用的apiurl
    private String mNativeTempUrl = "";
    /**
     * When true, loginExecute prefixes mWebApiUrl, and a first rejection is emitted instead of
     * retried. login resets it to false.
     */
    private boolean mWebApiUrlIsLogin = false;
    private boolean mIsAutoLogin = false;
    /**
     * Both counters start at 1 and each allows one retry. urlErrorAcount covers attempts with no
     * usable reply, and urlAcount covers replies with IsSuccess false. Together they cap a login
     * at three attempts, e.g. no reply, then a rejection, then a final rejection.
     */
    private int urlErrorAcount = 1;
    private int urlAcount = 1;

    /**
     * Holds the remembered accounts. insertUserIntoDB stores each row with the current UI
     * language.
     */
    private final AccountDao mAccountDao = new AccountDao(MyApplication.context);

    /**
     * 退出登录
     */
    public static void exitAccount(Activity activity) {
        // Unbinds push first, then clears the device fields in both MyApplication and SPUtils.
        // Clearing TER_NAME makes a later isAutoLogin return false, while account and password
        // stay saved.
        GeTuiReceiveIntentService.unBindGeTui();
        MyApplication.terId = 0;
        MyApplication.imeiNumber = "";
        MyApplication.terName = "";
        MyApplication.terTypeName = "";
        MyApplication.ownerId = "";
        MyApplication.classId = "";
        SPUtils.putString(activity, "IMEI_NUMBER", "");
        SPUtils.putString(activity, "TER_ID", "");
        SPUtils.putString(activity, "TER_NAME", "");
        SPUtils.putString(activity, "TER_TYPE_NAME", "");
        SPUtils.putString(activity, "TER_owner_Id", "");
        SPUtils.putString(activity, "TER_class_Id", "");
        //停掉心跳包
        PollGetService.isRun = false;
        activity.stopService(new Intent(activity, PollGetService.class));
        //停掉守护进程
        activity.stopService(new Intent(activity, DaemonService.class));
        //停止推送服务
        PushManager.getInstance().stopService(activity);
        SPUtils.putBoolean(activity, "isRunService", false);
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("xiaxian", false);
        activity.startActivity(intent);
        // The calling activity is closed after LoginActivity starts, unless it is already
        // finishing.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 获取用户记录的其中一个账号
     */
    public String getRemeberUserName() {
        String name = "";
        // Returns "" when nothing is saved or the saved account equals electrombiletest, ignoring
        // case, so that account's name is never returned.
        if (!SPUtils.getString(MyApplication.context, "account", "").equalsIgnoreCase(
                "electrombiletest")) {
            name = SPUtils.getString(MyApplication.context, "account", "");
        }
        return name;
    }

    /**
     * 获取用户记录的其中一个密码
     */
    public String getRemeberPassword() {
        String password = "";
        // The check uses the saved account, not the password, so that account's password is
        // withheld too.
        if (!SPUtils.getString(MyApplication.context, "account", "").equalsIgnoreCase(
                "electrombiletest")) {
            password = SPUtils.getString(MyApplication.context, "password", "");
        }
        return password;
    }

    /**
     * 获取记住密码的用户
     */
    public ArrayList<User> getRemeberAccountList() {
        // Passes the current locale's language code, e.g. "en", to the DAO. insertUserIntoDB
        // stores the same kind of code with each account.
        Configuration config = MyApplication.context.getResources().getConfiguration();
        String currentLanguage = config.locale.getLanguage();
        return mAccountDao.getAllAccount(currentLanguage);
    }

    /**
     * 删除记录的账号
     */
    public boolean deleteRemeberAccount(String userName) {
        // Any exception from the DAO is logged and reported as false.
        try {
            mAccountDao.delete(userName);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 有保存的账号和设备时自由登录
     */
    public boolean isAutoLogin() {
        String accountName = SPUtils.getString(MyApplication.context, "account", "");
        String terName = SPUtils.getString(MyApplication.context, "TER_NAME", "");
        // Auto-login needs both a saved device name and a saved account, and the account must not
        // be electrombiletest. For example, an account with no TER_NAME yields false and clears
        // the flag.
        if (!TextUtils.isEmpty(terName) && !TextUtils.isEmpty(accountName)
                && !accountName.equalsIgnoreCase("electrombiletest")) {
            mIsAutoLogin = true;
            // The saved session is loaded into MyApplication only on the true path, so callers
            // rely on this check to fill those statics.
            initAccountMsg();
            return true;
        } else {
            mIsAutoLogin = false;
        }
        return false;
    }

    /**
     * 是否自由登录
     */
    public boolean getIsAutoLogin() {
        return mIsAutoLogin;
    }

    public void setIsAutoLogin(boolean isautologin) {
        mIsAutoLogin = isautologin;
    }

    /**
     * 自由登录，必须有的静态参数
     */
    private void initAccountMsg() {
        // Missing keys become null, except accountType, which falls back to 1200.
        MyApplication.userName = SPUtils.getString(MyApplication.context, "account", null);
        MyApplication.passWord = SPUtils.getString(MyApplication.context, "password", null);
        MyApplication.userId = SPUtils.getString(MyApplication.context,
                "USER_ID_for_push_thread", null);
        MyApplication.terTypeName = SPUtils.getString(MyApplication.context, "TER_TYPE_NAME", null);
        MyApplication.ownerId = SPUtils.getString(MyApplication.context, "TER_owner_Id", null);
        MyApplication.classId = SPUtils.getString(MyApplication.context, "TER_class_Id", null);
        MyApplication.accountType = SPUtils.getInt(MyApplication.context, "USER_TYPE", 1200);
        MyApplication.token = SPUtils.getString(MyApplication.context, "token", null);
        MyApplication.role = SPUtils.getString(MyApplication.context, "user_role", null);
    }

    /**
     * Emits exactly one OrderResult: the server reply after a successful login, otherwise a
     * failure built by loginError.
     */
    public Observable<OrderResult> login(String mAccountName, String mPassword) {
        mHttpUtilTempUrl = HttpUtil.baseUrl_src;
        String url = SPUtils.getString(MyApplication.context, "API_URL", "");
        // A previously saved API_URL is normalised by initHttpUtilUrl and used as the base. With
        // none saved, HttpUtil.baseUrl is left as it is.
        if (!TextUtils.isEmpty(url)) {
            mNativeTempUrl = url;
            HttpUtil.baseUrl = initHttpUtilUrl(mNativeTempUrl);
        }
        // Per-call state is reset so that a previous login's retries don't carry over.
        mWebApiUrl = "";
        mWebApiUrlIsLogin = false;
        urlErrorAcount = 1;
        urlAcount = 1;
        while (true) {
            OrderResult mOrderResult = loginExecute(mAccountName, mPassword);
            // null means no reply or a parse failure. The first time, the fallback address is
            // installed and saved as API_URL, and the loop retries.
            if (mOrderResult == null) {
                if (urlErrorAcount == 1) {
                    HttpUtil.baseUrl = mHttpUtilTempUrl;
                    mNativeTempUrl = mHttpUtilTempUrl;
                    SPUtils.putString(MyApplication.context, "API_URL", mHttpUtilTempUrl);
                    urlErrorAcount++;
                    continue;
                }
                // On a second missing reply, isInit true lets loginError report the address
                // failure.
                return loginError(mOrderResult, true);
            }
            // A rejection gets the same one-time switch to the fallback. With mWebApiUrlIsLogin
            // true, the rejected result is emitted as is, still with IsSuccess false.
            if (!mOrderResult.IsSuccess) {
                if (urlAcount == 1) {
                    HttpUtil.baseUrl = mHttpUtilTempUrl;
                    mNativeTempUrl = mHttpUtilTempUrl;
                    SPUtils.putString(MyApplication.context, "API_URL", mHttpUtilTempUrl);
                    urlAcount++;
                    if (!mWebApiUrlIsLogin) {
                        continue;
                    }
                    return handleLoginSuccess(mOrderResult);
                } else {
                    // loginExecute sets no Msg for a rejection, so loginError uses its own text
                    // unless the result already carries one.
                    return loginError(mOrderResult, false);
                }
            }
            JSONObject loginJson_UserName = null;
            try {
                // ExtraData is always a JSON object string here, because loginExecute wraps
                // non-object values.
                loginJson_UserName = new JSONObject(mOrderResult.ExtraData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Account must be present and not the text "null". The wrapped form built in
            // loginExecute has no Account key, so such replies are rejected here.
            String userName = loginJson_UserName.optString("Account");
            if (userName.isEmpty() || userName.equals("null") || userName == null) {
                mOrderResult.setIsSuccess(false);
                mOrderResult.setMsg(Tools.getString(R.string.account_exception));
                return loginError(mOrderResult, false);
            }
            //保存账号和密码
            SPUtils.putString(MyApplication.context, "account", userName);
            SPUtils.putString(MyApplication.context, "password", mPassword);
            SPUtils.putBoolean(MyApplication.context, "ISCHECKED", true);
            // The token is the reply's Msg. These writes come before the UserId check, so a reply
            // that fails that check still leaves account, password and token saved.
            SPUtils.putString(MyApplication.context, "token", mOrderResult.Msg);
            SPUtils.putString(MyApplication.context, "USER_ID_for_push_thread", loginJson_UserName.optString("UserId"));
            // optInt gives 0 when UIStyle is missing or is the empty string set in loginExecute's
            // wrapped form.
            SPUtils.putInt(MyApplication.context, "USER_TYPE", loginJson_UserName.optInt("UIStyle"));
            MyApplication.userName = userName;
            MyApplication.passWord = mPassword;
            String userId = loginJson_UserName.optString("UserId");
            if (userId.isEmpty() || userId.equals("null") || userId == null) {
                mOrderResult.setIsSuccess(false);
                mOrderResult.setMsg(Tools.getString(R.string.account_exception));
                return loginError(mOrderResult, false);
            }
            MyApplication.role = loginJson_UserName.optString("Role");
            SPUtils.putString(MyApplication.context, "user_role", MyApplication.role);
            MyApplication.userId = userId;
            MyApplication.accountType = loginJson_UserName.optInt("UIStyle");
            MyApplication.token = mOrderResult.Msg;
            // 保存账号信息
            insertUserIntoDB(userName, mPassword, userId, MyApplication.role);
            return handleLoginSuccess(mOrderResult);
        }
    }

    /**
     * Returns null when there is no reply or anything throws, and a result with only IsSuccess
     * false on rejection. On success, ExtraData holds a JSON object string and Msg holds the
     * reply's Msg.
     */
    private OrderResult loginExecute(String mAccountName, String mPassword) {
        try {
            String tempUrl = "";
            if (mWebApiUrlIsLogin) {
                tempUrl = initHttpUtilUrl(mWebApiUrl);
            }
            // The account is URL-encoded as UTF-8 and the password goes through Md5Utils.encode.
            // loginType and ver are fixed values.
            String url = tempUrl + "auth/GetUserValidate?account=" + URLEncoder.encode(mAccountName, "UTF-8") + "&password=" + Md5Utils.encode(mPassword) + "&loginType=" + "1" + "&ver=" + "20160502" + "&sysId=" + Tools.getSysId(MyApplication.context);
            String res = this.mHttpUtil.executeVolley("get", url, null);
            if (res != null) {
                JSONObject obj = new JSONObject(res);
                OrderResult mOrderResult = new OrderResult();
                mOrderResult.setIsSuccess(obj.optBoolean("IsSuccess"));
                if (mOrderResult.IsSuccess) {
                    JSONObject ExtraData = obj.optJSONObject("ExtraData");
                    if (ExtraData != null) {
                        mOrderResult.setExtraData(ExtraData.toString());
                    } else {
                        // A non-object ExtraData, e.g. a bare id 42, becomes
                        // {"UserId":"42","UIStyle":""} so that login can read it the same way.
                        JSONObject jData = new JSONObject();
                        jData.put("UserId", obj.optString("ExtraData"));
                        jData.put("UIStyle", "");
                        mOrderResult.setExtraData(jData.toString());
                    }
                    mOrderResult.setMsg(obj.optString("Msg"));
                }
                return mOrderResult;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private Observable<OrderResult> handleLoginSuccess(OrderResult mOrderResult) {
        return Observable.just(mOrderResult);
    }

    /**
     * Always emits a new failure result. Its message is the given result's Msg if that is
     * non-empty, else api_address_fail for an address failure, else zmnotnull. No message is set
     * when mWebApiUrlIsLogin is true.
     */
    private Observable<OrderResult> loginError(OrderResult mOrderResult, boolean isInit) {
        OrderResult msg = new OrderResult();
        msg.setIsSuccess(false);
        if (mOrderResult != null && !TextUtils.isEmpty(mOrderResult.getMsg())) {
            msg.setMsg(mOrderResult.getMsg());
        } else {
            if (isInit && !mWebApiUrlIsLogin) {
                msg.setMsg(MyApplication.context.getResources().getString(R.string.api_address_fail));
            } else {
                if (!mWebApiUrlIsLogin) {
                    msg.setMsg(MyApplication.context.getResources().getString(R.string.zmnotnull));
                }
            }
        }
        return Observable.just(msg);
    }

    private void insertUserIntoDB(String accountName, String password, String userID, String role) {
        // The account electrombiletest, compared ignoring case, is never stored in the database.
        if (!accountName.equalsIgnoreCase("electrombiletest")) {
            Configuration config = MyApplication.context.getResources().getConfiguration();
            String currentLanguage = config.locale.getLanguage();
            mAccountDao.insert(accountName, password, currentLanguage, userID, role);
        }
    }

    /**
     * 确保地址以"/"和"api/"结尾
     */
    private String initHttpUtilUrl(String apiUrl) {
        String xieGang;
        // For example, "host/x" becomes "host/x/api/". "host/null" becomes "host/null/", then
        // "host/" once every "null/" is removed, and finally "host/api/".
        if (!apiUrl.endsWith("/")) {
            xieGang = "/";
            apiUrl += xieGang;
        }
        if (apiUrl.endsWith("null/")) {
            apiUrl = apiUrl.replace("null/", "");
        }
        if (!apiUrl.endsWith("api/")) {
            xieGang = "api/";
            apiUrl += xieGang;
        }
        return apiUrl;
    }
}
