/*
 * Base module in which each instance owns an HttpUtil built from the application context, and
 * which lets callers allow or cancel that utility's requests.
 */
package com.zalvotec.appelectrocar.base;

import com.zalvotec.appelectrocar.application.MyApplication;
import com.zalvotec.appelectrocar.util.HttpUtil;
import com.zalvotec.appelectrocar.util.LogUtil;

import xyz.norbenex.arch.BaseModuleImpl;

/**
 * description : 模块基类, 持有网络请求工具类
 */

public class MyBaseModuleImpl extends BaseModuleImpl {

	 public HttpUtil mHttpUtil = new HttpUtil(MyApplication.context);	// 获取网络请求工具类, 做请求拦截

	/**
	 * 设置可以访问网络,允许请求数据
	 */
	public void enableHttpRequest() {
		mHttpUtil.enableHttpRequest();
	}
	public void cancelHttpRequest() {
		mHttpUtil.cancleHttpRequest();
		LogUtil.e("MyBaseModuleImpl", this + " 取消请求");
	}

}
