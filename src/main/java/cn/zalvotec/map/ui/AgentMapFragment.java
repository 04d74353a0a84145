/*
 * Shows a user's devices as markers on a map inside a fragment, keeps one selected device in
 * focus, and draws that device's fence. A polling step on mHandler runs about every 20 seconds.
 * With no selection outside single-device mode it reloads the collected device list; otherwise it
 * refreshes the selected device's position, address and fence. Every fetch is an asynchronous CC
 * call whose callback runs on the main thread and drops results for a device that is no longer
 * selected. Selection changes are pushed to the "component_dynamic_agent" component unless
 * quanping is set. Other components steer the map through a dynamic component that is live only
 * between onResume and onPause. setDeviceModeAndUser has to run before onCreateView, because
 * mSingleDeviceMode decides there whether the panorama is built.
 */
package cn.zalvotec.map.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.DeviceFence;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.base.utils.WeakHandler;
import cn.zalvotec.map.R;
import cn.zalvotec.mapbase.IGeolocation;
import cn.zalvotec.mapbase.IMapView;
import cn.zalvotec.mapbase.IPanorama;
import cn.zalvotec.mapbase.MapFactory;
import cn.zalvotec.mapbase.listener.LocateListener;
import cn.zalvotec.mapbase.listener.OnMapLoadListener;
import cn.zalvotec.mapbase.listener.OnMapStatusChangeListener;
import cn.zalvotec.mapbase.listener.OnMapTouchListener;
import cn.zalvotec.mapbase.listener.OnMarkerClickListener;
import cn.zalvotec.mapbase.model.LocationData;
import cn.zalvotec.mapbase.model.MarkerItem;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.billy.cc.core.component.IDynamicComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that also handles the clicks of every map control wired up in addListener.
 */
public class AgentMapFragment extends Fragment implements View.OnClickListener {
    /**
     * Cached root view: onCreateView inflates and wires it only while this is null, and onDestroy
     * clears it.
     */
    private View mRootView;
    private View mPanoramaView;
    private IMapView mIMapView;
    private IPanorama mIPanorama;
    /**
     * Devices currently drawn. In single-device mode it is seeded by setDeviceModeAndUser and
     * never reloaded, because mRunnable skips the list fetch in that mode.
     */
    private List<Device> mDeviceList = new ArrayList<>();
    private RelativeLayout mMapContainer;
    private RelativeLayout mPanoramaContainer;
    private RelativeLayout mRlTopContainer;
    private CheckBox mTrafficEnableShow;
    private CheckBox mapTypShow;
    private CheckBox mPanoramaShow;
    private boolean trafficEnable = false;
    private boolean mapTypeNormal = true;
    /**
     * When true, the next press of the locate button zooms in on the selected device, or fits all
     * devices around the phone. It also allows the one-time fit in drawMoreDevice, and each locate
     * press flips it.
     */
    private boolean isShowAll = true;
    /**
     * Set by the map load listener. Marker drawing and the phone marker wait for it.
     */
    private boolean isMapLoaded = false;
    /**
     * First-draw flag: drawMoreDevice fits all devices once and then clears it, and the restart
     * action sets it again.
     */
    private boolean isDeviceF = true;
    /**
     * One-shot flag so that only the first location fix recenters the map, and only while there
     * are no devices.
     */
    private boolean isLatlogF = true;
    /**
     * Cleared by any map touch so the periodic refresh stops recentering on the selected device.
     * Selecting a device sets it again.
     */
    private boolean autoSetCenter = true;
    /**
     * Set only by setDeviceModeAndUser, for an agent user with a non-null device.
     */
    private boolean mSingleDeviceMode = false;
    /**
     * Tracks whether mPanoramaView is attached to mPanoramaContainer, so the panorama button
     * toggles it.
     */
    private boolean panoramaIsVisible = false;

    /**
     * True while the street-view checkbox is checked and the top container fills the screen. While
     * true, selection updates to the agent component are suppressed.
     */
    private boolean quanping = false;

    private IGeolocation mIGeolocation;
    private LocationData mLocationData;
    private Device mSelectedDevice;

