/*
 * Implements the app's map interface on the Baidu map SDK. It wraps one MapView or TextureMapView
 * and its BaiduMap for several screens: single-device tracking with an info window, circular
 * fences, history playback, real-time trajectory animation, street panoramas, and a multi-device
 * overview. The overview switches to marker clustering when there are more than 50 devices. Calls
 * need an order: initMap stores the context and initialises the SDK, initView then creates the
 * map, and the other map methods use the BaiduMap it obtains; onDestroy nulls the map and the
 * context, so the object is not usable afterwards. Shared fields tie the methods together:
 * mCarLatlng from setData, mpoint from the location listener, the fence centre oneKeyFenceLatLng,
 * the playback points mPoints, and the multi-device selection held in mTempEntity and
 * mTempMoreDeviceMarker.
 */
package com.zalvotec.appelectrocar.mapmethod;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.model.BaiduPanoData;
import com.baidu.lbsapi.panoramaview.PanoramaRequest;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.clusterutil.clustering.Cluster;
import com.baidu.mapapi.clusterutil.clustering.ClusterManager;
import com.baidu.mapapi.clusterutil.clustering.view.DefaultClusterRenderer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.zalvotec.appelectrocar.R;
import com.zalvotec.appelectrocar.activity.devicelist.DeviceItemDetailActivity;
import com.zalvotec.appelectrocar.activity.main.moredevicelocation.MoreDeviceLocationActivity;
import com.zalvotec.appelectrocar.application.MyApplication;
import com.zalvotec.appelectrocar.base.MyOnClickListerer;
import com.zalvotec.appelectrocar.custom.MyToast;
import com.zalvotec.appelectrocar.custom.moredevices.MyItem;
import com.zalvotec.appelectrocar.custom.moredevices.OnDeviceStatusChangeListener;
import com.zalvotec.appelectrocar.entity.Device;
import com.zalvotec.appelectrocar.entity.MoreDeviceListEntity;
import com.zalvotec.appelectrocar.entity.PushMsgPollEntity;
import com.zalvotec.appelectrocar.entity.TerFence;
import com.zalvotec.appelectrocar.util.BaiduMapUtil;
import com.zalvotec.appelectrocar.util.LogUtil;
import com.zalvotec.appelectrocar.util.SPUtils;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the map interface, the class takes reverse-geocode results, device status changes from
 * the cluster manager, and map loaded and render callbacks; initCluster registers the last two for
 * this object.
 */
public class BaiduMapMethod implements MapMethodInterface, OnGetGeoCoderResultListener , OnDeviceStatusChangeListener, BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapRenderCallback{
    
    /**
     * Holds either a TextureMapView or a MapView, chosen in initView; the lifecycle methods cast
     * it back to the concrete type before forwarding calls.
     */
    private ViewGroup mMapView = null;
    private BaiduMap mBaiduMap;
    /**
     * Supplies distanceToDegrees for camera framing and isAppInstalled for navigation; onDestroy
     * sets it to null.
     */
    private BaiduMapUtil mMapUtil = new BaiduMapUtil();
    /**
     * Turns true two seconds after initListen. Until then, and unless mStartGetPhoneLatlon is set,
     * location fixes only update mpoint and are not drawn on the map.
     */
    private boolean isPositionStart = false;
    private LocationClient mLocClient;
    
    /**
     * Registered with the LocationClient the first time startPosition runs; onDestroy sets it to
     * null after stopping the client.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * The moving car marker shared by history playback and the real-time trajectory; both
     * animation listeners create it again at the start point if it is null.
     */
    private Marker mCarMarkerPlayback;
    private BMapManager mBMapManager;
    
    private Context context;
    private PanoramaView mPanoView;
    /**
     * The phone position from the location client. Each non-null fix writes it, even before
     * drawing is allowed, so navigation and camera framing can use it early.
     */
    private LatLng mpoint;                                  //自己位置对象
    /**
     * Device position set by setData; it is the navigation destination, the centre of a one-key
     * fence, and the anchor for fence camera framing.
     */
    private LatLng mCarLatlng;                              //车辆位置
    private Device mDevice;                                 //设备对象
    private Fragment mFragment;
    private InfoWindow mInfoWindow;
    
    /**
     * Device icon marker added by showWindowAndMoveCamera; each call removes the previous one
     * first, so at most one is tracked.
     */
    private Overlay overlay;

    /**
     * Image view created lazily in drawRealTimeTrajectory; addMarkerForPlayback and
     * removePlaybackLine remove it from the map view when it is set.
     */
    private ImageView ivCheZi; //运动的view

    /**
     * Trajectory points loaded by drawPlaybackLine or drawNavLine; moveCameraForPlayback indexes
     * into it and moveCameraShowAllPointsForPlayback frames it.
     */
    List<LatLng> mPoints = new ArrayList<>();

    /**
     * Red polyline from the car to the fence centre, drawn by drawOneKeyFenceCircle and removed by
     * deleteFence.
     */
    private Overlay lineOverlay; //画围栏圈的地方
    /**
     * Fence centre, parsed from the stored fence by searchFence or copied from mCarLatlng by
     * createFence and drawOneKeyFenceCircle.
     */
    private LatLng oneKeyFenceLatLng;
    /**
     * The fence circle overlay; drawCircle and drawOneKeyFenceCircle remove the old one before
     * adding, so only one fence circle is tracked at a time.
     */
    private Overlay oneKeyFenceOverlay;

    /**
     * showWindowAndMoveCamera pops the bubble only while this is true. A bubble dismissed by a map
     * tap therefore stays hidden across later refreshes until a marker or my-location tap sets
     * this again.
     */
    private boolean isShowWindow = true;//是否显示infoWindow

    private PanoramaRequest mRequest;
    private RelativeLayout mParent;
    private PanoramaViewListener mPanoramaViewListener;
    private ValueAnimator.AnimatorUpdateListener mRealtimeAnimatorUpdateListener;
    private AnimatorListenerAdapter mPlaybackAnimatorListenerAdapter;
    private ValueAnimator.AnimatorUpdateListener mPlaybackAnimatorUpdateListener;
    /**
     * Result of the last panorama lookup in showStreetPano.
     */
    private boolean hasStreetPano;

    /**
     * Keeps consecutive reverse playback steps from pushing the from-point again; a forward step
     * sets it back to true so the next reversal starts fresh.
     */
    private boolean firstFanXiang = true;
    /**
     * The travelled-line polyline; the playback and real-time frame listeners and drawGreenLine
     * swap it on every redraw.
     */
    private Overlay currentLineOverlay;
    /**
     * Points of the line last drawn by drawGreenLine.
     */
    private List<LatLng> currentLineFTDBF;
    /**
     * Travelled points that survive between playback steps. Forward steps append the from-point,
     * reverse steps pop the last one, drawGreenLine reseeds it and clearLines empties it.
     */
    private List<LatLng> currentLineSrc = new ArrayList<>();
    /**
     * When true, the location listener draws fixes even before initListen's two-second delay has
     * set isPositionStart.
     */
    private Boolean mStartGetPhoneLatlon = false;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * One inflated layout reused for every multi-device marker. Its views are restyled per device
     * and snapshotted with BitmapDescriptorFactory.fromView, so each icon is a bitmap of the
     * layout's state at that moment.
     */
    View mMoreDeviceBackgroundOverlayView = null;


    /**
     * Fence radius in metres, parsed by searchFence.
     */
    private float mOneKeyFenceMeter = 0;
    /**
     * Indexed by RunStatus minus one in initMoreDeviceOverlayBackground: status 1 uses index 0, 2
     * uses 1 and 3 uses 2.
     */
    private int[] mDeviceIconIds = new int[]{
            R.drawable.baidumap_device_icon_moving,
            R.drawable.baidumap_device_icon_stop,
            R.drawable.baidumap_device_icon_offline,
    };

    /**
     * Bubble backgrounds for an unselected device, using the same index as mDeviceIconIds.
     */
    private int[] mPopupIconIds = new int[]{
            R.drawable.baidumap_icon_paopao_moving,
            R.drawable.baidumap_icon_paopao_stop,
            R.drawable.baidumap_icon_paopao_offline,
    };
    /**
     * Bubble backgrounds for the selected device, using the same index.
     */
    private int[] mPopupIconPressedIds = new int[]{
            R.drawable.baidumap_icon_paopao_moving_checked,
            R.drawable.baidumap_icon_paopao_stop_checked,
            R.drawable.baidumap_icon_paopao_offline_checked,
    };

    /**
     * The list last passed to addMoreDeviceOverlay. Selection changes redraw from it, and
     * turnDeviceBy and isCanTurnDeviceBy look positions up in it.
     */
    private ArrayList<MoreDeviceListEntity> mMoreDeviceListLocationDatas;
    /**
     * Selection in marker mode. It is either a tapped map marker or a Marker built by reflection;
     * in both cases its extra bundle carries the MoreDeviceListEntity whose TerId is matched
     * during redraws.
     */
    private Marker mTempMoreDeviceMarker;
    /**
     * Selection in cluster mode. addMoreDeviceOverlay draws this device as its own marker instead
     * of handing it to the cluster manager.
     */
    private MoreDeviceListEntity mTempEntity;
    /**
     * Called with the selected MoreDeviceListEntity, or with a Device when a parking-point marker
     * is tapped.
     */
    private MyOnClickListerer mMoreDeviceOnclickListener;
    /**
     * The animator most recently started by startAnimatorForPlayback or drawRealTimeTrajectory;
     * cancelAnimatorForPlayback ends it and onDestroy cancels it.
     */
    private ValueAnimator valueAnimator;

    /**
     * Must run before initView, which reads the context stored here; the SDK is initialised with
     * the application context before any map view is created.
     */
    @Override
    public void initMap(Context context) {
        this.context = context;
        SDKInitializer.initialize(context.getApplicationContext());
    }

