/*
 * Fetches the photo list of one terminal. The terminal id and a fixed key form the request map,
 * DeviceRepository.getPhotoList runs it, and getIsLoading exposes the repository's loading flag.
 * Unlike the other view models here it takes no user, and its Factory carries only the repository.
 */
package cn.zalvotec.device.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import cn.zalvotec.device.data.DeviceRepository;
import cn.zalvotec.device.data.romote.model.DevicePhotoModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DevicePhotoViewModel extends ViewModel {

    private DeviceRepository mDeviceRepository;

    public DevicePhotoViewModel(DeviceRepository deviceRepository) {
        mDeviceRepository = deviceRepository;
    }

    /**
     * This returns photos, not agents, and teritid is sent under the key "terid".
     */
    public LiveData<List<DevicePhotoModel>> getAgentList(String teritid) {
        Map<String, String> params = new HashMap<>();
        params.put("terid", teritid);
        params.put("key", "YOUR_API_KEY");
        return mDeviceRepository.getPhotoList(params);
    }

    public LiveData<Boolean> getIsLoading() {
        return mDeviceRepository.getIsLoading();
    }

    public static class Factory implements ViewModelProvider.Factory {

        private DeviceRepository mDeviceRepository;

        public Factory(DeviceRepository deviceRepository) {
            mDeviceRepository = deviceRepository;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is not consulted, and each call builds a new instance.
            return (T) new DevicePhotoViewModel(mDeviceRepository);
        }
    }

}
