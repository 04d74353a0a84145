/*
 * Runs device-order requests for a terminal id on a pool thread and publishes each outcome through
 * a LiveData field that the UI observes. Each public method submits a task to the shared pool. The
 * task asks DeviceManagerModule for a ModuleCall, enqueues it, and the callback stores the whole
 * ModuleResult in the matching field. Results arrive in no fixed order, and each field keeps only
 * the latest value. The pool is shut down in onCleared, and no request can be started after that.
 */
package com.zalvotec.appelectrocar.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.view.View;

import com.zalvotec.appelectrocar.entity.DeviceOrder;
import com.zalvotec.appelectrocar.entity.OrderResult;
import com.zalvotec.appelectrocar.module.devicemanager.DeviceManagerModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xyz.norbenex.arch.BaseViewModel;
import xyz.norbenex.arch.ModuleCall;
import xyz.norbenex.arch.ModuleCallback;
import xyz.norbenex.arch.ModuleResult;

public class DeviceManagerViewModel extends BaseViewModel {
    /**
     * Shared by all three requests: at most five tasks run at once, and further ones wait in the
     * pool's queue.
     */
    ExecutorService mThreadPool = Executors.newFixedThreadPool(5);
    public final MutableLiveData<ModuleResult<HashMap<String,ArrayList<DeviceOrder>>>> getDeviceOrderListResult = new MutableLiveData<>();
    public final MutableLiveData<ModuleResult<ArrayList<DeviceOrder>>> getDeviceOrderArrayListResult = new MutableLiveData<>();
    public final MutableLiveData<ModuleResult<OrderResult>> postDeviceOrderResult = new MutableLiveData<>();
    public void getDeviceOrderList(final int terid){
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ModuleCall<HashMap<String,ArrayList<DeviceOrder>>> resultCall = getModule(DeviceManagerModule.class).getDeviceOrderList(terid);
                resultCall.enqueue(new ModuleCallback<HashMap<String,ArrayList<DeviceOrder>>>() {
                    @Override
                    public void onModuleCallback(ModuleResult<HashMap<String,ArrayList<DeviceOrder>>> result) {
                        // LiveData.setValue must run on the main thread, so this depends on
                        // enqueue delivering the callback there. A later result overwrites an
                        // earlier one.
                        getDeviceOrderListResult.setValue(result);
                    }
                });
            }
        });
    }
    public void getDeviceOrderArrayList(final int terid){
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ModuleCall<ArrayList<DeviceOrder>> resultCall = getModule(DeviceManagerModule.class).getDeviceOrderArrayList(terid);
                resultCall.enqueue(new ModuleCallback<ArrayList<DeviceOrder>>() {
                    @Override
                    public void onModuleCallback(ModuleResult<ArrayList<DeviceOrder>> result) {
                        getDeviceOrderArrayListResult.setValue(result);
                    }
                });
            }
        });
    }

    /**
     * The view is passed straight through to the module together with the order and the terminal
     * id.
     */
    public void postDeviceOrder(final int terid, final DeviceOrder mOrder, final View view) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ModuleCall<OrderResult> resultCall = getModule(DeviceManagerModule.class).postDeviceOrder(terid, mOrder,view);
                resultCall.enqueue(new ModuleCallback<OrderResult>() {
                    @Override
                    public void onModuleCallback(ModuleResult<OrderResult> result) {
                        postDeviceOrderResult.setValue(result);
                    }
                });
            }
        });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // shutdown lets queued tasks finish but rejects new ones, so calling a request method
        // after this throws RejectedExecutionException.
        mThreadPool.shutdown();
    }
}
