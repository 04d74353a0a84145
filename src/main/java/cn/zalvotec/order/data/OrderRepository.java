/*
 * Wraps the order screen's network calls and publishes their results through LiveData fields that
 * live as long as the repository. Each call sets isLoading to true, runs its request on the
 * computation scheduler and delivers the result on the main thread, where LiveData.setValue is
 * allowed. Success and error both set isLoading back to false. Each method returns the same
 * LiveData instance on every call, so repeated calls feed the observers already attached rather
 * than creating new streams.
 */
package cn.zalvotec.order.data;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.network.StringRequest;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.order.data.remote.OrderRequest;
import cn.zalvotec.order.data.remote.model.OrderModel;

import com.google.gson.Gson;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

public class OrderRepository {

    /**
     * Set only on success, so after a failed fetch observers keep the previous list.
     */
    MutableLiveData<List<OrderModel>> orderLIst = new MutableLiveData<>();
    MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    /**
     * Holds the parsed reply of the most recent sendOrder call.
     */
    MutableLiveData<BaseModel> setOrder = new MutableLiveData<>();

    public LiveData<List<OrderModel>> getOrderList(Map<String, String> params) {
        OrderRequest orderRequest = new OrderRequest();
        orderRequest.addParams(params);
        isLoading.setValue(true);
        orderRequest.request().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<List<OrderModel>>() {
            @Override
            public void accept(List<OrderModel> orderModels) throws Exception {
                isLoading.setValue(false);
                orderLIst.setValue(orderModels);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                isLoading.setValue(false);
                // Only the message is logged; neither orderLIst nor setOrder receives a value.
                LogUtil.e(throwable.getMessage());
            }
        });
        return orderLIst;
    }

    public LiveData<BaseModel> sendOrder(final String orderCode, String json) {
        StringRequest stringRequest = new StringRequest() {
            @Override
            public String getUrl() {
                // Six codes, with or without the VK prefix, go to the special post path. For
                // example "VK1081" gives api/sendorder/postspec and "1032" gives
                // api/sendorder/post.
                switch (orderCode) {
                    case "1072":
                    case "VK1072":
                    case "1081":
                    case "VK1081":
                    case "1087":
                    case "VK1087":
                        return "api/sendorder/postspec";
                }
                return "api/sendorder/post";
            }

            @Override
            public int getHttpMethod() {
                return 1;
            }
        };
        stringRequest.addJsonParam(json);
        isLoading.setValue(true);
        stringRequest.request().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String value) throws Exception {
                        isLoading.setValue(false);
                        // The raw reply body is parsed with a new Gson into BaseModel before it is
                        // published.
                        BaseModel baseModel = new Gson().fromJson(value, BaseModel.class);
                        setOrder.setValue(baseModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable value) throws Exception {
                        isLoading.setValue(false);
                        LogUtil.e(value.getMessage());
                    }
                });
        return setOrder;
    }

    public LiveData<Boolean> isLoading() {
        return isLoading;
    }
}
