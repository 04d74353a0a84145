/*
 * Shows the user's selected device on an embedded map and keeps it current by polling.
 * onCreateView builds the map once, loads the user's device list through the CC component bus and
 * registers a dynamic component, so other modules can switch user or device and restart polling.
 * mRunnable, run on mHandler and reposted every 20 seconds while the fragment is resumed, sends
 * parallel requests for the device's data, address, fence, status and picture. Each reply updates
 * the shared mSelectedDevice and forwards it to the user component. refreshDevice draws or moves
 * the single marker, and refreshFence draws the fence circle plus a line from its centre to the
 * device.
 */
package cn.zalvotec.map.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.DeviceFence;
import cn.zalvotec.base.bean.DeviceStatus;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.network.StringRequest;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.WeakHandler;
import cn.zalvotec.map.R;
import cn.zalvotec.mapbase.IMapView;
import cn.zalvotec.mapbase.MapFactory;
import cn.zalvotec.mapbase.listener.OnMapClickListener;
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

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class UserMapFragment extends Fragment {


    /**
     * Created in initMapView, so every lifecycle method that uses it depends on onCreateView
     * having run first.
     */
    private IMapView mIMapView;
    private RelativeLayout mMapContainer;
    private View mRootView;
    private User mUser;
    /**
     * Replaced by getDeviceList or the restart action, and filled in place by the polling replies;
     * null until a device list or device arrives.
     */
    private Device mSelectedDevice;
    /**
     * The map ids for the fence line, fence circle and device marker. Null means not drawn yet,
     * which tells the refresh methods to draw rather than move.
     */
    private String mFenceLineId;
    private String mFenceCircleId;
    private String mMarkerId;
    /**
     * Set by the map-status listener when zoom goes above 17, and lowers the fence fill alpha from
     * 30 to 10.
     */
    private boolean moreThen17;
    /**
     * Kept so the listener is created and registered only on the first fence draw.
     */
    private OnMapStatusChangeListener mOnMapStatusChangeListener;
    /**
     * When true, refreshDevice recentres on the device. A touch on the map clears it, and both
     * restart actions set it again.
     */
    private boolean autoCenter = true;
    /**
     * Cooldown in milliseconds for the cooled restart action, measured from mPreClickTime;
     * starting at 0 lets the first cooled call reload.
     */
    private int mClickFreshIntervalTime = 5000;
    private long mPreClickTime = 0;

    /**
     * Other modules drive the map through this component by action name. Both actions send a
     * success result before onCall returns false, and an unknown action name does nothing but
     * still reports success.
     */
    private IDynamicComponent mDynamicComponent = new IDynamicComponent() {

        @Override
        public boolean onCall(CC cc) {
            switch (cc.getActionName()) {
                case "dynamic_user_map_restart_loop":
                    // Both params are optional. A device restarts polling for it at once; without
                    // one, the list is reloaded for the (possibly new) user and getDeviceList
                    // picks the selection.
                    User user = cc.getParamItem("user_key_user");
                    if (user != null) {
                        mUser = user;
                    }

                    Device selectedDevice = cc.getParamItem("map_key_selected_device");
                    if (selectedDevice != null) {
                        mSelectedDevice = selectedDevice;
                        // Removing before posting keeps a single pending chain of the 20-second
                        // loop.
                        mHandler.removeCallbacks(mRunnable);
                        mHandler.post(mRunnable);
                    } else {
                        //没传入device一般就是切的用户，需要重新取设备列表
                        getDeviceList();
                    }
                    // refreshDevice draws right away with whatever data the device already holds,
                    // before fresh replies arrive.
                    autoCenter = true;
                    refreshDevice();
                    break;

                case "dynamic_user_map_restart_loop_with_cooling"://带冷却时间的刷新，每5秒执行一次

                    autoCenter = true;
                    refreshDevice();

                    // Example: a call 3000 ms after the last reload recentres the marker and stops
                    // here. A call 6000 ms after reloads and repolls. mPreClickTime only moves
                    // when a reload actually happens.
                    long interval = System.currentTimeMillis() - mPreClickTime;
                    if (interval < mClickFreshIntervalTime) {//如果点击时间间隔太短，不刷新列表
                        break;
                    }

                    getDeviceList();
                    mPreClickTime = System.currentTimeMillis();
                    mHandler.removeCallbacks(mRunnable);
                    mHandler.post(mRunnable);
                    break;
            }
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }

        @Override
        public String getName() {
            return "component_dynamic_user_map";
        }
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The inflated view is kept across view recreation, so map setup, the first list load and
        // component registration happen once per fragment instance.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_map, container, false);

            // The shared layout carries controls this screen does not use, so they are hidden.
            mRootView.findViewById(R.id.rl_map_type).setVisibility(View.GONE);
            mRootView.findViewById(R.id.rl_lukuang).setVisibility(View.GONE);
            mRootView.findViewById(R.id.device_location).setVisibility(View.GONE);
            mRootView.findViewById(R.id.ll_zomm_by).setVisibility(View.GONE);

            mMapContainer = (RelativeLayout) mRootView.findViewById(R.id.rl_map_container);
            initMapView();
            getDeviceList();
            // Registered after initMapView so incoming actions can reach mIMapView.
            CC.registerComponent(mDynamicComponent);
        }
        return mRootView;
    }


    /**
     * Builds the map through the factory with the application context and fills the container with
     * it. It also hides the zoom buttons and wires touch and click. A touch turns off
     * auto-centring, and a click opens the agent main screen for the selected device, doing
     * nothing before a device is known.
     */
    private void initMapView() {
        mIMapView = MapFactory.getMapInstance(getContext().getApplicationContext());
        ViewGroup viewGroup = mIMapView.createMapView(getContext(), null, mMapLoadListener);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        //地图容器矩形大小

        mMapContainer.addView(viewGroup, layoutParams);


        mIMapView.zoomScaleControlsEnable(false);//隐藏放大缩小的按钮

        mIMapView.setOnMapTouchListener(new OnMapTouchListener() {
            @Override
            public void onTouch() {
                autoCenter = false;
            }
        });
        mIMapView.setOnMapClickListener(new OnMapClickListener() {

            @Override
            public void OnMapClick() {

                if (mSelectedDevice == null) {
                    return;
                }
                CC.obtainBuilder("component_app").setActionName("app_open_agent_main")
                        .addParam("device_key_selected_device", mSelectedDevice)
                        .build()
                        .call();
            }
        });
    }

    /**
     * Empty: nothing here waits for the map to finish loading.
     */
    OnMapLoadListener mMapLoadListener = new OnMapLoadListener() {
        @Override
        public void onMapLoaded() {

        }
    };

    /**
     * Asks the device component for mUser's devices, with the reply delivered on the main thread
     * and cancelled when the fragment is destroyed. A failed or empty result leaves the current
     * selection and polling untouched. A non-empty list is first forwarded to the user component.
     */
    private void getDeviceList() {
        CC.obtainBuilder("component_device")
                .setActionName("device_get_device_list_by_user")
                .cancelOnDestroyWith(UserMapFragment.this)
                .addParam("user_key_user", mUser)
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {

                        if (!result.isSuccess()) {
                            return;
                        }

                        List<Device> deviceList = (List<Device>) result.getDataItem("device_key_device_list");
                        if (deviceList.size() > 0) {
                            CC.obtainBuilder("component_dynamic_user")
                                    .setActionName("dynamic_user_receive_device_list")
                                    .addParam("map_key_device_list", deviceList)
                                    .build()
                                    .call();

                            // The selected device stays selected while the new list holds its
                            // TerId, and takes that entry's fresh data; otherwise the first device
                            // becomes the selected one. The map centres on it at zoom 17 before
                            // polling starts.
                            Device selected = deviceList.get(0);
                            for (Device device : deviceList) {
                                if (mSelectedDevice != null && device.TerId == mSelectedDevice.TerId) {
                                    selected = device;
                                }
                            }
                            mSelectedDevice = selected;
                            LocationData gpsLocationData = new LocationData(mSelectedDevice.BLatitude, mSelectedDevice.BLongitude);
                            // Centres at zoom 17 directly, without going through refreshDevice or
                            // autoCenter.
                            mIMapView.setCenter(gpsLocationData, 17);
                            // Restarts polling immediately for the newly chosen device.
                            mHandler.removeCallbacks(mRunnable);
                            mHandler.post(mRunnable);//发送车辆的位置
                        }
                    }
                });
    }


    WeakHandler mHandler = new WeakHandler();
    /**
     * One polling round sends five independent requests for the selected device, then reposts
     * itself after 20 seconds. The loop continues until onPause, onDestroy or a restart removes
     * it; each restart point removes before posting, so only one round is pending.
     */
    Runnable mRunnable = new Runnable() {
        @SuppressLint("CheckResult")
        @Override
        public void run() {
            // Returns without reposting, so the loop stays stopped until something posts it again.
            if (mSelectedDevice == null) {
                return;
            }
            // Replies that come back after another device was picked are dropped.
            final Device requestedDevice = mSelectedDevice;
            CC.obtainBuilder("component_device")
                    .setActionName("device_get_device_digital_by_terid")
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .cancelOnDestroyWith(UserMapFragment.this)
                    .build()
                    .callAsyncCallbackOnMainThread(new IComponentCallback() {
                        @Override
                        public void onResult(CC cc, CCResult result) {
                            if (result.isSuccess()) {
                                Device deviceDigital = (Device) result.getDataItem("device_key_device_digital");

                                // A reply whose TerId differs from the current selection is
                                // discarded. getDataFrom copies into the existing object, so
                                // holders of mSelectedDevice see the update.
                                if (mSelectedDevice.TerId != deviceDigital.TerId) {
                                    return;
                                }
                                mSelectedDevice.getDataFrom(deviceDigital);
                                refreshDevice();
                                CC.obtainBuilder("component_dynamic_user")
                                        .setActionName("dynamic_user_receive_selected_device")
                                        .addParam("map_key_selected_device", mSelectedDevice)
                                        .build()
                                        .call();
                            }
                        }
                    });

            // Address lookup sends the device's Latitude and Longitude joined as "lat,lng", while
            // the map itself draws BLatitude and BLongitude.
            CC.obtainBuilder("component_device")
                    .setActionName("device_get_address_by_latlng")
                    .addParam("device_key_latlog", mSelectedDevice.Latitude + "," + mSelectedDevice.Longitude)
                    .cancelOnDestroyWith(UserMapFragment.this)
                    .build()
                    .callAsyncCallbackOnMainThread(new IComponentCallback() {
                        @Override
                        public void onResult(CC cc, CCResult result) {
                            if (result.isSuccess() && mSelectedDevice.TerId == requestedDevice.TerId) {
                                String address = (String) result.getDataItem("device_key_device_address");

                                mSelectedDevice.address = address;
                                CC.obtainBuilder("component_dynamic_user")
                                        .setActionName("dynamic_user_receive_selected_device")
                                        .addParam("map_key_selected_device", mSelectedDevice)
                                        .build()
                                        .call();
                            }
                        }
                    });
            CC.obtainBuilder("component_device")
                    .setActionName("device_get_fence_by_terid")
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .cancelOnDestroyWith(UserMapFragment.this)
                    .build()
                    .callAsyncCallbackOnMainThread(new IComponentCallback() {
                        @Override
                        public void onResult(CC cc, CCResult result) {
                            if (result.isSuccess()) {

                                DeviceFence deviceFence = (DeviceFence) result.getDataItem("device_key_device_fence");
                                // Matched through the fence's terOrder TerId. On failure the error
                                // is only logged and any drawn fence stays as it was.
                                if (deviceFence.ExtraData.terOrder.TerId != mSelectedDevice.TerId) {
                                    return;
                                }
                                mSelectedDevice.deviceFence = deviceFence.ExtraData;
                                refreshFence();
                                CC.obtainBuilder("component_dynamic_user")
                                        .setActionName("dynamic_user_receive_selected_device")
                                        .addParam("map_key_selected_device", mSelectedDevice)
                                        .build()
                                        .call();
                            } else {
                                LogUtil.e(result.getErrorMessage());
                            }
                        }
                    });

            CC.obtainBuilder("component_device")
                    .setActionName("device_get_device_status_by_terid")
                    .addParam("map_key_selected_device", mSelectedDevice)
                    .cancelOnDestroyWith(UserMapFragment.this)
                    .build()
                    .callAsyncCallbackOnMainThread(new IComponentCallback() {
                        @Override
                        public void onResult(CC cc, CCResult result) {
                            if (!result.isSuccess() || mSelectedDevice.TerId != requestedDevice.TerId) {
                                return;
                            }
                            DeviceStatus deviceStatus = (DeviceStatus) result.getDataItem("device_key_device_status");

                            mSelectedDevice.deviceStatus = deviceStatus;
                            CC.obtainBuilder("component_dynamic_user")
                                    .setActionName("dynamic_user_receive_selected_device")
                                    .addParam("map_key_selected_device", mSelectedDevice)
                                    .build()
                                    .call();
                        }
                    });

            // Fetches the device picture URL through a StringRequest on the computation scheduler,
            // observed on the main thread.
            StringRequest stringRequest = new StringRequest() {
                @Override
                public String getUrl() {
                    return "api/ter/GetTerPic";
                }
            };
            // The integer TerId becomes a string by concatenation with an empty string.
            stringRequest.addParams("Terid",mSelectedDevice.TerId+"");
            stringRequest.addParams("key","YOUR_API_KEY");

            stringRequest.request().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String url) throws Exception {
                        if (mSelectedDevice.TerId != requestedDevice.TerId) {
                            return;
                        }
                        // Quote characters are stripped from the reply, so a body of "p.jpg" with
                        // quotes becomes p.jpg.
                        mSelectedDevice.picUrl = url.replace("\"","");
                        CC.obtainBuilder("component_dynamic_user")
                                .setActionName("dynamic_user_receive_selected_device")
                                .addParam("map_key_selected_device", mSelectedDevice)
                                .build()
                                .call();
                    }
            },
            new Consumer<Throwable>() {
                @Override
                public void accept(Throwable e) throws Exception {
                    LogUtil.e(e.getMessage());
                }
            });
            // Reposted regardless of how the replies turn out, so a failed round is retried 20
            // seconds later.
            mHandler.postDelayed(mRunnable, 20 * 1000);
        }
    };

    /**
     * Picks the marker icon from RunStatus: 1 running, 2 stopped, 3 offline, and any other value
     * the unused icon. A single marker is reused for whichever device is selected, and nothing
     * happens while no device is selected.
     */
    private void refreshDevice() {
        if (mSelectedDevice == null) {
            return;
        }
        int resId = 0;
        switch (mSelectedDevice.RunStatus) {
            case 1://行驶中
                resId = R.mipmap.user_main_new_run;
                break;
            case 2://停止中
                resId = R.mipmap.user_main_new_stop;
                break;
            case 3://离线
                resId = R.mipmap.user_main_new_offline;
                break;
            default://未使用
                resId = R.mipmap.user_main_new_unuse;
                break;
        }
        LocationData markerLatLngData = new LocationData(mSelectedDevice.BLatitude, mSelectedDevice.BLongitude);
        MarkerItem markerItem = new MarkerItem(markerLatLngData, resId, null);
        if (mMarkerId == null) {
            // The first call adds the marker with a click listener that opens the agent main
            // screen; later calls move it by id.
            mMarkerId = mIMapView.addMarker(markerItem, 0, new OnMarkerClickListener() {
                @Override
                public void onMarkerClick(Object object) {
                    if (mSelectedDevice == null) {
                        return;
                    }
                    CC.obtainBuilder("component_app").setActionName("app_open_agent_main")
                            .addParam("device_key_selected_device", mSelectedDevice)
                            .build()
                            .call();
                }
            });
        } else {
            mIMapView.moveMarker(mMarkerId, markerItem);
        }

        // Only while the user has not touched the map since the last restart, recentring at zoom
        // 17.
        if (autoCenter) {
            LocationData centerLocationData = new LocationData(mSelectedDevice.BLatitude, mSelectedDevice.BLongitude);
            mIMapView.setCenter(centerLocationData, true, 17);
        }
    }

    /**
     * Removes any drawn fence when there is no device, no fence data or a FenceId of 0 or less.
     * Otherwise it draws or moves the circle and the centre-to-device line.
     */
    public void refreshFence() {
        if (mSelectedDevice == null
                || mSelectedDevice.deviceFence == null
                || mSelectedDevice.deviceFence.fence == null
                || mSelectedDevice.deviceFence.fence.FenceId <= 0) {
            deleteFence();
            return;
        }

        if (mOnMapStatusChangeListener == null) {
            // Every finished zoom change re-runs refreshFence, so the fill alpha follows the zoom
            // level.
            mOnMapStatusChangeListener = new OnMapStatusChangeListener() {
                @Override
                public void onMapStatusChangeFinish(float zoom) {
                    moreThen17 = zoom > 17;
                    refreshFence();
                }
            };
            mIMapView.setOnMapStatusChangeListener(mOnMapStatusChangeListener);
        }

        int alpha = 30;
        if (moreThen17) {
            alpha = 10;
        }

        // BRegion is read as "lng,lat;radius". For example "116.4,39.9;500" gives longitude 116.4,
        // latitude 39.9 and radius 500. The radius part must parse as an integer.
        String latLngRadius = mSelectedDevice.deviceFence.fence.BRegion;
        String latLngRadiusArray[] = latLngRadius.split(",");
        Double longitude = Double.valueOf(latLngRadiusArray[0]);

        String latLngRadiusArray2[] = latLngRadiusArray[1].split(";");
        Double latitude = Double.valueOf(latLngRadiusArray2[0]);
        int radius = Integer.valueOf(latLngRadiusArray2[1]);

        LocationData circleLatlng = new LocationData(latitude, longitude);
        if (mFenceCircleId == null) {
            // Red fill using the alpha chosen above, 30 normally or 10 above zoom 17.
            mFenceCircleId = mIMapView.drawCircle(circleLatlng, radius, Color.argb(alpha, 255, 0, 0));
        } else {
            mIMapView.moveCircle(mFenceCircleId, circleLatlng, Color.argb(alpha, 255, 0, 0));
        }

        LocationData gpsLocationData = new LocationData(mSelectedDevice.BLatitude, mSelectedDevice.BLongitude);

        // Two points, fence centre then device position, give the line showing how far the device
        // is from the fence.
        List<LocationData> locationDataList = new ArrayList<LocationData>();
        locationDataList.add(circleLatlng);
        locationDataList.add(gpsLocationData);


        if (mFenceLineId == null) {
            mFenceLineId = mIMapView.drawLine(locationDataList, Color.RED, 4);
        } else {
            mIMapView.moveLine(mFenceLineId, locationDataList);
        }
    }

    /**
     * Keyed on the circle id alone, since circle and line are always drawn together. Both ids are
     * cleared so the next refreshFence draws fresh shapes.
     */
    private void deleteFence() {
        if (mFenceCircleId == null) {
            return;
        }
        mIMapView.removeCircle(mFenceCircleId);
        mIMapView.removeLine(mFenceLineId);
        mFenceCircleId = null;
        mFenceLineId = null;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the map and restarts polling at once rather than waiting for a
        // pending delay.
        mIMapView.onResume();
        mHandler.removeCallbacks(mRunnable);
        mHandler.post(mRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        mIMapView.onPause();
        // Stops the loop while hidden. Replies already in flight can still arrive and update the
        // device.
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    public void onDestroy() {
        // Unregistered first so no action reaches the fragment while it is torn down. Polling then
        // stops before the map view is detached and destroyed.
        CC.unregisterComponent(mDynamicComponent);
        mHandler.removeCallbacks(mRunnable);
        mMapContainer.removeAllViews();
        mIMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Only stores the user, which takes effect on the next getDeviceList. For the first load it
     * must be set before onCreateView.
     */
    public void setUser(User user) {
        mUser = user;
    }
}
