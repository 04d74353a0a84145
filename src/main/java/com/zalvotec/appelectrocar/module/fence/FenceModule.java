/*
 * Declares fence calls for a device entry, both taking account credentials explicitly: create a
 * one-key fence around its position, and delete a list of its fences. The ProxyTarget annotation
 * names FenceModuleImpl.
 */
package com.zalvotec.appelectrocar.module.fence;

import com.zalvotec.appelectrocar.entity.MoreDeviceListEntity;
import com.zalvotec.appelectrocar.entity.TerFence;

import java.util.ArrayList;

import xyz.norbenex.arch.BaseModule;
import xyz.norbenex.arch.ModuleCall;
import xyz.norbenex.arch.ProxyTarget;

@ProxyTarget(FenceModuleImpl.class)
public interface FenceModule extends BaseModule {
    ModuleCall<MoreDeviceListEntity> saveOneKeyFence(MoreDeviceListEntity mdl, String userName, String passWord);
    ModuleCall<MoreDeviceListEntity> deleteFence(MoreDeviceListEntity mdl, ArrayList<TerFence> fenceIdList, String userName, String passWord);
}
