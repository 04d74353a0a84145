/*
 * UserRepository reads both fields when a login or password change starts.
 */
package cn.zalvotec.user;

/**
 * 当前登录账号（明文密码），登录、无界面登录、修改密码时更新
 */
public class UserGlobal {
    public static String account;
    public static String password;
}
