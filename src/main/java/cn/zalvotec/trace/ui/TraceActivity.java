/*
 * Shows a tracked Device on a map fragment obtained from the map component, keeps its distance,
 * address and status text current, and starts navigation to it. Live updates arrive through a CC
 * component the activity registers for its own lifetime; each one replaces mDevice, refreshes the
 * views and moves the guide screen's destination when the device coordinates change. The user
 * picks a navigation source from a popup listing the built-in Baidu navigation engine plus any map
 * apps found installed. The built-in engine needs storage, permissions and engine init to succeed
 * in turn, and voice setup follows engine success.
 */
package cn.zalvotec.trace.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.trace.R;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.baidu.navisdk.adapter.IBNTTSManager;
import com.baidu.navisdk.adapter.IBaiduNaviManager;
import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IDynamicComponent;

import java.io.File;
import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class TraceActivity extends BaseActivity implements View.OnClickListener {

  /**
   * Folder name under external storage, passed to both the navigation engine and the voice engine
   * init.
   */
  private static final String APP_FOLDER_NAME = "YuntuConcept";
  /**
   * Matched in onRequestPermissionsResult to resume initNavi after the user answers.
   */
  private static final int authBaseRequestCode = 1;
  /**
   * Both must be granted before the navigation engine is initialised.
   */
  private static final String authBaseArr[] = {
      Manifest.permission.WRITE_EXTERNAL_STORAGE,
      Manifest.permission.ACCESS_FINE_LOCATION,
  };

  private TextView mTextNavSelect, mDeviceAddress;
  private TextView mDeviceDistance, mDeviceDistanceLine, mDeviceStatus;

  /**
   * Starts as the device from the launching Intent and is replaced whole by every dynamic update.
   */
  private Device mDevice;

  /**
   * May stay null, in which case the map container stays empty, yet it is still passed back when
   * starting navigation through the map component.
   */
  private Fragment mMapFragment;

  /**
   * Kept so onDestroy can unregister the same instance that was registered.
   */
  private IDynamicComponent mDynamicComponent;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_trace);

    Intent lastIntent = getIntent();
    mDevice = lastIntent.getParcelableExtra("map_key_selected_device");

    // Views must be found before the dynamic component is registered, since its updates call
    // refreshUI, which writes to them.
    initView();

    getMapFragment();
    addListener(R.id.rl_return, R.id.device_nav, R.id.ll_nav_select);

    initDynamicComponent();
    initDaohang();
    // initDirs sets mSDCardPath, which initNavi hands to the engine; without mounted storage the
    // engine is never initialised and the built-in option only shows a toast.
    if (initDirs()) {
      initNavi();
    }
  }

  private void initView() {
    ((TextView) findViewById(R.id.tv_title)).setText(R.string.nav_title);
    mDeviceAddress = (TextView) findViewById(R.id.device_address);
    mDeviceDistance = (TextView) findViewById(R.id.device_distance);
    mDeviceDistanceLine = (TextView) findViewById(R.id.device_distance_line);
    mDeviceStatus = (TextView) findViewById(R.id.device_status);
    mTextNavSelect = (TextView) findViewById(R.id.text_nav_select);
  }

  /**
   * Calls the map component synchronously for a trace map fragment bound to the current device and
   * puts it into the map container; a result without that data item leaves the container
   * unchanged.
   */
  private void getMapFragment() {
    CCResult result = CC.obtainBuilder("component_map")
        .setActionName("map_get_trace_map_fragment")
        .addParam("map_key_selected_device", mDevice)
        .build()
        .call();
    mMapFragment = (Fragment) result.getDataItem("map_key_trace_fragment");

    if (mMapFragment != null) {
      getSupportFragmentManager().beginTransaction().replace(R.id.fl_container_map, mMapFragment).commit();
    }
  }

  @Override public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.rl_return) {
      finish();
    } else if (id == R.id.ll_nav_select) {
      // The selector toggles the popup: tapping it while the popup shows hides it.
      if (mPopWindow != null && mPopWindow.isShowing()) {
        mPopWindow.dismiss();
        return;
      } else {
        showPopWindow();
      }
    } else if (id == R.id.device_nav) {
      // Navigation does nothing while straightLength is zero or negative, the same case in which
      // refreshUI leaves the straight-line distance text unset.
      if (mDevice.straightLength <= 0.0) {
        return;
      }
      // The option is found by comparing the selector's visible text with the same string
      // resources initDaohang put into the list, so those strings must stay distinct.
      String NavName = mTextNavSelect.getText().toString();
      if (NavName.equals(getString(R.string.nav_use_baidu_daohang))) {
        CC.obtainBuilder("component_map")
            .setActionName("map_start_navigation")
            .addParam("map_key_trace_fragment", mMapFragment)
            .build()
            .call();
      } else if (NavName.equals(getString(R.string.nav_use_gaode_daohang))) {
        // External apps get Latitude and Longitude, while the built-in route uses BLatitude and
        // BLongitude.
        jumpToGaodeMapNavigation("CloudMap", "", mDevice.Latitude + "", mDevice.Longitude + "", "0", "2");
      } else if (NavName.equals(getString(R.string.nav_use_tencent_daohang))) {
        // The phone position is the start and the device position the end.
        jumpToTenXunMapNavigation(mDevice.phoneLag, mDevice.phoneLog, mDevice.Latitude, mDevice.Longitude);
      } else if (NavName.equals(getString(R.string.nav_use_native_daohang))) {
        // isInited stays false when storage, permissions or engine init failed, so this option
        // then only shows a toast.
        if (BaiduNaviManagerFactory.getBaiduNaviManager().isInited()) {
          // 规划路线并导航
          routeplanToNavi();
        } else {
          ToastHelper.showToast("导航未初始化");
        }
      } else {
        // Any other selector text yields a not-installed toast naming it.
        ToastHelper.showToast(getString(R.string.nav_not_installed) + NavName);
      }
    }
  }

  private void initDynamicComponent() {
    // The loading dialog stays up until the first update arrives and is dismissed there.
    mLoadingDialog.show();
    mDynamicComponent = new IDynamicComponent() {
      @Override public boolean onCall(CC cc) {
        mDevice = (Device) cc.getParamItem("trace_key_device");
        // Views may only be changed on the UI thread, so the refresh is posted with runOnUiThread.
        runOnUiThread(new Runnable() {
          @Override public void run() {
            refreshUI();
            if(mLoadingDialog.isShow()){
              mLoadingDialog.dismiss();
            }
            // oldLat and oldLog start at 0.0, so the first update with non-zero coordinates always
            // resets the destination; after that any exact change, such as 30.1 to 30.1000001,
            // resets it again.
            if (oldLat != mDevice.BLatitude || oldLog != mDevice.BLongitude) {
              oldLat = mDevice.BLatitude;
              oldLog = mDevice.BLongitude;
              LogUtil.e("重设终点" + mDevice.BLatitude + ":" + mDevice.BLongitude);
              BNGuideActivity.resetEnd(
                      new BNRoutePlanNode(mDevice.BLongitude,
                          mDevice.BLatitude,
                          null,
                          null,
                          3));
            }
          }
        });

        // The update is answered with success at once, before the posted refresh has run.
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
      }

      @Override public String getName() {
        return "component_dynamic_trace";
      }
    };

    CC.registerComponent(mDynamicComponent);
  }

  @Override protected void onDestroy() {
    // Unregistering before super.onDestroy stops updates from reaching the views of a finished
    // activity.
    if (mDynamicComponent != null) {
      CC.unregisterComponent(mDynamicComponent);
    }
    super.onDestroy();
  }

  /**
   * Each field is written only when it holds a value, so a zero distance or null text keeps what
   * was shown before.
   */
  private void refreshUI() {
    if (mDevice.wayLength > 0.0) {
      // Divides by 1000 and rounds half-up to one decimal: 12345 gives 12.345 and shows 12.3,
      // while 980 gives 0.98 and shows 1.0.
      BigDecimal bigDecimal = new BigDecimal(mDevice.wayLength / 1000).setScale(1, BigDecimal.ROUND_HALF_UP);
      mDeviceDistance.setText(String.valueOf(bigDecimal));
    }

    if (mDevice.straightLength > 0.0) {
      BigDecimal bigDecimal = new BigDecimal(mDevice.straightLength / 1000).setScale(1, BigDecimal.ROUND_HALF_UP);
      mDeviceDistanceLine.setText(String.valueOf(bigDecimal));
    }

    if (mDevice.address != null) {
      mDeviceAddress.setText(getSpannableStringBuilder(Color.BLACK, getString(R.string.address_text) + mDevice.address));
    }

    if (mDevice.RunStatusName != null) {
      mDeviceStatus.setText(mDevice.RunStatusName);
    }
  }

  // 导航的弹出Item
  ListView mPopLV;
  /**
   * Created on first show and reused; onClick checks it for null before toggling.
   */
  PopupWindow mPopWindow;
  /**
   * Popup entries in display order; onClick matches the selector text against these strings.
   */
  List<String> mListNav = new ArrayList<>();

  private void initDaohang() {
    mPopLV = new ListView(getApplicationContext());
    mPopLV.setDivider(ContextCompat.getDrawable(getApplicationContext(), R.color.main_dark_gray));
    mPopLV.setDividerHeight(1);
    mPopLV.setEnabled(true);

    // The built-in option is always first, and each app option is added only when its package was
    // installed at creation, so the list holds one to four entries.
    mListNav.add(getResources().getString(R.string.nav_use_native_daohang));
    if (isAppInstalled("com.baidu.BaiduMap")) {
      mListNav.add(getResources().getString(R.string.nav_use_baidu_daohang));
    }
    if (isAppInstalled("com.autonavi.minimap")) {
      mListNav.add(getResources().getString(R.string.nav_use_gaode_daohang));
    }
    if (isAppInstalled("com.tencent.map")) {
      mListNav.add(getResources().getString(R.string.nav_use_tencent_daohang));
    }

    mPopLV.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.item_navigation_pop, mListNav));
    mPopLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Picking an item only changes the selector text; navigation starts when device_nav is
        // tapped.
        mTextNavSelect.setText(mListNav.get(position));
        mPopWindow.dismiss();
      }
    });
  }

  DisplayMetrics displayMetrics;

  private void showPopWindow() {
    // The window is built once, with a width fixed from the screen size at that moment.
    if (mPopWindow == null) {
      if (displayMetrics == null) {
        displayMetrics = new DisplayMetrics();
      }
      getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
      // For example, with a 1080-pixel screen and 45 dp converting to 135 pixels, (1080 - 135) *
      // 12 / 25 = 11340 / 25 = 453 pixels after integer division.
      int width = (displayMetrics.widthPixels - ScreenUtil.dip2px(getApplicationContext(), 45)) * 12 / 25;
      mPopWindow = new PopupWindow(mPopLV, width, ViewGroup.LayoutParams.WRAP_CONTENT, false);
      mPopWindow.setOutsideTouchable(false);
      mPopWindow.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.rectangle1));
    }
    int[] location = new int[2];
    mTextNavSelect.getLocationOnScreen(location);
    // Places the popup above the selector by about 45 dp per entry plus 10 dp, then one pixel per
    // entry and one more, matching the 1-pixel dividers; with two entries the rise is dip2px of
    // 100 plus 3 pixels.
    mPopWindow.showAtLocation(mTextNavSelect, Gravity.NO_GRAVITY, location[0],
        location[1] - ScreenUtil.dip2px(getApplicationContext(), mListNav.size() * 45 + 10) - mListNav.size() - 1);
  }


  /**
   * Copies every installed package name into a list and checks membership, so each call queries
   * all packages; a null package list yields false.
   */
  public boolean isAppInstalled(String packageName) {
    final PackageManager packageManager = getPackageManager();//获取packagemanager
    List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
    List<String> pName = new ArrayList<>();
    if (pinfo != null) {
      for (int i = 0; i < pinfo.size(); i++) {
        String pn = pinfo.get(i).packageName;
        pName.add(pn);
      }
    }
    return pName.contains(packageName);//判断pName中是否有目标程序的包名，有TRUE，没有FALSE
  }

  /**
   * 启动高德地图导航
   *
   * @param sourceApplication 第三方调用应用名称
   * @param poiname           选填 POI 名称
   * @param lat               纬度
   * @param lon               经度
   * @param dev               是否偏移
   * @param style             导航方式
   */
  public void jumpToGaodeMapNavigation(String sourceApplication, String poiname, String lat,
                                       String lon, String dev, String style) {
    StringBuffer stringBuffer = new StringBuffer("androidamap://navi?sourceApplication=").append(sourceApplication);
    if (!TextUtils.isEmpty(poiname)) {
      stringBuffer.append("&poiname=").append(poiname);
    }
    stringBuffer.append("&lat=").append(lat)
        .append("&lon=").append(lon)
        .append("&dev=").append(dev)
        .append("&style=").append(style);

    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(stringBuffer.toString()));
    // setPackage limits the VIEW intent to that single app, so no other handler or chooser takes
    // it.
    intent.setPackage("com.autonavi.minimap");
    startActivity(intent);
  }

  /**
   * @param fromLat 开始纬度
   * @param fromLng 开始经度
   * @param toLat   结束纬度
   * @param toLng   结束经度
   */
  public void jumpToTenXunMapNavigation(double fromLat, double fromLng, double toLat, double toLng) {
    try {
      // Intent.getIntent parses the URI string; each coordinate pair is appended with Java's
      // default double formatting, latitude before longitude.
      Intent intent = Intent.getIntent("qqmap://map/routeplan?type=drive&"
          + "from=" + "我的位置"
          + "&fromcoord=" + fromLat + "," + fromLng
          + "&to=" + "终点"
          + "&tocoord=" + toLat + "," + toLng);
      startActivity(intent);
    } catch (URISyntaxException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns false at the first permission in authBaseArr that this package lacks.
   */
  private boolean  hasBasePhoneAuth() {
    PackageManager pm = this.getPackageManager();
    for (String auth : authBaseArr) {
      if (pm.checkPermission(auth, this.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == authBaseRequestCode) {
      for (int ret : grantResults) {
        // Any result other than 0, the value of PERMISSION_GRANTED, aborts with a toast, leaving
        // navigation uninitialised.
        if (ret != 0) {
          ToastHelper.showToast("缺少导航基本的权限!");
          return;
        }
      }

      // initNavi checks the permissions again and, now that they are granted, goes on to engine
      // init with the mSDCardPath set by initDirs.
      initNavi();
    }
  }

  //定义百度导航需要的文件夹
  private String mSDCardPath = null;
  /**
   * Sets mSDCardPath as a side effect; returns false when storage is not mounted or mkdir throws,
   * and true when mkdir merely returns false.
   */
  private boolean initDirs() {
    mSDCardPath = getSdcardDir();
    if (mSDCardPath == null) {
      return false;
    }
    File f = new File(mSDCardPath, APP_FOLDER_NAME);
    if (!f.exists()) {
      try {
        f.mkdir();
      } catch (Exception e) {
        e.printStackTrace();
        return false;
      }
    }
    return true;
  }
  //获取SD卡路径
  private String getSdcardDir() {
    // Only MEDIA_MOUNTED counts, so read-only or absent storage gives null.
    if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
      return Environment.getExternalStorageDirectory().toString();
    }
    return null;
  }
  /**
   * Runtime permissions apply from API 23, so the check is skipped below it; when a permission is
   * missing the method returns after requesting, and initialisation resumes from
   * onRequestPermissionsResult.
   */
  private void initNavi() {
    // 申请权限
    if (Build.VERSION.SDK_INT >= 23) {
      if (!hasBasePhoneAuth()) {
        this.requestPermissions(authBaseArr, authBaseRequestCode);
        return;
      }
    }
    BaiduNaviManagerFactory.getBaiduNaviManager().init(this,
        mSDCardPath, APP_FOLDER_NAME, new IBaiduNaviManager.INaviInitListener() {

          @Override
          public void onAuthResult(int status, String msg) {
            LogUtil.e("导航授权校验结果：" + (status == 0) + msg);

          }

          public void initStart() {
            LogUtil.e("百度导航引擎初始化开始");

          }

          // Voice setup runs only after the engine reports success; failure leaves just a log
          // line.
          public void initSuccess() {
            LogUtil.e("百度导航引擎初始化成功");
            initTTS();
          }

          public void initFailed() {
            LogUtil.e("百度导航引擎初始化失败");
          }

        });
  }

  private void initTTS() {
    // 使用内置TTS
    String authinfo = "";
    try {
      // The voice key is read from manifest meta-data as an int and passed on as its decimal
      // string; if the package lookup fails, the initial empty value is passed instead.
      ApplicationInfo info = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
      int ttsKEY = info.metaData.getInt("BAIDU_NAVIGATION_VOICE_KEY");
      authinfo = ttsKEY + "";
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    // Reads the storage path again rather than reusing mSDCardPath; both come from getSdcardDir.
    String sdcardPath = getSdcardDir();
    BaiduNaviManagerFactory.getTTSManager().initTTS(getApplicationContext(),
        sdcardPath, APP_FOLDER_NAME, authinfo);

    BaiduNaviManagerFactory.getTTSManager().setOnTTSStateChangedListener(new IBNTTSManager.IOnTTSPlayStateChangedListener() {
      @Override
      public void onPlayStart() {
        LogUtil.e("语音播报开始");
      }

      @Override
      public void onPlayEnd(String speechId) {
        LogUtil.e("语音播报结束" + speechId);
      }

      @Override
      public void onPlayError(int code, String message) {
        LogUtil.e("语音播报错误：" + code + "，" + message);
      }
    });

    // State messages are delivered on the main looper and only logged.
    BaiduNaviManagerFactory.getTTSManager().setOnTTSStateChangedHandler(new Handler(Looper.getMainLooper())
    {
      public void handleMessage(Message msg) {
        Log.e("BNSDKDemo", "ttsHandler.msg.what=" + msg.what);
      }
    });
  }

  /**
   * 规划路线
   */
  private void routeplanToNavi() {
    // Nodes take longitude first, then latitude, as in the destination reset in
    // initDynamicComponent; the start is the phone position and the end the device's B
    // coordinates.
    BNRoutePlanNode sNode = new BNRoutePlanNode(mDevice.phoneLog, mDevice.phoneLag, null, null, 3);
    BNRoutePlanNode eNode = new BNRoutePlanNode(mDevice.BLongitude, mDevice.BLatitude, null, null, 3);
    List<BNRoutePlanNode> list = new ArrayList<>();
    list.add(sNode);
    list.add(eNode);
    // The handler is bound to the main looper, so the startActivity inside it runs on the UI
    // thread.
    BaiduNaviManagerFactory.getRoutePlanManager().routeplanToNavi(
        list,
        1,
        null,
        new Handler(Looper.getMainLooper()) {
          @Override
          public void handleMessage(Message msg) {
            // Only message 8000 opens BNGuideActivity; the other listed codes are just logged, and
            // any other code is ignored.
            switch (msg.what) {
              case 1000:
                LogUtil.e("算路开始");
                break;
              case 1002:
                LogUtil.e("算路成功");
                break;
              case 1003:
                LogUtil.e("算路失败");
                break;
              case 8000:
                LogUtil.e("算路成功准备进入导航");

                Intent intent = new Intent(TraceActivity.this, BNGuideActivity.class);

                startActivity(intent);
                break;
              default:
                break;
            }
          }
        }
    );
  }
  /**
   * Last destination sent to BNGuideActivity; both start at 0.0 and are read and written only
   * inside the posted UI update.
   */
  double oldLat,oldLog;
}
