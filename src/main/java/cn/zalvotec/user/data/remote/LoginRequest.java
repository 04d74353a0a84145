/*
 * Describes the login HTTP call for NetRequest: its relative URL and method, and how the reply
 * text or an error becomes a User.
 */
package cn.zalvotec.user.data.remote;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.NetRequest;

public class LoginRequest extends NetRequest<User> {
    @Override
    protected User onRequestFinish(String s) {
        return gson.fromJson(s, User.class);
    }

    @Override
    protected User onRequestError(int code, String errorMsg) {
        // An error becomes a User with IsSuccess false and the error text in Msg, so callers treat
        // a network failure like a rejected login.
        User user = new User();
        user.IsSuccess = false;
        user.Msg = errorMsg;
        return user;
    }

    @Override
    public int getHttpMethod() {
        // 0: GET
        return 0;
    }

    @Override
    public String getUrl() {
        return "api/auth/GetUserValidate";
    }
}