    /**
     * Creates the map view and adds it to fill the given view, which is cast to RelativeLayout and
     * must be one. The map opens at zoom 15 on the last saved phone position. Rotation and
     * overlook gestures are turned off, and marker taps and my-location taps reopen the last info
     * window.
     */
    @Override
    public void initView(Fragment mFragment, View view) {
        // 电子围栏页面在SDK 19及以上使用TextureMapView，其他情况使用MapView
        if(context instanceof DeviceItemDetailActivity && Build.VERSION.SDK_INT >= 19) {
            mMapView = new TextureMapView(context);
        } else {
            mMapView = new MapView(context);
        }
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((RelativeLayout) view).addView(mMapView, p);
        mMapView.setClickable(true);
        mMapView.setFocusable(true);
        BaiduMapUtil.hideZoomView(mMapView);
        //地图的类型
        if(mMapView instanceof TextureMapView)
        {
            TextureMapView mV =(TextureMapView) mMapView;
            mBaiduMap = mV.getMap();
        }else if(mMapView instanceof MapView){
            MapView mV =(MapView) mMapView;
            mBaiduMap = mV.getMap();
        }

        // Saved strings default to "0.0", so with nothing stored both parse to 0 and only the zoom
        // is set. A stored value that does not parse throws NumberFormatException, which is
        // caught, and the map keeps the SDK's default status.
        try{
            String point_lat = SPUtils.getString(context, "point_lat", "0.0");
            String point_lon = SPUtils.getString(context, "point_lon", "0.0");
            Double point_lat1 = Double.valueOf(point_lat);
            Double point_lat2 = Double.valueOf(point_lon);
            // Both coordinates must be non-zero; a saved position with either one at 0 is treated
            // as absent.
            if (point_lat1 != 0 && point_lat2 != 0){
                LatLng cenpt = new LatLng(point_lat1, point_lat2);
                MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(15).build();
                MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                mBaiduMap.setMapStatus(mMapStatusUpdate);
            }else{
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15f));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);//设置旋转手势
        mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);//设置俯视手势

        //点击marker事件
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker arg0) {
                //有infowindow的时候点击跟随
                if (mInfoWindow != null) {
                    mBaiduMap.showInfoWindow(mInfoWindow);
                    isShowWindow = true;
                }
                // Returning false leaves the tap unconsumed, so the SDK's own marker handling
                // still runs.
                return false;
            }
        });
        //定位按钮点击事件
        mBaiduMap.setOnMyLocationClickListener(new BaiduMap.OnMyLocationClickListener() {
            @Override
            public boolean onMyLocationClick() {
                //有infowindow的时候点击跟随
                if (mInfoWindow != null) {
                    mBaiduMap.showInfoWindow(mInfoWindow);
                    isShowWindow = true;
                }
                return false;
            }
        });
    }
    
    
    /**
     * Stores the fragment and replaces the touch listener with an empty one. A map tap or POI tap
     * hides the bubble. The delayed runnable sets isPositionStart after 2000 ms, which opens the
     * gate for drawing location fixes.
     */
    @Override
    public void initListen(Fragment mFragment, View view) {
        this.mFragment = mFragment;
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {

            @Override
            public void onTouch(MotionEvent event) {

            }

        });

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi arg0) {
                //隐藏气泡框
                mBaiduMap.hideInfoWindow();
                // Clearing the flag stops later showWindowAndMoveCamera calls from reopening the
                // bubble.
                isShowWindow = false;
                return false;
            }

            @Override
            public void onMapClick(LatLng arg0) {
                //隐藏气泡框
                mBaiduMap.hideInfoWindow();

                isShowWindow = false;
            }
        });
        
        
        // new Handler() binds to the calling thread's Looper, so initListen has to run on a thread
        // that has one, otherwise the constructor throws.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isPositionStart = true;
            }
        }, 2*1000);
    }

    /**
     * Puts the map in multi-device mode. Touching the map clears the camera-follow flag of an
     * owning MoreDeviceLocationActivity. Marker taps read the entity from the marker's bundle,
     * notify the listener, make that marker the selection and centre on it. addMoreDeviceOverlay
     * calls this on every marker-mode redraw, which reinstalls this tap listener after cluster
     * mode has replaced it.
     */
    @Override
    public void initMoreDeviceMap(MyOnClickListerer l) {
        //添加底图触摸事件-让跟随车辆失效
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                if (context instanceof MoreDeviceLocationActivity){
                    ((MoreDeviceLocationActivity) context).mIsMoveCamera = false;
                }
            }
        });
        
        
        mMoreDeviceOnclickListener = l;
        // Inflated once and reused for all later multi-device redraws.
        if (mMoreDeviceBackgroundOverlayView == null){
            mMoreDeviceBackgroundOverlayView = View.inflate(context, R.layout.baidumap_item_for_more_device, null);
            mMoreDeviceBackgroundOverlayView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Bundle bundle = marker.getExtraInfo();
                if (bundle != null) {
                    Serializable moreDeviceListEntity = bundle.getSerializable("MoreDeviceListEntity");
                    if (moreDeviceListEntity != null && moreDeviceListEntity instanceof MoreDeviceListEntity) {
                        
                        MoreDeviceListEntity entity = (MoreDeviceListEntity) moreDeviceListEntity;
                        if (l != null) {
                            l.onClick(entity);
                        }

                        mTempMoreDeviceMarker = marker;
                        // Redraws only in marker mode, so the tapped marker is drawn with the
                        // selected background; in cluster mode selection goes through
                        // setDeviceSelected.
                        if (!isMoreThan50){
                            addMoreDeviceOverlay(mMoreDeviceListLocationDatas, false);
                        } 
                        MapStatusUpdate u = MapStatusUpdateFactory
                                .newLatLng(marker.getPosition());
                        mBaiduMap.animateMapStatus(u);

                        LogUtil.e("ItemClick", "setOnMarkerClickListener");
                    }
                }

                // Returning false lets the SDK's default marker behaviour continue after the
                // selection is handled.
                return false;
            }
        });
    }


    /**
     * 设置地图是否开启路况
     * @param isOpen
     */
    @Override
    public void luKuang(boolean isOpen) {
        //开启路况
        mBaiduMap.setTrafficEnabled(isOpen);
    }


    /**
     * 设置地图放大或缩小-进行地图缩放
     * @param isZoomOut 是否缩小
     */
    @Override
    public void zoomOut(boolean isZoomOut){
        // The limits are read from the current zoom: zooming out is refused only at level 0 or
        // below and zooming in only above 26; in those cases a toast is shown instead.
        try{
            if (isZoomOut){
                if (mBaiduMap.getMapStatus().zoom > 0) {
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
                } else {
                    MyToast.makeText("已经缩至最小！");
                }
            }else {
                if (mBaiduMap.getMapStatus().zoom <= 26) {
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
                } else {
                    MyToast.makeText("已经放至最大！");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Both branches first animate the overlook back to 0 over 1000 ms, then switch between
     * satellite and normal map types; nothing happens before initView has set mBaiduMap.
     */
    @Override
    public void mapTypeChange(boolean isChecked) {
        try{
            if (mBaiduMap != null) {//已经绘制出了地图
                if (isChecked == true){
                    MapStatus ms1 = new MapStatus.Builder().overlook(0f).build(); 
                    MapStatusUpdate u1 = MapStatusUpdateFactory.newMapStatus(ms1); 
                    mBaiduMap.animateMapStatus(u1, 1000); 

                    mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);     //卫星地图
                }else{
                    MapStatus ms2 = new MapStatus.Builder().overlook(0f).build(); 
                    MapStatusUpdate u2 = MapStatusUpdateFactory.newMapStatus(ms2); 
                    mBaiduMap.animateMapStatus(u2, 1000); 

                    mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);      //普通地图
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Forwards the pause to whichever concrete map view initView created; it does nothing once
     * onDestroy has nulled the view.
     */
    @Override
    public void onPause() {
        if (mMapView != null) {
            if(mMapView instanceof TextureMapView) {
                TextureMapView mV = (TextureMapView) mMapView;
                mV.onPause();
            }else{
                MapView mV = (MapView) mMapView;
                mV.onPause();
            }
        }
    }

    /**
     * Stops location updates; does nothing until startPosition has created the client.
     */
    @Override
    public void onStop() {
        if (mLocClient != null) {
            mLocClient.stop();
        }
    }

    /**
     * Restarts a client created by startPosition; does nothing before that.
     */
    @Override
    public void onStart() {
        if (mLocClient != null) {
            mLocClient.start();
        }
    }

    /**
     * Unlike onPause there is no null check here, so it must only run between initView and
     * onDestroy.
     */
    @Override
    public void onResume() {
        if(mMapView instanceof TextureMapView){
            TextureMapView mV = (TextureMapView) mMapView;
            mV.onResume();
        }else {
            MapView mV = (MapView) mMapView;
            mV.onResume();
        }
    }

    /**
     * Stops location, drops references, cancels any running animator, clears overlays and destroys
     * the map view and the panorama. mMapView, mBaiduMap and context end up null, so later map
     * calls would fail. currentLineSrc is only emptied, not set to null.
     */
    @Override
    public void onDestroy() {

        if (mLocClient != null) {
            mLocClient.stop();
        }
        if (mDevice != null)  {
            mDevice = null;
        }

        if (mCarLatlng != null){
            mCarLatlng = null;
        }

        if (mpoint != null){
            mpoint = null;
        }

        if (mMapUtil != null){
            mMapUtil = null;
        }

        if (oneKeyFenceLatLng != null){
            oneKeyFenceLatLng = null;
        }

        if (lineOverlay != null){
            lineOverlay = null;
        }
        if (oneKeyFenceOverlay !=null){
            oneKeyFenceOverlay = null;
        }

        if (ivCheZi != null){
            ivCheZi = null;
        }
        if (overlay != null){
            overlay = null;
        }
        
        if (myListener != null){
            myListener = null;
        }

        if (mPanoramaViewListener != null) {
            mPanoramaViewListener = null;
        }

        if (mRealtimeAnimatorUpdateListener != null){
            mRealtimeAnimatorUpdateListener = null;
        }

        if (mPlaybackAnimatorListenerAdapter != null){
            mPlaybackAnimatorListenerAdapter = null;
        }

        if (mPlaybackAnimatorUpdateListener != null){
            mPlaybackAnimatorUpdateListener = null;
        }

        if (context != null) {
            context = null;
        }



        if (mInfoWindow != null){
            mInfoWindow = null;
        }

        if (currentLineOverlay != null) {
            currentLineOverlay = null;
        }

        if (mCarMarkerPlayback != null){
            mCarMarkerPlayback = null;
        }

        if (mBMapManager != null){
            mBMapManager = null;
        }
        if (mPoints != null){
            mPoints.clear();
            mPoints = null;
        }
        if (currentLineFTDBF != null){
            if (currentLineFTDBF != null) {
                currentLineFTDBF.clear();
            }
            currentLineFTDBF = null;
        }
        if (currentLineSrc != null){
            currentLineSrc.clear();
        }
        
        // cancel() also delivers onAnimationEnd, so a playback animator's end listener still calls
        // the caller's listener at this point.
        if (valueAnimator != null){
            valueAnimator.cancel();
            valueAnimator = null;
        }


        if (mBaiduMap != null) {
            mBaiduMap.setMyLocationEnabled(false);
            mBaiduMap.clear();
        }
        if (mMapView != null) {
            if (mMapView instanceof TextureMapView) {
                TextureMapView mV = (TextureMapView) mMapView;
                // Only the TextureMapView destroy is wrapped, so an exception from it is logged
                // and the rest of the teardown still runs.
                try{
                    mV.onDestroy();
                }catch (Exception e){
                    e.printStackTrace();
                }

            } else {
                MapView mV = (MapView) mMapView;
                mV.onDestroy();
            }
        }
        mMapView = null;
        mBaiduMap = null;
        // Destroys the panorama view after the map view and empties the parent it was added to.
        if (mPanoView != null) {
            mPanoView.destroy();
            mPanoView = null;
            LogUtil.e("GC", "我执行了GC-mPanoView");
        }

        if (mRequest != null) {
            mRequest = null;
        }

        if (mParent != null) {
            mParent.removeAllViews();
            mParent.destroyDrawingCache();
            mParent = null;
        }

    }

    /**
     * Caches the device and builds mCarLatlng from its position. Navigation, fence creation and
     * fence framing read mCarLatlng, so this must run with fresh data before them.
     */
    @Override
    public void setData(Device mDevice) {
        this.mDevice = mDevice;
        mCarLatlng = new LatLng(this.mDevice.getLat(), this.mDevice.getLon());
    }

    /**
     * True when there is no device position or no map yet, meaning car-based camera moves cannot
     * run.
     */
    @Override
    public boolean locationIsNull() {
        return mCarLatlng == null || mBaiduMap == null;
    }


    /**
     * getBaiduLatLngRadius has the form "lon,lat;radius" with longitude first, so pt[1] is the
     * latitude. For example "116.40,39.91;500" gives the centre (39.91, 116.40) and a radius of
     * 500. A null fence clears the centre; a malformed string throws out of this method.
     */
    @Override
    public void searchFence(TerFence mTerFence) {
        if (mTerFence != null){
            String latnlng1 = mTerFence.getBaiduLatLngRadius();
            String[] bt = latnlng1.split(";");
            String[] pt = bt[0].split(",");
            oneKeyFenceLatLng = new LatLng(Double.parseDouble(pt[1]),Double.parseDouble(pt[0]));
            mOneKeyFenceMeter = Float.valueOf(bt[1]).floatValue();
        }else{
            oneKeyFenceLatLng = null;
        }
    }

    /**
     * Centres the fence on the car and animates to frame 300 m around it, using the margin formula
     * in moveFenceCamera.
     */
    @Override
    public void createFence() {
        oneKeyFenceLatLng = mCarLatlng;
        moveFenceCamera(300, true, true);
    }

    @Override
    public void deleteFence() {
        if (oneKeyFenceOverlay != null){
            oneKeyFenceOverlay.remove();
            oneKeyFenceOverlay = null;
        }
        if (lineOverlay != null){
            lineOverlay.remove();
            lineOverlay = null;
        }
    }

    /**
     * Draws a translucent red circle at zIndex 7 with a red border. It removes the previous fence
     * circle first, so oneKeyFenceOverlay stays the single tracked circle.
     */
    @Override
    public void drawCircle(double lat, double lon, int meter) {
        LatLng mPoint = new LatLng(lat, lon);
        // 圆的半径，单位：米
        OverlayOptions circleOptions = new CircleOptions()
                .radius(meter)
                .center(mPoint).fillColor(Color.argb(80, 255, 0, 0))
                .zIndex(7)
                .stroke(new Stroke(2, 0xFFFF0000));
        if (oneKeyFenceOverlay != null){
            oneKeyFenceOverlay.remove();
            oneKeyFenceOverlay = null;
        }
        oneKeyFenceOverlay = mBaiduMap.addOverlay(circleOptions);
    }
    
    /**
     * With isOneKeyFence the fence centre is reset to the car; otherwise the centre from
     * searchFence or createFence is kept. A red line from the car to that centre replaces the
     * previous one, then the circle is redrawn around the centre.
     */
    @Override
    public void drawOneKeyFenceCircle(int meter, boolean isOneKeyFence) {
        List<LatLng> pointsList = new ArrayList<>();
        if(isOneKeyFence){
            oneKeyFenceLatLng = mCarLatlng;
        }

        //地图上画车辆位置与围栏中心的连线
        if (mBaiduMap!=null) {
            pointsList.add(mCarLatlng);//LatLng坐标对象数组
            pointsList.add(oneKeyFenceLatLng);
            // 红色连线
            OverlayOptions lineOption = new PolylineOptions().width(4).color(0xFFFF0000).points(pointsList);
            if (lineOverlay != null){
                lineOverlay.remove();
                lineOverlay = null;
            }
            lineOverlay = mBaiduMap.addOverlay(lineOption);

        }

        // 圆的半径，单位：米
        OverlayOptions circleOptions = new CircleOptions()
                .radius(meter)
                .center(oneKeyFenceLatLng)
                .stroke(new Stroke(1, 0x504E6F87)) //设置圆边框颜色
                .fillColor(Color.argb(80, 255, 0, 0))
                .zIndex(7)
                .stroke(new Stroke(2, 0xFFFF0000));
        if (oneKeyFenceOverlay != null){
            oneKeyFenceOverlay.remove();
            oneKeyFenceOverlay = null;
        }
        oneKeyFenceOverlay = mBaiduMap.addOverlay(circleOptions);

    }


    /**
     * 开启定位
     *
     */
    @Override
    public void startPosition() {
        // Enables the my-location layer on every call, so data the listener passes to
        // setMyLocationData is shown.
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        
        if (mLocClient == null) {
            // The first call builds the client: GPS on, bd09ll coordinates and a scan span of 1000
            // * 15 = 15000 ms. Later calls only ask the existing client for one more fix.
            mLocClient = new LocationClient(context);
            mLocClient.registerLocationListener(myListener);
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true); // 打开gps
            // bd09ll is the map SDK's own lat/lng system, so fixes can be placed on the map
            // without conversion.
            option.setCoorType("bd09ll"); // 设置坐标类型
            option.setScanSpan(1000 * 15);
            mLocClient.setLocOption(option);
            mLocClient.start();
        } else {
            mLocClient.requestLocation();
        }
        Log.e("LocationFragment", "startPosition执行完毕");
    }
    
    /**
     * 开始导航
     * @param type 导航类型
     */
    @Override
    public void startAppNavigation(int type) {
        // Needs a car position, otherwise it toasts. It checks for the map app by its package
        // name; if the app is missing, a dialog offers to open a download link through
        // ACTION_VIEW. If the app is present, type 0 starts walking navigation from mpoint, 1
        // opens a transit route and any other value opens a driving route, both from "my location"
        // to the car.
        try{
            if (mCarLatlng == null) {
                MyToast.makeText(context.getString(R.string.car_location_null));
            } else {
                boolean isBaiduMapAppInstalled = false;
                if (mMapUtil.isAppInstalled(context, "com.baidu.BaiduMap")) {
                    isBaiduMapAppInstalled = true;
                } else {
                    isBaiduMapAppInstalled = false;
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("本操作需要安装地图app,您尚未安装百度地图app或app版本过低，请安装新版本百度地图？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent viewWebIntent = new Intent(Intent.ACTION_VIEW);
                            Uri uri = Uri.parse("http://p.gdown.baidu.com/5711bd419fb1e8eed49d882c24b6b1334611648a88e19aa9e310f48aac99033d04f61d44ec9500b671165538009e78cde36eefeba35181b595ba86dee4977f0ed5d3e2d3d833ce3d1d90ac74c940534c5e612dbdfb89e5263088fe99e6b251615efb03f761d4463e0b273e83571e8ed1ad00b5ebc69bd5ee6199e9e766e92fcd3ac2b3c32934aec0b0b0e3dec6bff4c99e38f21a36d3ef1872eac41887d6217975f46d20fc43e1abc1250aa4f4faf97135e2b60fe9e2f60e5ba49f82138b49fb1741b24c707b7252db387317c6887565b023a15f30220b2c8547f43c31ac26267864acfde469d978cf9140095cb25d346882dc901bf8c2b9");
                            viewWebIntent.setData(uri);
                            context.startActivity(viewWebIntent);
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }

                // When the dialog was shown this is false, so this call does nothing further and
                // navigation has to be requested again after installing.
                if (isBaiduMapAppInstalled) {
                    //检查安装了百度地图
                    if (type == 0) {
                        //步行导航
                        NaviParaOption para = new NaviParaOption().startPoint(mpoint).endPoint(mCarLatlng);
                        BaiduMapNavigation.openBaiduMapWalkNavi(para, context);
                    } else if(type == 1){
                        //公交方案导航
                        RouteParaOption para = new RouteParaOption().startName("我的位置").endPoint(mCarLatlng).busStrategyType(RouteParaOption.EBusStrategyType.bus_recommend_way);
                        try {
                            BaiduMapRoutePlan.openBaiduMapTransitRoute(para, context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        BaiduMapRoutePlan.finish(context);
                    } else {
                        //驾车导航
                        RouteParaOption para = new RouteParaOption().startName("我的位置").endPoint(mCarLatlng).busStrategyType(RouteParaOption.EBusStrategyType.bus_recommend_way);
                        try {
                            BaiduMapRoutePlan.openBaiduMapDrivingRoute(para, context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        BaiduMapRoutePlan.finish(context);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void setShowWindow(boolean isShowWindow) {
        this.isShowWindow = isShowWindow;
    }

    /**
     * 显示设备的气泡框
     * @param mDevice 设备对象
     * @param isMoveCamera  摄像机是否移动  
     * @param view 要显示的气泡框view
     * @param resId 图标id
     */
    @Override
    public void showWindowAndMoveCamera(Device mDevice, boolean isMoveCamera,
                                        View view, int resId) {
        // Replaces the device icon overlay and optionally animates to the device. A marker with
        // resId is added unless resId is -1. mInfoWindow is then rebuilt from view with a y offset
        // of -70. The bubble appears only if isShowWindow allows it, but mInfoWindow is kept so a
        // later marker or location tap can show it.
        if (overlay != null){
            overlay.remove();
            overlay = null;
        }
        LatLng targetLatlon = new LatLng(mDevice.getLat(), mDevice.getLon());
        if (isMoveCamera == true){
            try{
                //将地图的中心点移动到设备
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(targetLatlon));
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        if (resId != -1){
            //点击车辆-设置位置
            MarkerOptions markerOptions = new MarkerOptions().anchor(0.5f, 0.5f).position(targetLatlon).icon(BitmapDescriptorFactory
                    .fromResource(resId));
            overlay = mBaiduMap.addOverlay(markerOptions);
        }
        
        //将view添加到marker上
        mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view), targetLatlon, -70,
                new InfoWindow.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick() {
                    }
                });
        if(isShowWindow) {
            mBaiduMap.showInfoWindow(mInfoWindow);
        }
        System.gc();
        System.runFinalization();
    }


    /**
     * 显示全部的设备和自己位置
     * @param isAnimate 是否动画移动
     * @param isMoveCamera 是否移动
     */
    @Override
    public void moveCamera(boolean isAnimate, boolean isMoveCamera){

        // Frames the phone and the car around their midpoint. Each side extends 1.3 times the full
        // distance between them, converted to degrees: for points 1000 m apart, the bounds reach
        // the degrees that distanceToDegrees gives for 1300 m in all four directions. A missing
        // position throws inside and is caught, leaving the camera unchanged.
        try{
            LatLng pointOne =  this.mpoint;
            LatLng pointTwo =  this.mCarLatlng;

            if(isMoveCamera) {
                //取中
                LatLng latLng = new LatLng((pointOne.latitude+pointTwo.latitude)/2,(pointOne.longitude+pointTwo.longitude)/2);

                double distance = DistanceUtil.getDistance(pointOne, pointTwo);//获取两点之间的距离

                double degreesb = (mMapUtil.distanceToDegrees(distance)) * 1.3;
                //上下左右更新地图视野范围
                LatLng ll1 = new LatLng(latLng.latitude + degreesb, latLng.longitude);
                LatLng ll2 = new LatLng(latLng.latitude - degreesb, latLng.longitude);
                LatLng ll3 = new LatLng(latLng.latitude, latLng.longitude + degreesb);
                LatLng ll4 = new LatLng(latLng.latitude, latLng.longitude - degreesb);

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(ll1);
                builder.include(ll2);
                builder.include(ll3);
                builder.include(ll4);

                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(builder.build());

                if(isAnimate){
                    mBaiduMap.animateMapStatus(u);
                }else{
                    mBaiduMap.setMapStatus(u);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
    }

    /**
     * City from the last successful reverse-geocode result.
     */
    private String cityName;
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // A null result or any error code shows a long toast instead of updating cityName.
        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR){
            cityName = result.getAddressDetail().city;
        }else{
            Toast.makeText(this.context, "GetReverseGeoCodeResult Error", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * 显示围栏中心和车辆位置
     * @param meter         电子围栏要显示的地图区域
     * @param isAnimate     是否动画移动
     * @param isMoveCamera  是否移动相机
     */
    @Override
    public void moveFenceCamera(int meter, boolean isAnimate, boolean isMoveCamera) {

        // Frames the car, not the fence centre. The half-span is the integer part of 1.3 times
        // meter plus the distance from the fence centre to the car, converted to degrees. For
        // meter 300 and a car 200 m away that is 390 + 200 = 590 m each way, enough to show the
        // whole circle. A null centre or car throws inside and is caught.
        try{
            LatLng pointOne =  this.oneKeyFenceLatLng;
            LatLng pointTwo =  this.mCarLatlng;

            if(isMoveCamera) {


                double distance = DistanceUtil.getDistance(pointOne, pointTwo);//获取两点之间的距离
                double degrees = mMapUtil.distanceToDegrees((int) (meter*0.3+meter)+distance);

                //上下左右更新地图视野范围
                LatLng ll5 = new LatLng(pointTwo.latitude + degrees, pointTwo.longitude);
                LatLng ll6 = new LatLng(pointTwo.latitude - degrees, pointTwo.longitude);
                LatLng ll7 = new LatLng(pointTwo.latitude, pointTwo.longitude + degrees);
                LatLng ll8 = new LatLng(pointTwo.latitude, pointTwo.longitude - degrees);

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(ll5);
                builder.include(ll6);
                builder.include(ll7);
                builder.include(ll8);

                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(builder.build());

                if(isAnimate){
                    mBaiduMap.animateMapStatus(u);
                }else{
                    mBaiduMap.setMapStatus(u);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 移动摄像机到设备位置
     */
    @Override
    public void moveCameraToCarLocation() {
        // Jumps without animation; it does nothing while the car position or the map is missing.
        try{
            if(mCarLatlng != null && mBaiduMap != null) {
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(mCarLatlng));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 移动摄像机到设备位置-来自电子围栏的
     */
    @Override
    public void moveCameraToCarLocationFromElectronic(boolean isInit) {
        // isInit only decides whether the camera jumps to the car. The clear removes every
        // overlay, including fence circles and lines, before a red pin titled with the
        // device-location string is added at the car.
        try{
            if (mCarLatlng != null) {
                if (isInit) {
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(mCarLatlng));//移动摄像机到设备位置 
                }
                // 清除所有图层
                mBaiduMap.clear();
                mBaiduMap.addOverlay(new MarkerOptions().position(mCarLatlng)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_red))
                        .title(context.getResources().getString(R.string.shebei_location)));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 获取地图中心点画一个围栏圆
     * @param meter
     * @param json
     */
    @Override
    public JSONObject drawFenceCircleFromElectronicCenter(int meter, JSONObject json) {
        // Uses the current map centre as the fence centre: it draws the circle, animates to fit
        // the radius and writes "bRegion" as "lon,lat;meter", the same layout searchFence parses
        // (for example "116.4,39.9;500"). The json object passed in is filled and returned.
        try {
            // 正中心坐标
            LatLng targetLatLng = mBaiduMap.getMapStatus().target;
            // 画圆
            drawCircle(targetLatLng.latitude, targetLatLng.longitude, meter);
            // 移动最佳区域
            moveElectronicFenceCamera(targetLatLng.latitude, targetLatLng.longitude, meter, true);
            json.put("bRegion", targetLatLng.longitude + "," + targetLatLng.latitude + ";" + meter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }



    @Override
    public JSONObject drawFenceCircleFromElectronicCenter(TerFence mTerFence,int metererer, JSONObject json) {
        // Centre and radius come from the stored fence string, parsed as in searchFence. The
        // radius is truncated to int for drawing but written back as the float, so 500 becomes
        // "500.0" in bRegion.
        String latnlng1 = mTerFence.getBaiduLatLngRadius();
        String[] bt = latnlng1.split(";");
        String[] pt = bt[0].split(",");
        LatLng targetLatLng = new LatLng(Double.parseDouble(pt[1]),Double.parseDouble(pt[0]));
        float meter = Float.valueOf(bt[1]).floatValue();

        // 画圆
        drawCircle(targetLatLng.latitude, targetLatLng.longitude, ((int) meter));
        // 移动最佳区域
        moveElectronicFenceCamera(targetLatLng.latitude, targetLatLng.longitude, ((int) meter), true);
        try {
            json.put("bRegion", targetLatLng.longitude + "," + targetLatLng.latitude + ";" + meter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }


    /**
     * 电子围栏打开最佳区域
     * @param meter
     * @param isAnimate
     */
    @Override
    public void moveElectronicFenceCamera(double lat, double lon,int meter, boolean isAnimate) {

        // Animates to bounds whose half-span in each direction equals distanceToDegrees(meter), so
        // the view fits the circle's radius around the given point; errors are caught and logged.
        try{
            LatLng pointOne = new LatLng(lat, lon);  
            double degrees = mMapUtil.distanceToDegrees(meter);
            //上下左右更新地图视野范围
            LatLng ll1 = new LatLng(pointOne.latitude + degrees, pointOne.longitude);
            LatLng ll2 = new LatLng(pointOne.latitude - degrees, pointOne.longitude);
            LatLng ll3 = new LatLng(pointOne.latitude, pointOne.longitude + degrees);
            LatLng ll4 = new LatLng(pointOne.latitude, pointOne.longitude - degrees);

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(ll1);
            builder.include(ll2);
            builder.include(ll3);
            builder.include(ll4);

            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(builder.build());
            mBaiduMap.animateMapStatus(u);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    
    
    
    /**
     * 隐藏InfoWindow
     */
    @Override
    public void hideInfoWindow(){
        // Leaves isShowWindow as it is, so a later showWindowAndMoveCamera can show the bubble
        // again.
        mBaiduMap.hideInfoWindow();
    }
    
    /**
     * 清除全部overlay
     */
    @Override
    public void clear(){
        // 清除所有图层
        if (mBaiduMap != null){
            // Removes every overlay, but fields such as oneKeyFenceOverlay, currentLineOverlay and
            // mCarMarkerPlayback keep their references to the removed overlays.
            mBaiduMap.clear();
        }
    }
    
    
    
    /**
     * 移动摄像机
     */
    @Override
    public void moveCamera(Device mDevice) {
        // Jumps straight to the device position; a failure is caught and logged.
        try{
            LatLng latlng =  new LatLng(mDevice.getLat(), mDevice.getLon());
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latlng));
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 移动摄像机
     */
    @Override
    public void animateCamera(Device mDevice){
        // Same target as moveCamera(Device), but animated.
        try{
            LatLng latlng =  new LatLng(mDevice.getLat(), mDevice.getLon());
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latlng));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * 经纬度转屏幕位置
     * @param mDevice  要转换的设备
     * @return
     */
    @Override
    public Point mapLatlngToScreenLocation(Device mDevice) {
        // Falls back to new Point(), which is (0, 0), when there is no map or projection; callers
        // cannot tell that apart from a real top-left position.
        LatLng latlng =  new LatLng(mDevice.getLat(), mDevice.getLon());
        return mBaiduMap != null && mBaiduMap.getProjection() != null ? mBaiduMap.getProjection().toScreenLocation(latlng) : new Point();
    }

    /**
     * 画绿色轨迹线
     * @param listLine
     */
    @Override
    public void drawGreenLine(List<Device> listLine){
        // Rebuilds the travelled line from the list and copies the same points into
        // currentLineSrc, so later startAnimatorForPlayback steps continue from them.
        currentLineFTDBF = new ArrayList<>();
        currentLineFTDBF.clear();
        currentLineSrc.clear();
        
        for (Device mDevice : listLine) {
            LatLng latlng =  new LatLng(mDevice.getLat(), mDevice.getLon());
            currentLineFTDBF.add(latlng);
        }
        if (currentLineFTDBF != null && currentLineFTDBF.size() > 0) {
            for (LatLng currentLineSrc1 :currentLineFTDBF) {
                currentLineSrc.add(currentLineSrc1);
            }
        }

        // The new line is added before the old one is removed, so a line stays on the map during
        // the swap. With fewer than two points the old line is removed and currentLineOverlay
        // keeps pointing at it.
        Overlay oldLine = currentLineOverlay;

        if (currentLineFTDBF.size() >= 2) {
            // 添加绿色线
            OverlayOptions currentLineOverlayOption = new PolylineOptions().width(5)
                    .color(0xFF00FF00).points(currentLineFTDBF);
            currentLineOverlay = mBaiduMap.addOverlay(currentLineOverlayOption);
        }
        if (oldLine != null) {
            oldLine.remove();
        }
        
    }
    
    
    /**
     * 画播放页面的轨迹线
     * @param listDevice 设备list
     */
    @Override
    public void drawPlaybackLine(List<Device> listDevice) {

        // Clears the map and mPoints, then walks the list. Index 0 gets the start icon and the
        // last index the end icon; a one-item list gets both on the same point. Points with a stay
        // time of at least 300 get a stop icon. A single blue polyline through all points is added
        // last.
        mBaiduMap.clear();//清空覆盖物
        //清空数据
        mPoints.clear();
        for(int c=0;c<listDevice.size();c++){
            Device device = listDevice.get(c);
            double x = device.getLat();
            double y = device.getLon();

            LatLng point = new LatLng(x, y);
            mPoints.add(point);
            //绘制开始图标
            if (c == 0){
                OverlayOptions option = new MarkerOptions().position(point)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_start));
                mBaiduMap.addOverlay(option);
            }

            //绘制结束图标
            if (c == listDevice.size() - 1){
                OverlayOptions optionEnd = new MarkerOptions().position(point)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_end));
                mBaiduMap.addOverlay(optionEnd);
            }

            //停车大于5分钟，显示暂停图标
            if(device.getStayTime()>=300) {
                OverlayOptions option = new MarkerOptions().position(point)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_stop));
                Marker marker = (Marker) mBaiduMap.addOverlay(option);
                Bundle bundle = new Bundle();
                // The "bubbleDevice" key is what the listener installed by getParkingPointDevice
                // reads to report the tapped stop.
                bundle.putSerializable("bubbleDevice", device);
                marker.setExtraInfo(bundle);
            }

        }

        //绘制历史轨迹线
        OverlayOptions ooPolyline = new PolylineOptions().width(7)
                .color(context.getResources().getColor(R.color.playback_blue_line)).points(mPoints);
        mBaiduMap.addOverlay(ooPolyline);
    }

    /**
     * 播放页面移动摄像机到播放位置
     * @param position 播放的索引
     */
    @Override
    public void moveCameraForPlayback(int position){
        // Acts only once at least two points are loaded. An out-of-range position throws
        // IndexOutOfBoundsException, which is caught, and the camera stays put. The bubble is
        // hidden while the camera moves.
        try{
            if (mPoints.size() > 1) {
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(mPoints.get(position)));//移动摄像机到设备位置
                if (mInfoWindow != null) {
                    //移动位置的时候，隐藏infoWindow
                    mBaiduMap.hideInfoWindow();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 播放页面移动摄像机显示全部轨迹点
     */
    @Override
    public void moveCameraShowAllPointsForPlayback(){
        // Animates to bounds that include every loaded trajectory point; with no points it does
        // nothing.
        try{
            if (mPoints.size() > 0) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (int i =0; i< mPoints.size(); i++){
                    builder.include(mPoints.get(i));
                }
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 播放页面添加marker
     */
    @Override
    public void addMarkerForPlayback(Device mDevice){
        // Replaces the car marker with a fresh unrotated moving icon anchored at its centre, at
        // the device position.
        LatLng latlng =  new LatLng(mDevice.getLat(), mDevice.getLon());
        if(ivCheZi != null){
            mMapView.removeView(ivCheZi);
        }

        if (mCarMarkerPlayback != null) {
            mCarMarkerPlayback.remove();
            mCarMarkerPlayback = null;
        }

        OverlayOptions option = new MarkerOptions().position(latlng).anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.baidumap_device_icon_moving));
        mCarMarkerPlayback = (Marker) mBaiduMap.addOverlay(option);
    }


    /**
     * 删除播放页面的车辆marker标签
     */
    @Override
    public void removeMarkerForPlayback() {
        if (mCarMarkerPlayback != null){
            mCarMarkerPlayback.remove();
            mCarMarkerPlayback = null;
        }
    }

    /**
     * 播放页面---结束执行动画
     */
    @Override
    public void cancelAnimatorForPlayback() {
        // end() jumps to the final value, so the marker lands on the target and the end listener
        // runs: the caller's listener is called and directionOld is updated.
        if (valueAnimator != null){
            valueAnimator.end();
        }

    }


    /**
     * 播放页面---状态为1时清除已走过的线
     */
    @Override
    public void clearLines(int preStatus) {
        // Status 1 drops all travelled points kept between steps; other values leave them.
        if (preStatus == 1){
            currentLineSrc.clear();
        }

    }

    /**
     * 播放页面--- 刷新到指定的位置
     * @param mDeviceFrom   要画的起始点
     * @param mDeviceTo     要画的终点
     * @param context
     * @param isInit        是否从头开始
     * @param isfanfangxiang  是否是反方向
     * @param speed               播放控制器的speed滚动条的值
     */
    @Override
    public void startAnimatorForPlayback(Device mDeviceFrom, final Device mDeviceTo, final Context context, boolean isInit, boolean isfanfangxiang, int speed,Point point1, Point point2, View.OnClickListener mListener, boolean isSlidPlay){

        // Animates one playback step from mDeviceFrom to mDeviceTo. currentLineSrc is first
        // advanced (forward) or trimmed (reverse) and copied into a working line. Each frame then
        // moves the car marker linearly, rotates it to the heading and redraws the green travelled
        // line ending at the marker. When the animation ends, the caller's listener is called with
        // null.
        if (isInit){
            directionOld = 0;
        }

        if (isfanfangxiang){
            // The first reverse step pushes the from-point and then pops it, so the list is
            // unchanged. Later reverse steps pop one point each: with [A,B,C] and from-point D,
            // the first step gives [A,B,C,D] and then [A,B,C], and the next gives [A,B].
            if (firstFanXiang) {
                LatLng latlngFrome =  new LatLng(mDeviceFrom.getLat(), mDeviceFrom.getLon());
                currentLineSrc.add(latlngFrome);
                firstFanXiang = false;
            }

            if (currentLineSrc.size() > 0) {
                currentLineSrc.remove(currentLineSrc.size() - 1);
            }
        } else {
            firstFanXiang = true;
            // Forward steps append the from-point, so the kept line grows by one vertex per
            // completed step.
            LatLng latlngFrome =  new LatLng(mDeviceFrom.getLat(), mDeviceFrom.getLon());
            currentLineSrc.add(latlngFrome);
        }


        // A copy, so the frame listener can append and remove points without changing
        // currentLineSrc.
        final List<LatLng> currentLine = new ArrayList<>();
        for (LatLng currentLineSrc1 :currentLineSrc){
            currentLine.add(currentLineSrc1);
        }


        final LatLng latlng =  new LatLng(mDeviceFrom.getLat(), mDeviceFrom.getLon());
        final LatLng latlng1 =  new LatLng(mDeviceTo.getLat(), mDeviceTo.getLon());
        
        // Zoom 15 is used if reading the map status fails; the zoom scales the duration below.
        float zoomLevel = 15;
        try{
            zoomLevel = mBaiduMap.getMapStatus().zoom;
        }catch (Exception e){
            e.printStackTrace();
        }

        //计算方向角度
        double radian;
        if (isfanfangxiang) {
             // atan2(dLon, dLat) gives the heading in degrees clockwise from north: going from
             // (30, 120) to (30, 120.01) gives atan2(0.01, 0) = 90°, east. Reverse playback swaps
             // the endpoints so the icon faces the way it actually moves.
             radian = Math.atan2(latlng.longitude - latlng1.longitude, latlng.latitude - latlng1.latitude);
        } else {
             radian = Math.atan2(latlng1.longitude - latlng.longitude, latlng1.latitude - latlng.latitude);
        }
        final double direction = radian * (180 / Math.PI);

        //计算两点距离
        double distance = DistanceUtil.getDistance(latlng, latlng1);
        //根据距离和速度，计算动画执行的时间
        long animationTime = 0;
        if (isSlidPlay) {//拖动播放时不执行动画
            animationTime = (long) (0);
        }else {
            // Duration in ms is distance * 1000 / (speed * 14 / zoom). For 10 m at speed 50 and
            // zoom 14 that is 10000 / 50 = 200 ms. With speed 0 the division is infinite, and the
            // cast gives Long.MAX_VALUE, which the cap reduces to 1500; a zero distance as well
            // gives NaN, which casts to 0.
            animationTime = (long) (distance * 1000 / (speed*(14f / zoomLevel)));
        }

        //动画时间最长1500毫秒
        if(animationTime >1500){
            // Caps each step at 1.5 s, e.g. 100 m at speed 10 and zoom 14 would be 10000 ms.
            animationTime = 1500;
        }

        // x holds the latitude and y the longitude, both narrowed to float for the animator.
        PointF startPoint = new PointF((float) mDeviceFrom.getLat(), (float) mDeviceFrom.getLon());
        PointF endPoint = new PointF((float) mDeviceTo.getLat(), (float) mDeviceTo.getLon());

        valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(animationTime);
        valueAnimator.setObjectValues(startPoint, endPoint);
        valueAnimator.setInterpolator(new LinearInterpolator()); //设置动画执行为线性匀速
        // Straight linear interpolation: fraction 0.5 gives the midpoint of the two positions.
        valueAnimator.setEvaluator(new TypeEvaluator<PointF>() {
            @Override
            public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
                PointF point = new PointF();
                point.x = startValue.x + fraction * (endValue.x - startValue.x);
                point.y = startValue.y + fraction * (endValue.y - startValue.y);
                return point;
            }
        });

        mPlaybackAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //获取当前移动的坐标
                PointF point = (PointF) animation.getAnimatedValue();
                // Creates the marker at the step's start if none exists, for example after
                // removeMarkerForPlayback.
                if (mCarMarkerPlayback == null) {
                    MarkerOptions option = new MarkerOptions().position(latlng).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.baidumap_device_icon_moving));
                    mCarMarkerPlayback = (Marker) mBaiduMap.addOverlay(option);
                }
                LatLng latlngnew = new LatLng(point.x, point.y);//当前坐标
                mCarMarkerPlayback.setPosition(latlngnew);
                //百度地图旋转角为逆时针，取负值
                mCarMarkerPlayback.setRotate((float) -direction);

                // Drag playback draws no line and runs with a zero duration, so only the marker
                // moves.
                if (!isSlidPlay) {
                    //画已走过的轨迹线
                    Overlay oldLine = currentLineOverlay;
                    // Appending the current position makes the line's last vertex follow the
                    // marker. In forward mode these frame points pile up in the working copy only,
                    // and currentLineSrc is untouched.
                    currentLine.add(latlngnew);
                    if (currentLine.size() >= 2) {
                        // 绿色轨迹线
                        OverlayOptions currentLineOverlayOption = new PolylineOptions().width(5)
                                .color(context.getResources().getColor(R.color.playback_green_line)).points(currentLine);
                        currentLineOverlay = mBaiduMap.addOverlay(currentLineOverlayOption);
                    }

                    // In reverse mode the vertex is popped right after drawing, so the next frame
                    // replaces it instead of extending the line.
                    if (isfanfangxiang) {
                        currentLine.remove(currentLine.size() - 1);
                    }

                    if (oldLine != null) {
                        oldLine.remove();
                    }
                }

            }
        };
        valueAnimator.addUpdateListener( mPlaybackAnimatorUpdateListener);

        // Keeps the step's heading in directionOld when the animation finishes or is ended or
        // cancelled.
        mPlaybackAnimatorListenerAdapter = new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animation) {
                mListener.onClick(null);
                directionOld = direction;
            }
        };
        valueAnimator.addListener(mPlaybackAnimatorListenerAdapter);

        valueAnimator.start();
    }


    /**
     * Heading in degrees of the last finished playback step; a step started with isInit resets it
     * to 0.
     */
    private double directionOld;

    /**
     * 删除播放页面的轨迹线
     */
    @Override
    public void removePlaybackLine() {
        // Clears every overlay and the trajectory points; drawNavLine relies on this to start from
        // an empty mPoints.
        if(ivCheZi != null){
            mMapView.removeView(ivCheZi);
        }
        if(mBaiduMap != null) {
            mBaiduMap.clear();
        }
        if(mPoints != null) {
            mPoints.clear();
        }
    }

    /**
     * 画实时的轨迹线
     * @param qidian 是否是起点，true 起点
     * @param devicelist 设备list
     * @param viewRealTime 父view
     */
    @Override
    public void drawRealTimeTrajectory(Boolean qidian, List<Device> devicelist, View viewRealTime) {
        // Limits zoom to levels 10 to 19 on every call. With qidian and at most one device, it
        // draws the start icon and the car at the first point. Otherwise it animates the car from
        // the second-to-last to the last device over a fixed 9 s, drawing a blue line through the
        // earlier points plus the moving head; that branch needs at least two devices.
        mBaiduMap.setMaxAndMinZoomLevel(19,10);
        final List<LatLng> currentLine = new ArrayList<>();

        for (Device mDevice : devicelist) {
            final LatLng latlng =  new LatLng(mDevice.getLat(), mDevice.getLon());
            currentLine.add(latlng);
        }


        if (qidian && devicelist.size() <= 1){//start
            //画开始图标
            OverlayOptions option = new MarkerOptions().position(currentLine.get(0))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_start));
            mBaiduMap.addOverlay(option);

            if (ivCheZi == null){
                ivCheZi = new ImageView(context);
                ivCheZi.setImageResource(R.drawable.baidumap_device_icon_moving);
            }
            
            //移除以前的覆盖物
            if (mCarMarkerPlayback != null) {
                mCarMarkerPlayback.remove();
                mCarMarkerPlayback = null;
            }
            //显示车辆
            OverlayOptions optionArrow = new MarkerOptions().position(currentLine.get(0)).anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.baidumap_device_icon_moving));
            mCarMarkerPlayback = (Marker) mBaiduMap.addOverlay(optionArrow);
        }else{//to point
            // Also reached when qidian is false, so the list must hold two or more devices here.
            Device mDeviceFrom = devicelist.get(devicelist.size() - 2);
            Device mDeviceTo = devicelist.get(devicelist.size() - 1);
            // Skips the step only when the last point is exactly (0, 0) in both coordinates; then
            // no animation starts.
            if (mDeviceTo.getLat() != 0.0 || mDeviceTo.getLon() != 0.0) {
                //获取屏幕坐标
                mapLatlngToScreenLocation(mDeviceFrom);
                mapLatlngToScreenLocation(mDeviceTo);
                final LatLng latlng = currentLine.get(currentLine.size() - 2);
                final LatLng latlng1 = currentLine.get(currentLine.size() - 1);

                float zoomLevel = 15;
                try {
                    zoomLevel = mBaiduMap.getMapStatus().zoom;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.e("zoomLevel", String.valueOf(zoomLevel));
                //计算方向角度
                double radian;
                radian = Math.atan2(latlng1.longitude - latlng.longitude, latlng1.latitude - latlng.latitude);
                final double direction = radian * (180 / Math.PI);
                //动画固定9秒执行完
                long animationTime = (9 * 1000);

                PointF startPoint = new PointF((float) mDeviceFrom.getLat(), (float) mDeviceFrom.getLon());
                PointF endPoint = new PointF((float) mDeviceTo.getLat(), (float) mDeviceTo.getLon());

                valueAnimator = new ValueAnimator();
                valueAnimator.setDuration(animationTime);
                valueAnimator.setObjectValues(startPoint, endPoint);
                valueAnimator.setInterpolator(new LinearInterpolator()); //设置动画执行为线性匀速
                valueAnimator.setEvaluator(new TypeEvaluator<PointF>() {
                    @Override
                    public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
                        PointF point = new PointF();
                        point.x = startValue.x + fraction * (endValue.x - startValue.x);
                        point.y = startValue.y + fraction * (endValue.y - startValue.y);
                        return point;
                    }
                });

                // The last point is dropped so each frame can append the moving head in its place;
                // the head positions then accumulate, as in forward playback.
                currentLine.remove(currentLine.size() - 1);

                /**
                 * 添加动画更新的监听
                 */
                mRealtimeAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        try {
                            //获取当前移动的坐标
                            PointF point = (PointF) animation.getAnimatedValue();

                            if (point != null) {
                                if (mCarMarkerPlayback == null) {
                                    // Created again at the step's start with the driving_type icon
                                    // if the marker is missing.
                                    MarkerOptions option = new MarkerOptions().position(latlng).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory
                                            .fromResource(R.drawable.driving_type));
                                    mCarMarkerPlayback = (Marker) mBaiduMap.addOverlay(option);
                                }

                                LatLng latlngnew = new LatLng(point.x, point.y);//当前坐标

                                if (latlngnew != null) {

                                    //设置当前位置的设备
                                    mCarMarkerPlayback.setPosition(latlngnew);

                                    //百度地图旋转角为逆时针，取负值
                                    mCarMarkerPlayback.setRotate((float) -direction);

                                    //画实时的轨迹线
                                    Overlay oldLine = currentLineOverlay;
                                    currentLine.add(latlngnew);
                                    if (currentLine.size() >= 2) {
                                        // 蓝色轨迹线
                                        OverlayOptions currentLineOverlayOption = new PolylineOptions().width(9)
                                                .color(Color.BLUE)
                                                .points(currentLine);
                                        currentLineOverlay = mBaiduMap.addOverlay(currentLineOverlayOption);
                                    }
                                    if (oldLine != null) {
                                        oldLine.remove();
                                    }
                                    // Sizes are read from viewRealTime on each frame. When the
                                    // head's screen point falls outside 0..width or 0..height, the
                                    // camera animates to the head; this repeats on later frames
                                    // until the head is back inside.
                                    int mapViewWidth = viewRealTime.getWidth();
                                    int mapViewHeight = viewRealTime.getHeight();
                                    //判断是否超越边界，移动地图中心点
                                    if (mBaiduMap != null && mBaiduMap.getProjection() != null) {
                                        Point pointRealT = mBaiduMap.getProjection().toScreenLocation(latlngnew);

                                        if (pointRealT.x < 0 || pointRealT.x > mapViewWidth || pointRealT.y < 0 || pointRealT.y > mapViewHeight) {
                                            MapStatusUpdate statues;
                                            statues = MapStatusUpdateFactory.newLatLng(latlngnew);
                                            mBaiduMap.animateMapStatus(statues);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                };
                valueAnimator.addUpdateListener(mRealtimeAnimatorUpdateListener);

                valueAnimator.start();
            }
        }
    }


    @Override
    public void initPanorama(Context context) {
        // The manager is created once with the application context; PanoramaRequest is fetched so
        // showStreetPano can look up panoramas.
        if (mBMapManager == null) {
            mBMapManager = new BMapManager(MyApplication.context);
        }
        mRequest = PanoramaRequest.getInstance(context);
    }


    @Override
    public void showPanoramaView(Context context, RelativeLayout parent, Bundle saveInstanceState) {
        // Adds a panorama view only the first time and remembers the parent, which showStreetPano
        // hides and onDestroy empties.
        if (mPanoView == null) {
            mPanoView = new PanoramaView(context);
            parent.addView(mPanoView);
            mParent = parent;
        }
    }



    @Override
    public void deletePanoramaView(Context context, RelativeLayout parent) {
        // Empties the parent and destroys the panorama view; the next showPanoramaView then
        // creates a new one.
        mParent = parent;
        mParent.removeAllViews();
        mParent.removeAllViews();

        if(mPanoView != null){
            mPanoView.removeAllViews();
            mPanoView.destroy();
            mPanoView = null;
        }
    }

    @Override
    public boolean showStreetPano(Device mDevice, CheckBox mCheckBox) {
        // Returns true only when a street panorama exists at the device and a panorama view
        // exists. In that case the view is pointed there at low image quality, with longitude
        // passed before latitude as in the lookup. With no panorama, the view and parent are
        // hidden and a checked checkbox is clicked off with a toast. The other paths return false.
        try{
            Double mLat = mDevice.getLat();
            Double mLon = mDevice.getLon();
            if (mRequest != null){
                BaiduPanoData locationPanoData = mRequest.getPanoramaInfoByLatLon(mLon, mLat);
                hasStreetPano = locationPanoData.hasStreetPano();
                if (hasStreetPano){
                    if (mPanoView != null) {
                        mPanoView.setShowTopoLink(true);
                        mPanoramaViewListener = new PanoramaViewListener(){

                            @Override
                            public void onLoadPanoramaBegin() {
                                Log.i("showStreetPano", "onLoadPanoramaStart...");
                            }

                            @Override
                            public void onLoadPanoramaEnd(String json) {
                                Log.i("showStreetPano", "onLoadPanoramaEnd : " + json);
                            }

                            @Override
                            public void onLoadPanoramaError(String error) {
                                Log.i("showStreetPano", "onLoadPanoramaError : " + error);
                            }

                            @Override
                            public void onDescriptionLoadEnd(String json) {

                            }

                            @Override
                            public void onMessage(String s, int i) {

                            }

                            @Override
                            public void onCustomMarkerClick(String s) {

                            }
                        };
                        mPanoView.setPanoramaViewListener(mPanoramaViewListener);
                        mPanoView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionLow);
                        mPanoView.setPanorama(mLon, mLat);
                        return true;
                    }
                }else{
                    //does not have street pano
                    if (mPanoView != null){
                        mPanoView.setVisibility(View.GONE);
                    }
                    if (mParent !=null) {
                        mParent.setVisibility(View.GONE);
                    }
                    if (mCheckBox != null ){
                        if (mCheckBox.isChecked()){
                            // performClick runs the checkbox's own click handling, which toggles
                            // it to unchecked and notifies its listeners.
                            mCheckBox.performClick();
                            MyToast.makeText(context.getResources().getString(R.string.realtime_text_no_streetview));
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void setStartGetPhoneLatlon(Boolean startGetPhoneLatlon) {
        this.mStartGetPhoneLatlon = startGetPhoneLatlon;
    }


    /**
     * 画一条导航线
     */
    @Override
    public void drawNavLine(List<LatLng> mNavPoints) {
        // removePlaybackLine clears the map and mPoints first, so the navigation line replaces
        // everything. With fewer than two points the map is left cleared. Otherwise a blue line
        // with start and end icons is drawn.
        try {
            removePlaybackLine();
            if (mNavPoints != null && mNavPoints.size() >= 2){
                for (int p =0; p<mNavPoints.size(); p++){
                    mPoints.add(mNavPoints.get(p));
                }
                OverlayOptions ooPolyline = new PolylineOptions().width(7)
                        .color(0xFF0000FF).points(mPoints);
                mBaiduMap.addOverlay(ooPolyline);

                //绘制开始图标
                OverlayOptions option = new MarkerOptions().position(mPoints.get(0))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_start));
                mBaiduMap.addOverlay(option);

                //绘制结束图标
                OverlayOptions optionEnd = new MarkerOptions().position(mPoints.get(mPoints.size() - 1))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_end));
                mBaiduMap.addOverlay(optionEnd);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 移动地图显示所有设备
     * @param list 设备列表
     */
    @Override
    
    public void showAllDevice(ArrayList<MoreDeviceListEntity> list) {
        // Animates to bounds around every device's map coordinates, plus the phone when
        // isPhoneLocationNormalWork holds; a null or empty list does nothing.
        try{
            if (list != null && list.size() > 0) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (int i = 0; i<list.size(); i++) {
                    MoreDeviceListEntity entity = list.get(i);
                    LatLng latLng = new LatLng(entity.BLatitude, entity.BLongitude);
                    builder.include(latLng);
                }

                if (isPhoneLocationNormalWork()) {
                    builder.include(mpoint);
                }

                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(builder.build());
                mBaiduMap.animateMapStatus(u);                     //动画
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Set by addMoreDeviceOverlay when the list holds more than 50 devices. It decides whether
     * selection is kept in mTempEntity and redrawn through the cluster manager, or in
     * mTempMoreDeviceMarker as plain markers.
     */
    private boolean isMoreThan50;

    /**
     * Created once by initCluster and kept while the map switches between cluster and marker mode.
     */
    private ClusterManager mClusterManager;
    /**
     * Cluster items rebuilt on each cluster-mode redraw and cleared when the map switches to
     * marker mode.
     */
    private List  myItems;

    /**
     * 初始化聚合管理器
     */
    private void initCluster() {
        // One-time setup. The cluster manager receives map status changes so it can re-cluster as
        // the view changes, and this object receives device status, map-loaded and render
        // callbacks. Cluster taps zoom to fit the cluster's items; item taps select the device
        // through setDeviceSelected.
        if (mClusterManager==null) {
            mClusterManager = new ClusterManager<>(context, mBaiduMap);

            mBaiduMap.setOnMapStatusChangeListener(mClusterManager);
            // Marker taps go to the cluster manager while clustering; addMoreDeviceOverlay gives
            // them back to initMoreDeviceMap's listener in marker mode.
            mBaiduMap.setOnMarkerClickListener(mClusterManager);
            mClusterManager.setOnDeviceStatusChangeListener(this);

            mBaiduMap.setOnMapLoadedCallback(this);
            mBaiduMap.setOnMapRenderCallbadk(this);


            mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MyItem>() {
                @Override
                public boolean onClusterClick(Cluster<MyItem> cluster) {

                    List<MyItem> items = (List<MyItem>) cluster.getItems();
                    LatLngBounds.Builder builder2;
                    builder2 = new LatLngBounds.Builder();
                    int i = 0;
                    for (MyItem myItem : items) {
                        builder2 = builder2.include(myItem.getPosition());
                        LogUtil.e("map", "log: i=" + i + " pos=" + myItem.getPosition().toString());
                        i++;
                    }
                    LatLngBounds latlngBounds = builder2.build();
                    // Fits the cluster's items into a region the size of the map view in pixels.
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(latlngBounds, mMapView.getWidth(), mMapView.getHeight());
                    mBaiduMap.animateMapStatus(u);
                    LogUtil.e("map", "log: mBaiduMap.animateMapStatus(u)");
                    return false;
                }
            });

            mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MyItem>()
                {
                    @Override
                    public boolean onClusterItemClick(MyItem item){
                        // The entity comes from the bundle that addMoreDeviceOverlay stored under
                        // "MoreDeviceListEntity" when it built the item.
                        MoreDeviceListEntity moreDeviceListEntity = (MoreDeviceListEntity) item.getBundle().get("MoreDeviceListEntity");
                        setDeviceSelected(moreDeviceListEntity);
                        return false;
                    }
                }
            );
        }
    }


    @Override
    public void setOnDeviceStatusChangeListener() {
    }

    
    
    //地图状态变化回调
    @Override
    public void onMapLoaded() {
        // Only logs; no state depends on the map having loaded.
        LogUtil.e("ItemClick-L", "onMapLoaded");
    }

    @Override
    public void onMapRenderFinished() {
    }

    /**
     * Phone-position marker; showMineLocationWindow replaces it on each fix or multi-device
     * redraw.
     */
    private Overlay mMineLocationWindowOverlay;

    /**
     * 在地图上添加自己位置的标记
     */
    private void showMineLocationWindow() {
        // Double.MIN_VALUE, the smallest positive double, in both coordinates is treated as no
        // fix; any other non-null mpoint is drawn.
        if (mpoint != null && (mpoint.latitude != Double.MIN_VALUE || mpoint.longitude != Double.MIN_VALUE)) {
            if (mMineLocationWindowOverlay != null) {
                mMineLocationWindowOverlay.remove();
            }
            // A new view is inflated per call, and the marker uses zIndex 0 so device markers at
            // zIndex 1 draw above it.
            View view = View.inflate(context, R.layout.baidumap_item_for_mine_location, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            OverlayOptions option = new MarkerOptions()
                    .position(mpoint)
                    .zIndex(0)
                    .icon(BitmapDescriptorFactory.fromView(view));
            mMineLocationWindowOverlay = mBaiduMap.addOverlay(option);
        }
    }


    /**
     * 添加多设备的overlay，超过50台时使用聚合
     * @param mDeviceListDatas 设备数据列表
     */

    @Override
    public void addMoreDeviceOverlay(ArrayList<MoreDeviceListEntity> mDeviceListDatas, boolean isShowAllInCamera) {
        // Stores the list, clears the map and redraws the phone marker, then draws the devices.
        // More than 50 devices (for example 51) go through the cluster manager; 50 or fewer are
        // drawn as single markers with the selected one highlighted. With isShowAllInCamera the
        // camera fits all devices plus the phone. A null or empty list only clears the map.
        mMoreDeviceListLocationDatas = mDeviceListDatas;

        if (mDeviceListDatas != null && mDeviceListDatas.size()>0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            
            mBaiduMap.clear();

            showMineLocationWindow();

            isMoreThan50 = mDeviceListDatas.size() > 50;
            if (isMoreThan50){
                initCluster();
                // Needed on every cluster redraw, because marker mode may have reinstalled
                // initMoreDeviceMap's listener since initCluster ran.
                mBaiduMap.setOnMarkerClickListener(mClusterManager);

                mClusterManager.clearItems();
                if (myItems == null) {
                    myItems = new ArrayList<>();
                }
                myItems.clear();

                // Views inside the shared layout; the icon callbacks below capture and restyle
                // them.
                RelativeLayout rl_content = (RelativeLayout) mMoreDeviceBackgroundOverlayView.findViewById(R.id.rl_content);
                TextView tv_body = (TextView) mMoreDeviceBackgroundOverlayView.findViewById(R.id.tv_body);
                ImageView iv_device_icon = (ImageView) mMoreDeviceBackgroundOverlayView.findViewById(R.id.iv_device_icon);

                for (int i = 0; i < mDeviceListDatas.size(); i++) {
                    MoreDeviceListEntity entity = mDeviceListDatas.get(i);  
                    LatLng latLng = new LatLng(entity.BLatitude, entity.BLongitude);
                    builder.include(latLng);
                    
                    
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("MoreDeviceListEntity", entity);

                    // The selected device is left out of the cluster items and drawn as its own
                    // marker at zIndex 1, so it stays visible at any zoom; this marker carries no
                    // extra bundle.
                    if (mTempEntity != null && mTempEntity.TerId == entity.TerId) {
                        //选中的设备不参与聚合，单独添加
                        initMoreDeviceOverlayBackground(rl_content, iv_device_icon, tv_body, entity, true);
                        iv_device_icon.setRotation(entity.Direction);

                        OverlayOptions options = new MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromView(mMoreDeviceBackgroundOverlayView))
                                .zIndex(1)
                                .anchor(0.5f, 0.7f)
                                .position(new LatLng(entity.BLatitude, entity.BLongitude));
                        mBaiduMap.addOverlay(options);
                    } else {
                        
                        // Each item gets a callback instead of a bitmap. When getBitmapDescriptor
                        // is called, the shared layout is restyled from the bundle's entity and
                        // snapshotted, so the icon reflects the selection at that time.
                        myItems.add(new MyItem(latLng, bundle, new MyItem.OnGetEntityBitmapDescriptorCallback() {
                            @Override
                            public BitmapDescriptor getBitmapDescriptor(Bundle bundle) {
                                float alpha = 1.0f;
                                if (mTempMoreDeviceMarker != null) {
                                }

                                MoreDeviceListEntity entity = (MoreDeviceListEntity) bundle.getSerializable("MoreDeviceListEntity");
                                boolean z = false;
                                if (mTempEntity != null && mTempEntity.TerId == entity.TerId) {
                                    z = true;
                                }
                                initMoreDeviceOverlayBackground(rl_content, iv_device_icon, tv_body, entity, z);

                                LatLng latLng = new LatLng(entity.BLatitude, entity.BLongitude);
                                builder.include(latLng);

                                if (mTempMoreDeviceMarker != null && ((MoreDeviceListEntity) mTempMoreDeviceMarker.getExtraInfo().getSerializable("MoreDeviceListEntity")).TerId == entity.TerId) {
                                    alpha = 1.0f;                                    //选中的清晰
                                }

                                iv_device_icon.setRotation(entity.Direction);

                                BitmapDescriptor icon = BitmapDescriptorFactory.fromView(mMoreDeviceBackgroundOverlayView);
                                return icon;
                            }
                        }));
                    }

                    // Swaps the held selection for the entity in the new list with the same TerId,
                    // so its status, name and position are current.
                    if (mTempEntity != null && mTempEntity.TerId == mDeviceListDatas.get(i).TerId) {
                        mTempEntity = mDeviceListDatas.get(i);
                    }
                }
                LogUtil.e("MoreDevice", "设备数量="+myItems.size());
                
                float zoom = mBaiduMap.getMapStatus().zoom;

                // Items are added after the loop and cluster() is then called, so clustering runs
                // on the complete set.
                mClusterManager.addItems(myItems);

                mClusterManager.cluster();
            } else { //不使用聚合
                
                // Reinstalls the marker-mode tap listener, which replaces the cluster manager as
                // the map's marker click handler.
                initMoreDeviceMap(mMoreDeviceOnclickListener);
                if (mClusterManager != null){
                    mClusterManager.clearItems();
                }

                if (myItems != null){
                    myItems.clear();
                }
                RelativeLayout rl_content = (RelativeLayout) mMoreDeviceBackgroundOverlayView.findViewById(R.id.rl_content);
                TextView tv_body = (TextView) mMoreDeviceBackgroundOverlayView.findViewById(R.id.tv_body);
                ImageView iv_device_icon = (ImageView) mMoreDeviceBackgroundOverlayView.findViewById(R.id.iv_device_icon);
                mBaiduMap.clear();

                showMineLocationWindow();

                for (int i = 0; i < mDeviceListDatas.size(); i++) {

                    float alpha = 1.0f;
                    if (mTempMoreDeviceMarker != null) {
                        alpha = 1.0f;
                    }
                    
                    MoreDeviceListEntity entity = mDeviceListDatas.get(i);
                    boolean z = false;
                    // Marker-mode selection is matched by TerId from the selected marker's bundle,
                    // not by mTempEntity.
                    if (mTempMoreDeviceMarker != null && ((MoreDeviceListEntity) mTempMoreDeviceMarker.getExtraInfo().getSerializable("MoreDeviceListEntity")).TerId == entity.TerId) {
                        z = true;
                    }
                    initMoreDeviceOverlayBackground(rl_content, iv_device_icon, tv_body, entity, z);

                    LatLng latLng = new LatLng(entity.BLatitude, entity.BLongitude);
                    builder.include(latLng);

                    if (mTempMoreDeviceMarker != null && ((MoreDeviceListEntity) mTempMoreDeviceMarker.getExtraInfo().getSerializable("MoreDeviceListEntity")).TerId == entity.TerId) {
                        alpha = 1.0f;                                //选中的清晰
                    }
                    
                    iv_device_icon.setRotation(entity.Direction);



                    BitmapDescriptor icon = BitmapDescriptorFactory.fromView(mMoreDeviceBackgroundOverlayView);

                    OverlayOptions option = new MarkerOptions()
                            .zIndex(1)
                            .position(latLng)
                            .alpha(alpha)
                            .anchor(0.5f, 0.7f)
                            .icon(icon);

                    // setToTop raises the selected marker above the others. Each marker carries
                    // its entity in the extra bundle, which initMoreDeviceMap's tap listener
                    // reads.
                    Marker overlay = (Marker) mBaiduMap.addOverlay(option);
                    if (z) {
                        overlay.setToTop();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("MoreDeviceListEntity", entity);
                    overlay.setExtraInfo(bundle);
                }
            }
            // The bounds builder has collected every device; the phone is added only when its fix
            // is valid.
            if (isShowAllInCamera) {
                //显示全部，移动摄像机
                if (isPhoneLocationNormalWork()) {
                    builder.include(mpoint);
                }

                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(builder.build());
                mBaiduMap.animateMapStatus(u);                     //动画
            }
        }else {
            mBaiduMap.clear();
        }
    }

    
    
    /**
     * 初始化overlay背景
     * @param rl_content          内容
     * @param iv_device_icon      设备icon
     * @param tv_body
     * @param entity              设备数据对象
     * @param isClicked
     */
    private void initMoreDeviceOverlayBackground(RelativeLayout rl_content, ImageView iv_device_icon, TextView tv_body, MoreDeviceListEntity entity, boolean isClicked) {
        // RunStatus 1, 2 and 3 pick icon and background index 0, 1 and 2. Any other status gets
        // the un_use icon with the offline backgrounds. A selected device gets the pressed
        // background and white text; otherwise the text uses the status colour.
        if (entity.RunStatus == 1) {
            iv_device_icon.setImageResource(mDeviceIconIds[0]);
            if (isClicked) {
                rl_content.setBackgroundResource(mPopupIconPressedIds[0]);
                tv_body.setTextColor(Color.WHITE);
            } else {
                rl_content.setBackgroundResource(mPopupIconIds[0]);
                tv_body.setTextColor(Color.parseColor("#01B60A"));
            }
        } else if (entity.RunStatus == 2) {
            iv_device_icon.setImageResource(mDeviceIconIds[1]);
            if (isClicked) {
                rl_content.setBackgroundResource(mPopupIconPressedIds[1]);
                tv_body.setTextColor(Color.WHITE);
            } else {
                rl_content.setBackgroundResource(mPopupIconIds[1]);
                tv_body.setTextColor(Color.parseColor("#3385FF"));
            }
        } else if (entity.RunStatus == 3) {
            iv_device_icon.setImageResource(mDeviceIconIds[2]);
            if (isClicked) {
                rl_content.setBackgroundResource(mPopupIconPressedIds[2]);
                tv_body.setTextColor(Color.WHITE);
            } else {
                rl_content.setBackgroundResource(mPopupIconIds[2]);
                tv_body.setTextColor(Color.parseColor("#999999"));
            }
        } else {
            iv_device_icon.setImageResource(R.drawable.baidumap_device_icon_un_use);
            if (isClicked) {
                rl_content.setBackgroundResource(mPopupIconPressedIds[2]);
                tv_body.setTextColor(Color.WHITE);
            } else {
                rl_content.setBackgroundResource(mPopupIconIds[2]);
                tv_body.setTextColor(Color.parseColor("#999999"));
            }
        }
        tv_body.setText(entity.TerName);
    }
    
    /**
     * 切换设备
     * @param isNext  是否是下一个设备
     */
    @Override
    public int turnDeviceBy(boolean isNext) {

        DefaultClusterRenderer.mLastRefreshTime = 0; //重置聚合刷新时间
        
        // Moves the selection to the next or previous device in mMoreDeviceListLocationDatas. It
        // returns 2 when the new position is the last, 1 when it is the first, and 0 otherwise;
        // with no selection it selects index 0 and returns 0. It then does what a tap does: notify
        // the listener, store the selection, redraw and centre without animation.
        int isInStartOrEnd = 0;
        if (mMoreDeviceListLocationDatas != null  && mMoreDeviceListLocationDatas.size() > 0){
            Marker marker = null;
            if (mTempMoreDeviceMarker != null || (isMoreThan50 && mTempEntity != null)) {
                int position = 0;
                for (int i = 0; i < mMoreDeviceListLocationDatas.size(); i++) {
                    MoreDeviceListEntity entity = mMoreDeviceListLocationDatas.get(i);
                    // Cluster mode with a held entity uses mTempEntity, otherwise the selected
                    // marker's bundle. If no TerId matches, the position stays 0.
                    MoreDeviceListEntity oldEntity = (isMoreThan50 && mTempEntity != null) ? mTempEntity : (MoreDeviceListEntity) mTempMoreDeviceMarker.getExtraInfo().getSerializable("MoreDeviceListEntity");
                    if (entity.TerId == oldEntity.TerId) {
                        position = i;
                        break;
                    }
                }

                // Clamped at both ends: in a list of 5, "next" from index 3 gives 4 and returns 2,
                // and from 4 it stays 4 and still returns 2. A one-item list returns 2 for next
                // and 1 for previous.
                if (isNext) {
                    //点击下一个
                    if (position < mMoreDeviceListLocationDatas.size() - 1) {
                        position++;
                    }
                    if (position == mMoreDeviceListLocationDatas.size() - 1) {
                        isInStartOrEnd = 2;
                    }
                } else {
                    //点击上一个
                    if (position > 0) {
                        position--;
                    }
                    if (position == 0) {
                        isInStartOrEnd = 1;
                    }
                }
                try {
                    //通过反射创建Marker并设置位置
                    MoreDeviceListEntity entity = mMoreDeviceListLocationDatas.get(position);
                    Class<Marker> clazz = Marker.class;
                    Constructor<Marker> cons = clazz.getDeclaredConstructor();
                    cons.setAccessible(true);
                    cons.newInstance();
                    marker = cons.newInstance();


                    Field latlng = clazz.getDeclaredField("a");
                    latlng.setAccessible(true);
                    latlng.set(marker, new LatLng(entity.BLatitude, entity.BLongitude));


                    Bundle bundle = new Bundle();
                    bundle.putSerializable("MoreDeviceListEntity", entity);
                    marker.setExtraInfo(bundle);

                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // With nothing selected yet, the first device in the list becomes the target.
                    MoreDeviceListEntity entity = mMoreDeviceListLocationDatas.get(0);
                    Class<Marker> clazz = Marker.class;
                    Constructor<Marker> cons = clazz.getDeclaredConstructor();
                    cons.setAccessible(true);
                    cons.newInstance();
                    marker = cons.newInstance();


                    Field latlng = clazz.getDeclaredField("a");
                    latlng.setAccessible(true);
                    latlng.set(marker, new LatLng(entity.BLatitude, entity.BLongitude));


                    Bundle bundle = new Bundle();
                    bundle.putSerializable("MoreDeviceListEntity", entity);
                    marker.setExtraInfo(bundle);

                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
            Bundle bundle = marker.getExtraInfo();
            if (bundle != null) {
                Serializable moreDeviceListEntity = bundle.getSerializable("MoreDeviceListEntity");
                if (moreDeviceListEntity != null && moreDeviceListEntity instanceof MoreDeviceListEntity) {

                    MoreDeviceListEntity entity = (MoreDeviceListEntity) moreDeviceListEntity;
                    if (mMoreDeviceOnclickListener != null) {
                        mMoreDeviceOnclickListener.onClick(entity);
                    }

                    mTempMoreDeviceMarker = marker;

                    // In cluster mode the entity also goes into mTempEntity, so the redraw pulls
                    // it out of the clusters and draws it highlighted.
                    if (isMoreThan50) {
                        mTempEntity = entity;
                        mBaiduMap.clear();
                        addMoreDeviceOverlay(mMoreDeviceListLocationDatas, false);
                        float zoom = mBaiduMap.getMapStatus().zoom;

                    } else {
                        addMoreDeviceOverlay(mMoreDeviceListLocationDatas, false);
                    }

                    // Centres on the new selection without animation.
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(marker.getPosition());
                    mBaiduMap.setMapStatus(u);
                }
            }
        }
        return isInStartOrEnd;
    }

    /**
     * 判断当前设备是否在列表的开头或末尾
     */
    @Override
    public int isCanTurnDeviceBy(MoreDeviceListEntity currentEntity) {

        // Uses the same codes as turnDeviceBy. An unmatched TerId counts as position 0 and returns
        // 1. A one-item list returns 1, because the start check runs last and overwrites the 2.
        int isInStartOrEnd = 0;
        if (mMoreDeviceListLocationDatas != null  && mMoreDeviceListLocationDatas.size() > 0){
            int position = 0;
            for (int i = 0; i < mMoreDeviceListLocationDatas.size(); i++) {
                MoreDeviceListEntity entity = mMoreDeviceListLocationDatas.get(i);
                if (entity.TerId == currentEntity.TerId) {
                    position = i;
                    break;
                }
            }
            if (position == mMoreDeviceListLocationDatas.size() - 1){
                isInStartOrEnd = 2;
            }
            if (position == 0){
                isInStartOrEnd = 1;
            }
        }
        return isInStartOrEnd;
    }


    /**
     * 手机定位是否有效
     */
    @Override
    public boolean isPhoneLocationNormalWork(){
        // Valid when a fix exists and it is not Double.MIN_VALUE in both coordinates; the
        // bounds-fitting methods use this before including the phone.
        return mpoint != null && (mpoint.latitude != Double.MIN_VALUE || mpoint.longitude != Double.MIN_VALUE);
    }

    /**
     * 以手机位置为中心显示所有设备，默认300米的冗余
     * @param mDeviceListDatas 要显示的设备的位置信息
     */
    @Override
    public void showPhoneLocationInCenter(ArrayList<MoreDeviceListEntity> mDeviceListDatas){
        // Centres on the phone. The half-span is 300 m plus the distance to the farthest device: a
        // farthest device 1200 m away gives distanceToDegrees(1500) in each direction. Without a
        // valid phone fix it does nothing.
        int meter = 300;
        double distance = 0;
        
        if (isPhoneLocationNormalWork()) {
            LatLng pointCenter = mpoint;
            //找出最远的设备的距离
            for(MoreDeviceListEntity mDeviceListData : mDeviceListDatas) {
                double distanceTemp = DistanceUtil.getDistance(mpoint, new LatLng(mDeviceListData.BLatitude, mDeviceListData.BLongitude));
                if (distanceTemp > distance){
                    distance = distanceTemp;
                }
            }
            // meter adds the fixed 300 m margin so the farthest device is not on the edge.
            double degrees = mMapUtil.distanceToDegrees(meter + distance);
            //上下左右更新地图视野范围
            LatLng ll5 = new LatLng(pointCenter.latitude + degrees, pointCenter.longitude);
            LatLng ll6 = new LatLng(pointCenter.latitude - degrees, pointCenter.longitude);
            LatLng ll7 = new LatLng(pointCenter.latitude, pointCenter.longitude + degrees);
            LatLng ll8 = new LatLng(pointCenter.latitude, pointCenter.longitude - degrees);

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(ll5);
            builder.include(ll6);
            builder.include(ll7);
            builder.include(ll8);

            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(builder.build());
            mBaiduMap.animateMapStatus(u);
        }
    }


    /**
     * 移动相机显示车辆、围栏中心和手机位置
     * @param centerType 0：车辆位置为中心，其他：显示全部位置
     */
    @Override
    public void showPhoneAndDeviceAndMineLocationInCamera(int centerType, boolean isAnimate, boolean isMoveCamera) {

        // centerType 0 jumps or animates to the car at zoom 17. Any other value fits the fence
        // centre, the car and, when valid, the phone. Nothing happens without a car position or
        // when isMoveCamera is false; errors are caught and logged.
        try{
            LatLng pointOne =  this.oneKeyFenceLatLng;
            LatLng pointTwo =  this.mCarLatlng;
            LatLng pointThree = this.mpoint;

            if(isMoveCamera) {

                if (mCarLatlng != null) {

                    if (centerType == 0) {

                        //设备位置在中心点
                        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(mCarLatlng, 17);
                        if (isAnimate) {
                            mBaiduMap.animateMapStatus(u);
                        } else {
                            mBaiduMap.setMapStatus(u);
                        }
                    } else {

                        LatLngBounds.Builder builder = new LatLngBounds.Builder();

                        //电子围栏位置
                        builder.include(oneKeyFenceLatLng);

                        //设备位置
                        builder.include(mCarLatlng);
                        
                        //自己的位置
                        if (isPhoneLocationNormalWork()) {
                             builder.include(mpoint);
                        }

                        // Fits the bounds into a 900 by 600 pixel area rather than the view's
                        // actual size.
                        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(builder.build(), 900, 600);
                        if (isAnimate) {
                            mBaiduMap.animateMapStatus(u);
                        } else {
                            mBaiduMap.setMapStatus(u);
                        }

                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    
    
    /**
     * 设置停车点marker的点击监听
     * @param myOnClickListerer
     */
    @Override
    public void getParkingPointDevice(MyOnClickListerer myOnClickListerer) {

        // Replaces the marker tap handler. Stop markers from drawPlaybackLine, carrying a Device
        // under "bubbleDevice", are reported to the listener. Other markers with a bundle reopen
        // mInfoWindow, and markers without a bundle are ignored.
        mMoreDeviceOnclickListener = myOnClickListerer;
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Bundle bundle = marker.getExtraInfo();
                if (bundle != null) {
                    Device device = (Device) bundle.getSerializable("bubbleDevice");
                    if (device != null) {
                        if (mMoreDeviceOnclickListener != null) {
                            mMoreDeviceOnclickListener.onClick(device);
                        }

                        isShowWindow = true;
                    } else {
                        // Reached by markers whose bundle has no "bubbleDevice" entry.
                        mBaiduMap.showInfoWindow(mInfoWindow);
                        isShowWindow = true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void addMarker(@DrawableRes int resId, PushMsgPollEntity entity) {
        // When the push has no map coordinates (both 0), the raw GPS Latitude/Longitude is
        // converted to the map's system and written back into the entity, which changes it in
        // place. The icon is added there and the camera animates to zoom 15. Earlier markers are
        // not removed, so they accumulate.
        if(entity.BLatitude == 0 && entity.BLongitude == 0) {
            CoordinateConverter converter = new CoordinateConverter();
            converter.from(CoordinateConverter.CoordType.GPS);
            converter.coord(new LatLng(entity.Latitude, entity.Longitude));
            LatLng desLatLng = converter.convert();
            entity.BLatitude = desLatLng.latitude;
            entity.BLongitude = desLatLng.longitude;
        }
        LatLng latLng = new LatLng(entity.BLatitude, entity.BLongitude);
        MarkerOptions markerOptions = new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory
                        .fromResource(resId));
        mBaiduMap.addOverlay(markerOptions);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, 15));
    }

    @Override
    public void clearMoreDeviceSelectedState() {
        // Drops the selection and redraws so no device is highlighted; with no stored list the
        // redraw only clears the map.
        mTempMoreDeviceMarker = null;
        if (isMoreThan50) {
            mTempEntity = null;
            mBaiduMap.clear();
            addMoreDeviceOverlay(mMoreDeviceListLocationDatas, false);
            float zoom = mBaiduMap.getMapStatus().zoom;

        } else {
            
            addMoreDeviceOverlay(mMoreDeviceListLocationDatas, false);
        }
    }

    @Override
    public void setMoreDeviceSelectedState(MoreDeviceListEntity entity) {

        // Selects the entity as a tap would, but without notifying the listener or moving the
        // camera. If no list is stored yet, the entity becomes a one-item list. The Marker is
        // built by reflection as in turnDeviceBy.
        if (mMoreDeviceListLocationDatas == null){
            mMoreDeviceListLocationDatas = new ArrayList<>();
            mMoreDeviceListLocationDatas.add(entity);
        }
        Marker marker = null;
        try {
            //通过反射创建Marker并设置位置
            Class<Marker> clazz = Marker.class;
            Constructor<Marker> cons = clazz.getDeclaredConstructor();
            cons.setAccessible(true);
            cons.newInstance();
            marker = cons.newInstance();


            Field latlng = clazz.getDeclaredField("a");
            latlng.setAccessible(true);
            latlng.set(marker, new LatLng(entity.BLatitude, entity.BLongitude));


            Bundle bundle = new Bundle();
            bundle.putSerializable("MoreDeviceListEntity", entity);
            marker.setExtraInfo(bundle);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        Bundle bundle = marker.getExtraInfo();
        if (bundle != null) {
            Serializable moreDeviceListEntity = bundle.getSerializable("MoreDeviceListEntity");
            if (moreDeviceListEntity != null && moreDeviceListEntity instanceof MoreDeviceListEntity) {

                mTempMoreDeviceMarker = marker;

                if (isMoreThan50) {
                    mTempEntity = entity;
                    mBaiduMap.clear();
                    addMoreDeviceOverlay(mMoreDeviceListLocationDatas, false);
                    float zoom = mBaiduMap.getMapStatus().zoom;

                } else {

                    addMoreDeviceOverlay(mMoreDeviceListLocationDatas, false);
                }
            }
        }
    }


    /**
     * Selection path for cluster-item taps: it stores mTempEntity, animates to the device,
     * notifies the listener and redraws. In marker mode, highlighting is decided by
     * mTempMoreDeviceMarker instead.
     */
    public void setDeviceSelected(MoreDeviceListEntity moreDeviceListEntity){
        mTempEntity = moreDeviceListEntity;
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(new LatLng(moreDeviceListEntity.BLatitude, moreDeviceListEntity.BLongitude));
        mBaiduMap.animateMapStatus(mapStatusUpdate);

        if (mMoreDeviceOnclickListener != null) {
            mMoreDeviceOnclickListener.onClick(mTempEntity);
        }
        addMoreDeviceOverlay(mMoreDeviceListLocationDatas, false);
    }


    /**
     * 定位回调监听
     */
    public class MyLocationListenner implements BDLocationListener {
        /**
         * Each non-null fix updates mpoint. Once isPositionStart or mStartGetPhoneLatlon holds, a
         * valid fix feeds the my-location layer with a fixed direction of 100, redraws the phone
         * marker and saves the position to preferences, which initView reads to centre the next
         * map.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            try{
                if (location != null) {
                    mpoint = new LatLng(location.getLatitude(), location.getLongitude());
                }

                // Before the gate opens, fixes are stored but not drawn or saved.
                if (isPositionStart || mStartGetPhoneLatlon) {
                    //构造定位数据

                    if (location != null && mMapView != null) {

                        if (mpoint.latitude != Double.MIN_VALUE || mpoint.longitude !=Double.MIN_VALUE){
                            MyLocationData locData =
                                    new MyLocationData.Builder().accuracy(location.getRadius())
                                            .direction(100).latitude(location.getLatitude())
                                            .longitude(location.getLongitude()).build();
                            mBaiduMap.setMyLocationData(locData);

                            //显示自己的位置
                            showMineLocationWindow();

                            // These keys match the ones initView reads, with "0.0" as the default
                            // there.
                            SPUtils.putString(context, "point_lat", "" + location.getLatitude());
                            SPUtils.putString(context, "point_lon", "" + location.getLongitude());
                        }
                    } else {
                        // Shown when the fix is null or the map view is gone after onDestroy.
                        MyToast.makeText(context.getResources().getString(R.string.location_error));
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        public void onReceivePoi(BDLocation poiLocation) {
        }

    }

}
