/*
 * Shows one alarm position on an embedded map inside a fragment. setAlarm parses a
 * "latitude,longitude" string into mAlarmLocationData and also stores that string as the fragment
 * argument, so onCreateView can parse it again after Android recreates the fragment. onCreateView
 * inflates the layout once, builds the map view through MapFactory, and the load listener places
 * the marker and centers the map once the map reports it is ready. The map's resume, pause and
 * destroy calls follow the fragment lifecycle, and onClick drives the zoom, traffic and map-type
 * controls.
 */
package cn.zalvotec.map.ui;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import cn.zalvotec.map.R;
import cn.zalvotec.mapbase.IMapView;
import cn.zalvotec.mapbase.MapFactory;
import cn.zalvotec.mapbase.listener.OnMapLoadListener;
import cn.zalvotec.mapbase.model.LocationData;

public class AlarmMapFragment extends Fragment implements View.OnClickListener {
    /**
     * Cached root view, kept across onCreateView calls so the map is built only once; onDestroy
     * clears it.
     */
    private View mRootView;
    private CheckBox mTrafficEnableShow;//路况显示
    private CheckBox mapTypShow;//地图类型显示
    private boolean trafficEnable = false;   //是否开启路况
    private boolean mapTypeNormal = true;  //是否为普通地图模式
    private RelativeLayout mMapContainer;//地图父view
    private LocationData mAlarmLocationData;
    private IMapView mIMapView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Later calls return the cached view, so listeners and the map view are not attached a
        // second time.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_map, container, false);
            mTrafficEnableShow = (CheckBox) mRootView.findViewById(R.id.cb_lukuang);
            mapTypShow = (CheckBox) mRootView.findViewById(R.id.cb_map_type);
            mMapContainer = (RelativeLayout) mRootView.findViewById(R.id.rl_map_container);
            // A fragment that Android restores gets its position back from its arguments.
            if (mAlarmLocationData == null && getArguments() != null) {
                setAlarm(getArguments().getString("msg_key_latlog"));
            }
            initMapView();
            // onClick has no branch for device_location here, so the button is hidden even though
            // it still gets a listener.
            mRootView.findViewById(R.id.device_location).setVisibility(View.GONE);
            addListener(R.id.rl_zoomin, R.id.rl_zoomout, R.id.device_location, R.id.rl_panorama, R.id.rl_map_type, R.id.rl_lukuang);
        }
        return mRootView;
    }


    /**
     * Each id must exist in mRootView; a missing one makes findViewById return null and
     * setOnClickListener throw.
     */
    protected void addListener(@IdRes int... viewId) {
        for (int id : viewId) {
            View targetView = mRootView.findViewById(id);
            targetView.setOnClickListener(this);
        }
    }

    /**
     * 初始化地图
     */
    private void initMapView() {
        mIMapView = MapFactory.getMapInstance(getContext().getApplicationContext());
        ViewGroup view = mIMapView.createMapView(getContext(), null, mMapLoadListener);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
        );
        mMapContainer.addView(view, params);
        mIMapView.zoomScaleControlsEnable(false);
    }

    OnMapLoadListener mMapLoadListener = new OnMapLoadListener() {
        @Override
        public void onMapLoaded() {
            // Runs only after the map has loaded, so the point is converted, marked and centered
            // at zoom level 15 on a ready map; mAlarmLocationData must already be set by setAlarm.
            mIMapView.gpsToMap(mAlarmLocationData);  // 所有回来的经纬度都是GPS 设置GPS显示位置
            mIMapView.addMarker(mAlarmLocationData, R.mipmap.icon_alarmposition, 1);
            mIMapView.setCenter(mAlarmLocationData, 15);
        }
    };

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.rl_zoomin) {
            // 放大
            mIMapView.zoomIn(true);
        } else if (vid == R.id.rl_zoomout) {
            // 缩小
            mIMapView.zoomIn(false);
        } else if (vid == R.id.rl_lukuang) {
            // 路况显示
            trafficEnable = !trafficEnable;
            mIMapView.setTrafficEnabled(trafficEnable);
            mTrafficEnableShow.setChecked(trafficEnable);
        } else if (vid == R.id.rl_map_type) {
            // 地图类型选择
            mapTypShow.setChecked(mapTypeNormal);
            mapTypeNormal = !mapTypeNormal;
            mIMapView.setMapType(mapTypeNormal);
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
        // Detaches the map view before the map is destroyed and drops the cached root, so a new
        // onCreateView inflates a fresh layout.
        mMapContainer.removeAllViews();
        mMapContainer = null;
        mRootView = null;
        mIMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Takes "lat,lng": "31.2,121.5" gives LocationData(31.2, 121.5), and null is ignored. A string
     * without a comma throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
     * NumberFormatException.
     */
    public void setAlarm(String location) {
        if (location != null) {
            Bundle args = new Bundle();
            args.putString("msg_key_latlog", location);
            setArguments(args);
            String[] gps = location.split(",");
            mAlarmLocationData = new LocationData(Double.valueOf(gps[0]), Double.valueOf(gps[1]));
        }
    }
}
