/*
 * Sends a password change through ModifyPsdModule on a pool thread and publishes the ModuleResult
 * in postModifyPswResult.
 */
package com.zalvotec.appelectrocar.viewmodel;

import android.arch.lifecycle.MutableLiveData;

import com.zalvotec.appelectrocar.entity.HttpResult;
import com.zalvotec.appelectrocar.module.modifypassword.ModifyPsdModule;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xyz.norbenex.arch.BaseViewModel;
import xyz.norbenex.arch.ModuleCall;
import xyz.norbenex.arch.ModuleCallback;
import xyz.norbenex.arch.ModuleResult;

public class ModifyPswViewModel extends BaseViewModel {
    ExecutorService mThreadPool = Executors.newFixedThreadPool(3);
    public final MutableLiveData<ModuleResult<HttpResult>> postModifyPswResult = new MutableLiveData<>();
    /**
     * Both values go to the module as given; nothing here checks that they match or are non-empty.
     */
    public void postModifyPsw(final String newPsw,final String confirmNewPsw){
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ModuleCall<HttpResult> resultModuleCall = getModule(ModifyPsdModule.class).postModifyPsw(newPsw,confirmNewPsw);
                resultModuleCall.enqueue(new ModuleCallback<HttpResult>() {
                    @Override
                    public void onModuleCallback(ModuleResult<HttpResult> result) {
                        // LiveData.setValue must run on the main thread, so this depends on
                        // enqueue delivering the callback there.
                        postModifyPswResult.setValue(result);
                    }
                });
            }
        });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // After shutdown, a second password change request is rejected with
        // RejectedExecutionException.
        mThreadPool.shutdown();
    }
}
