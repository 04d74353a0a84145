/*
 * Builds a query map of terminal id, time range and key for each getDate call and returns the
 * LiveData that the shared MapRepository hands back, while loading state comes from the same
 * repository. The nested Factory lets ViewModelProvider build the view model with a repository
 * passed in, which the framework's default factory cannot do for a constructor with arguments.
 */
package cn.zalvotec.map.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import cn.zalvotec.map.data.MapRepository;
import cn.zalvotec.map.data.remote.model.DateModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DateViewModel extends ViewModel {

    private MapRepository mMapRepository;

    public DateViewModel(MapRepository mapRepository) {
        this.mMapRepository = mapRepository;
    }

    public LiveData<List<DateModel>> getDate(String starttime, String endtime
            , String terid) {

        // A new map is made on every call, so a request carries only its own three arguments plus
        // the key.
        Map<String, String> params = new HashMap<>();
        params.put("terid", terid);
        params.put("starttime", starttime);
        params.put("endtime", endtime);
        params.put("key", "YOUR_API_KEY");

        return mMapRepository.getDate(params);
    }

    public LiveData<Boolean> getIsLoading() {
        return mMapRepository.getIsLoading();
    }

    public static class Factory implements ViewModelProvider.Factory {
        private MapRepository mMapRepository;

        public Factory(MapRepository mapRepository) {
            this.mMapRepository = mapRepository;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is not checked: whatever type is asked for, a DateViewModel holding this
            // factory's repository is returned.
            return (T) new DateViewModel(mMapRepository);
        }

    }

}