    /**
     * One handler carries the polling step. Every scheduler removes pending runs first, so at most
     * one run is queued.
     */
    WeakHandler mHandler = new WeakHandler();
    /**
     * Polling step: it fetches the list when nothing is selected, outside single-device mode, and
     * otherwise refreshes the selected device. Both paths schedule the next run.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mSelectedDevice == null && !mSingleDeviceMode) {
                getCollectionDeviceList();
            } else {
                getSelectedDeviceDigital();
            }
        }
    };

    /**
     * Lets other components drive the map. Whatever the action, a success result is sent before
     * returning.
     */
    private IDynamicComponent mDynamicComponent = new IDynamicComponent() {
        @Override
        public boolean onCall(CC cc) {
            switch (cc.getActionName()) {
                // Restarts the loop from a clean state, focused on the passed device or on all
                // devices.
                case "dynamic_agent_map_restart_loop": {
                    final User user = (User) cc.getParamItem("user_key_user");
                    if (user != null) {
                        mUser = user;
                    }

                    // Reset to first-draw state so that, without a selection, drawMoreDevice fits
                    // all devices again.
                    isShowAll = true;
                    isDeviceF = true;
                    final Device selectedDevice = (Device) cc.getParamItem("map_key_selected_device");
                    if (selectedDevice != null) {
                        mSelectedDevice = selectedDevice;
                        isShowAll = false;
                        isDeviceF = true;
                    } else {
                        mSelectedDevice = null;
                        drawMoreDevice();
                    }
                    // Removing before posting keeps a single pending run and starts the new loop
                    // at once, not after the old 20-second delay.
                    mHandler.removeCallbacks(mRunnable);
                    mHandler.post(mRunnable);
                    break;
                }
                // Replaces or clears the selection, then redraws so the markers are restyled for
                // the new state.
                case "dynamic_agent_map_refresh_selected_device": {
                    final Device selectedDevice = (Device) cc.getParamItem("map_key_selected_device");

                    // 删除围栏
                    deleteFence();

                    if (selectedDevice != null) {
                        mSelectedDevice = selectedDevice;
                        getSelectedDeviceDigital();
                        // Jumps to the newly selected device at zoom level 17 and resumes
                        // auto-centering.
                        LocationData locationData = new LocationData(mSelectedDevice.BLatitude, mSelectedDevice.BLongitude);
                        mIMapView.setCenter(locationData, 17);
                        autoSetCenter = true;
                    } else {
                        // In single-device mode, clearing the selection shrinks the list to the
                        // device that was selected, so only it stays drawn.
                        if (mSingleDeviceMode && mSelectedDevice != null) {
                            mDeviceList.clear();
                            mDeviceList.add(mSelectedDevice);
                        }
                        mSelectedDevice = null;
                    }
                    drawMoreDevice();
                    break;
                }
                default:
                    break;
            }

            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }

        @Override
        public String getName() {
            return "component_dynamic_agent_map";
        }
    };

    /**
     * Once the map is ready, single-device mode behaves as if its only device's marker were
     * clicked. It is selected, fetched and centered. Otherwise all markers are drawn.
     */
    OnMapLoadListener mMapLoadListener = new OnMapLoadListener() {
        @Override
        public void onMapLoaded() {
            isMapLoaded = true;
            showPhoneLocation();
            if (mSingleDeviceMode) {
                mOnMarkerClickListener.onMarkerClick(mDeviceList
                        .get(0));
            } else {
                drawMoreDevice();
            }
        }
    };

    /**
     * Stores each phone fix and redraws the phone marker once the map has loaded.
     */
    LocateListener mLocateListener = new LocateListener() {
        @Override
        public void receiveLocationData(LocationData locationData) {
            LogUtil.e("定位结果：纬 " + locationData.latitude + "，经 " + locationData.longitude);
            mLocationData = locationData;
            if (isMapLoaded) {
                showPhoneLocation();
            }
            // 没有设备
            if (isLatlogF && mDeviceList.size() == 0 && isMapLoaded) {
                isLatlogF = false;
                mIMapView.setCenter(mLocationData);
            }
        }
    };

