/*
 * Exposes battery data to the UI by passing each request straight to a shared
 * StatisticsRepository, including its loading flag. Its nested Factory keeps the repository so
 * that ViewModelProvider can build the view model with it.
 */
package cn.zalvotec.statistics.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import cn.zalvotec.statistics.remote.StatisticsRepository;
import cn.zalvotec.statistics.remote.model.BatteryModel;

public class BatteryViewModel extends ViewModel {

    private StatisticsRepository mRepository;

    public BatteryViewModel(StatisticsRepository repository) {
        this.mRepository = repository;
    }

    public LiveData<Boolean> isLoading() {
        return mRepository.isLoading();
    }

    public LiveData<BatteryModel> getBattery(String deviceId, String deviceId1, String deviceId2) {
        return mRepository.getBattery(deviceId, deviceId1, deviceId2);
    }

    /**
     * Always builds a BatteryViewModel whatever class is requested, so this factory is only valid
     * for obtaining BatteryViewModel.
     */
    public static class Factory implements ViewModelProvider.Factory {

        private StatisticsRepository mRepository;

        public Factory(StatisticsRepository repository) {
            this.mRepository = repository;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new BatteryViewModel(mRepository);
        }
    }
}
