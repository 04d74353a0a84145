/*
 * Describes the track-log request and turns its JSON array into TrackLogModel objects; a failure
 * is turned into a list that holds the error text instead.
 */
package cn.zalvotec.map.data.remote;

import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.map.data.remote.model.TrackLogModel;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HistoryTrailRequest extends NetRequest<List<TrackLogModel>> {
    @Override
    protected List<TrackLogModel> onRequestFinish(String response) {

        // The anonymous TypeToken captures the element type so Gson builds TrackLogModel objects
        // rather than untyped maps.
        Type type = new TypeToken<List<TrackLogModel>>(){}.getType();
        List<TrackLogModel> list = gson.fromJson(response,type);

        return list;
    }

    @Override
    protected List<TrackLogModel> onRequestError(int responseCode, String message) {
        // For example, a failure with message "timeout" gives a one-element list whose only entry
        // has Msg set to "timeout" and every other field at its default.
        List<TrackLogModel> list = new ArrayList<>();
        TrackLogModel trackLogModel = new TrackLogModel();
        trackLogModel.Msg = message;
        list.add(trackLogModel);
        return list;
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    public String getUrl() {
        return "api/tracklog/gettracklog";
    }
}