    /**
     * Marker payloads are the Device objects passed to MarkerItem in device2MarkerItem, so the
     * cast recovers the clicked device.
     */
    OnMarkerClickListener mOnMarkerClickListener = new OnMarkerClickListener() {
        @Override
        public void onMarkerClick(Object object) {
            autoSetCenter = true;
            // The selection must be set before the fetch and redraw below. Both read it to pick
            // which device to query and which marker to draw separately.
            mSelectedDevice = (Device) object;

            // In full-screen panorama mode the agent component is not told about the new
            // selection.
            if (!quanping) {
                CC.obtainBuilder("component_dynamic_agent")
                        .setActionName("dynamic_agent_receive_selected_device")
                        .addParam("map_key_selected_device", mSelectedDevice)
                        .build()
                        .call();
            }
            // 删除围栏
            deleteFence();
            getSelectedDeviceDigital();
            drawMoreDevice();
            // With a device now focused, the next locate press fits the phone and the device
            // together.
            isShowAll = false;

            LocationData locationData = new LocationData(mSelectedDevice.BLatitude, mSelectedDevice.BLongitude);
            mIMapView.setCenter(locationData, 17);
        }
    };

    /**
     * Indexed by RunStatus minus one for statuses 1 to 3. Any other status uses the fourth entry.
     */
    private int[] mDeviceIconIds = new int[]{
            R.mipmap.user_main_new_run,
            R.mipmap.user_main_new_stop,
            R.mipmap.user_main_new_offline,
            R.mipmap.user_main_new_unuse
    };

    /**
     * Only three popup backgrounds exist, so unknown statuses reuse the third one, as status 3
     * does.
     */
    private int[] mPopupIconIds = new int[]{
            R.mipmap.baidumap_icon_paopao_moving,
            R.mipmap.baidumap_icon_paopao_stop,
            R.mipmap.baidumap_icon_paopao_offline
    };

    private int[] mPopupIconPressedIds = new int[]{
            R.mipmap.baidumap_icon_paopao_moving_checked,
            R.mipmap.baidumap_icon_paopao_stop_checked,
            R.mipmap.baidumap_icon_paopao_offline_checked
    };

