/*
 * Sets up process-wide services when the app starts and keeps session data in static fields that
 * other code reads and writes. onCreate stores the application context, creates the Volley request
 * queue returned by getHttpQueues, and configures Umeng analytics according to the isRelease flag.
 * It also reads an industry code from manifest meta-data, sets up the image loader and records the
 * phone model. The static fields hold null or their defaults until onCreate or other code fills
 * them, and two helpers ask the system to restart a package or end this process.
 */
package com.zalvotec.appelectrocar.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;
import com.zalvotec.appelectrocar.base.BaseActivity;
import com.zalvotec.appelectrocar.entity.Device;
import com.zalvotec.appelectrocar.util.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MyApplication extends Application {
	public static RequestQueue queues;
	public static boolean isRelease = true;//发版时，设置成为true
	public static Context context = null;
	public static String userName;
	public static String passWord;
	/**
	 * The default of 1200 equals TYPE_STUDENT below.
	 */
	public static int accountType = 1200;
	public static ArrayList<TextView> tvList = new ArrayList<>();
	public static String industryCode = "";
	public static boolean isFromLoginActivity = false;
	public static boolean isDeviceListClick = false;
	public static BaseActivity currentMainActivity;// 当前MainActivity

	public static int terId;// 设备id
	public static String terName;// 设备名称
	public static ArrayList<HashMap<String, String>> allGroupIdAndAgentId;
	public static String classId;
	public static final int TYPE_STUDENT = 1200, TYPE_TEACHER_CHARGE = 1201, TYPE_TEACHER = 1202, TYPE_PRINCIPAL = 1203;// 用户类别（1200学生， 1201班主任，1202老师， 1203校长）
	public static Device device;
	public static String shouJiXinHao;// 手机型号
	public static String imeiNumber;// imei号
	public static String ownerId;
	public static String terTypeName;
	public static String role;
	public static String token;
	public static String userId;


	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		context = getApplicationContext();
		// Built from the application context rather than an activity, so the queue outlives any
		// screen; getHttpQueues returns null before this line runs.
		queues = Volley.newRequestQueue(context);

		if (!isRelease) {
			// In non-release builds Umeng is told not to catch uncaught exceptions, so crashes go
			// to the default handler.
			MobclickAgent.setCatchUncaughtExceptions(false);
		} else {
			MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
		}

		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getInt returns 0 when INDUSTRY_CODE is absent, and the next line maps "0" to
			// an empty string: a value of 12 gives "12", while no entry gives "".
			industryCode = appInfo.metaData.getInt("INDUSTRY_CODE") + "";
			industryCode = industryCode.equals("0") ? "" : industryCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// imageLoader初始化
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2).threadPoolSize(3)
				.memoryCache(new WeakMemoryCache()).memoryCacheSize(2 * 1024 * 1024)
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// Three loader threads at priority NORM_PRIORITY - 2 (that is 3), a weak-reference memory
		// cache of 2 MB, one size per image kept in memory, disc file names from hash codes, and
		// the newest task runs first (LIFO).
		ImageLoader.getInstance().init(config);
		
		if(!isRelease){
		}
		
		// 去除语言切换监听标志
		SPUtils.putString(this, "switch_language", "");

		// 手机型号
		shouJiXinHao = Build.MODEL;

		// 使用默认配置再次初始化ImageLoader
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
		ImageLoader.getInstance().init(configuration);
	}

	public static RequestQueue getHttpQueues() {
		return queues;
	}

	// 重启 com.android.nfc 包
	public void restartApp() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Acts on the package named here, not on this app's own package.
		am.restartPackage("com.android.nfc");
	}

	// 关闭app
	public void exitApp() {
		int pid = android.os.Process.myPid();
		// Killing the process by its own pid ends the app at once, and no activity or application
		// callbacks run afterwards.
		android.os.Process.killProcess(pid);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Android calls onTerminate only in emulated process environments, never on production
		// devices, so this log does not mark a real exit.
		Log.e("Tag", "onTerminate");
	}
}
