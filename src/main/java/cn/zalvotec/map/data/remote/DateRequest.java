/*
 * Describes the date-list request: its path, its method code, and how the response text becomes a
 * list of DateModel.
 */
package cn.zalvotec.map.data.remote;

import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.map.data.remote.model.DateModel;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DateRequest extends NetRequest<List<DateModel>> {
    @Override
    protected List<DateModel> onRequestFinish(String response) {
        // A TypeToken subclass keeps the generic List<DateModel> type at runtime so Gson builds
        // DateModel elements; type erasure leaves List.class without that information.
        Type type = new TypeToken<List<DateModel>>(){}.getType();
        List<DateModel> list = gson.fromJson(response,type);
        return list;
    }

    @Override
    protected List<DateModel> onRequestError(int responseCode, String message) {
        // A failed request yields an empty list, dropping both the code and the message.
        return new ArrayList<>();
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    public String getUrl() {
        return "/api/TravelLog/GetDateTravel";
    }
}
