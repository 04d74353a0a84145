/*
 * Declares the device-info calls (fetch a terminal's details, rename it, update its other
 * details), each returning a ModuleCall. The ProxyTarget annotation names DeviceinfoModuleImpl,
 * whose same-named methods return Observables of these result types.
 */
package com.zalvotec.appelectrocar.module.deviceinfo;

import com.zalvotec.appelectrocar.entity.DeviceinfoEntity;
import com.zalvotec.appelectrocar.entity.HttpResult;

import xyz.norbenex.arch.BaseModule;
import xyz.norbenex.arch.ModuleCall;
import xyz.norbenex.arch.ProxyTarget;

@ProxyTarget(DeviceinfoModuleImpl.class)
public interface DeviceinfoModule extends BaseModule {

    ModuleCall<DeviceinfoEntity> getDeviceInfo(int terId);
    
    ModuleCall<HttpResult> postDeviceName(int terid, String mDeviceName);
    
    ModuleCall<HttpResult> postDeviceOtherInfo(int terid, DeviceinfoEntity mInfo);

    
}
