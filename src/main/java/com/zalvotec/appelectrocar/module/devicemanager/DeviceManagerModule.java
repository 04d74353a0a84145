/*
 * Declares device-order calls for a terminal: fetch its orders grouped into three named lists,
 * fetch them as one flat list, and send one order along with the view that triggered it. The
 * ProxyTarget annotation names DeviceManagerModuleImpl.
 */
package com.zalvotec.appelectrocar.module.devicemanager;

import android.view.View;

import com.zalvotec.appelectrocar.entity.DeviceOrder;
import com.zalvotec.appelectrocar.entity.OrderResult;

import java.util.ArrayList;
import java.util.HashMap;

import xyz.norbenex.arch.BaseModule;
import xyz.norbenex.arch.ModuleCall;
import xyz.norbenex.arch.ProxyTarget;

@ProxyTarget(DeviceManagerModuleImpl.class)
public interface DeviceManagerModule extends BaseModule {
    ModuleCall<HashMap<String, ArrayList<DeviceOrder>>> getDeviceOrderList(int terid);
    ModuleCall<ArrayList<DeviceOrder>> getDeviceOrderArrayList(int terid);
    ModuleCall<OrderResult> postDeviceOrder(int terid,DeviceOrder mOrder,View mView);
}
