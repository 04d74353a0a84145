/*
 * Runs the login request on a pool thread and exposes remembered-account and auto-login settings
 * from UserModule. login publishes its ModuleResult through loginResult. Every other method
 * returns the module's answer synchronously on the caller's thread.
 */
package com.zalvotec.appelectrocar.viewmodel;

import android.arch.lifecycle.MutableLiveData;

import com.zalvotec.appelectrocar.entity.OrderResult;
import com.zalvotec.appelectrocar.entity.User;
import com.zalvotec.appelectrocar.module.user.UserModule;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xyz.norbenex.arch.BaseViewModel;
import xyz.norbenex.arch.ModuleCall;
import xyz.norbenex.arch.ModuleCallback;
import xyz.norbenex.arch.ModuleResult;

public class LoginViewModel extends BaseViewModel {
    /**
     * Five threads, though only login uses the pool.
     */
    ExecutorService mThreadPool = Executors.newFixedThreadPool(5);
    public final MutableLiveData<ModuleResult<OrderResult>> loginResult = new MutableLiveData<>();
    public void login(final String username,final String password){
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ModuleCall<OrderResult> loginCall = getModule(UserModule.class).login(username,password);
                loginCall.enqueue(new ModuleCallback<OrderResult>() {
                    @Override
                    public void onModuleCallback(ModuleResult<OrderResult> result) {
                        // LiveData.setValue must run on the main thread, so this depends on
                        // enqueue delivering the callback there. A newer login result replaces an
                        // older one.
                        loginResult.setValue(result);
                    }
                });
            }
        });
    }
    @Override
    protected void onCleared() {
        super.onCleared();
        // Any login call after this is rejected with RejectedExecutionException.
        mThreadPool.shutdown();
    }
    public String getRemeberUserName(){
        return getModule(UserModule.class).getRemeberUserName();
    }
    public String getRemeberPassword(){
        return getModule(UserModule.class).getRemeberPassword();
    }
    public ArrayList<User> getRemeberAccountList(){
        return getModule(UserModule.class).getRemeberAccountList();
    }
    /**
     * Returns the module's boolean unchanged; this method does not check for a null or duplicate
     * account.
     */
    public boolean deleteRemeberAccount(String account){
        return getModule(UserModule.class).deleteRemeberAccount(account);
    }
    /**
     * isAutoLogin and getIsAutoLogin call two distinct module methods, so they are not aliases
     * here.
     */
    public boolean isAutoLogin(){
        return getModule(UserModule.class).isAutoLogin();
    }
    public boolean getIsAutoLogin(){
        return getModule(UserModule.class).getIsAutoLogin();
    }
    public void setIsAutoLogin(boolean isAutoLogin){
        getModule(UserModule.class).setIsAutoLogin(isAutoLogin);
    }

}
