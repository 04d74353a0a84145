/*
 * Declares the password-change call, which takes the new password and its repeat. @ProxyTarget
 * names ModifyPswModuleImpl, whose postModifyPsw emits the same HttpResult type.
 */
package com.zalvotec.appelectrocar.module.modifypassword;

import com.zalvotec.appelectrocar.entity.HttpResult;

import xyz.norbenex.arch.BaseModule;
import xyz.norbenex.arch.ModuleCall;
import xyz.norbenex.arch.ProxyTarget;

@ProxyTarget(ModifyPswModuleImpl.class)
public interface ModifyPsdModule extends BaseModule {
    ModuleCall<HttpResult> postModifyPsw(String psw, String newPsdAgin);
}
