/*
 * Starts DaemonService on any broadcast it receives, but only if the isRunService preference is
 * true, the phone system is not reported as sys_emui, and more than one second has passed since
 * its last start.
 */
package com.zalvotec.appelectrocar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.SPUtil;

import com.zalvotec.appelectrocar.service.DaemonService;
import com.zalvotec.appelectrocar.util.PhoneSystemUtil;

public class BootBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Static, so the one-second throttle holds across receiver instances in one process; it starts
	 * at 0, so the first broadcast passes.
	 */
	private static long receverTime;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogUtil.e("pushService: action=" + action);
		boolean isRunService = SPUtil.getBoolean("isRunService",
				false);
		// 1 秒内重复的广播及 EMUI 系统不启动 service
		 if(isRunService && System.currentTimeMillis() - receverTime > 1000
				 && !PhoneSystemUtil.getSystem().equals("sys_emui")){
		 receverTime = System.currentTimeMillis();
		 
		 LogUtil.e("GetuiSdkDemo: 接收到广播，启动service");
		 context.startService(new Intent(context, DaemonService.class));
		 }else{
			 LogUtil.e("GetuiSdkDemo: 接收到广播，但不启动service");
		 }
	}
}
