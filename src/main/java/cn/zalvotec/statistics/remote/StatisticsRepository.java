/*
 * Runs the statistics requests off the main thread and publishes their results through LiveData
 * owned by the repository. Each call sets the shared loading flag to true and starts the request
 * on the computation scheduler. When a result arrives on the main thread, the call clears the flag
 * and posts the model. Every call returns the same LiveData instance, so repeated calls update
 * existing observers instead of creating new streams.
 */
package cn.zalvotec.statistics.remote;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.statistics.remote.model.BatteryModel;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class StatisticsRepository {
    /**
     * Both requests share this flag, so with overlapping calls the first one to finish sets it to
     * false while the other is still running.
     */
    private MutableLiveData<Boolean> isloading = new MutableLiveData<>();
    private MutableLiveData<StatisticsModel> mListMutableLiveData = new MutableLiveData<>();
    private MutableLiveData<BatteryModel> mBatteryModelMutableLiveData = new MutableLiveData<>();

    public LiveData<Boolean> isLoading() {
        return isloading;
    }

    @SuppressLint("CheckResult")
    public LiveData<StatisticsModel> getStatistics(Map<String, String> queryParam) {
        GetTrackCountRequest request = new GetTrackCountRequest();
        // setValue must run on the main thread, so this method has to be called from it.
        isloading.setValue(true);
        request.addParams(queryParam);
        request.request(true).subscribeOn(Schedulers.computation())
                .observeOn(cn.zalvotec.base.network.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<StatisticsModel>() {
                    @Override
                    public void accept(StatisticsModel statisticsModel) throws Exception {
                        isloading.setValue(false);
                        mListMutableLiveData.setValue(statisticsModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        isloading.setValue(false);
                        // On failure only the flag is reset and the message is logged, and the
                        // statistics LiveData keeps its previous value.
                        LogUtil.e(throwable.getMessage());
                    }
                });
        // This returns at once, before the response arrives, and observers see the new value once
        // accept runs.
        return mListMutableLiveData;
    }

    @SuppressLint("CheckResult")
    public LiveData<BatteryModel> getBattery(String terId, String startDate, String endDate) {
        GetBatteryStatisticsInfoRequest request = new GetBatteryStatisticsInfoRequest();
        request.addParams("terId", terId);
        request.addParams("key", "YOUR_API_KEY");
        request.addParams("startTime", startDate);
        request.addParams("endTime", endDate);
        isloading.setValue(true);
        request.request(true, 30L, false).subscribeOn(Schedulers.computation())
                .observeOn(cn.zalvotec.base.network.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BatteryModel>() {
                    @Override
                    public void accept(BatteryModel batteryModel) throws Exception {
                        isloading.setValue(false);
                        mBatteryModelMutableLiveData.setValue(batteryModel);
                    }
                });
        return mBatteryModelMutableLiveData;
    }

}
