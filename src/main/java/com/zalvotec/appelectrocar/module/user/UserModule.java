/*
 * Declares the login call, the helpers for remembered accounts and the auto-login flag.
 * @ProxyTarget names UserModuleImpl, whose login emits an OrderResult while the other methods
 * return plain values.
 */
package com.zalvotec.appelectrocar.module.user;

import com.zalvotec.appelectrocar.entity.OrderResult;
import com.zalvotec.appelectrocar.entity.User;

import java.util.ArrayList;

import xyz.norbenex.arch.BaseModule;
import xyz.norbenex.arch.ModuleCall;
import xyz.norbenex.arch.ProxyTarget;

@ProxyTarget(UserModuleImpl.class)
public interface UserModule extends BaseModule {

    /**
     * 登录接口
     */
    ModuleCall<OrderResult> login(String userName, String password);

    /**
     * 获取账号记录列表
     */
    ArrayList<User> getRemeberAccountList();

    /**
     * 删除记录的账号
     */
    boolean deleteRemeberAccount(String userName);

    /**
     * 获取用户记录过的其中一个账号
     */
    String getRemeberUserName();

    /**
     * 获取用户记录过的其中一个密码
     */
    String getRemeberPassword();

    /**
     * 判断是否需要自由登录
     *
     * @return 是否是自由登录
     */
    boolean isAutoLogin();

    /**
     * 是否是自由登录
     */
    boolean getIsAutoLogin();

    /**
     * Overrides the flag read by getIsAutoLogin. A later isAutoLogin call sets it again from
     * stored data.
     */
    void setIsAutoLogin(boolean isautologin);
}
