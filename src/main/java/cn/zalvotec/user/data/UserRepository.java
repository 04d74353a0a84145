/*
 * Wraps login and password change as Rx requests whose outcome comes back through a new LiveData
 * per call, plus a loading flag shared by both. Each request takes its account and password from
 * UserGlobal when called, and does its SP and database writes in doOnNext on a computation thread.
 * It then switches to the main thread to clear loading and deliver the result. Failures become an
 * empty model carrying the error message, so observers receive a value either way. Password change
 * reads the session that login stored to find the user id and role.
 */
package cn.zalvotec.user.data;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.Md5Util;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.user.UserGlobal;
import cn.zalvotec.user.data.local.UserDatabase;
import cn.zalvotec.user.data.local.entiry.UserBean;
import cn.zalvotec.user.data.remote.LoginRequest;
import cn.zalvotec.user.data.remote.ModifyPswRequest;

import com.google.gson.Gson;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录、已登录账号、修改密码。登录和修改密码使用 UserGlobal 中的账号和明文密码，需在主线程调用
 */
public class UserRepository {
    /**
     * SP key for the JSON of the logged-in user. login writes it and modifyPsw reads it back.
     */
    private static final String SESSION_KEY = "auto_login_key";
    /**
     * Matched case-insensitively. This account's session is saved, but it is never added to the
     * saved-account list.
     */
    private static final String TRIAL_ACCOUNT = "electrombiletest";

    private final Context mContext;
    private final Gson mGson = new Gson();
    private final MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>();

    public UserRepository(Context context) {
        // Only the application context is kept, so the repository does not hold an Activity.
        mContext = context.getApplicationContext();
    }

    public LiveData<Boolean> isLoading() {
        return mIsLoading;
    }

    /**
     * Room's LiveData runs this query off the main thread and emits again whenever tb_user
     * changes, so deletes and inserts show up without a reload.
     */
    public LiveData<List<UserBean>> getUserList() {
        return UserDatabase.getInstance(mContext).userDao().queryUserList();
    }

    public void deleteUser(final UserBean userBean) {
        // Room refuses database work on the main thread, so the delete runs on an io thread.
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                UserDatabase.getInstance(mContext).userDao().deleteUser(userBean);
            }
        });
    }

    /**
     * 登录成功后保存登录状态（SP auto_login_key）并把账号录入数据库（试用账号除外）
     */
    public LiveData<User> login(Map<String, String> params) {
        // A new LiveData is made per call, so callers must observe the one returned, not an
        // earlier one.
        final MutableLiveData<User> result = new MutableLiveData<>();
        // The values are taken now, so later changes to UserGlobal do not alter what this login
        // saves.
        final String account = UserGlobal.account;
        final String password = UserGlobal.password;
        LoginRequest request = new LoginRequest();
        request.addParams(params);
        // setValue only works on the main thread, which is why this method must start there.
        mIsLoading.setValue(true);
        request.request()
                .subscribeOn(Schedulers.computation())
                .doOnNext(new Consumer<User>() {
                    @Override
                    public void accept(User user) throws Exception {
                        // An unsuccessful response, or one without ExtraData, saves nothing but is
                        // still delivered to the observer.
                        if (!user.IsSuccess || user.ExtraData == null) {
                            return;
                        }
                        User info = user.ExtraData;
                        // The session keeps the account name the server returns, with the password
                        // taken at call time. modifyPsw later reads UserId and Role from it.
                        SPUtil.putString(SESSION_KEY, mGson.toJson(new User(info.Account, password,
                                info.Role, info.AgentID, info.UserId)));
                        if (!TRIAL_ACCOUNT.equalsIgnoreCase(account)) {
                            UserDatabase.getInstance(mContext)
                                    .insertUser(new UserBean(account, password, info.UserId, info.Role));
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<User>() {
                    @Override
                    public void accept(User user) throws Exception {
                        mIsLoading.setValue(false);
                        result.setValue(user);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The observer receives a User whose Msg carries the error message. It is
                        // not left without a value.
                        LogUtil.e("登录失败:" + throwable.getMessage());
                        User user = new User();
                        user.Msg = throwable.getMessage();
                        mIsLoading.setValue(false);
                        result.setValue(user);
                    }
                });
        return result;
    }

    /**
     * 修改当前账号的密码（原密码取 UserGlobal.password），成功后更新数据库里保存的密码
     */
    public LiveData<BaseModel> modifyPsw(final String newPsw) {
        final MutableLiveData<BaseModel> result = new MutableLiveData<>();
        final String account = UserGlobal.account;
        Map<String, String> body = new HashMap<>();
        body.put("Account", account);
        // All three passwords are MD5-encoded by Md5Util before sending. The old one is the plain
        // password held in UserGlobal.
        body.put("OldPassword", Md5Util.encode(UserGlobal.password));
        body.put("NewPassword", Md5Util.encode(newPsw));
        body.put("ConfirmPassword", Md5Util.encode(newPsw));
        ModifyPswRequest request = new ModifyPswRequest();
        request.addJsonParam(mGson.toJson(body));
        mIsLoading.setValue(true);
        request.request()
                .subscribeOn(Schedulers.computation())
                .doOnNext(new Consumer<BaseModel>() {
                    @Override
                    public void accept(BaseModel baseModel) throws Exception {
                        // Gson returns null for the empty default, so with no saved session the
                        // database is not updated.
                        User session = mGson.fromJson(SPUtil.getString(SESSION_KEY, ""), User.class);
                        // The database keeps the new password as plain text, as login stores it,
                        // but only when the server reports success.
                        if (baseModel.IsSuccess && session != null && !TRIAL_ACCOUNT.equalsIgnoreCase(account)) {
                            UserDatabase.getInstance(mContext)
                                    .insertUser(new UserBean(account, newPsw, session.UserId, session.Role));
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel>() {
                    @Override
                    public void accept(BaseModel baseModel) throws Exception {
                        mIsLoading.setValue(false);
                        result.setValue(baseModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e("修改密码失败:" + throwable.getMessage());
                        // As in login, a failure is turned into a model carrying the message, so
                        // the observer always gets a value.
                        BaseModel baseModel = new BaseModel();
                        baseModel.Msg = throwable.getMessage();
                        mIsLoading.setValue(false);
                        result.setValue(baseModel);
                    }
                });
        return result;
    }
}
