/*
 * Requests a paged list of Alarm records for a time range and exposes the repository's loading
 * flag. getAlarm turns its arguments into a string query map for MsgRepository, and the nested
 * Factory injects the repository into new instances.
 */
package cn.zalvotec.msg.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import cn.zalvotec.msg.data.MsgRepository;
import cn.zalvotec.msg.data.local.entity.Alarm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgViewModel extends ViewModel {

    private MsgRepository mMsgRepository;

    public MsgViewModel(MsgRepository mMsgRepository) {
        this.mMsgRepository = mMsgRepository;
    }

    /**
     * Each call builds a new map, so one call's parameters never leak into another; the returned
     * LiveData is whatever the repository produces for this map.
     */
    public LiveData<List<Alarm>> getAlarm(String startTime,String endTime,int pageIndex,int pageSize){
        Map<String, String> map = new HashMap<>();
        map.put("starttime",startTime);
        map.put("endtime",endTime);
        // Numbers become decimal strings, e.g. pageIndex 2 and pageSize 20 give "2" and "20".
        map.put("pageIndex",String.valueOf(pageIndex));
        map.put("pageSize",String.valueOf(pageSize));
        map.put("timeflag","-1");
        map.put("key","YOUR_API_KEY");
        return mMsgRepository.getAlarm(map);
    }

    public LiveData<Boolean> isLoading() {
        return mMsgRepository.isLoading();
    }

    public static class Factory implements ViewModelProvider.Factory {

        private MsgRepository mRepository;

        public Factory(MsgRepository mRepository) {
            this.mRepository = mRepository;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Like the factory for the settings screen, this ignores modelClass and always builds
            // an MsgViewModel over the same repository.
            return (T) new MsgViewModel(mRepository);
        }
    }
}
