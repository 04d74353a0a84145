/*
 * Fetches four kinds of map data from the server and exposes each through its own LiveData, plus
 * one loading flag shared by all of them. Each getter builds a request object, copies the caller's
 * parameters into it and sets the flag to true. It then subscribes with work on the computation
 * scheduler and results delivered on the Android main thread, and returns its LiveData at once,
 * before any data arrives. On success the flag drops to false and the result goes into the holder;
 * on failure the flag drops and only the message is logged, so the holder keeps its previous
 * value.
 */
package cn.zalvotec.map.data;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.map.data.remote.DateRequest;
import cn.zalvotec.map.data.remote.HistoryTrailRequest;
import cn.zalvotec.map.data.remote.NewTrailRequest;
import cn.zalvotec.map.data.remote.RouteRequest;
import cn.zalvotec.map.data.remote.model.DateModel;
import cn.zalvotec.map.data.remote.model.NewlyTrailModel;
import cn.zalvotec.map.data.remote.model.RouteListModel;
import cn.zalvotec.map.data.remote.model.TrackLogModel;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

public class MapRepository {

    /**
     * Each holder is created once and returned by every call of its getter, so observers attached
     * after an earlier call also receive later results.
     */
    private MutableLiveData<List<TrackLogModel>> mHistoryTrailModelLiveData = new MutableLiveData<>();
    private MutableLiveData<NewlyTrailModel> mNewlyTrailModelMutableLiveData = new MutableLiveData<>();
    private MutableLiveData<RouteListModel> mRouteListModelMutableLiveData = new MutableLiveData<>();
    private MutableLiveData<List<DateModel>> mDateListModelMutableLiveData = new MutableLiveData<>();

    /**
     * Shared by all four getters: with two requests in flight, the first to finish sets it to
     * false while the other is still running.
     */
    private MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>();

    public LiveData<List<TrackLogModel>> getHistoryTrail(Map<String, String> paramsMap){

        HistoryTrailRequest request = new HistoryTrailRequest();
        request.addParams(paramsMap);
        // LiveData.setValue must run on the main thread, so each getter here must also be called
        // from the main thread.
        mIsLoading.setValue(true);
        // The two flags go to the base request unchanged; observeOn placed before subscribeOn
        // still delivers on the main thread, because subscribeOn only chooses where the upstream
        // work runs.
        request.request(true,false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation())
                .subscribe(new Consumer<List<TrackLogModel>>() {
                    @Override
                    public void accept(List<TrackLogModel> trackLogModels) throws Exception {
                        mIsLoading.setValue(false);
                        mHistoryTrailModelLiveData.setValue(trackLogModels);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIsLoading.setValue(false);
                        // The error is only logged, so observers of the trail holder see no new
                        // value.
                        LogUtil.e(throwable.getMessage());
                    }
                });
        // Returned before the request completes; the list arrives later through this holder.
        return mHistoryTrailModelLiveData;
    }

    public LiveData<NewlyTrailModel> getNewlyTrailModel(Map<String, String> paramsMap){
        NewTrailRequest request = new NewTrailRequest();
        request.addParams(paramsMap);
        mIsLoading.setValue(true);
        // Unlike the history request, this uses the no-argument request() call.
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((NewlyTrailModel newlyTrailModel) -> {
                    mIsLoading.setValue(false);
                    mNewlyTrailModelMutableLiveData.setValue(newlyTrailModel);
                }, (Throwable throwable) -> {
                    mIsLoading.setValue(false);
                    LogUtil.e(throwable.getMessage());
                });
        return mNewlyTrailModelMutableLiveData;
    }

    public LiveData<RouteListModel> getRouteList(Map<String, String> paramsMap){
        RouteRequest request = new RouteRequest();
        request.addParams(paramsMap);
        mIsLoading.setValue(true);
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RouteListModel>() {
                    @Override
                    public void accept(RouteListModel routeListModel) throws Exception {
                        mIsLoading.setValue(false);
                        mRouteListModelMutableLiveData.setValue(routeListModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });

        return mRouteListModelMutableLiveData;
    }

    public LiveData<List<DateModel>> getDate(Map<String, String> paramsMap){
        DateRequest request = new DateRequest();
        request.addParams(paramsMap);
        mIsLoading.setValue(true);
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<DateModel>>() {
                    @Override
                    public void accept(List<DateModel> dateModels) throws Exception {
                        mIsLoading.setValue(false);
                        mDateListModelMutableLiveData.setValue(dateModels);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });

        return mDateListModelMutableLiveData;
    }

    /**
     * Observe this to show progress for any of the four requests.
     */
    public LiveData<Boolean> getIsLoading() {
        return mIsLoading;
    }
}
