/*
 * Loads one device's details and writes them back. A read sends a map with the device id and a
 * fixed key. A write wraps the user's account, the Md5Util-encoded password and the device data in
 * the nested DeviceInfo, turns it into JSON with Gson and hands that string to DeviceRepository.
 * The Factory carries the repository and user into the constructor.
 */
package cn.zalvotec.device.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.Md5Util;
import cn.zalvotec.device.data.DeviceRepository;
import cn.zalvotec.device.data.romote.model.DeviceInfoModel;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfoViewModel extends ViewModel {

    private DeviceRepository mDeviceRepository;
    private User mUser;

    public DeviceInfoViewModel(DeviceRepository deviceRepository, User user) {
        mDeviceRepository = deviceRepository;
        mUser = user;
    }

    /**
     * The read uses only the id and the fixed key, not the user's credentials.
     */
    public LiveData<DeviceInfoModel> getDeviceInfo(String deviceId) {
        Map<String, String> params = new HashMap<>();
        params.put("id", deviceId);
        params.put("key", "YOUR_API_KEY");
        return mDeviceRepository.getDeviceInfo(params);
    }

    public LiveData<BaseModel> saveDeviceInfo(DeviceInfoModel model) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.account = mUser.Account;
        deviceInfo.password = Md5Util.encode(mUser.password);
        deviceInfo.model = model;
        Gson gson = new Gson();
        // Gson leaves out null fields by default, so this JSON holds account, password, TerId and
        // model. TerName is never set here and is omitted, and TerId, an int, is written as 0.
        String s = gson.toJson(deviceInfo);
        return mDeviceRepository.saveDeviceInfo(s);
    }

    public LiveData<BaseModel> saveDeviceName(DeviceInfoModel model) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.account = mUser.Account;
        deviceInfo.password = Md5Util.encode(mUser.password);
        deviceInfo.TerId = model.TerId;
        deviceInfo.TerName = model.TerName;
        Gson gson = new Gson();
        // Here model stays null and is omitted, so the JSON carries only account, password, TerId
        // and TerName.
        String s = gson.toJson(deviceInfo);
        return mDeviceRepository.saveDeviceName(s);
    }

    public LiveData<Boolean> getIsLoading() {
        return mDeviceRepository.getIsLoading();
    }

    /**
     * One object serves both save calls, and each save fills a different subset of these fields.
     */
    public class DeviceInfo{
        public String account;
        public String password;
        public int TerId;
        public String TerName;
        public DeviceInfoModel model;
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
            // The requested class is not consulted, and each call builds a new instance from the
            // stored repository and user.
            return (T) new DeviceInfoViewModel(mDeviceRepository, mUser);
        }
    }
}
