/*
 * Gives a screen LiveData streams for a message-setting list, a do-not-disturb setting, an
 * alert-style setting and a loading flag. Each getter hands back whatever the shared MsgRepository
 * returns, and the nested Factory supplies that repository because the ViewModel has no
 * no-argument constructor.
 */
package cn.zalvotec.msg.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import cn.zalvotec.msg.data.MsgRepository;
import cn.zalvotec.msg.data.remote.model.MsgSetModel;
import cn.zalvotec.msg.data.remote.model.SettingModel;

import java.util.List;

public class MsgSetViewModel extends ViewModel {

    private MsgRepository mMsgRepository;

    public MsgSetViewModel(MsgRepository mMsgRepository) {
        this.mMsgRepository = mMsgRepository;
    }

    public LiveData<List<MsgSetModel>> getMsgSetList() {
        return mMsgRepository.getMsgSetList();
    }

    public LiveData<SettingModel> getDontDisturb() {
        return mMsgRepository.getDontDisturb();
    }

    public LiveData<Boolean> isLoading() {
        return mMsgRepository.isLoading();
    }

    public LiveData<SettingModel> getWarnStyle() {
        return mMsgRepository.getWarnStyle();
    }

    public static class Factory implements ViewModelProvider.Factory {

        private MsgRepository mRepository;

        public Factory(MsgRepository mRepository) {
            this.mRepository = mRepository;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is not consulted, so every request through this factory yields a
            // MsgSetViewModel on the factory's repository, returned through an unchecked cast.
            return (T) new MsgSetViewModel(mRepository);
        }
    }
}
