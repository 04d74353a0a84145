/*
 * Requests one page of devices for the signed-in user. getDeviceList turns its paging, sorting,
 * filter and agent arguments into a string map, adds the user's account and Md5Util-encoded
 * password, and passes the map with the refresh flag to DeviceRepository. getIsLoading exposes the
 * repository's loading flag, and the Factory carries the repository and user into the constructor.
 */
package cn.zalvotec.device.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.Md5Util;
import cn.zalvotec.device.data.DeviceRepository;
import cn.zalvotec.device.data.romote.model.DeviceListModel;

import java.util.HashMap;
import java.util.Map;

public class DeviceListViewModel extends ViewModel {

    private DeviceRepository mDeviceRepository;
    private User mUser;

    public DeviceListViewModel(DeviceRepository deviceRepository, User user) {
        mDeviceRepository = deviceRepository;
        mUser = user;
    }

    public LiveData<DeviceListModel> getDeviceList(int pageIndex, int pageSize, String sortField,
                                                   String sortWay, String condition, String agentID, boolean isRefresh) {
        Map<String, String> params = new HashMap<>();
        // Paging numbers are sent as decimal text. For example, pageIndex 2 and pageSize 20 become
        // "2" and "20".
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("sortField", sortField);
        params.put("Account", mUser.Account);
        params.put("password", Md5Util.encode(mUser.password));
        params.put("sortWay", sortWay);
        // HashMap accepts null values, so a null sort, condition or agent id is stored as a null
        // entry rather than failing here.
        params.put("condition", condition);
        params.put("AgentID", agentID);
        // isRefresh is not put in the map and goes to the repository as a separate argument.
        return mDeviceRepository.getDeviceList(params, isRefresh);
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
            return (T) new DeviceListViewModel(mDeviceRepository, mUser);
        }
    }
}