    /**
     * Inflates and wires the view once. Later calls return the cached mRootView, so the map,
     * location client and listeners are not created twice.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_map, container, false);
            mTrafficEnableShow = (CheckBox) mRootView.findViewById(R.id.cb_lukuang);
            mapTypShow = (CheckBox) mRootView.findViewById(R.id.cb_map_type);
            // mMapContainer has to be found before initMapView, which adds the map view to it.
            mMapContainer = (RelativeLayout) mRootView.findViewById(R.id.rl_map_container);
            initMapView();
            initLocation();
            addListener(R.id.rl_zoomin, R.id.rl_zoomout, R.id.device_location, R.id.rl_panorama, R.id.rl_map_type, R.id.cb_focus_street_view, R.id.rl_lukuang);
            // Panorama objects and the panorama button exist only in single-device mode. onClick
            // relies on that for the panorama branch.
            if (mSingleDeviceMode) {
                initPanorama();
                mRootView.findViewById(R.id.rl_panorama).setVisibility(View.VISIBLE);
                mPanoramaShow = (CheckBox) mRootView.findViewById(R.id.cb_panorama);
                mPanoramaContainer = (RelativeLayout) mRootView.findViewById(R.id.rl_panorama_container);
                mRlTopContainer = (RelativeLayout) mRootView.findViewById(R.id.rl_top_container);
            }
        }
        return mRootView;
    }

    /**
     * Starts three parallel fetches for the selected device, then reschedules polling in 20
     * seconds. The fetches are its position and status, its address and its fence. With no
     * selection it falls back to the first listed device.
     */
    private void getSelectedDeviceDigital() {
        if (mSelectedDevice == null) {
            mSelectedDevice = mDeviceList.get(0);
        }

        // 拿到位置信息
        CC.obtainBuilder("component_device")
                .setActionName("device_get_device_digital_by_terid")
                .addParam("map_key_selected_device", mSelectedDevice)
                .cancelOnDestroyWith(this)
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        if (result.isSuccess()) {
                            Device device = (Device) result.getDataItem("device_key_device_digital");
                            // Drops the result if the selection was cleared or switched to another
                            // terminal while the call was running.
                            if (mSelectedDevice == null || mSelectedDevice.TerId != device.TerId) return;
                            // Updates the held selection object in place instead of replacing it.
                            mSelectedDevice.getDataFrom(device);

                            MarkerItem markerItem = device2MarkerItem(mSelectedDevice);
                            // The selected device has its own marker, mMarkerID, created in
                            // changeDevice2MarkItem. Only that marker moves here.
                            mIMapView.moveMarker(mMarkerID, markerItem);
                            if (autoSetCenter) {
                                mIMapView.setCenter(markerItem.locationData);
                            }

                            if (!quanping && mSelectedDevice != null) {
                                CC.obtainBuilder("component_dynamic_agent")
                                        .setActionName("dynamic_agent_receive_selected_device")
                                        .addParam("map_key_selected_device", mSelectedDevice)
                                        .build()
                                        .call();
                            }

                            // mIPanorama is non-null only in single-device mode, so the street
                            // view follows the device there.
                            if (mIPanorama != null) {
                                LocationData locationData = new LocationData(device.BLatitude, device.BLongitude);
                                mIPanorama.setPanorama(locationData);
                            }
                        }
                    }
                });

        // 地理位置反查
        final int requestedTerId = mSelectedDevice.TerId;
        // The address result is only a string, so the terminal id is captured before the call and
        // compared in the callback.
        CC.obtainBuilder("component_device")
                .setActionName("device_get_address_by_latlng")
                .addParam("device_key_latlog", mSelectedDevice.Latitude+","+mSelectedDevice.Longitude)
                .cancelOnDestroyWith(this)
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        if (result.isSuccess()) {
                            String address = (String) result.getDataItem("device_key_device_address");
                            if (mSelectedDevice == null || mSelectedDevice.TerId != requestedTerId) return;
                            mSelectedDevice.address = address;

                            if (!quanping && mSelectedDevice != null) {
                                CC.obtainBuilder("component_dynamic_agent")
                                        .setActionName("dynamic_agent_receive_selected_device")
                                        .addParam("map_key_selected_device", mSelectedDevice)
                                        .build()
                                        .call();
                            }
                        }
                    }
                });

        // 获取围栏
        CC.obtainBuilder("component_device")
                .setActionName("device_get_fence_by_terid")
                .addParam("map_key_selected_device", mSelectedDevice)
                .cancelOnDestroyWith(this)
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        if (result.isSuccess()) {
                            DeviceFence df = (DeviceFence) result.getDataItem("device_key_device_fence");
                            if (mSelectedDevice == null) return;
                            // The fence carries its own terminal id, which must match the current
                            // selection.
                            if (df.ExtraData.terOrder.TerId != mSelectedDevice.TerId) return;

                            mSelectedDevice.deviceFence = df.ExtraData;
                            refreshFence();
                            if (!quanping && mSelectedDevice != null) {
                                CC.obtainBuilder("component_dynamic_agent")
                                        .setActionName("dynamic_agent_receive_selected_device")
                                        .addParam("map_key_selected_device", mSelectedDevice)
                                        .build()
                                        .call();
                            }
                        } else {
                            LogUtil.e(result.getErrorMessage());
                        }
                    }
                });
        // Polling resumes 20 seconds after this call, not after the callbacks finish.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 20000L);
    }

    /**
     * Reloads the user's collected devices and reschedules polling in 20 seconds. An unsuccessful
     * result leaves the current list in place.
     */
    private void getCollectionDeviceList() {
        // 刷新设备列表
        CC.obtainBuilder("component_device")
                .setActionName("device_get_collect_device_list_by_user")
                .addParam("user_key_user", mUser)
                .cancelOnDestroyWith(this)
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        if (result.isSuccess()) {
                            List<Device> deviceList = (List<Device>) result.getDataItem("device_key_device_list");
                            resolveDeviceList(deviceList);
                        }
                    }
                });

        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 20000L);
    }

    /**
     * Builds the panorama module, initializes it, then creates its view in that order. onClick
     * later attaches that view.
     */
    private void initPanorama() {
        mIPanorama = MapFactory.getPanoramaModule(getContext().getApplicationContext());
        mIPanorama.initBmapManager(getContext().getApplicationContext());
        mPanoramaView = mIPanorama.creactPanoramaView(getContext().getApplicationContext());
    }

    /**
     * Created lazily on the first fence draw and registered once, so zoom changes keep redrawing
     * the fence.
     */
    private OnMapStatusChangeListener mOnMapStatusChangeListener;
    /**
     * Set from the last reported zoom. It lowers the fence fill alpha when zoomed in past 17.
     */
    private boolean moreThen17;
    /**
     * Map ids of the fence circle and of the line from fence center to device. Null means nothing
     * is drawn, and both are set and cleared together.
     */
    private String mFenceCircleId, mFenceLineId;

    /**
     * Draws or updates the selected device's fence, or removes it when there is no fence with a
     * positive FenceId.
     */
    public void refreshFence() {
        if (mSelectedDevice == null || mSelectedDevice.deviceFence == null
                || mSelectedDevice.deviceFence.fence == null || mSelectedDevice.deviceFence.fence.FenceId <= 0) {
            deleteFence();
            return;
        }
        if (mOnMapStatusChangeListener == null) {
            mOnMapStatusChangeListener = new OnMapStatusChangeListener() {
                @Override
                public void onMapStatusChangeFinish(float zoom) {
                    // Redraws after every zoom or pan so the circle alpha follows the new zoom.
                    moreThen17 = zoom > 17;
                    refreshFence();
                }
            };
            mIMapView.setOnMapStatusChangeListener(mOnMapStatusChangeListener);
        }
        // Fill alpha is 10 when zoom is above 17 and 30 otherwise.
        int alph = moreThen17 ? 10 : 30;
        // BRegion is read as "lng,lat;radius". For example, "114.3,30.5;500" yields longitude
        // 114.3, latitude 30.5 and radius 500.
        String[] split = mSelectedDevice.deviceFence.fence.BRegion.split(",");
        double longitude = Double.valueOf(split[0]);
        String[] split1 = split[1].split(";");
        double latitude = Double.valueOf(split1[0]);
        int radius = Integer.valueOf(split1[1]);
        LocationData center = new LocationData(latitude, longitude);
        // The first draw creates the circle. Later calls move and recolor the existing one.
        if (mFenceCircleId == null) {
            mFenceCircleId = mIMapView.drawCircle(center, radius, Color.argb(alph, 255, 0, 0));
        } else {
            mIMapView.moveCircle(mFenceCircleId, center, Color.argb(alph, 255, 0, 0));
        }

        // Links the fence center to the device's current position.
        LocationData start = new LocationData(mSelectedDevice.BLatitude, mSelectedDevice.BLongitude);
        List<LocationData> locationDatas = new ArrayList<>();
        locationDatas.add(center);
        locationDatas.add(start);
        if (mFenceLineId == null) {
            mFenceLineId = mIMapView.drawLine(locationDatas, Color.RED, 4);
        } else {
            mIMapView.moveLine(mFenceLineId, locationDatas);
        }
    }

    /**
     * Removes the circle and line only if a circle exists. Clearing the ids makes the next
     * refreshFence draw new ones.
     */
    private void deleteFence() {
        if (mFenceCircleId != null) {
            mIMapView.removeCircle(mFenceCircleId);
            mIMapView.removeLine(mFenceLineId);
            mFenceCircleId = null;
            mFenceLineId = null;
        }
    }

    /**
     * Creates the map view and fills mMapContainer with it. Built-in zoom controls are turned off
     * because the layout's own zoom buttons drive zoomIn.
     */
    private void initMapView() {
        // 初始化地图
        mIMapView = MapFactory.getMapInstance(getContext().getApplicationContext());
        View mapView = mIMapView.createMapView(getContext(), null, mMapLoadListener);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mMapContainer.addView(mapView, layoutParams);
        mIMapView.zoomScaleControlsEnable(false);
        mIMapView.setOnMapTouchListener(new OnMapTouchListener() {
            @Override
            public void onTouch() {
                // Any manual touch stops the polling refresh from pulling the map back to the
                // selected device.
                autoSetCenter = false;
            }
        });
    }

    /**
     * Starts continuous positioning. Fixes arrive through mLocateListener.
     */
    private void initLocation() {
        // 初始化定位
        mIGeolocation = MapFactory.getGeolocationModule(getContext().getApplicationContext());
        mIGeolocation.initLocationClient(4113);
        mIGeolocation.startPosition(mLocateListener);
    }

    /**
     * Each id must exist in mRootView, or findViewById returns null.
     */
    private void addListener(@IdRes int... ids) {
        for (int id : ids) {
            mRootView.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.rl_zoomin) { //放大
            mIMapView.zoomIn(true);
        } else if (id == R.id.rl_zoomout) { //缩小
            mIMapView.zoomIn(false);
        } else if (id == R.id.device_location) { //定位位置
            // Locate button. With a selection, it alternates between zoom 17 on the device and
            // fitting the phone plus the device. Without one, it alternates between fitting all
            // devices around the phone and fitting all devices.
            if (mSelectedDevice != null) {
                if (isShowAll) {
                    LocationData locationData = new LocationData(mSelectedDevice.BLatitude, mSelectedDevice.BLongitude);
                    mIMapView.setCenter(locationData, 17);
                    autoSetCenter = true;
                } else {
                    List<LocationData> locationDatas = new ArrayList<>();
                    if (mLocationData != null) locationDatas.add(mLocationData);
                    if (mSelectedDevice != null) locationDatas.add(new LocationData(mSelectedDevice.BLatitude, mSelectedDevice.BLongitude));
                    mIMapView.setMapBounds(locationDatas, 600, 400, true);
                }
            } else {
                if (isShowAll) {
                    if (mLocationData != null) {
                        // Returning early here skips both the isShowAll flip and the location
                        // request below.
                        if (mDeviceList.size() == 0) return;
                        List<LocationData> locationDatas = new ArrayList<>();
                        for (Device device : mDeviceList) {
                            locationDatas.add(new LocationData(device.BLatitude, device.BLongitude));
                        }
                        if (mLocationData != null) locationDatas.add(mLocationData);
                        mIMapView.setMapBoundsAndCenter(locationDatas, mLocationData, 300, true);
                    }
                } else {
                    showAllDevices();
                }
            }
            // Flipping after the action makes the next press take the other branch. A fresh fix is
            // requested as well.
            isShowAll = !isShowAll;
            mIGeolocation.requestLocation();
        } else if (id == R.id.rl_panorama) { //全景图
            // Only reachable in single-device mode, where the button is made visible and the
            // list's first entry is the device.
            Device device = mDeviceList.get(0);
            LocationData locationData = new LocationData(device.BLatitude, device.BLongitude);
            // Hiding is always allowed. Showing requires street imagery at the device's position,
            // otherwise a toast explains there is none.
            if (panoramaIsVisible || mIPanorama.hasStreetPano(locationData)) {
                panoramaIsVisible = !panoramaIsVisible;
                if (panoramaIsVisible) {
                    mPanoramaContainer.addView(mPanoramaView);
                } else {
                    mPanoramaContainer.removeView(mPanoramaView);
                }
                mRlTopContainer.setVisibility(panoramaIsVisible ? View.VISIBLE : View.GONE);
                mPanoramaShow.setChecked(panoramaIsVisible);
            } else {
                ToastHelper.showToast(getResources().getString(R.string.realtime_text_no_streetview));
            }
        } else if (id == R.id.rl_lukuang) { // 点击路况图层
            trafficEnable = !trafficEnable;
            mIMapView.setTrafficEnabled(trafficEnable);
            mTrafficEnableShow.setChecked(trafficEnable);
        } else if (id == R.id.rl_map_type) { // 点击地图类型
            // The checkbox takes the old value before the toggle. When the map was normal, the box
            // becomes checked and the map switches type.
            mapTypShow.setChecked(mapTypeNormal);
            mapTypeNormal = !mapTypeNormal;
            mIMapView.setMapType(mapTypeNormal);
        } else if (id == R.id.cb_focus_street_view) {// 全景地图全屏切换
            // Full-screen street view: checked stretches the top container to match its parent and
            // sends the agent component a null selection. Unchecked collapses the container to
            // height 0 and resends the current selection.
            ViewGroup.LayoutParams layoutParams = mRlTopContainer.getLayoutParams();
            CheckBox cb = (CheckBox) v;
            if (cb.isChecked()) {
                quanping = true;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

                CC.obtainBuilder("component_dynamic_agent")
                        .setActionName("dynamic_agent_receive_selected_device")
                        .addParam("map_key_selected_device", null)
                        .build()
                        .call();
            } else {
                quanping = false;
                layoutParams.height = 0;

                CC.obtainBuilder("component_dynamic_agent")
                        .setActionName("dynamic_agent_receive_selected_device")
                        .addParam("map_key_selected_device", mSelectedDevice)
                        .build()
                        .call();
            }
            mRlTopContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * Fits every device, plus the phone when a fix exists. An empty list leaves the map unchanged.
     */
    private void showAllDevices() {
        if (mDeviceList.size() == 0) return;
        List<LocationData> locationDatas = new ArrayList<>();
        for (Device device : mDeviceList) {
            locationDatas.add(new LocationData(device.BLatitude, device.BLongitude));
        }
        if (mLocationData != null) locationDatas.add(mLocationData);
        mIMapView.setMapBounds(locationDatas, 900, 600, true);
    }

    /**
     * Terminal id from setDeviceModeAndUser for non-agent users. The first drawMoreDevice
     * auto-selects the matching device.
     */
    private int mTerId;
    private String mMarkerID;
    private User mUser;

    /**
     * Replaces the list with a fetched result. An empty result is ignored so the current markers
     * stay.
     */
    private void resolveDeviceList(List<Device> result) {
        if (result.size() < 1) return;
        LogUtil.e("获取设备列表成功:" + result.size());
        mDeviceList.clear();
        // 过滤经度、纬度为0的设备
        if (result.size() > 1 && !"agent".equalsIgnoreCase(mUser.Role)) {
            for (Device device : result) {
                if (device.BLatitude == 0 && device.BLongitude == 0) {
                    continue;
                }
                mDeviceList.add(device);
            }
        } else {
            mDeviceList.addAll(result);
        }
        // 选中了点
        if (mSelectedDevice != null) return;
        // Links neighbours. For example, a list B, C gets B.nextDevice set to C and C.preDevice
        // set to B. This runs only while nothing is selected, and so does the redraw.
        for (int i = 0; i < mDeviceList.size(); i++) {
            Device device = mDeviceList.get(i);
            if (i > 0) device.preDevice = mDeviceList.get(i - 1);
            if (i < mDeviceList.size() - 1) device.nextDevice = mDeviceList.get(i + 1);
        }

        // 地图初始化完毕
        if (isMapLoaded) {
            drawMoreDevice();
        }
    }

    /**
     * Redraws all markers. More than 50 devices go through the gathering call. Fewer are added
     * individually at level 1, and the selected device is drawn apart by changeDevice2MarkItem.
     */
    public void drawMoreDevice() {
        if (mDeviceList.size() == 0) return;

        List<MarkerItem> markerItems = changeDevice2MarkItem(mDeviceList);
        if (mDeviceList.size() > 50) {
            mIMapView.addMoreMarkerGather(markerItems, mOnMarkerClickListener);
        } else {
            mIMapView.addMoreMarker(markerItems, 1, mOnMarkerClickListener);
        }
        // 首次加载marker显示所有点
        if (isShowAll && isDeviceF) {
            showAllDevices();
            isDeviceF = false;

            if (!"agent".equalsIgnoreCase(mUser.Role)) {
                for (Device device : mDeviceList) {
                    if (device.TerId == mTerId && ((device.BLatitude != 0 || device.BLongitude != 0))) {
                        mOnMarkerClickListener.onMarkerClick(device);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Inflates a new marker view on every call and hands it, with the stored fix, to the map.
     */
    private void showPhoneLocation() {
        if (mLocationData == null) return;
        View view = View.inflate(getContext().getApplicationContext(), R.layout.baidu_mine_location, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mIMapView.setMyLocation(mLocationData, view);
    }

    /**
     * Builds markers for the unselected devices. The selected device is left out of the result and
     * drawn or moved as its own marker at level 2. For example, with A, B, C and B selected, it
     * returns markers for A and C.
     */
    public List<MarkerItem> changeDevice2MarkItem(List<Device> deviceList) {
        List<MarkerItem> result = new ArrayList<>();
        for (Device device : deviceList) {
            MarkerItem markerItem = device2MarkerItem(device);
            boolean b = mSelectedDevice != null && device.TerId == mSelectedDevice.TerId;
            if (b) {
                if (mMarkerID == null) {
                    mMarkerID = mIMapView.addMarker(markerItem, 2);
                } else {
                    mIMapView.moveMarker(mMarkerID, markerItem);
                }
                // Points the selection at the list's instance with the same TerId, so later
                // in-place updates reach the listed device.
                mSelectedDevice = device;
            } else {
                result.add(markerItem);
            }
        }
        // With no selection left, the separate selected marker is removed and its id is cleared
        // for next time.
        if (mSelectedDevice == null && mMarkerID != null) {
            mIMapView.removeMarker(mMarkerID);
            mMarkerID = null;
        }

        return result;
    }

    /**
     * Builds a marker view per device, with icon, background and text color chosen by RunStatus.
     * The selected device gets the pressed background and white text.
     */
    private MarkerItem device2MarkerItem(Device device) {
        View view = View.inflate(getContext(), R.layout.baidu_more_device, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RelativeLayout rlContent = (RelativeLayout) view.findViewById(R.id.rl_content);
        TextView tvBody = (TextView) view.findViewById(R.id.tv_body);
        ImageView ivDevice = (ImageView) view.findViewById(R.id.iv_device_icon);

        int deviceIcon, popupIcon;
        String bodyTextColor;
        // For example, a RunStatus 2 device that is not selected uses the second device icon, the
        // second normal popup and the blue text color.
        boolean isPressed = mSelectedDevice != null && device.TerId == mSelectedDevice.TerId;
        switch (device.RunStatus) {
            case 1:
                deviceIcon = mDeviceIconIds[0];
                popupIcon = isPressed ? mPopupIconPressedIds[0] : mPopupIconIds[0];
                bodyTextColor = "#01B60A";
                break;
            case 2:
                deviceIcon = mDeviceIconIds[1];
                popupIcon = isPressed ? mPopupIconPressedIds[1] : mPopupIconIds[1];
                bodyTextColor = "#3385FF";
                break;
            case 3:
                deviceIcon = mDeviceIconIds[2];
                popupIcon = isPressed ? mPopupIconPressedIds[2] : mPopupIconIds[2];
                bodyTextColor = "#999999";
                break;
            default:
                deviceIcon = mDeviceIconIds[3];
                popupIcon = isPressed ? mPopupIconPressedIds[2] : mPopupIconIds[2];
                bodyTextColor = "#999999";
                break;
        }
        ivDevice.setImageResource(deviceIcon);
        rlContent.setBackgroundResource(popupIcon);
        tvBody.setTextColor(isPressed ? Color.WHITE : Color.parseColor(bodyTextColor));
        tvBody.setText(device.TerName);

        LocationData locationData = new LocationData(device.BLatitude, device.BLongitude);

        return new MarkerItem(locationData, view, device);
    }

    /**
     * Runs a poll immediately and makes the dynamic component reachable only while the fragment is
     * resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        mHandler.removeCallbacks(mRunnable);
        mHandler.post(mRunnable);

        CC.registerComponent(mDynamicComponent);

        mIMapView.onResume();
        if (mIPanorama != null) {
            mIPanorama.onResume();
        }
    }

    /**
     * Stops polling and unregisters the component so nothing drives the map while it is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mRunnable);
        CC.unregisterComponent(mDynamicComponent);
        mIMapView.onPause();
        if (mIPanorama != null) {
            mIPanorama.onPause();
        }
    }

    /**
     * Cancels polling first so no queued run touches the views and map objects released below.
     */
    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mRunnable);
        mMapContainer.removeAllViews();
        mMapContainer = null;
        mRootView = null;
        mIGeolocation.stopPosition();
        if (mIPanorama != null) {
            mPanoramaContainer.removeAllViews();
            mIPanorama.onDestroy();
        }
        mIMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Non-agent users only get mTerId recorded, for auto-selection on the first draw. An agent
     * with a device switches to single-device mode with that device as the list. mUser must be set
     * before any list fetch, because the filter reads its Role.
     */
    public void setDeviceModeAndUser(Device device, User user) {
        mUser = user;
        if (!"agent".equalsIgnoreCase(user.Role)) {
            mTerId = device.TerId;
        } else {
            if (device != null) {
                mDeviceList.add(device);
                mSingleDeviceMode = true;
            }
        }
    }
}
