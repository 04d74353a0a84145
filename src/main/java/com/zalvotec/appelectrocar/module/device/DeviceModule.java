/*
 * Declares device queries and actions: paged device lists, one device's location, reverse
 * geocoding, fence and lock state, and the lock command. It also declares persisting the chosen
 * device. Same-named methods in the class named in ProxyTarget return Observables or void.
 */
package com.zalvotec.appelectrocar.module.device;

import com.zalvotec.appelectrocar.entity.Device;
import com.zalvotec.appelectrocar.entity.DeviceOrder;
import com.zalvotec.appelectrocar.entity.MoreDeviceListEntity;
import com.zalvotec.appelectrocar.entity.OneKeyFenceAndLockedEntity;
import com.zalvotec.appelectrocar.entity.OrderResult;

import java.util.ArrayList;

import xyz.norbenex.arch.BaseModule;
import xyz.norbenex.arch.ModuleCall;
import xyz.norbenex.arch.ProxyTarget;

@ProxyTarget(DeviceModuleImpl.class)
public interface DeviceModule extends BaseModule {
    /**
     * The implementation sends deviceOnline as the Condition value. With 1 on page 1 and the flag
     * true, an empty page triggers one retry with 2.
     */
    ModuleCall<ArrayList<MoreDeviceListEntity>>getMoreDeviceList(int pageIndex, int pageSize, int deviceOnline, String agentId, boolean isAutoGetUnCollection);
    ModuleCall<ArrayList<Device>>getDeviceList(int page, int pageSize, String sort, String string, String condition, String agenId);
    ModuleCall<Device>getDeviceLocationMsg(String terId);
    ModuleCall<String>getAddressForLatLng(double latitude,double longitude);
    void saveSelectedDevice(Device device);
    ModuleCall<OneKeyFenceAndLockedEntity>getOneKeyFenceAndisLocked(String terId);
    ModuleCall <OrderResult>sendOrderLocked(DeviceOrder deviceOrder);
}
