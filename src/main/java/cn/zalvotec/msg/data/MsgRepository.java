/*
 * Fetches alarm lists and message settings from the server for one user, and reads and writes that
 * user's stored alarms through AlarmDbHelper. Every network read goes through load, which adds the
 * credentials, sets the shared isLoading flag and delivers the reply into a LiveData on the main
 * thread. getAlarm refills the same mAlarms on every call, while each settings getter returns a
 * new LiveData per call. Database work runs on DISK_IO, each query posting its list into a new
 * LiveData, and every local call is limited to mUser.Account.
 */
package cn.zalvotec.msg.data;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.base.utils.AppExecutors;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.Md5Util;
import cn.zalvotec.msg.data.local.AlarmDbHelper;
import cn.zalvotec.msg.data.local.entity.Alarm;
import cn.zalvotec.msg.data.remote.AlarmRequest;
import cn.zalvotec.msg.data.remote.MsgSetRequest;
import cn.zalvotec.msg.data.remote.SettingRequest;
import cn.zalvotec.msg.data.remote.model.MsgSetModel;
import cn.zalvotec.msg.data.remote.model.SettingModel;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * 消息数据：服务器上的告警与设置（当前用户），本地告警列表。
 * 查询方法在主线程调用，结果在主线程送达。
 */
public class MsgRepository {

    // 所有实例共用一个线程，保证先写后读
    private static final Executor DISK_IO = new AppExecutors().diskIO();

    private final AlarmDbHelper mDb;
    private final User mUser;
    /**
     * The flag is set to true when any load starts and to false when any load finishes, whether it
     * succeeds or fails.
     */
    private final MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>();
    /**
     * Shared by all getAlarm calls, so an observer of the returned LiveData also receives the
     * results of later requests.
     */
    private final MutableLiveData<List<Alarm>> mAlarms = new MutableLiveData<>();

    public MsgRepository(Context context, User user) {
        mDb = AlarmDbHelper.getInstance(context);
        mUser = user;
    }

    public LiveData<Boolean> isLoading() {
        return mIsLoading;
    }

    public LiveData<List<Alarm>> getAlarm(Map<String, String> map) {
        AlarmRequest request = new AlarmRequest();
        request.addParams(map);
        load(request, mAlarms);
        return mAlarms;
    }

    public LiveData<List<MsgSetModel>> getMsgSetList() {
        MutableLiveData<List<MsgSetModel>> data = new MutableLiveData<>();
        load(new MsgSetRequest(), data);
        return data;
    }

    public LiveData<SettingModel> getDontDisturb() {
        MutableLiveData<SettingModel> data = new MutableLiveData<>();
        load(new SettingRequest("api/UserDeviceSetting/GetDoNotDisturb"), data);
        return data;
    }

    public LiveData<SettingModel> getWarnStyle() {
        MutableLiveData<SettingModel> data = new MutableLiveData<>();
        load(new SettingRequest("api/UserDeviceSetting/GetWarnStyleSetting"), data);
        return data;
    }

    /**
     * 带上当前用户请求；失败（或 IsSuccess 为 false 的应答）不改变数据
     */
    private <T> void load(NetRequest<T> request, final MutableLiveData<T> data) {
        // mUser must be non-null, since every request and every local call reads its fields.
        request.addParams("account", mUser.Account);
        request.addParams("password", Md5Util.encode(mUser.password));
        request.addParams("key", "YOUR_API_KEY");
        // LiveData.setValue is allowed only on the main thread, which is why load must be called
        // from it.
        mIsLoading.setValue(true);
        // The request runs on the computation scheduler, and both callbacks run on the main thread
        // so that they may call setValue.
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<T>() {
                    @Override
                    public void accept(T t) throws Exception {
                        mIsLoading.setValue(false);
                        // List replies are not BaseModel, so they always pass this check,
                        // including an empty list.
                        if (!(t instanceof BaseModel) || ((BaseModel) t).IsSuccess) {
                            data.setValue(t);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The error path only clears the loading flag and logs the message; the
                        // data keeps whatever value it had.
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
    }

    public LiveData<List<Alarm>> queryAlarms() {
        final MutableLiveData<List<Alarm>> data = new MutableLiveData<>();
        DISK_IO.execute(new Runnable() {
            @Override
            public void run() {
                // The query runs on the disk thread, so postValue is used instead of setValue.
                data.postValue(mDb.queryAlarms(mUser.Account));
            }
        });
        return data;
    }

    public void insertAlarms(List<Alarm> alarms) {
        // The copy is taken on the caller's thread, so changes to the caller's list after this
        // call do not change which rows are written; the Alarm objects inside are still shared.
        final List<Alarm> copy = new ArrayList<>(alarms);
        DISK_IO.execute(new Runnable() {
            @Override
            public void run() {
                mDb.insertAlarms(mUser.Account, copy);
            }
        });
    }

    /**
     * Deletes only this account's rows; on the single disk thread it runs after any insert queued
     * before it.
     */
    public void delectAll() {
        DISK_IO.execute(new Runnable() {
            @Override
            public void run() {
                mDb.delectAll(mUser.Account);
            }
        });
    }
}
