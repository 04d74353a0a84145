/*
 * Fetches device lists, one device's location, an address for coordinates, and the one-key fence
 * and lock state, and sends a lock order, each through DeviceModule on a pool thread. Every async
 * method follows one pattern: submit a task to the shared pool, obtain a ModuleCall, enqueue it,
 * and copy the ModuleResult into its own LiveData field. Requests run concurrently, so several
 * calls of the same method can finish in any order, and only the last value set stays in the
 * field. saveSelectedDevice and cancelHttpRequest call the module directly on the caller's thread.
 */
package com.zalvotec.appelectrocar.viewmodel;

import android.arch.lifecycle.MutableLiveData;

import com.zalvotec.appelectrocar.entity.Device;
import com.zalvotec.appelectrocar.entity.DeviceOrder;
import com.zalvotec.appelectrocar.entity.MoreDeviceListEntity;
import com.zalvotec.appelectrocar.entity.OneKeyFenceAndLockedEntity;
import com.zalvotec.appelectrocar.entity.OrderResult;
import com.zalvotec.appelectrocar.module.device.DeviceModule;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xyz.norbenex.arch.BaseViewModel;
import xyz.norbenex.arch.ModuleCall;
import xyz.norbenex.arch.ModuleCallback;
import xyz.norbenex.arch.ModuleResult;

public class DeviceViewModel extends BaseViewModel {
    /**
     * Twenty threads, so up to twenty requests run together. Paging calls fired in quick
     * succession may therefore finish out of order.
     */
    ExecutorService mThreadPool = Executors.newFixedThreadPool(20);
    public final MutableLiveData<ModuleResult<ArrayList<Device>>> getDeviceListResult = new MutableLiveData<>();
    public final MutableLiveData<ModuleResult<ArrayList<MoreDeviceListEntity>>> getMoreDeviceListResult = new MutableLiveData<>();
    public final MutableLiveData<ModuleResult<Device>> getDeviceLocationMsgResult = new MutableLiveData<>();
    public final MutableLiveData<ModuleResult<String>> getAddressResult = new MutableLiveData<>();
    public final MutableLiveData<ModuleResult<OneKeyFenceAndLockedEntity>> getOneKeyFenceAndisLockedResult = new MutableLiveData<>();
    public final MutableLiveData<ModuleResult<OrderResult>> getSendOrderLockedResult = new MutableLiveData<>();

    /**
     * All six arguments go to the module unchanged, and this method applies no range or null
     * checks to them.
     */
    public void getDeviceList(final int pageIndex, final int pageSize, final String sortField, final String sortWay, final String condition, final String agentId){
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ModuleCall<ArrayList<Device>> resultCall = getModule(DeviceModule.class).getDeviceList(pageIndex,pageSize,sortField,sortWay,condition,agentId);
                resultCall.enqueue(new ModuleCallback<ArrayList<Device>>() {
                    @Override
                    public void onModuleCallback(ModuleResult<ArrayList<Device>> result) {
                        // LiveData.setValue must run on the main thread, so this depends on
                        // enqueue delivering the callback there.
                        getDeviceListResult.setValue(result);
                    }
                });
            }
        });
    }
    /**
     * Unlike getDeviceList, condition is an int here. isAutoGetUnCollection is passed through to
     * the module unchanged.
     */
    public void getMoreDeviceList(final int pageIndex, final int pageSize, final int condition, final String agentId,final boolean isAutoGetUnCollection){
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ModuleCall<ArrayList<MoreDeviceListEntity>> resultCall = getModule(DeviceModule.class).getMoreDeviceList(pageIndex,pageSize,condition,agentId,isAutoGetUnCollection);
                resultCall.enqueue(new ModuleCallback<ArrayList<MoreDeviceListEntity>>() {
                    @Override
                    public void onModuleCallback(ModuleResult<ArrayList<MoreDeviceListEntity>> result) {
                        getMoreDeviceListResult.setValue(result);
                    }
                });
            }
        });
    }
    public void getDeviceLocationMsg(final String terId){
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ModuleCall<Device> resultCall = getModule(DeviceModule.class).getDeviceLocationMsg(terId);
                resultCall.enqueue(new ModuleCallback<Device>() {
                    @Override
                    public void onModuleCallback(ModuleResult<Device> result) {
                        getDeviceLocationMsgResult.setValue(result);
                    }
                });
            }
        });
    }
    /**
     * Each call replaces the value in getAddressResult when it finishes, so with overlapping calls
     * the field holds whichever request completed last.
     */
    public void getAddressForLatLng(final double Latitude, final double Longitude){
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ModuleCall<String> resultCall = getModule(DeviceModule.class).getAddressForLatLng(Latitude, Longitude);
                resultCall.enqueue(new ModuleCallback<String>() {
                    @Override
                    public void onModuleCallback(ModuleResult<String> result) {
                        getAddressResult.setValue(result);
                    }
                });
            }
        });
    }
    //获取一键围栏和锁定状态
    public void getOneKeyFenceAndisLocked(final String terId){
        // Same pooled pattern as the other requests, keyed by the string terminal id.
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ModuleCall<OneKeyFenceAndLockedEntity> resultCall = getModule(DeviceModule.class).getOneKeyFenceAndisLocked(terId);
                resultCall.enqueue(new ModuleCallback<OneKeyFenceAndLockedEntity>() {
                    @Override
                    public void onModuleCallback(ModuleResult<OneKeyFenceAndLockedEntity> result) {
                        getOneKeyFenceAndisLockedResult.setValue(result);
                    }
                });
            }
        });
    }

    /**
     * The lock order's outcome is published through getSendOrderLockedResult rather than returned.
     */
    public void sendOrderLocked(final DeviceOrder deviceOrder){
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ModuleCall<OrderResult> resultCall = getModule(DeviceModule.class).sendOrderLocked(deviceOrder);
                resultCall.enqueue(new ModuleCallback<OrderResult>() {
                    @Override
                    public void onModuleCallback(ModuleResult<OrderResult> result) {
                        getSendOrderLockedResult.setValue(result);
                    }
                });
            }
        });
    }
    /**
     * Runs synchronously on the caller's thread, unlike the pooled requests.
     */
    public void saveSelectedDevice(Device device){
        getModule(DeviceModule.class).saveSelectedDevice(device);
    }
    /**
     * This does not touch the pool. Tasks still waiting there will start their requests after this
     * returns.
     */
    public void cancelHttpRequest(){
        getModule(DeviceModule.class).cancelHttpRequest();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // shutdown rejects any later request with RejectedExecutionException, while queued tasks
        // still run.
        mThreadPool.shutdown();
    }
}
