/*
 * Thin ViewModel for the password change screen. modifyPsw returns the repository's result
 * LiveData and isLoading exposes the repository's loading state. The Factory supplies the
 * UserRepository because the constructor needs one.
 */
package cn.zalvotec.user.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.user.data.UserRepository;

public class ModifyPswViewModel extends ViewModel {

    private UserRepository mRepository;

    public ModifyPswViewModel(UserRepository repository) {
        this.mRepository = repository;
    }

    public LiveData<BaseModel> modifyPsw(String psw){
        // ModifyPSWActivity observes whatever LiveData the repository returns here, once for each
        // confirm click.
        return mRepository.modifyPsw(psw);
    }

    public LiveData<Boolean> isLoading(){
        return  mRepository.isLoading();
    }

    public static class Factory implements ViewModelProvider.Factory{

        private UserRepository mRepository;
        public Factory(UserRepository repository) {
            this.mRepository = repository;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is ignored, so this factory only builds ModifyPswViewModel.
            return (T) new ModifyPswViewModel(mRepository);
        }
    }
}
