/*
 * Supplies a screen with the agent list. The user given at construction provides the account and
 * the Md5Util-encoded password that make up the request map. DeviceRepository performs the fetch
 * and exposes a loading flag. The nested Factory keeps the same repository and user so
 * ViewModelProvider can build this model with constructor arguments.
 */
package cn.zalvotec.device.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.Md5Util;
import cn.zalvotec.device.data.DeviceRepository;
import cn.zalvotec.device.data.romote.model.AgentModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgentListViewModel extends ViewModel {

    private DeviceRepository mDeviceRepository;
    private User mUser;

    public AgentListViewModel(DeviceRepository deviceRepository, User user) {
        mDeviceRepository = deviceRepository;
        mUser = user;
    }

    /**
     * Each call builds a new map and calls the repository again, and nothing is cached here.
     */
    public LiveData<List<AgentModel>> getAgentList() {
        Map<String, String> params = new HashMap<>();
        params.put("Account", mUser.Account);
        params.put("password", Md5Util.encode(mUser.password));
        return mDeviceRepository.getAgentList(params);
    }

    public LiveData<Boolean> getIsLoading() {
        return mDeviceRepository.getIsLoading();
    }

    public static class Factory implements ViewModelProvider.Factory {

        private DeviceRepository mDeviceRepository;

        private User mUser;

        public Factory(DeviceRepository deviceRepository, User user) {
            mDeviceRepository = deviceRepository;
            mUser = user;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // The requested class is not consulted, and each call builds a new AgentListViewModel
            // from the stored repository and user.
            return (T) new AgentListViewModel(mDeviceRepository, mUser);
        }
    }
}
