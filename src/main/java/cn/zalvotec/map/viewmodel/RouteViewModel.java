/*
 * Turns one page of route-list query arguments into a string map for MapRepository.getRouteList
 * and exposes the repository's loading flag. A Factory supplies the repository when
 * ViewModelProvider creates the view model. Each call builds a fresh map and returns whatever
 * LiveData the repository gives back, so the view model itself keeps no paging state.
 */
package cn.zalvotec.map.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import cn.zalvotec.map.data.MapRepository;
import cn.zalvotec.map.data.remote.model.RouteListModel;

import java.util.HashMap;
import java.util.Map;

public class RouteViewModel extends ViewModel {

    private MapRepository mMapRepository;

    public RouteViewModel(MapRepository mapRepository) {
        this.mMapRepository = mapRepository;
    }

    public LiveData<RouteListModel> getRouteList(int pageIndex, int pageSize,
                                                 String starttime, String endtime
            , String terid) {

        Map<String, String> params = new HashMap<>();
        params.put("terid", terid);
        params.put("starttime", starttime);
        params.put("endtime", endtime);
        // Page numbers travel as strings because the map holds only String values: pageIndex 2 and
        // pageSize 20 become "2" and "20".
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));
        // traveltag and isTraveling are fixed at "1" for every request, and callers cannot change
        // them.
        params.put("traveltag", "1");
        params.put("isTraveling", "1");
        params.put("key", "YOUR_API_KEY");

        return mMapRepository.getRouteList(params);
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
            return (T) new RouteViewModel(mMapRepository);
        }

    }

}
