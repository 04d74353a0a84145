/*
 * Holds a paged device-list reply: BaseModel's status fields such as Msg, the page counters, and
 * the Device items Gson fills from the server JSON.
 */
package cn.zalvotec.device.data.romote.model;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.Device;

import java.util.List;

public class DeviceListModel extends BaseModel {
    public int CurrentPage;
    public String type;
    public int ItemsPerPage;
    public int TotalPages;
    public int TotalItems;
    public Object Context;
    public List<Device> Items;
}
