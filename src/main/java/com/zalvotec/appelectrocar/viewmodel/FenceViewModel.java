/*
 * Saves a one-key fence or deletes fences for a device through FenceModule, on a pool thread,
 * using the given account name and password. Each method runs its module call in a pooled task,
 * enqueues it, and puts the ModuleResult into its own LiveData. Both results carry a
 * MoreDeviceListEntity. The five-thread pool is shut down when the ViewModel is cleared.
 */
package com.zalvotec.appelectrocar.viewmodel;

import android.arch.lifecycle.MutableLiveData;

import com.zalvotec.appelectrocar.entity.MoreDeviceListEntity;
import com.zalvotec.appelectrocar.entity.TerFence;
import com.zalvotec.appelectrocar.module.fence.FenceModule;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xyz.norbenex.arch.BaseViewModel;
import xyz.norbenex.arch.ModuleCall;
import xyz.norbenex.arch.ModuleCallback;
import xyz.norbenex.arch.ModuleResult;

public class FenceViewModel extends BaseViewModel {
    ExecutorService mThreadPool = Executors.newFixedThreadPool(5);
    public final MutableLiveData<ModuleResult<MoreDeviceListEntity>> saveOneKeyFenceResult = new MutableLiveData<>();
    public final MutableLiveData<ModuleResult<MoreDeviceListEntity>> deleteFenceResult = new MutableLiveData<>();

    /**
     * Credentials are passed in with each call; this class does not store them.
     */
    public void saveOneKeyFence(final MoreDeviceListEntity entity,final String userName,final String password){
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ModuleCall<MoreDeviceListEntity> moduleCall = getModule(FenceModule.class).saveOneKeyFence(entity,userName,password);
                moduleCall.enqueue(new ModuleCallback<MoreDeviceListEntity>() {
                    @Override
                    public void onModuleCallback(ModuleResult<MoreDeviceListEntity> result) {
                        saveOneKeyFenceResult.setValue(result);
                    }
                });
            }
        });
    }
    /**
     * fenceIdList is captured by reference, so edits made to it before the task runs change what
     * the module receives.
     */
    public void deleteFence(final MoreDeviceListEntity entity, final ArrayList<TerFence> fenceIdList,  final String userName, final String password){
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ModuleCall<MoreDeviceListEntity> moduleCall = getModule(FenceModule.class).deleteFence(entity,fenceIdList,userName,password);
                moduleCall.enqueue(new ModuleCallback<MoreDeviceListEntity>() {
                    @Override
                    public void onModuleCallback(ModuleResult<MoreDeviceListEntity> result) {
                        // LiveData.setValue must run on the main thread, so this depends on
                        // enqueue delivering the callback there.
                        deleteFenceResult.setValue(result);
                    }
                });
            }
        });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // shutdown lets queued fence tasks finish but rejects new ones.
        mThreadPool.shutdown();
    }
}
