/*
 * Turns the inputs of the command screen into calls on OrderRepository, adding the user's account
 * and the Md5Util-encoded password to each. getOrderListByTerId sends these as query parameters
 * together with the terminal id. sendOrder builds a JSON object and passes it as a string together
 * with the order code. The nested Factory lets ViewModelProvider build the class with its
 * repository and user, since it has no no-argument constructor.
 */
package cn.zalvotec.order.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.Md5Util;
import cn.zalvotec.order.data.OrderRepository;
import cn.zalvotec.order.data.remote.model.OrderModel;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the requests of the command screen for the logged-in user: the query of api/order/getlist
 * and the JSON body of the send.
 */
public class OrderViewModel extends ViewModel {

    private OrderRepository mRepository;
    private User mUser;

    public OrderViewModel(OrderRepository repository, User user) {
        this.mRepository = repository;
        this.mUser = user;
    }

    public LiveData<Boolean> isLoading() {
        return mRepository.isLoading();
    }

    public LiveData<List<OrderModel>> getOrderListByTerId(int terId) {
        Map<String, String> params = new HashMap<>();
        // A new map is built on every call, so parameters never carry over between calls.
        params.put("terid", String.valueOf(terId));
        params.put("account", mUser.Account);
        params.put("password", Md5Util.encode(mUser.password));
        return mRepository.getOrderList(params);
    }

    /**
     * terId is written as a JSON number and the rest as strings; JsonObject writes a null
     * orderValue as JSON null.
     */
    public LiveData<BaseModel> sendOrder(int terId, String orderCode, String orderValue) {
        JsonObject json = new JsonObject();
        json.addProperty("terId", terId);
        json.addProperty("orderCode", orderCode);
        json.addProperty("orderValue", orderValue);
        json.addProperty("account", mUser.Account);
        json.addProperty("password", Md5Util.encode(mUser.password));
        return mRepository.sendOrder(orderCode, json.toString());
    }

    public static class Factory implements ViewModelProvider.Factory {

        private OrderRepository mRepository;
        private User mUser;

        public Factory(OrderRepository repository, User user) {
            this.mRepository = repository;
            this.mUser = user;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // The factory builds only OrderViewModel and casts it to whatever class was requested,
            // so it must be used only for OrderViewModel.
            return (T) new OrderViewModel(mRepository, mUser);
        }
    }
}
