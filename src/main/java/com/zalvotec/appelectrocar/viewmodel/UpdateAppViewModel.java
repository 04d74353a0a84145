/*
 * Checks for an app update through UpdateAppModule on a pool thread and publishes the ModuleResult
 * in getUpdateAppResult.
 */
package com.zalvotec.appelectrocar.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.zalvotec.appelectrocar.entity.AppUpdateEntity;
import com.zalvotec.appelectrocar.module.updateapp.UpdateAppModule;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xyz.norbenex.arch.BaseViewModel;
import xyz.norbenex.arch.ModuleCall;
import xyz.norbenex.arch.ModuleCallback;
import xyz.norbenex.arch.ModuleResult;

public class UpdateAppViewModel extends BaseViewModel {
    ExecutorService mThreadPool = Executors.newFixedThreadPool(3);
    public final MutableLiveData<ModuleResult<AppUpdateEntity>> getUpdateAppResult = new MutableLiveData<>();
    /**
     * The task holds the Context until it runs, so a passed Activity stays reachable at least
     * until then.
     */
    public void getUpdateApp(final Context context){
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ModuleCall<AppUpdateEntity> resultUpdateApp = getModule(UpdateAppModule.class).getUpdateApp(context);
                resultUpdateApp.enqueue(new ModuleCallback<AppUpdateEntity>() {
                    @Override
                    public void onModuleCallback(ModuleResult<AppUpdateEntity> result) {
                        // LiveData.setValue must run on the main thread, so this depends on
                        // enqueue delivering the callback there.
                        getUpdateAppResult.setValue(result);
                    }
                });
            }
        });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // After shutdown, later update checks are rejected with RejectedExecutionException.
        mThreadPool.shutdown();
    }
}
