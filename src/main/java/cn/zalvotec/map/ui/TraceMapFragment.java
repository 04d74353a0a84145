/*
 * Shows a map with the phone's location, plans a route from the phone to the selected device, and
 * then passes that device to the dynamic-trace component. The device comes from setTraceTarget and
 * is read by the location listener, the first map centering and the poll results, so it has to be
 * set before those arrive. The map's first load and each location fix both call showPhoneLocation,
 * whose first run with a location centers the map and plans a route. Every route-plan result
 * triggers an address lookup, and a successful lookup calls component_dynamic_trace. Polling
 * refreshes the device coordinates and plans again, so this chain repeats every 30 seconds.
 */
package cn.zalvotec.map.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.map.R;
import cn.zalvotec.mapbase.IGeolocation;
import cn.zalvotec.mapbase.IMapView;
import cn.zalvotec.mapbase.MapFactory;
import cn.zalvotec.mapbase.listener.LocateListener;
import cn.zalvotec.mapbase.listener.OnMapLoadListener;
import cn.zalvotec.mapbase.listener.RoutePlanListener;
import cn.zalvotec.mapbase.model.LocationData;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;

public class TraceMapFragment extends Fragment implements View.OnClickListener {


    private RelativeLayout mMapContainer;
    private View mRootView;
    private CheckBox mTrafficEnableShow;
    private CheckBox mapTypShow;
    private LocationData mLocationData;
    private IMapView mIMapView;
    private IGeolocation mIGeolocation;
    private boolean trafficEnable = false;
    /**
     * True while the normal map type is applied; onClick flips it before calling setMapType.
     */
    private boolean mapTypeNormal = true;
    private Device mSelectedDevice = null;
    /**
     * Set once the map reports loaded; the location listener redraws the phone marker only after
     * that.
     */
    private boolean isMapLoaded = false;  //地图是否已经加载


