/*
 * Loads a terminal's info and posts changes to its name or its other info, each through
 * DeviceinfoModule on a ten-thread pool. Each method wraps its module call in a pool task,
 * enqueues the ModuleCall, and stores the ModuleResult in its own LiveData. The read and the two
 * writes therefore report separately. Nothing orders a write before a following reload, so each
 * finishes independently.
 */
package com.zalvotec.appelectrocar.viewmodel;

import android.arch.lifecycle.MutableLiveData;

import com.zalvotec.appelectrocar.entity.DeviceinfoEntity;
import com.zalvotec.appelectrocar.entity.HttpResult;
import com.zalvotec.appelectrocar.module.deviceinfo.DeviceinfoModule;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xyz.norbenex.arch.BaseViewModel;
import xyz.norbenex.arch.ModuleCall;
import xyz.norbenex.arch.ModuleCallback;
import xyz.norbenex.arch.ModuleResult;

public class DeviceinfoViewModel extends BaseViewModel {
    /**
     * Ten threads shared by the three requests, so a read and writes can be in flight at the same
     * time.
     */
    ExecutorService mThreadPool = Executors.newFixedThreadPool(10);
    public final MutableLiveData<ModuleResult<DeviceinfoEntity>> getDeviceinfoResult = new MutableLiveData<>();
    public final MutableLiveData<ModuleResult<HttpResult>> postDeviceNameResult = new MutableLiveData<>();
    public final MutableLiveData<ModuleResult<HttpResult>> postDeviceOtherInfoResult = new MutableLiveData<>();

    public void getDeviceInfo(final int terId) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ModuleCall<DeviceinfoEntity> getDeviceinfoModuleCallResult = getModule(DeviceinfoModule.class).getDeviceInfo(terId);
                getDeviceinfoModuleCallResult.enqueue(new ModuleCallback<DeviceinfoEntity>() {
                    @Override
                    public void onModuleCallback(ModuleResult<DeviceinfoEntity> result) {
                        // LiveData.setValue must run on the main thread, so this depends on
                        // enqueue delivering the callback there.
                        getDeviceinfoResult.setValue(result);
                    }
                });
            }
        });

    }
    /**
     * The name is sent as given; this method does not check for null or empty names.
     */
    public void postDeviceName(final int terId,final String mDeviceName){
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ModuleCall<HttpResult> postDeviceNameModuleCallResult = getModule(DeviceinfoModule.class).postDeviceName(terId,mDeviceName);
                postDeviceNameModuleCallResult.enqueue(new ModuleCallback<HttpResult>() {
                    @Override
                    public void onModuleCallback(ModuleResult<HttpResult> result) {
                        postDeviceNameResult.setValue(result);
                    }
                });
            }
        });
    }
    /**
     * The entity is captured by reference, so changes made to it before the task runs alter what
     * the module receives.
     */
    public void postDeviceOtherInfo(final int terId, final DeviceinfoEntity mDeviceinfoEntity){
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ModuleCall<HttpResult> postDeviceOtherInfoModuleCallResult = getModule(DeviceinfoModule.class).postDeviceOtherInfo(terId,mDeviceinfoEntity);
                postDeviceOtherInfoModuleCallResult.enqueue(new ModuleCallback<HttpResult>() {
                    @Override
                    public void onModuleCallback(ModuleResult<HttpResult> result) {
                        postDeviceOtherInfoResult.setValue(result);
                    }
                });
            }
        });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // After shutdown, further post or get calls are rejected with RejectedExecutionException.
        mThreadPool.shutdown();
    }
}
