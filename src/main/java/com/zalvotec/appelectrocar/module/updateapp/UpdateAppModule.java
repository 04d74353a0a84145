/*
 * Declares the update check, which takes a Context for its package name. @ProxyTarget names
 * UpdateAppModuleImpl, which emits the AppUpdateEntity it finds.
 */
package com.zalvotec.appelectrocar.module.updateapp;

import android.content.Context;

import com.zalvotec.appelectrocar.entity.AppUpdateEntity;

import xyz.norbenex.arch.BaseModule;
import xyz.norbenex.arch.ModuleCall;
import xyz.norbenex.arch.ProxyTarget;

@ProxyTarget(UpdateAppModuleImpl.class)
public interface UpdateAppModule extends BaseModule {
    ModuleCall<AppUpdateEntity> getUpdateApp(Context context);
}
