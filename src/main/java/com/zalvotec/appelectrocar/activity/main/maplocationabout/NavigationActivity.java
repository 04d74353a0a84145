/*
 * Shows one tracked device on a map, measures and draws a driving route to it from a stored phone
 * position, and starts navigation either through the Baidu navigation SDK or by handing the
 * destination to an installed map app. onCreate builds the views, subscribes to DeviceViewModel
 * and starts a Timer that every 30 seconds requests the device location. Each result updates
 * status, address and straight-line distance, then starts a RoutePlanSearch whose driving result
 * fills mPoints, draws the line and enables the navigate button. Built-in navigation needs the SDK
 * engine, which initNavi starts after storage and location permissions, plus a phone-state
 * permission that routeplanToNavi asks for once; onRequestPermissionsResult resumes whichever step
 * was waiting. mMapMethod receives the lifecycle calls and is released with the timer and route
 * search in onDestroy.
 */
package com.zalvotec.appelectrocar.activity.main.maplocationabout;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.adapter.BNOuterLogUtil;
import com.baidu.navisdk.adapter.BNOuterTTSPlayerCallback;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNaviSettingManager;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.zalvotec.appelectrocar.R;
import com.zalvotec.appelectrocar.custom.LoadingDialog;
import com.zalvotec.appelectrocar.custom.MyToast;
import com.zalvotec.appelectrocar.entity.Device;
import com.zalvotec.appelectrocar.factory.MapMethodFactory;
import com.zalvotec.appelectrocar.mapmethod.MapMethodInterface;
import com.zalvotec.appelectrocar.util.BaiduMapUtil;
import com.zalvotec.appelectrocar.util.DensityUtil;
import com.zalvotec.appelectrocar.util.LogUtil;
import com.zalvotec.appelectrocar.util.SPUtils;
import com.zalvotec.appelectrocar.util.ScreenUtil;
import com.zalvotec.appelectrocar.util.permission.PermissionActivity;
import com.zalvotec.appelectrocar.viewmodel.DeviceViewModel;

import java.io.File;
import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import xyz.norbenex.arch.ModuleResult;

/**
 * Fields are shared between main-thread handlers, the Timer task started in initData, and
 * callbacks from the map and navigation SDKs; the driving-result and auth callbacks post their map
 * and log work through runOnUiThread.
 */
public class NavigationActivity extends PermissionActivity {

    // 百度导航代码适用申请的权限
    private static final int authBaseRequestCode = 1;
    private static final int authComRequestCode = 2;
    /**
     * Permissions that hasBasePhoneAuth checks and initNavi requests on API 23 and later before
     * starting the navigation engine; a denial of any one of them stops initialisation.
     */
    private static final String[] authBaseArr = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Checked only when a built-in navigation is launched, and requested at most once per activity
     * instance through hasRequestComAuth.
     */
    private static final String[] authComArr = {Manifest.permission.READ_PHONE_STATE};
    /**
     * Static, so it outlives this instance and is shared by every activity that adds itself;
     * onCreate adds this one, DemoRoutePlanListener scans it for an open guide screen, and
     * onDestroy removes this one and then clears the whole list.
     */
    public static List<Activity> activityList = new LinkedList<Activity>();

    /**
     * Device id from the "terId" intent extra, -1 when the extra is absent; each poll sends it as
     * a decimal string, e.g. 57 becomes "57".
     */
    private int terId;
    private RelativeLayout zoomIn, zoomOut, rlLukuang;
    private CheckBox cbLukuang;
    private RelativeLayout rl_map_type;
    private RelativeLayout rl_baidumap_type_background;
    private CheckBox cb_map_type;
    private RelativeLayout device_location;
    private TextView device_nav, device_address, device_distance, device_distance_line, device_status;
    private Device mDevice;
    private LinearLayout ll_nav_select;
    private TextView text_nav_select;
    private ListView mPopLV;
    private PopupWindow mPopWindow;
    private RoutePlanSearch mRoutePlanSerach;//百度规划路线服务类
    private myOnGetRoutePlanResultListener routeListener;
    private DisplayMetrics displayMetrics;
    /**
     * end is replaced on every device result from getLat and getLon; start is set only when the
     * stored phone coordinates are both nonzero, so it can stay null, and the navigate button then
     * does nothing.
     */
    private LatLng end, start;
    /**
     * Acts as a flag: only while it is 1 does the route callback fit the camera to all route
     * points, after which it becomes 2, so later polls redraw the line without moving the camera.
     */
    private int isFirstDaohangShow = 1;
    private LoadingDialog pinMinDialog;
    private RelativeLayout rl_parent, headLayout;
    private MapMethodInterface mMapMethod;
    private Timer timer;
    private String mSDCardPath = null;
    /**
     * Written by onGetDrivingRouteResult and read by drawNavLine and by the navigate button, which
     * needs more than two points before launching built-in navigation.
     */
    ArrayList<LatLng> mPoints = new ArrayList<>();//画导航路线图标的点
    private boolean hasInitSuccess = false;
    /**
     * Makes routeplanToNavi ask for the phone-state permission only the first time; later calls go
     * on to launch even if that permission was denied.
     */
    private boolean hasRequestComAuth = false;
    /**
     * Labels shown in the navigation picker, in the same order as the ListView rows; the built-in
     * entry is always first, followed by the Baidu, Gaode and Tencent entries only for apps found
     * installed in initData.
     */
    private ArrayList<String> mListNav = new ArrayList<>();
    private BaiduMapUtil baiduMapUtil = new BaiduMapUtil();

