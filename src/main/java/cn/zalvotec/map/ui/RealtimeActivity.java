/*
 * Follows one device in near real time on a map, with an optional street-view panel. onCreate
 * reads the Device from the intent and builds the map and the panorama. Once the map loads, it
 * centers on the device and fills the detail panel. While the activity is resumed, mRunnable runs
 * every 10 seconds and asks the component_device component for the address and the latest device
 * data. Each successful device result is appended to mLocationDataList, passed to the panorama and
 * drawn by drawRealtimeTrajectory. mPollQueued, checked in onResume, keeps a single polling chain
 * running.
 */
package cn.zalvotec.map.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.base.utils.WeakHandler;
import cn.zalvotec.map.R;
import cn.zalvotec.mapbase.IMapView;
import cn.zalvotec.mapbase.IPanorama;
import cn.zalvotec.mapbase.MapFactory;
import cn.zalvotec.mapbase.listener.AnimationListener;
import cn.zalvotec.mapbase.listener.OnMapLoadListener;
import cn.zalvotec.mapbase.model.LocationData;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;

import java.util.ArrayList;
import java.util.List;

public class RealtimeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Traffic-layer state, toggled in onClick and mirrored in mTrafficEnableShow.
     */
    private boolean trafficEnable = false;   //是否开启路况
    private boolean mapTypeNormal = true;  //是否为普通地图模式
    private CheckBox mTrafficEnableShow;//路况显示
    private CheckBox mCbMapType; //地图类型
    /**
     * Tracks whether mPanoramaView is attached to mPanoramaContainer, which decides whether the
     * panorama button adds or removes it.
     */
    private boolean panoramaIsVisible = false;   //全景view是否处于显示状态
    private RelativeLayout mMapContainer;//地图父view
    private RelativeLayout mPanoramaContainer;   //全景View父layout
    private CheckBox mPanoramaShow;  //全景View 是否焦点
    /**
     * Current device snapshot. Each successful poll replaces it, and it supplies the position,
     * direction and detail text.
     */
    private Device mDeviceDigital;

    private View mLlDetail1;
    private View mLlDetail2;
    private View mLlDetail;

    private View mPanoramaView;

    private IMapView mIMapView;
    private IPanorama mIPanorama;

    private RelativeLayout mRlTopContainer;
    /**
     * Points from successful polls in arrival order, minus points dropped for zero coordinates.
     * The last two drive the move animation, and the last one drives the street-view check.
     */
    private List<LocationData> mLocationDataList = new ArrayList<>();
    /**
     * Latest looked-up address. It stays null until the first lookup succeeds, and until then the
     * address line is left untouched.
     */
    private String mAddress;
    /**
     * Id of the direction marker placed on the first point. It is removed once a second point
     * arrives.
     */
    private String mAnimId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realtime);
        mDeviceDigital = getIntent().getParcelableExtra("map_key_selected_device");
        initView();
        addListener(R.id.rl_zoomin, R.id.device_location, R.id.rl_lukuang, R.id.rl_map_type, R.id.rl_panorama, R.id.ll_detail, R.id.rl_return, R.id.cb_focus_street_view, R.id.rl_zoomout);
        initMapView();
        initPanorama();

    }

    private void initView() {
        findViewById(R.id.rl_panorama).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.text_realtime_trajectory);
        mMapContainer = (RelativeLayout) findViewById(R.id.rl_map_container);
        mTrafficEnableShow = (CheckBox) findViewById(R.id.cb_lukuang);
        mCbMapType = (CheckBox) findViewById(R.id.cb_map_type);
        mPanoramaContainer = (RelativeLayout) findViewById(R.id.rl_panorama_container);
        mPanoramaShow = (CheckBox) findViewById(R.id.cb_panorama);
        mLlDetail1 = findViewById(R.id.ll_detail1);
        mLlDetail2 = findViewById(R.id.ll_detail2);
        mRlTopContainer = (RelativeLayout) findViewById(R.id.rl_top_container);
        mLlDetail = findViewById(R.id.ll_detail);
    }

    /**
     * 初始化地图
     */
    private void initMapView() {
        mIMapView = MapFactory.getMapInstance(getApplicationContext());
        ViewGroup view = mIMapView.createMapView(this, null, mMapLoadListener);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
        );
        mIMapView.zoomScaleControlsEnable(false);
        mMapContainer.addView(view, params);
    }

    /**
     * 初始化全景
     */
    private void initPanorama() {
        mIPanorama = MapFactory.getPanoramaModule(getApplicationContext());
        // The panorama manager is initialised before the view is created. The view is attached to
        // mPanoramaContainer only when the panorama button turns street view on.
        mIPanorama.initBmapManager(getApplicationContext());
        mPanoramaView = mIPanorama.creactPanoramaView(getApplicationContext());
    }

    OnMapLoadListener mMapLoadListener = new OnMapLoadListener() {
        @Override
        public void onMapLoaded() {
            // Centers without animation at level 15, using the B-prefixed coordinates.
            if (mDeviceDigital != null) {
                LocationData newLocationData = new LocationData(mDeviceDigital.BLatitude, mDeviceDigital.BLongitude);
                mIMapView.setCenter(newLocationData, false, 15);
            }
            refushDetail();
        }
    };

    /**
     * Fills the detail panel from mDeviceDigital and mAddress. It runs when the map loads and
     * after each successful address lookup.
     */
    private void refushDetail() {
        TextView tvDeviceName = (TextView) findViewById(R.id.device_name);//设备名
        TextView tvDeviceStatus = (TextView) findViewById(R.id.device_status);//状态
        TextView tvDeviceSpeed = (TextView) findViewById(R.id.device_speed);//速度
        TextView tvDeviceNavigation = (TextView) findViewById(R.id.device_navigation);//定位方式
        TextView tvDeviceTime = (TextView) findViewById(R.id.device_time);//时间
        TextView tvDeviceAddress = (TextView) findViewById(R.id.device_address);//地址

        // Falls back to the IMEI when the name is null or empty.
        if (mDeviceDigital.TerName != null && !mDeviceDigital.TerName.isEmpty()) {
            tvDeviceName.setText(mDeviceDigital.TerName);
        } else {
            tvDeviceName.setText(mDeviceDigital.IMEI);
        }
        // Grey is the default, so RunStatus 3 and any unlisted value share it; 1 shows green and 2
        // shows blue.
        String statusColor = "#999999";
        String statusName = mDeviceDigital.RunStatusName;
        switch (mDeviceDigital.RunStatus) {
            case 1:
                statusColor = "#01B60A";
                break;
            case 2:
                statusColor = "#3385FF";
                break;
            case 3:
                statusColor = "#999999";
                break;
        }
        if (statusName != null) {
            // "run" and "stop", in any letter case, become Moving and Static, and other names pass
            // through unchanged. A null name leaves the status view as it was.
            if (statusName.equalsIgnoreCase("run")) {
                statusName = "Moving";
            } else if (statusName.equalsIgnoreCase("stop")) {
                statusName = "Static";
            }
            statusName = getResources().getString(R.string.device_status_text) + statusName;
            SpannableStringBuilder deviceStatus = getSpannableStringBuilder(Color.parseColor(statusColor), statusName);
            tvDeviceStatus.setText(deviceStatus);
        }

        tvDeviceSpeed.setText(mDeviceDigital.Speed + "km/h");
        // Types 1, 3, 4, 5 and any unlisted value show locate_type_weixing. Type 2 shows
        // locate_type_jizhan, and type 6 shows locate_type_wifi.
        switch (mDeviceDigital.LocateType) {
            case 1:
            case 3:
            case 4:

            case 5:
                tvDeviceNavigation.setText(getString(R.string.locate_type_weixing));
                break;
            case 2:
                tvDeviceNavigation.setText(getString(R.string.locate_type_jizhan));
                break;
            case 6:
                tvDeviceNavigation.setText(getString(R.string.locate_type_wifi));
                break;
            default:
                tvDeviceNavigation.setText(getString(R.string.locate_type_weixing));
        }
        tvDeviceTime.setText(mDeviceDigital.LocateTime);

        // Returns before touching the address line until an address has arrived.
        if (mAddress == null) return;
        String addressTag = getString(R.string.address_text);
        SpannableStringBuilder address = getSpannableStringBuilder(Color.BLACK, addressTag + mAddress);
        tvDeviceAddress.setText(address);


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_zoomin) {
            mIMapView.zoomIn(true);
        } else if (id == R.id.rl_zoomout) {
            mIMapView.zoomIn(false);
        } else if (id == R.id.device_location) {
            // Centers on the latest B-prefixed coordinates, which each successful poll updates.
            LocationData newLocationData = new LocationData(mDeviceDigital.BLatitude, mDeviceDigital.BLongitude);
            mIMapView.setCenter(newLocationData);
        } else if (id == R.id.rl_lukuang) {
            // 路况显示
            trafficEnable = !trafficEnable;
            mIMapView.setTrafficEnabled(trafficEnable);
            mTrafficEnableShow.setChecked(trafficEnable);
        } else if (id == R.id.rl_map_type) {
            // 地图类型选择
            mCbMapType.setChecked(mapTypeNormal);
            mapTypeNormal = !mapTypeNormal;
            mIMapView.setMapType(mapTypeNormal);
        } else if (id == R.id.rl_panorama) {
            // 百度街景
            if (panoramaIsVisible || (!mLocationDataList.isEmpty()
                    && mIPanorama.hasStreetPano(mLocationDataList.get(mLocationDataList.size() - 1)))) {
                // Reached when street view is shown, or when at least one poll has succeeded and
                // the newest point has a panorama; otherwise a toast is shown.
                panoramaIsVisible = !panoramaIsVisible;
                // While street view is shown, ll_zomm_by moves from the vertical center to the
                // parent's bottom, and it moves back when street view is hidden.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.ll_zomm_by).getLayoutParams();
                if (panoramaIsVisible) {
                    mPanoramaContainer.addView(mPanoramaView);
                    layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                } else {
                    mPanoramaContainer.removeView(mPanoramaView);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
                // The top container that holds the panorama is visible only while street view is
                // on.
                mRlTopContainer.setVisibility(panoramaIsVisible ? View.VISIBLE : View.GONE);
                mPanoramaShow.setChecked(panoramaIsVisible);

            } else {
                ToastHelper.showToast(getString(R.string.realtime_text_no_streetview));
            }
        } else if (id == R.id.ll_detail) {
            // Swaps between the two detail panels. An INVISIBLE state matches neither case and
            // changes nothing.
            int visibility = mLlDetail1.getVisibility();
            switch (visibility) {
                case View.VISIBLE:
                    mLlDetail1.setVisibility(View.GONE);
                    mLlDetail2.setVisibility(View.VISIBLE);
                    break;
                case View.GONE:
                    mLlDetail1.setVisibility(View.VISIBLE);
                    mLlDetail2.setVisibility(View.GONE);
                    break;
            }
        } else if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.cb_focus_street_view) {
            // A height of -1 is MATCH_PARENT. Hiding the details lets the top container take the
            // full height, and showing them sets its height back to 0.
            ViewGroup.LayoutParams layoutParams = mRlTopContainer.getLayoutParams();
            int visibility = mLlDetail.getVisibility();
            switch (visibility) {
                case View.VISIBLE:
                    layoutParams.height = -1;
                    mLlDetail.setVisibility(View.GONE);
                    break;
                case View.GONE:
                    layoutParams.height = 0;
                    mLlDetail.setVisibility(View.VISIBLE);
                    break;
            }
            mRlTopContainer.setLayoutParams(layoutParams);
        }
    }

    WeakHandler mHandler = new WeakHandler();
    /**
     * True from the moment a run is posted until that run starts, so resuming while a run is
     * pending does not start a second chain.
     */
    private boolean mPollQueued;
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mPollQueued = false;
            // Returns without posting again while the activity is not resumed, which ends the
            // chain until onResume posts it again.
            if (!isResumed) return;
            //请求地址
            CC.obtainBuilder("component_device").setActionName("device_get_address_by_latlng")
                    .addParam("device_key_latlog", mDeviceDigital.Latitude + "," + mDeviceDigital.Longitude)
                    .cancelOnDestroyWith(RealtimeActivity.this)
                    .build().callAsyncCallbackOnMainThread(new IComponentCallback() {
                // On success, the address is stored and the panel redrawn; a failure keeps the
                // last address. The request sends the raw Latitude and Longitude as "lat,lng",
                // while the map uses the B-prefixed fields.
                @Override
                public void onResult(CC cc, CCResult result) {
                    if (result.isSuccess()) {
                        mAddress = (String) result.getDataItem("device_key_device_address");
                        refushDetail();
                    }
                }
            });
            //请求设备最新数据
            CC.obtainBuilder("component_device").setActionName("device_get_device_digital_by_terid")
                    .addParam("map_key_selected_device", mDeviceDigital)
                    .cancelOnDestroyWith(RealtimeActivity.this)
                    .build().callAsyncCallbackOnMainThread(new IComponentCallback() {
                @Override
                public void onResult(CC cc, CCResult result) {
                    // The new point is appended before mDeviceDigital is replaced, so
                    // drawRealtimeTrajectory sees both the point and the new Direction.
                    if (result.isSuccess()) {
                        Device deviceBean = (Device) result.getDataItem("device_key_device_digital");
                        LocationData newLocationData = new LocationData(deviceBean.BLatitude, deviceBean.BLongitude);
                        mLocationDataList.add(newLocationData);
                        //街景更新 百度街景描点会自动loading新的实时点
                        mIPanorama.setPanorama(newLocationData);
                        mDeviceDigital = deviceBean;
                        drawRealtimeTrajectory();
                    }
                }
            });
            // The next run is posted 10000 ms later whether or not the two requests have answered.
            // Both requests are tied to this activity through cancelOnDestroyWith.
            mHandler.postDelayed(this, 10000L);
            mPollQueued = true;
        }
    };

    /**
     * False while a move animation runs. Points that arrive meanwhile are stored but start no
     * animation of their own, so the next animation goes from the second-last point to the last
     * one.
     */
    boolean isAnimEnd = true;

    /**
     * 绘制实时位置轨迹
     */
    public void drawRealtimeTrajectory() {
        // Zoom is limited to levels 10 through 19 on every call.
        mIMapView.setMaxAndMinZoomLevel(19f, 10f);
        // The first point gets a start marker and a moving icon rotated by the negated Direction,
        // and the map is centered on it at level 15.
        if (mLocationDataList.size() == 1) {
            mIMapView.addMarker(mLocationDataList.get(0), R.mipmap.icon_start, 0);
            mAnimId = mIMapView.addMarker(mLocationDataList.get(0), R.mipmap.baidumap_device_icon_moving, -mDeviceDigital.Direction, 2);
            mIMapView.setCenter(mLocationDataList.get(0), false, 15);
        } else if (mLocationDataList.size() > 1) {
            LocationData latestLocationData = mLocationDataList.get(mLocationDataList.size() - 1);
            // A point with zero latitude or longitude is removed from the list and nothing is
            // drawn, so no animation targets it.
            if (latestLocationData.latitude == 0 || latestLocationData.longitude == 0) {
                mLocationDataList.remove(mLocationDataList.size() - 1);
                return;
            }
            //清除实时设备方向Marker
            if (mAnimId != null) {
                mIMapView.removeMarker(mAnimId);
                mAnimId = null;
            }
            if (isAnimEnd) {
                isAnimEnd = false;
                // With 5 points, for example, the animation runs from index 3 to index 4.
                int oldIndex = mLocationDataList.size() - 2;
                int newIndex = mLocationDataList.size() - 1;
                LocationData oldLocationData = mLocationDataList.get(oldIndex);
                LocationData newLocationData = mLocationDataList.get(newIndex);
                if (newLocationData.latitude == 0 || newLocationData.longitude == 0) {
                    isAnimEnd = true;
                    return;
                }
                // When the animation ends, jumpToPoint gets the whole list and the last index, and
                // isAnimEnd is released so the next point can animate.
                mIMapView.initAnimation(oldLocationData, newLocationData, R.mipmap.baidumap_device_icon_moving, -mDeviceDigital.Direction,
                        new AnimationListener() {
                            @Override
                            public void animationEnd() {
                                mIMapView.jumpToPoint(mLocationDataList, mLocationDataList.size() - 1, 0xFF0000FF, 9);
                                isAnimEnd = true;
                            }
                        }, 100d, 0xff0000ff, 9);
                mIMapView.startAnimation();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIMapView.onResume();
        mIPanorama.onResume();
        // Each resume starts the polling loop again unless a run is still queued.
        if (!mPollQueued) {
            mPollQueued = true;
            mHandler.post(mRunnable);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIMapView.onPause();
        mIPanorama.onPause();
    }

    @Override
    protected void onDestroy() {
        // The move animation stops before the map is destroyed, and each container is emptied
        // before its module is destroyed.
        mIMapView.stopAnimation();
        mMapContainer.removeAllViews();
        mIMapView.onDestroy();
        mPanoramaContainer.removeAllViews();
        mIPanorama.onDestroy();
        super.onDestroy();
    }
}
