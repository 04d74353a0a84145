/*
 * Handles named actions sent to the "component_user" component over the CC component bus. These
 * open the login, password-change and add-account screens, log out, return the stored current user
 * or previously used accounts, and sign in without a screen. The logged-in user is kept as Gson
 * JSON under the "auto_login_key" preference, which logout and a failed silent login reset to an
 * empty string. onCall's return value tells CC whether the reply comes later. Actions that reply
 * at once return false, while the two screens given a call id and the silent login return true,
 * and the silent login replies from its request callbacks.
 */
package cn.zalvotec.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.Md5Util;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.user.data.local.UserDatabase;
import cn.zalvotec.user.data.local.entiry.UserBean;
import cn.zalvotec.user.data.remote.LoginRequest;
import cn.zalvotec.user.ui.AddAccountAtivity;
import cn.zalvotec.user.ui.LoginActivity;
import cn.zalvotec.user.ui.ModifyPSWActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.google.gson.Gson;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户登陆,登出,修改密码等
 */
public class ComponentUser implements IComponent {
    /**
     * Created lazily on first use and reused by every later call on this instance.
     */
    private Gson mGson;

    @Override
    public String getName() {
        // The name callers pass to CC.obtainBuilder to reach this component.
        return "component_user";
    }

    @Override
    public boolean onCall(CC cc) {
        String actionName = cc.getActionName();
        // Unknown action names fall through to default and receive an empty success result.
        switch (actionName) {
            // 打开登陆界面
            case "user_open_login":
                // After break, the reply is an immediate success; it does not wait for the login
                // screen.
                openLogin(cc);
                break;
            // 登出app
            case "user_logout":
                // 清除登陆状态
                SPUtil.putString("auto_login_key",
                        "");
                // Clearing the stored JSON comes first, so a later user_get_user finds an empty
                // string.
                NotificationManager manager = (NotificationManager) (cc
                        .getContext().getSystemService(Context.NOTIFICATION_SERVICE));
                // 清除所有消息通知
                manager.cancelAll();
                // Calls the message component's "msg_start_msg_service" action synchronously
                // before showing the login screen.
                CC.obtainBuilder("component_msg")
                        .setActionName("msg_start_msg_service").build()
                        .call();
                openLogin(cc);
                break;
            // 打开修改密码的界面
            case "user_open_modifypsw":
                openModifyPsw(cc);
                // The password screen receives the call id as "call_id", and the reply is left for
                // later.
                return true;
            // 获取登陆用户信息
            case "user_get_user":
                if (null == mGson) {
                    mGson = new Gson();
                }

                String jsonUser = SPUtil
                        .getString("auto_login_key", "");

                // 返回值是当前登陆用户
                User user = mGson.fromJson(jsonUser, User.class);
                // The user is null when nothing is stored, such as after logout, because Gson
                // returns null for an empty string.
                CC.sendCCResult(cc.getCallId(), CCResult.success("user_key_user", user));
                return false;
            // 获取曾经登陆过的用户
            case "user_get_login_users":

                // Saved accounts come from the local database, and the current user, re-read from
                // the preference on each pass, is skipped by a case-insensitive account match.
                // With saved accounts "Tom" and "amy" while "tom" is logged in, only "amy" is
                // returned.
                List<UserBean> userDb = UserDatabase.getInstance(cc.getContext()).getUsers();
                List<User> users = new ArrayList<>();
                for (UserBean userDb1 : userDb) {
                    if(null == mGson){
                        mGson = new Gson();
                    }

                    String jsonUser1 = SPUtil
                            .getString("auto_login_key", "");

                    // 返回值是当前登陆用户
                    User user1 = mGson.fromJson(jsonUser1, User.class);

                    if(null != user1 && userDb1.account.equalsIgnoreCase(user1.Account)){
                        continue;
                    }
                    // Only the account and password are copied into each returned User.
                    users.add(new User(userDb1.account, userDb1.password));
                }
                CC.sendCCResult(cc.getCallId(), CCResult.success("user_key_users", users));
                return false;
            // 跳转到添加用户界面
            case "user_open_add_account":
                Intent intent = new Intent(cc.getContext(), AddAccountAtivity.class);
                // Passes the call id under "callId" so the screen can reply later; NEW_TASK is
                // added unconditionally because the context may not be an Activity.
                intent.putExtra("callId",cc.getCallId());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cc.getContext().startActivity(intent);
                return true;
            // 无界面直接登陆
            case "user_login_without_interface":
                // The chosen account comes from the "app_selete_account" parameter; when it is
                // null, the method falls back to the stored user.
                loginWithoutInterface(
                        cc,
                        (User) cc.getParamItem("app_selete_account"));
                return true;
            default:
                break;
        }
        // Reached only through break, that is by user_open_login, user_logout and unknown actions.
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

    /**
     * 跳转到修改密码界面
     */
    private void openModifyPsw(CC cc) {
        Context context = cc.getContext();
        Intent intent = new Intent(context, ModifyPSWActivity.class);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("call_id", cc.getCallId());
        context.startActivity(intent);
    }

    /**
     * 启动登陆界面
     */
    private void openLogin(CC cc) {
        Context context = cc.getContext();
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 无界面登陆
     */
    @SuppressLint("CheckResult")
    private void loginWithoutInterface(CC cc, User user) {
        if (null == user) {
            if (null == mGson) {
                mGson = new Gson();
            }
            String userjson = SPUtil.getString("auto_login_key", "");
            user = mGson.fromJson(userjson, User.class);
        }
        Map<String, String> params = new HashMap<String, String>();
        // The password goes through Md5Util.encode before it is sent, while the copies saved below
        // keep the value as given.
        params.put("Account", user.Account);
        params.put("password",
                Md5Util.encode(user.password));
        params.put("loginType", "1");
        params.put("ver",
                "20160502");

        LoginRequest request = new LoginRequest();
        request.addParams(params);
        // An effectively final copy, so the anonymous callbacks can read the user after the
        // possible reassignment above.
        User finalUser = user;
        // The request runs on the computation scheduler, and with no observeOn both consumers run
        // there too; each of them sends the CC reply, which is why onCall returns true for this
        // action.
        request.request().subscribeOn(Schedulers.computation()).subscribe(new Consumer<User>() {
            @Override
            public void accept(User response) throws Exception {
                /** 登陆成功 */
                if (response.IsSuccess) {
                    // A success without ExtraData replies with success and leaves the stored login
                    // untouched.
                    if(null == response.ExtraData){
                        CC.sendCCResult(cc.getCallId(), CCResult.success());
                        return;
                    }
                    LogUtil.e("无界面登录成功,刷新登录信息："+response.ExtraData.Account);
                    /** 保存登陆用户数据 */
                    SPUtil.putString("auto_login_key",
                            new Gson()
                                    .toJson(new User(response.ExtraData.Account,
                                            finalUser.password,
                                            response.ExtraData.Role,
                                            response.ExtraData.AgentID,
                                            response.ExtraData.UserId)));

                    // The saved JSON takes the account from the response but the password from the
                    // input; UserGlobal keeps the input account and password.
                    UserGlobal.account = finalUser.Account;
                    UserGlobal.password = finalUser.password;

                    // This single account name is never written to the saved-accounts database.
                    if (!"electrombiletest"
                            .equalsIgnoreCase(finalUser.Account)) {
                        /** 录入数据库 */
                        String role = response.ExtraData.Role;
                        String userId = response.ExtraData.UserId;
                        UserBean userBean = new UserBean(finalUser.Account, finalUser.password,userId,role);
                        UserDatabase.getInstance(cc.getContext()).insertUser(userBean);
                    }
                    CC.sendCCResult(cc.getCallId(), CCResult.success());
                } else {
                    /** 登陆失败 */
                    LogUtil.e("无界面登录失败:" + response.Msg);
                    /** 清空登陆状态 */
                    SPUtil.putString("auto_login_key",
                            "");
                    // The failure reply carries the server's message as its error.
                    CC.sendCCResult(cc.getCallId(), CCResult.error(response.Msg));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtil.e("无界面登录失败:" + throwable.getMessage() + "登陆信息失效，注销登录状态");
                /** 清空登陆状态 */
                SPUtil.putString("auto_login_key", "");
                // A network or parsing error also wipes the stored login before the error reply is
                // sent.
                CC.sendCCResult(cc.getCallId(), CCResult.error(throwable.getMessage()));
            }
        });

    }
}