    /**
     * Folder created under the external storage root by initDirs and handed, together with that
     * root, to BaiduNaviManager.init.
     */
    private static final String APP_FOLDER_NAME = "yuntumanbu";
    /**
     * Bundle key under which the start BNRoutePlanNode is passed to BNGuideActivity.
     */
    public static final String ROUTE_PLAN_NODE = "routePlanNode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mMapMethod must exist and have run initMap before initView, which calls
        // mMapMethod.initView and setStartGetPhoneLatlon on it.
        mMapMethod = MapMethodFactory.getInstance();
        mMapMethod.initMap(this);
        if (mRoutePlanSerach == null)
            mRoutePlanSerach = RoutePlanSearch.newInstance();
        BNOuterLogUtil.setLogSwitcher(true);
        activityList.add(this);
        setContentView(R.layout.activity_navigation);
        terId = getIntent().getIntExtra("terId", -1);
        // The order matters: initModel creates mDeviceViewModel before initData schedules the
        // timer task that calls it, and initData creates mPopLV before initListen attaches its
        // item listener.
        initView();
        initModel();
        initData();
        initListen();

        //初始化地图，导航，语音播报
        if (initDirs()) {
            initNavi();
        }
        // Driving-route results from every drivingSearch issued by the location observer arrive in
        // this listener.
        routeListener = new myOnGetRoutePlanResultListener();
        mRoutePlanSerach.setOnGetRoutePlanResultListener(routeListener);
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(getS(R.string.nav_title));
        zoomIn = (RelativeLayout) findViewById(R.id.rl_zoomin);
        zoomOut = (RelativeLayout) findViewById(R.id.rl_zoomout);
        rlLukuang = (RelativeLayout) findViewById(R.id.rl_lukuang);
        cbLukuang = (CheckBox) findViewById(R.id.cb_lukuang);
        rl_map_type = (RelativeLayout) findViewById(R.id.rl_map_type);
        cb_map_type = (CheckBox) findViewById(R.id.cb_map_type);//地图选择
        device_location = (RelativeLayout) findViewById(R.id.device_location);
        device_address = (TextView) findViewById(R.id.device_address);
        device_distance = (TextView) findViewById(R.id.device_distance);
        device_distance_line = (TextView) findViewById(R.id.device_distance_line);
        device_nav = (TextView) findViewById(R.id.device_nav);
        //添加弹出框
        pinMinDialog = new LoadingDialog(this);
        pinMinDialog.show();
        device_nav.setEnabled(false);
        device_status = (TextView) findViewById(R.id.device_status);
        ll_nav_select = (LinearLayout) findViewById(R.id.ll_nav_select);
        ll_nav_select.setFocusableInTouchMode(true);
        text_nav_select = (TextView) findViewById(R.id.text_nav_select);
        rl_parent = (RelativeLayout) findViewById(R.id.rl_parent);
        mMapMethod.initView(null, rl_parent);
        mMapMethod.setStartGetPhoneLatlon(true);
    }

    private DeviceViewModel mDeviceViewModel;

    private void initModel() {
        // The ViewModel is scoped to this activity and both observers are bound to its lifecycle,
        // so their onChanged runs on the main thread and stops once the activity is destroyed.
        mDeviceViewModel = ViewModelProviders.of(this).get(DeviceViewModel.class);
        mDeviceViewModel.getDeviceLocationMsgResult.observe(this, mGetDeviceLocationMsgObserver);
        mDeviceViewModel.getAddressResult.observe(this, mAddressObserver);
    }

    /**
     * Handles each device-location result: maps the run status to a display word, asks for the
     * address, computes the straight-line distance and starts a driving search from start to end,
     * then passes the device to mMapMethod. A null result, or any exception in these steps, is
     * caught and printed, and the steps after the failing one are skipped.
     */
    private Observer<ModuleResult<Device>> mGetDeviceLocationMsgObserver = new Observer<ModuleResult<Device>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<Device> deviceModuleResult) {
            try {
                mDevice = deviceModuleResult.data;
                // mDevice is replaced even by a result without data or IMEI number, but then the
                // labels, start, end and route keep their previous values.
                if (mDevice != null && mDevice.getImeiNo() != null) {
                    String runStatusName = mDevice.getRunStatusName();
                    if (mDevice.getTerUseStatuse() == 0 || mDevice.getTerUseStatuse() == 1 || mDevice.getTerUseStatuse() == 3) {
                    }
                    // "run" and "stop" are matched ignoring case and shown as Moving and Static;
                    // any other status text is shown unchanged.
                    if (runStatusName != null) {
                        if (runStatusName.equalsIgnoreCase("run")) {
                            runStatusName = "Moving";
                        } else if (runStatusName.equalsIgnoreCase("stop")) {
                            runStatusName = "Static";
                        }
                    }
                    device_status.setText(runStatusName);
                    // The address lookup uses the GPS coordinates of the device, while the route
                    // end uses getLat and getLon; the text arrives later through mAddressObserver.
                    mDeviceViewModel.getAddressForLatLng(mDevice.getLatGps(), mDevice.getLonGps());
                    //获取终点地址
                    end = new LatLng(mDevice.getLat(), mDevice.getLon());
                    //获取起点&地址
                    String point_lat = SPUtils.getString(NavigationActivity.this, "point_lat", "0.0");
                    String point_lon = SPUtils.getString(NavigationActivity.this, "point_lon", "0.0");
                    Double point_lat1 = Double.valueOf(point_lat);
                    Double point_lat2 = Double.valueOf(point_lon);
                    if (point_lat1 != 0.0 && point_lat2 != 0.0) {
                        start = new LatLng(point_lat1, point_lat2);
                    }
                    double distance_line = DistanceUtil.getDistance(start, end);
                    // The distance is in metres and shown in kilometres with one decimal: 12345 m
                    // gives 12.345, rounded half-up to 12.3; a zero distance leaves the label
                    // unchanged.
                    if (device_distance_line != null && distance_line != 0.0) {
                        BigDecimal bd = new BigDecimal(distance_line / 1000);
                        bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
                        device_distance_line.setText(bd + "");
                    }
                    //规划驾车路线，用来画路线
                    PlanNode startNode = PlanNode.withLocation(start);
                    PlanNode enPlanNode = PlanNode.withLocation(end);
                    mRoutePlanSerach.drivingSearch(new DrivingRoutePlanOption().from(startNode).to(enPlanNode));
                    mMapMethod.setData(mDevice);
                    LogUtil.e("start-start", start == null ? "null" : start.latitude);
                    LogUtil.e("start-end", end.latitude);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    //获取当前地址
    private Observer<ModuleResult<String>> mAddressObserver = new Observer<ModuleResult<String>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<String> stringModuleResult) {
            try {
                String mAddress = stringModuleResult.data;
                if (mAddress != null) {
                    device_address.setText(getSpannableStringBuilder(Color.BLACK, getS(R.string.address_text) + mAddress));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @NonNull
    private SpannableStringBuilder getSpannableStringBuilder(int color, String s) {
        SpannableStringBuilder style = new SpannableStringBuilder(s);
        int textStart = s.indexOf("\u00A0");
        style.setSpan(new ForegroundColorSpan(color), textStart, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    private void initData() {
        // The picker list is built once here and reused by every PopupWindow that showPopWindow
        // creates.
        mPopLV = new ListView(this);
        mPopLV.setDivider(ContextCompat.getDrawable(this, R.color.main_dark_gray));
        mPopLV.setDividerHeight(1);
        mPopLV.setEnabled(true);
        mListNav.add(getResources().getString(R.string.nav_use_native_daohang));
        // Installed apps are probed by package name once, so apps installed while this screen is
        // open are not offered; with only the Tencent app installed, for example, the list has two
        // rows, built-in then Tencent.
        if (baiduMapUtil.isAppInstalled(this, "com.baidu.BaiduMap"))
            mListNav.add(getResources().getString(R.string.nav_use_baidu_daohang));
        if (baiduMapUtil.isAppInstalled(this, "com.autonavi.minimap"))
            mListNav.add(getResources().getString(R.string.nav_use_gaode_daohang));
        if (baiduMapUtil.isAppInstalled(this, "com.tencent.map"))
            mListNav.add(getResources().getString(R.string.nav_use_tencent_daohang));
        mPopLV.setAdapter(new ArrayAdapter<String>(this, R.layout.item_navigation_pop, mListNav));
        mMapMethod.startPosition();
        //定时获取设备位置信息
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mMapMethod.startPosition();
                mDeviceViewModel.getDeviceLocationMsg(terId + "");
            }
        }, 0, 30 * 1000);
    }

    private void initListen() {
        findViewById(R.id.rl_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The zoomIn row calls zoomOut(false) and the zoomOut row zoomOut(true); the two rows
        // differ only in the boolean passed.
        zoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapMethod.zoomOut(false);
            }
        });
        zoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapMethod.zoomOut(true);
            }
        });
        // Tapping the row flips the checkbox, whose change listener then calls mapTypeChange, so
        // row taps and direct checkbox taps share one path.
        rl_map_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_map_type.setChecked(!cb_map_type.isChecked());
            }
        });

        cb_map_type.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMapMethod.mapTypeChange(isChecked);
            }
        });

        rlLukuang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbLukuang.setChecked(!cbLukuang.isChecked());
            }
        });

        // Same pattern as the map-type row: the row flips cbLukuang and this listener forwards the
        // checked state to mMapMethod.luKuang.
        cbLukuang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMapMethod.luKuang(cbLukuang.isChecked());
            }
        });

        device_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera only moves to a device whose latitude and longitude are both nonzero,
                // which excludes the state before the first location result.
                if (mDevice != null && mDevice.getLon() != 0 && mDevice.getLat() != 0) {
                    mMapMethod.animateCamera(mDevice);
                }
            }
        });

        device_nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until a device result has arrived and a nonzero stored phone
                // position has set start.
                if (mDevice == null || start == null) {
                    return;
                }
                // Dispatch compares the picked label with each option string; each third-party
                // branch also rechecks that its app is still installed, and an uninstalled pick
                // falls through to the last branch, which names the missing app in a toast.
                if (text_nav_select.getText().equals(getResources().getString(R.string.nav_use_baidu_daohang)) && baiduMapUtil.isAppInstalled(NavigationActivity.this, "com.baidu.BaiduMap")) {
                    mMapMethod.startAppNavigation(2);
                } else if (text_nav_select.getText().equals(getResources().getString(R.string.nav_use_gaode_daohang)) && baiduMapUtil.isAppInstalled(NavigationActivity.this, "com.autonavi.minimap")) {
                    // Opens Gaode with the device's getgLat and getgLon as destination, no
                    // destination name, dev "0" and style "2", whose meanings the parameter
                    // documentation of jumpToGaodeMapNavigation lists.
                    jumpToGaodeMapNavigation("CloudMap", "", mDevice.getgLat() + "", mDevice.getgLon() + "", 0 + "", 2 + "");
                } else if (text_nav_select.getText().equals(getResources().getString(R.string.nav_use_tencent_daohang)) && baiduMapUtil.isAppInstalled(NavigationActivity.this, "com.tencent.map")) {
                    // Tencent gets the stored phone position as origin and the device's getgLat
                    // and getgLon as destination.
                    jumpToTenXunMapNavigation(start.latitude, start.longitude, mDevice.getgLat(), mDevice.getgLon());
                } else if (text_nav_select.getText().equals(getResources().getString(R.string.nav_use_native_daohang))) {
                    // Built-in navigation needs an initialised engine and a route of more than two
                    // points; otherwise the same route-plan-failed toast as in the route callback
                    // is shown.
                    if (BaiduNaviManager.isNaviInited() && mPoints != null && mPoints.size() > 2) {
                        routeplanToNavi(BNRoutePlanNode.CoordinateType.BD09LL);
                    } else {
                        MyToast.makeText(getResources().getString(R.string.nav_route_plan_failed));
                    }
                    LogUtil.e("daohang", BaiduNaviManager.isNaviInited());

                } else {
                    MyToast.makeText(getResources().getString(R.string.nav_not_installed) + text_nav_select.getText());
                }
            }
        });

        // The selector toggles the picker: a showing popup is dismissed and its reference dropped,
        // so showPopWindow builds a fresh one next time.
        ll_nav_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopWindow != null && mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                    mPopWindow = null;
                    LogUtil.e("mPopWindow", "ll-dismiss");
                } else {
                    showPopWindow();
                }
            }
        });

        mPopLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mListNav directly, which matches the rows because the adapter
                // was built on the same list.
                text_nav_select.setText(mListNav.get(position));
                mPopWindow.dismiss();
                mPopWindow = null;
                LogUtil.e("mPopWindow", "pop-dismiss");
            }
        });

        if (mPopWindow != null)
            mPopWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        mPopWindow.dismiss();
                        return true;
                    }
                    return false;
                }

            });
        // Any layout change of the navigate button closes an open picker, whose screen position
        // was computed once when it was shown.
        device_nav.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (mPopWindow != null && mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                    mPopWindow = null;
                }
            }
        });
    }

    /**
     * 展示popupwindow
     */
    private void showPopWindow() {
        // Builds and shows a picker only when none exists; callers dismiss it and set mPopWindow
        // to null, so each show creates a new PopupWindow around the same mPopLV.
        if (mPopWindow == null) {
            if (displayMetrics == null) {
                displayMetrics = new DisplayMetrics();
            }
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Width is 12/25 of the screen width minus 45 dp: on a 1080 px screen where 45 dp is
            // 135 px this is (1080 - 135) * 12 / 25 = 453 px after integer division.
            int width = (displayMetrics.widthPixels - ScreenUtil.dip2px(this, 45)) * 12 / 25;
            // Not focusable and not outside-touchable, so the picker closes through the selector,
            // an item click, a layout change of the navigate button or onDestroy.
            mPopWindow = new PopupWindow(mPopLV, width, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            mPopWindow.setOutsideTouchable(false);
            mPopWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.rectangle1));
            //pop位置
            int[] location = new int[2];
            text_nav_select.getLocationOnScreen(location);
            // The popup is placed above the selector: its top sits 45 dp per row plus 10 dp, and
            // one more pixel per row plus one, above the selector's top; with 4 rows that is 190
            // dp plus 5 px.
            mPopWindow.showAtLocation(text_nav_select, 0, location[0], location[1] - DensityUtil.dip2px(this, mListNav.size() * 45 + 10) - mListNav.size() - 1);
            LogUtil.e("mPopWindow", "pop-show");
        }
    }

    private void setPullLvHeight(ListView pull) {
        ListAdapter adapter = pull.getAdapter();
        int len = adapter.getCount();
        int totalHeight = 0;
        for (int i = 0; i < len; i++) {
            View listItem = adapter.getView(i, null, pull);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = pull.getLayoutParams();
        params.height = pull.getDividerHeight() * (pull.getCount() - 1) + totalHeight;
        pull.setLayoutParams(params);
    }

    /**
     * 普通POI实现调整到调用高德导航
     *
     * @param sourceApplication 必填 第三方调用应用名称。如 courier
     * @param poiname           终点名称 (公交、驾车、步行算路用)
     * @param lat               终点纬度 (公交、驾车、步行算路用)
     * @param lon               终点经度 (公交、驾车、步行算路用)
     * @param dev               起终点是否偏移(0:lat 和 lon 是已经加密后的,不需要国测加密; 1:需要国测加密)
     * @param style             导航方式(t为实时公交,style不为t时,为驾车模式;驾车：0速度优先、1费用优先、2距离优先、3不走高速、4躲避拥堵、5不走高速且避免收费、6不走高速且躲避拥堵、7躲避收费和拥堵、8不走高速躲避收费和拥堵;步行：2出行方式为步行,3不走路径最短) (公交、驾车、步行算路用)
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
        // Restricting the intent to the Gaode package keeps any other app from handling the URI.
        intent.setPackage("com.autonavi.minimap");
        startActivity(intent);

        //lat 和 lon 是已经加密后的,不需要国测加密； dev=0
    }

    /**
     * 调整到腾讯导航
     *
     * @param fromLat 起点纬度
     * @param fromLon 起点经度
     * @param toLat   终点纬度
     * @param toLon   终点经度
     */
    public void jumpToTenXunMapNavigation(double fromLat, double fromLon, double toLat, double toLon) {
        try {
            // Intent.getIntent parses the qqmap route-plan URI for a driving route; coordinates go
            // in as "lat,lon" with Java's default double formatting, e.g. 22.5,113.9, and a
            // URISyntaxException is printed with no activity started.
            Intent intent = Intent.getIntent("qqmap://map/routeplan?type=drive"
                    + "&from=我的位置"
                    + "&fromcoord=" + fromLat + "," + fromLon
                    + "&to=终点"
                    + "&tocoord=" + toLat + "," + toLon);
            startActivity(intent);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    //SD卡存储路径
    private boolean initDirs() {
        // Returns false when external storage is not mounted or mkdir throws; an existing folder,
        // or a mkdir call that returns normally, counts as success.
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

    /**
     * Returns false at the first permission in authBaseArr the package does not hold, and true
     * when all are granted.
     */
    private boolean hasBasePhoneAuth() {
        PackageManager pm = this.getPackageManager();
        for (String auth : authBaseArr) {
            if (pm.checkPermission(auth, this.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same check as hasBasePhoneAuth, over authComArr.
     */
    private boolean hasCompletePhoneAuth() {
        PackageManager pm = this.getPackageManager();
        for (String auth : authComArr) {
            if (pm.checkPermission(auth, this.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    //初始化百度导航
    private void initNavi() {

        // On API 23 and later a missing base permission triggers a request and stops here;
        // onRequestPermissionsResult calls initNavi again once all are granted.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!hasBasePhoneAuth()) {
                ActivityCompat.requestPermissions(this, authBaseArr, authBaseRequestCode);
                return;
            }
        }

        // Passes the storage root and folder to the engine; the listener reports key checks and
        // init progress, and ttsHandler and ttsPlayStateListener are handed over for built-in
        // speech events.
        BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {
            @Override
            public void onAuthResult(int status, String msg) {
                // A status of 0 counts as a passed key check; the message is stored in authinfo
                // and logged on the main thread.
                if (0 == status) {
                    authinfo = "key校验成功!";
                } else {
                    authinfo = "key校验失败, " + msg;
                }
                NavigationActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("init", authinfo);
                    }
                });
            }

            @Override
            public void initSuccess() {
                // Settings are applied here, only after the engine reports success, and
                // hasInitSuccess records that success.
                LogUtil.e("init", "百度导航引擎初始化成功");
                hasInitSuccess = true;
                initSetting();
            }

            @Override
            public void initStart() {
                LogUtil.e("init", "百度导航引擎初始化开始");
            }

            @Override
            public void initFailed() {
                // Failure is reported to the user; the navigate button checks isNaviInited before
                // any built-in launch.
                Toast.makeText(NavigationActivity.this, getResources().getString(R.string.nav_init_fail), Toast.LENGTH_SHORT).show();
                LogUtil.e("init", "百度导航引擎初始化失败");
            }
        }, null, ttsHandler, ttsPlayStateListener);

    }


    String authinfo = null;

    /**
     * 内置TTS播报状态回调接口
     */
    private Handler ttsHandler = new Handler() {
        public void handleMessage(Message msg) {
            int type = msg.what;
            switch (type) {
                default:
                    break;
            }
        }
    };
    /**
     * 内置TTS播报状态回调接口
     */
    private BaiduNaviManager.TTSPlayStateListener ttsPlayStateListener = new BaiduNaviManager.TTSPlayStateListener() {

        @Override
        public void playEnd() {
        }

        @Override
        public void playStart() {
        }
    };

    /**
     * 外置TTS播报回调，只输出日志
     */
    private BNOuterTTSPlayerCallback mTTSCallback = new BNOuterTTSPlayerCallback() {

        @Override
        public void stopTTS() {
            Log.e("test_TTS", "stopTTS");
        }

        @Override
        public void resumeTTS() {
            Log.e("test_TTS", "resumeTTS");
        }

        @Override
        public void releaseTTSPlayer() {
            Log.e("test_TTS", "releaseTTSPlayer");
        }

        @Override
        public int playTTSText(String speech, int bPreempt) {
            Log.e("test_TTS", "playTTSText_" + speech + "_" + bPreempt);
            return 1;
        }

        @Override
        public void phoneHangUp() {
            Log.e("test_TTS", "phoneHangUp");
        }

        @Override
        public void phoneCalling() {
            Log.e("test_TTS", "phoneCalling");
        }

        @Override
        public void pauseTTS() {
            Log.e("test_TTS", "pauseTTS");
        }

        @Override
        public void initTTSPlayer() {
            Log.e("test_TTS", "initTTSPlayer");
        }

        @Override
        public int getTTSState() {
            Log.e("test_TTS", "getTTSState");
            return 1;
        }
    };

    /**
     * Tracks one built-in route launch: the constructor shows the loading dialog, and both the
     * jump and the failure callback dismiss it.
     */
    public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

        /**
         * The start node, later forwarded to BNGuideActivity.
         */
        private BNRoutePlanNode mBNRoutePlanNode = null;

        public DemoRoutePlanListener(BNRoutePlanNode node) {
            mBNRoutePlanNode = node;
            if (pinMinDialog == null)
                pinMinDialog = new LoadingDialog(NavigationActivity.this);
            pinMinDialog.show();
        }

        @Override
        public void onJumpToNavigator() {
            // If an activity whose class name ends in BNGuideActivity is already in activityList,
            // no second guide screen is started; only the dialog is closed.
            for (Activity ac : activityList) {

                if (ac.getClass().getName().endsWith("BNGuideActivity")) {
                    if (pinMinDialog != null)
                        pinMinDialog.dismiss();
                    return;
                }
            }
            Intent intent = new Intent(NavigationActivity.this, BNGuideActivity.class);
            Bundle bundle = new Bundle();
            // The start node travels under ROUTE_PLAN_NODE together with terId, so both reach the
            // guide screen.
            bundle.putSerializable(ROUTE_PLAN_NODE, (BNRoutePlanNode) mBNRoutePlanNode);
            bundle.putInt("terId", terId);
            intent.putExtras(bundle);
            startActivity(intent);
            if (pinMinDialog != null)
                pinMinDialog.dismiss();
        }

        @Override
        public void onRoutePlanFailed() {
            Toast.makeText(NavigationActivity.this, "算路失败", Toast.LENGTH_SHORT).show();
            if (pinMinDialog != null)
                pinMinDialog.dismiss();
        }

    }

    /**
     * Turns on three navigation settings, each passed 1, and hands the speech app id from the
     * manifest meta-data to the SDK.
     */
    private void initSetting() {
        // 设置是否显示全程路况条
        BNaviSettingManager.setShowTotalRoadConditionBar(1);
        // 设置导航声音模式
        BNaviSettingManager.setVoiceMode(1);
        // 设置是否开启路况
        BNaviSettingManager.setRealRoadCondition(1);
        Bundle bundle = new Bundle();
        String baiduVoiceId = null;
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getInt returns 0 for a missing key, so an absent BAIDU_NAVIGATION_VOICE_KEY
            // yields "0" rather than null; null remains only when the app's own package cannot be
            // found.
            baiduVoiceId = appInfo.metaData.getInt("BAIDU_NAVIGATION_VOICE_KEY") + "";
            LogUtil.e("tagg", "BAIDU_NAVIGATION_VOICE_KEY=" + baiduVoiceId);
        } catch (PackageManager.NameNotFoundException notFoundException) {
            notFoundException.printStackTrace();
        }
        if (baiduVoiceId != null) {
            bundle.putString("tts_app_id", baiduVoiceId);
        } else {
            MyToast.makeText("Voice id error.");
        }
        // setNaviSdkParam is called even when the bundle lacks tts_app_id.
        BNaviSettingManager.setNaviSdkParam(bundle);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A result of 0 is PERMISSION_GRANTED; the first other value shows a toast and stops. When
        // all are granted, or the array is empty, initNavi runs again and rechecks the permissions
        // itself.
        if (requestCode == authBaseRequestCode) {
            for (int ret : grantResults) {
                if (ret == 0) {
                    continue;
                } else {
                    Toast.makeText(this, "缺少导航基本的权限!", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            initNavi();

        } else if (requestCode == authComRequestCode) {
            for (int ret : grantResults) {
                if (ret == 0) {
                    continue;
                }
            }
            routeplanToNavi(mCoordinateType);
        }

    }

    /**
     * Saved so the launch can resume after the phone-state prompt with the same coordinate type.
     */
    private BNRoutePlanNode.CoordinateType mCoordinateType = null;

    //规划路线并启动内置导航
    private void routeplanToNavi(BNRoutePlanNode.CoordinateType coType) {
        mCoordinateType = coType;
        if (!hasInitSuccess) {

        }

        // At most one prompt per instance: the first call missing the permission asks and returns,
        // and later calls proceed without it.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!hasCompletePhoneAuth()) {
                if (!hasRequestComAuth) {
                    hasRequestComAuth = true;
                    ActivityCompat.requestPermissions(this, authComArr, authComRequestCode);
                    return;
                }
            }
        }
        BNRoutePlanNode sNode = null;
        BNRoutePlanNode eNode = null;
        // Both points are needed; with either one null nothing launches and no dialog is shown.
        if (start == null || end == null) {
            return;
        }
        // Every case builds a start node from start and an end node from end, longitude before
        // latitude; only BD09LL, the type the navigate button passes, leaves the node names null.
        switch (coType) {
            case GCJ02: {
                sNode = new BNRoutePlanNode(start.longitude, start.latitude, "百度大厦", null, coType);
                eNode = new BNRoutePlanNode(end.longitude, end.latitude, "北京天安门", null, coType);
                break;
            }
            case WGS84: {
                sNode = new BNRoutePlanNode(start.longitude, start.latitude, "百度大厦", null, coType);
                eNode = new BNRoutePlanNode(end.longitude, end.latitude, "北京天安门", null, coType);
                break;
            }
            case BD09_MC: {
                sNode = new BNRoutePlanNode(start.longitude, start.latitude, "百度大厦", null, coType);
                eNode = new BNRoutePlanNode(end.longitude, end.latitude, "北京天安门", null, coType);
                break;
            }

            case BD09LL: {
                //起点
                sNode = new BNRoutePlanNode(start.longitude, start.latitude, null, null, coType);
                //终点
                eNode = new BNRoutePlanNode(end.longitude, end.latitude, null, null, coType);
                LogUtil.e("start", start.longitude + "," + start.latitude + ";" + end.longitude + "," + end.latitude);
                break;
            }

            default:
                ;
        }
        // Nodes stay null only for a type none of the cases covers, and then nothing launches.
        if (sNode != null && eNode != null) {
            List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
            list.add(sNode);
            list.add(eNode);
            // The two-node list runs start then end; a new DemoRoutePlanListener shows the loading
            // dialog until the SDK reports the jump or a failure.
            BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true, new DemoRoutePlanListener(sNode));
        }

    }

    private String getSdcardDir() {
        // Returns null unless external storage reports MEDIA_MOUNTED.
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    private class myOnGetRoutePlanResultListener implements OnGetRoutePlanResultListener {

        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

        }

        @Override
        public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

        }

        /**
         * Uses only the first route line: its distance fills device_distance in kilometres, and
         * the way points of all its steps are concatenated into mPoints, which are then drawn on
         * the main thread. Any exception, such as a result without route lines, is caught and
         * closes the loading dialog.
         */
        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
            try {
                Log.e("demo", "--------");
                List<DrivingRouteLine> list = drivingRouteResult.getRouteLines();
                DrivingRouteLine drivingRouteLine = list.get(0);
                Log.e("searchLine", "Distance" + drivingRouteLine.getDistance());
                int distance = drivingRouteLine.getDistance();
                if (device_distance != null && distance != 0) {
                    // Metres to kilometres with one decimal, half-up: 8456 m gives 8.456 and shows
                    // 8.5; a zero distance leaves the label unchanged.
                    BigDecimal bd = new BigDecimal((double) distance / 1000).setScale(1, BigDecimal.ROUND_HALF_UP);
                    device_distance.setText(bd + "");
                }
                Log.e("searchone", "listSize" + list.size());
                Log.e("searchone", "Distance" + distance);
                int size = drivingRouteLine.getAllStep().size();
                // Cleared before refilling, so each poll's route replaces the previous one rather
                // than extending it.
                mPoints.clear();
                for (int i = 0; i < size; i++) {
                    List<LatLng> listAll = ((DrivingRouteLine.DrivingStep) drivingRouteLine.getAllStep().get(i)).getWayPoints();
                    for (int j = 0; j < listAll.size(); j ++) {
                        mPoints.add(listAll.get(j));
                    }
                }
                NavigationActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mMapMethod.drawNavLine(mPoints);
                        // The camera fits all points only on the first drawn route.
                        if (isFirstDaohangShow == 1) {
                            mMapMethod.moveCameraShowAllPointsForPlayback();
                            isFirstDaohangShow++;
                        }
                        // The navigate button is enabled once a route is handled, even when it has
                        // two or fewer points; the button's own size check then blocks built-in
                        // navigation for such a route.
                        device_nav.setEnabled(true);
                        if (pinMinDialog != null)
                            pinMinDialog.dismiss();
                        if (mPoints != null && mPoints.size() <= 2) {
                            MyToast.makeText(getResources().getString(R.string.nav_route_plan_failed));
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                if (pinMinDialog != null)
                    pinMinDialog.dismiss();
            }
            // The dialog is dismissed here and again inside the posted runnable, so it closes
            // whether or not that runnable has run yet.
            if (pinMinDialog != null)
                pinMinDialog.dismiss();
        }

        @Override
        public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

        }
    }

    @Override
    protected void onStart() {
        // Each lifecycle step is forwarded to mMapMethod before the superclass call.
        mMapMethod.onStart();
        super.onStart();
    }

    @Override
    protected void onPause() {
        mMapMethod.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapMethod.onResume();
        super.onResume();
        System.gc();
        System.runFinalization();
    }

    @Override
    protected void onStop() {
        mMapMethod.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        // The map, timer, picker, lists, route search and dialog are all released before the
        // superclass teardown; cancelling the timer stops further polls.
        if (mMapMethod != null) {
            mMapMethod.onDestroy();
        }
        if (timer != null)
            timer.cancel();
        if (mPopWindow != null)
            mPopWindow.dismiss();
        if (mListNav != null)
            mListNav.clear();
        if (mPoints != null) {
            mPoints.clear();
        }
        if (mRoutePlanSerach != null) {
            mRoutePlanSerach.destroy();
        }

        if (pinMinDialog != null)
            pinMinDialog.dismiss();
        if (activityList != null) {
            // Removing this instance and then clearing the list also drops any other activities
            // registered in it.
            activityList.remove(this);
            activityList.clear();
        }
        super.onDestroy();
    }


}
