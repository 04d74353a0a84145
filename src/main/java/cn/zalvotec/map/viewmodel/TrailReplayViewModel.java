/*
 * Runs trail replay through two parameter LiveData streams. Each QueryTrail overload builds a
 * query map and sets it, and a switchMap turns each new map into a repository request whose
 * LiveData is exposed by the matching getter. The five-argument overload feeds the history-by-time
 * stream and the three-argument one feeds the newest-trail stream, so the two queries update
 * independently. Observers attach to the getters once, and later queries deliver through those
 * same LiveData objects.
 */
package cn.zalvotec.map.viewmodel;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import cn.zalvotec.map.data.MapRepository;
import cn.zalvotec.map.data.remote.model.NewlyTrailModel;
import cn.zalvotec.map.data.remote.model.TrackLogModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrailReplayViewModel extends ViewModel {

    private MapRepository mMapRepository;
    /**
     * Inputs to the switchMaps below. Setting a map here triggers a repository call only while the
     * derived LiveData has an active observer.
     */
    private MutableLiveData<Map<String, String>> mHistoryParams = new MutableLiveData<>();
    private MutableLiveData<Map<String, String>> mNewlyParams = new MutableLiveData<>();
    LiveData<List<TrackLogModel>> historyTrail;
    LiveData<NewlyTrailModel> newlyTrailModel;

    public TrailReplayViewModel(MapRepository mapRepository) {
        this.mMapRepository = mapRepository;
        // switchMap drops the previous repository LiveData when a new map arrives, so results of
        // an older query stop reaching observers once a newer map is set.
        historyTrail = Transformations
                .switchMap(mHistoryParams, new Function<Map<String, String>, LiveData<List<TrackLogModel>>>() {
                    @Override
                    public LiveData<List<TrackLogModel>> apply(Map<String, String> input) {
                        return mMapRepository.getHistoryTrail(input);
                    }
                });
        newlyTrailModel = Transformations.switchMap(mNewlyParams, new Function<Map<String, String>, LiveData<NewlyTrailModel>>() {
            @Override
            public LiveData<NewlyTrailModel> apply(Map<String, String> input) {
                return mMapRepository.getNewlyTrailModel(input);
            }
        });
    }

    public void QueryTrail(String terid, String excLocateType, String top, String
            locateTime1, String locateTime2) {
        Map<String, String> params = new HashMap<>();
        params.put("excLocateType", excLocateType);
        params.put("top", top);
        params.put("terid", terid);
        params.put("locateTime1", locateTime1);
        params.put("locateTime2", locateTime2);
        params.put("key", "YOUR_API_KEY");
        // setValue has to run on the main thread. The map reaches the repository through the
        // switchMap, not by a direct call.
        mHistoryParams.setValue(params);
    }

    /**
     * Newest-trail query: it sends topnum instead of top, has no time bounds, and sets
     * mNewlyParams, so the history stream is left untouched.
     */
    public void QueryTrail(String terid, String excLocateType, String topnum) {
        Map<String, String> params = new HashMap<>();
        params.put("excLocateType", excLocateType);
        params.put("topnum", topnum);
        params.put("terid", terid);
        params.put("key", "YOUR_API_KEY");
        mNewlyParams.setValue(params);
    }

    public LiveData<List<TrackLogModel>> getHistoryTrailByTime() {
        return historyTrail;
    }

    public LiveData<NewlyTrailModel> getNewlyTrail() {
        return newlyTrailModel;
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
            return (T) new TrailReplayViewModel(mMapRepository);
        }
    }

}
