/*
 * Drives login through LiveData: login() builds a parameter map from UserGlobal's account, the MD5
 * of its password and two fixed fields, then pushes the map into mParams. A switchMap turns each
 * new map into the repository's login LiveData, which is exposed through loginResult. Loading
 * state, the saved user list and user deletion are passed straight through to the same
 * UserRepository. A login request only starts while loginResult has an active observer.
 */
package cn.zalvotec.user.viewmodel;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.Md5Util;
import cn.zalvotec.user.UserGlobal;
import cn.zalvotec.user.data.UserRepository;
import cn.zalvotec.user.data.local.entiry.UserBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginViewModel extends ViewModel {

    /**
     * Each setValue here triggers a new repository login call through the switchMap.
     */
    private MutableLiveData<Map<String, String>> mParams = new MutableLiveData<>();
    private UserRepository mRepository;
    private LiveData<User> mUserLiveData;

    public LoginViewModel(UserRepository repository) {
        mRepository = repository;
        // switchMap forwards only the latest login source, so a source from an earlier parameter
        // map stops reaching loginResult once a new map arrives.
        mUserLiveData = Transformations.switchMap(mParams, new Function<Map<String, String>, LiveData<User>>() {
            @Override
            public LiveData<User> apply(Map<String, String> params) {
                return mRepository.login(params);
            }
        });
    }


    public void login() {
        Map<String, String> params = new HashMap<>();
        params.put("account", UserGlobal.account);
        // Only the hash is sent; UserGlobal.password keeps the unhashed value, which
        // ModifyPSWActivity compares against directly.
        params.put("password", Md5Util.encode(UserGlobal.password));
        params.put("loginType", "1");
        params.put("ver", "20160502");
        // setValue must be called on the main thread.
        mParams.setValue(params);
    }


    public LiveData<User> loginResult() {
        return mUserLiveData;
    }

    public LiveData<Boolean> isLoading() {
        return mRepository.isLoading();
    }

    public LiveData<List<UserBean>> getUserList() {
        return mRepository.getUserList();
    }

    public void deleteUser(UserBean userBean) {
        mRepository.deleteUser(userBean);
    }

    public static class Factory implements ViewModelProvider.Factory {

        private UserRepository mRepository;

        public Factory(UserRepository repository) {
            mRepository = repository;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is ignored and a LoginViewModel is always built; the unchecked cast makes
            // any other requested class fail with a ClassCastException at the caller.
            return (T) new LoginViewModel(mRepository);
        }
    }
}
