/*
 * Request to api/TerAlarm/GetListByUser that decodes the reply body as a page object and returns
 * its Items. A missing body or missing Items gives an empty list, as an error does. getHttpMethod
 * returns 0, the same as the other request classes here.
 */
package cn.zalvotec.msg.data.remote;

import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.msg.data.local.entity.Alarm;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间段内的告警（分页），失败时为空列表
 */
public class AlarmRequest extends NetRequest<List<Alarm>> {

    /**
     * Only Items is read; Gson ignores any other fields of the reply.
     */
    private static class AlarmPage {
        List<Alarm> Items;
    }

    @Override
    protected List<Alarm> onRequestFinish(String body) {
        AlarmPage page = gson.fromJson(body, AlarmPage.class);
        return page == null || page.Items == null ? new ArrayList<Alarm>() : page.Items;
    }

    @Override
    protected List<Alarm> onRequestError(int code, String message) {
        return new ArrayList<>();
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    public String getUrl() {
        return "api/TerAlarm/GetListByUser";
    }
}
