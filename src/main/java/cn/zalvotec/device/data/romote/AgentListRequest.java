/*
 * Fetches the full agent list and parses the JSON array into AgentModel objects with the inherited
 * gson instance. On error it returns null rather than an empty list.
 */
package cn.zalvotec.device.data.romote;

import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.device.data.romote.model.AgentModel;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class AgentListRequest extends NetRequest<List<AgentModel>> {
    @Override
    protected List<AgentModel> onRequestFinish(String response) {
        // The anonymous TypeToken subclass keeps the generic List<AgentModel> type, so Gson builds
        // AgentModel elements instead of plain maps.
        return gson.fromJson(response, new TypeToken<List<AgentModel>>() {
        }.getType());
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    public String getUrl() {
        return "api/agent/getall";
    }

    @Override
    protected List<AgentModel> onRequestError(int code, String error) {
        return null;
    }
}