    //轮询获取数字化数据
    Handler mHandler = new Handler();
    /**
     * Runs as soon as onCreateView posts it, then reposts itself every 30 000 ms until onDestroy
     * removes it.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            getSelectedDeviceDigital();
            mHandler.postDelayed(this, 30 * 1000);
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Views, map, location and polling are set up only the first time; later calls return the
        // same root, so listeners and the poller are not added twice.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_map, container, false);
            mTrafficEnableShow = (CheckBox) mRootView.findViewById(R.id.cb_lukuang);
            mapTypShow = (CheckBox) mRootView.findViewById(R.id.cb_map_type);
            mMapContainer = (RelativeLayout) mRootView.findViewById(R.id.rl_map_container);

            initMapView();

            initLocation();

            addListener(R.id.rl_zoomin, R.id.rl_zoomout, R.id.device_location, R.id.rl_panorama, R.id.rl_map_type, R.id.rl_lukuang);

            //初始化路径规划
            mIMapView.initRoutePlanSerach(R.mipmap.icon_start, R.mipmap.icon_end, Color.BLUE, new RoutePlanListener() {
                @Override
                public void routePlanResult(boolean isSuccess, double wayLength) {
                    if (!isSuccess) {
                        ToastHelper.showToast(getString(R.string.nav_route_plan_failed));
                    } else {
                        mSelectedDevice.wayLength = wayLength;
                    }
                    //地址逆编码
                    getDeviceAddress();
                }
            });
            //轮询获取数字化数据
            mHandler.post(mRunnable);
        }
        return mRootView;
    }


    //轮询获取当前设备状态
    private void getSelectedDeviceDigital() {
        // The result is delivered on the main thread, and the call is cancelled when this fragment
        // is destroyed.
        CC.obtainBuilder("component_device")
                .setActionName("device_get_device_digital_by_terid")
                .addParam("map_key_selected_device", mSelectedDevice)
                .cancelOnDestroyWith(this)
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        if (result.isSuccess()) {
                            Device resultDevice = result.getDataItem("device_key_device_digital");

                            //更新当前设备数字化数据
                            mSelectedDevice.RunStatus = resultDevice.RunStatus;
                            mSelectedDevice.BLatitude = resultDevice.BLatitude;
                            mSelectedDevice.BLongitude = resultDevice.BLongitude;
                            mSelectedDevice.Latitude = resultDevice.Latitude;
                            mSelectedDevice.Longitude = resultDevice.Longitude;
                            //请求路径规划
                            LocationData startLocationData = new LocationData(mSelectedDevice.BLatitude, mSelectedDevice.BLongitude);
                            mIMapView.serachPlan(mLocationData, startLocationData);
                        }
                    }
                });
    }


    /**
     * Sends "lat,lng" built from Latitude and Longitude, e.g. 30.5 and 114.3 become "30.5,114.3".
     * On success it stores the address and passes the whole device, with wayLength, straightLength
     * and the phone coordinates set elsewhere, to component_dynamic_trace using a synchronous
     * call().
     */
    private void getDeviceAddress() {
        CC.obtainBuilder("component_device")
                .setActionName("device_get_address_by_latlng")
                .addParam("device_key_latlog", mSelectedDevice.Latitude + "," + mSelectedDevice.Longitude)
                .cancelOnDestroyWith(this)
                .build()
                .callAsync(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        if (result.isSuccess()) {
                            String resultAddress = result.getDataItem("device_key_device_address");
                            mSelectedDevice.address = resultAddress;
                            //封装数据跳转到 DynamicTrace
                            CC.obtainBuilder("component_dynamic_trace")
                                    .addParam("trace_key_device", mSelectedDevice)
                                    .build()
                                    .call();
                        }
                    }
                });
    }


    private void initMapView() {
        //创建地图
        mIMapView = MapFactory.getMapInstance(getContext().getApplicationContext());
        ViewGroup mapView = mIMapView.createMapView(getContext(), null, mMapLoadListener);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mMapContainer.addView(mapView, params);
        // Built-in zoom controls are off; rl_zoomin and rl_zoomout drive zoom through onClick
        // instead.
        mIMapView.zoomScaleControlsEnable(false);
    }

    private void initLocation() {
        //创建定位
        mIGeolocation = MapFactory.getGeolocationModule(getContext().getApplicationContext());
        mIGeolocation.initLocationClient(4113);
        // Fixes go to mLocateListener until onDestroy stops positioning.
        mIGeolocation.startPosition(mLocateListener);
    }


    private void addListener(@IdRes int... ids) {
        for (int resId : ids) {
            mRootView.findViewById(resId).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.rl_zoomin) {
            mIMapView.zoomIn(true);

        } else if (resId == R.id.rl_zoomout) {
            mIMapView.zoomIn(false);

        } else if (resId == R.id.device_location) {
            LocationData locationData2;
            locationData2 = new LocationData(mSelectedDevice.BLatitude,mSelectedDevice.BLongitude);
            mIMapView.setCenter(locationData2);

        } else if (resId == R.id.rl_lukuang) {
            // The flag is flipped first, then applied to the map and mirrored on the checkbox, so
            // all three stay in step.
            trafficEnable = !trafficEnable;
            mIMapView.setTrafficEnabled(trafficEnable);
            mTrafficEnableShow.setChecked(trafficEnable);

        } else if (resId == R.id.rl_map_type) {
            // The checkbox takes the old value before the flip. From normal (true), the box
            // becomes checked and the map switches to the other type (false).
            mapTypShow.setChecked(mapTypeNormal);
            mapTypeNormal = !mapTypeNormal;
            mIMapView.setMapType(mapTypeNormal);
        }
    }


    /**
     * The map load and the first location fix can arrive in either order. Both paths call
     * showPhoneLocation, which returns early until a location exists, so the first centering
     * happens once both are available.
     */
    OnMapLoadListener mMapLoadListener = new OnMapLoadListener() {
        @Override
        public void onMapLoaded() {
            isMapLoaded = true;
            showPhoneLocation();
        }
    };

    LocateListener mLocateListener = new LocateListener() {
        @Override
        public void receiveLocationData(LocationData locationData) {
            LogUtil.e("定位结果：纬 " + locationData.latitude + "，经 " + locationData.longitude);
            mLocationData = locationData;
            if (isMapLoaded) {
                showPhoneLocation();
            }

            //存储手机经纬度和设备端直线距离
            double straightLength = mIMapView.getDistance(mLocationData, new LocationData(mSelectedDevice.BLatitude,mSelectedDevice.BLongitude));
            mSelectedDevice.straightLength = straightLength;
            mSelectedDevice.phoneLag = locationData.latitude;
            mSelectedDevice.phoneLog = locationData.longitude;
        }
    };

    /**
     * True until showPhoneLocation first runs with a location; it guards the one-time centering at
     * zoom 15 and the first route plan.
     */
    boolean isF = true;

    private void showPhoneLocation() {
        if (mLocationData == null) {
            return;
        }
        // A new marker view is inflated on each call and handed to setMyLocation.
        View device_phone = View.inflate(getContext().getApplicationContext(), R.layout.baidu_mine_location, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        device_phone.setLayoutParams(params);
        mIMapView.setMyLocation(mLocationData, device_phone);
        if (isF) {
            isF = false;
            mIMapView.setCenter(mLocationData, 15);

            //首次定位后直接进行路线规划
            LocationData start = new LocationData(mSelectedDevice.BLatitude, mSelectedDevice.BLongitude);
            mIMapView.serachPlan(mLocationData, start);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mIMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mIMapView.onPause();
    }

    @Override
    public void onDestroy() {
        // Polling stops first so no new request starts; then the map, location and route-plan
        // search are torn down.
        mHandler.removeCallbacks(mRunnable);
        mMapContainer.removeAllViews();
        mIMapView.onDestroy();
        mIGeolocation.stopPosition();
        mIMapView.serachPlanDestory();
        super.onDestroy();
    }


    /**
     * The device object is shared and changed in place here: coordinates, distances, the route
     * length and the address.
     */
    public void setTraceTarget(Device selectedDevice) {
        mSelectedDevice = selectedDevice;
    }

    public void startNavigation() {
        mIMapView.startNavigation();
    }
}
