/*
 * Turns a statistics query into the request map the repository expects and returns the
 * repository's LiveData for it. The loading flag is read from the same repository. A Factory
 * holding the repository lets ViewModelProvider build the view model with it.
 */
package cn.zalvotec.statistics.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import cn.zalvotec.statistics.remote.StatisticsModel;
import cn.zalvotec.statistics.remote.StatisticsRepository;

import java.util.HashMap;
import java.util.Map;

public class StatisticsViewModel extends ViewModel {

    private StatisticsRepository mRepository;

    public StatisticsViewModel(StatisticsRepository repository) {
        this.mRepository = repository;
    }

    public LiveData<Boolean> isLoading() {
        return mRepository.isLoading();
    }

    public LiveData<StatisticsModel> getStatistics(String queryType,
                                                   String terId,
                                                   String startTime,
                                                   String endTime) {
        // The map keys are the exact parameter names the repository request uses, so their
        // spelling matters; a null argument is still put in as a null value, and every request
        // also carries the fixed key entry.
        Map<String, String> params = new HashMap<>();
        params.put("QueryType", queryType);
        params.put("TerID", terId);
        params.put("StartTime", startTime);
        params.put("EndTime", endTime);
        params.put("key", "YOUR_STATISTICS_API_KEY");
        return mRepository.getStatistics(params);
    }

    public static class Factory implements ViewModelProvider.Factory {

        private StatisticsRepository mRepository;

        public Factory(StatisticsRepository repository) {
            this.mRepository = repository;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // The requested class is ignored, so this factory must only be asked for
            // StatisticsViewModel.
            return (T) new StatisticsViewModel(mRepository);
        }
    }
}
