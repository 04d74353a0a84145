/*
 * Fetches a device's order list: a request with method code 0 to the order-list path, whose raw
 * reply Gson parses into a list of OrderModel; an error yields null.
 */
package cn.zalvotec.order.data.remote;

import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.order.data.remote.model.OrderModel;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class OrderRequest extends NetRequest<List<OrderModel>> {

    @Override
    protected List<OrderModel> onRequestFinish(String rawData) {
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds OrderModel
        // elements rather than plain maps.
        Type type = new TypeToken<List<OrderModel>>() {
        }.getType();
        return gson.fromJson(rawData, type);
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    public String getUrl() {
        return "api/order/getlist";
    }

    @Override
    protected List<OrderModel> onRequestError(int err_code, String msg) {
        return null;
    }
}
