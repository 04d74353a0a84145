/*
 * Drives a Baidu map for a device-tracking screen: it builds the map view, follows the phone's own
 * position through a LocationClient, and draws a list of devices either as separate markers or,
 * above fifty, through a ClusterManager. Callers must run initMap before initView, and initView
 * before initListen, startPosition or any drawing call, because each later step reads the context
 * and BaiduMap set by the earlier ones. The phone fix is kept in mpoint, the single car position
 * in mCarLatlng, and the current selection in mTempMoreDeviceMarker or mTempEntity.
 * addMoreDeviceOverlay rebuilds every overlay from mMoreDeviceListLocationDatas whenever the
 * selection changes, and lifecycle calls go to whichever map view type was built.
 */
package com.zalvotec.appelectrocar.mapmethod;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.zalvotec.appelectrocar.R;
import com.zalvotec.appelectrocar.activity.main.MainActivity;
import com.zalvotec.appelectrocar.base.MyOnClickListerer;
import com.zalvotec.appelectrocar.custom.MyToast;
import com.zalvotec.appelectrocar.custom.moredevices.MyItem;
import com.zalvotec.appelectrocar.custom.moredevices.OnDeviceStatusChangeListener;
import com.zalvotec.appelectrocar.entity.Device;
import com.zalvotec.appelectrocar.entity.MoreDeviceListEntity;
import com.zalvotec.appelectrocar.util.BaiduMapUtil;
import com.zalvotec.appelectrocar.util.LogUtil;
import com.zalvotec.appelectrocar.util.SPUtils;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * desc：车辆定位统一处理类
 */
public class MoreDevicesBaiduMapMethod implements MoreDevicesMapMethodInterface, OnGetGeoCoderResultListener,
        OnDeviceStatusChangeListener, BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapRenderCallback {
    /**
     * Holds either a TextureMapView, when the context is MainActivity, or a MapView; each
     * lifecycle method checks which with instanceof before casting.
     */
    private ViewGroup mMapView = null;//地图View
    private Context context;
    private String cityName;
    private BaiduMap mBaiduMap;
    private BaiduMapUtil mMapUtil = new BaiduMapUtil();
    /**
     * Stays false for the first two seconds after initListen; until it or mStartGetPhoneLatlon is
     * true, location callbacks only refresh mpoint and leave the map and saved preferences alone.
     */
    private boolean isPositionStart = false;
    /**
     * Single-device car position set by setData; while it is null, locationIsNull returns true and
     * startAppNavigation refuses to route.
     */
    private LatLng mCarLatlng;
    private Device mDevice;
    private Fragment mFragment;
    List<LatLng> mPoints = new ArrayList<>();
    private LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();
    private Boolean mStartGetPhoneLatlon = false;
    private View map_view;
    private RelativeLayout mParent;
    /**
     * Latest phone fix from MyLocationListenner, replaced on every non-null callback even before
     * the start-up gate opens; it is the walk-navigation start point and one end of moveCamera's
     * framing.
     */
    private LatLng mpoint;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Overlay overlay;
    /**
     * Recomputed on each non-empty addMoreDeviceOverlay call: true when more than 50 devices were
     * passed, which moves drawing, tap handling and selection tracking onto the cluster path.
     */
    private boolean isMoreThan50;
    /**
     * Inflated once in initMoreDeviceMap and then reused: it is restyled for each device and
     * snapshotted into that device's marker bitmap.
     */
    View mMoreDeviceBackgroundOverlayView = null;//多设备覆盖物背景
    /**
     * Indexed by RunStatus minus one, so 0 is moving, 1 stopped and 2 offline; the two popup
     * arrays below keep the same order.
     */
    private int[] mDeviceIconIds = {R.drawable.baidumap_device_icon_moving, R.drawable.baidumap_device_icon_stop, R.drawable.baidumap_device_icon_offline};
    private int[] mPopupIconIds = {R.drawable.baidumap_icon_paopao_moving, R.drawable.baidumap_icon_paopao_stop, R.drawable.baidumap_icon_paopao_offline};
    private int[] mPopupIconPressedIds = {R.drawable.baidumap_icon_paopao_moving_checked, R.drawable.baidumap_icon_paopao_stop_checked, R.drawable.baidumap_icon_paopao_offline_checked};
    private MyOnClickListerer mMoreDeviceOnclickListener;
    /**
     * Device list last passed to addMoreDeviceOverlay; redraws after a tap and the stepping in
     * turnDeviceBy both work on this list.
     */
    private ArrayList<MoreDeviceListEntity> mMoreDeviceListLocationDatas;
    /**
     * Last selected device marker, whose extra bundle holds its MoreDeviceListEntity; set by a
     * marker tap or by turnDeviceBy, which builds one that is never added to the map.
     */
    private Marker mTempMoreDeviceMarker;
    private List myItems;
    private ArrayList<MyItem> mTempMoreDeviceListLocationDatas = new ArrayList<>();
    private int clusterPosition = -1;
    private ImageView ivCheZi;
    private ClusterManager mClusterManager;
    /**
     * Selected device in cluster mode, matched against list entries by TerId; addMoreDeviceOverlay
     * swaps it for the entry with the same TerId in each new list.
     */
    private MoreDeviceListEntity mTempEntity;
    private boolean isPreMoreThan50;

    /**
     * initialize map
     *
     * @param context
     */
    @Override
    public void initMap(Context context) {
        // Stored for every later step: initView, startPosition, dialogs and overlay inflation all
        // read this context, so this method has to run first.
        this.context = context;
        // 初始化百度地图
        SDKInitializer.initialize(context.getApplicationContext());

    }

    /**
     * 初始化百度地图View
     *
     * @param mFragment
     * @param view
     */
    @Override
    public void initView(Fragment mFragment, View view) {
        // MainActivity gets a TextureMapView and any other context a plain MapView; both are kept
        // in the ViewGroup field and cast back wherever their own API is needed.
        if (context instanceof MainActivity) {
            mMapView = new TextureMapView(context);
        } else {
            mMapView = new MapView(context);
        }
        // Makes the map fill the passed view, which must be a RelativeLayout for the cast on the
        // next line to succeed.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        ((RelativeLayout) view).addView(mMapView, p);
        this.map_view = view;
        mMapView.setClickable(true);
        mMapView.setFocusable(true);
        BaiduMapUtil.hideZoomView(mMapView);
        // 获取BaiduMap
        if (mMapView instanceof TextureMapView) {
            TextureMapView mV = (TextureMapView) mMapView;
            mBaiduMap = mV.getMap();
        } else if (mMapView instanceof MapView) {
            MapView mV = (MapView) mMapView;
            mBaiduMap = mV.getMap();
        }
        // Restores the centre that MyLocationListenner saved under point_lat and point_lon. The
        // default "0.0" for both means nothing was saved, so only zoom 15 is applied. Example:
        // stored "31.2" and "121.4" centre the map there at zoom 15. A stored value that is not a
        // number makes Double.valueOf throw, which is caught and leaves the map status untouched.
        try {
            String point_lat = SPUtils.getString(context, "point_lat", "0.0");
            String point_lon = SPUtils.getString(context, "point_lon", "0.0");
            Double point_lat1 = Double.valueOf(point_lat);
            Double point_lat2 = Double.valueOf(point_lon);
            if (point_lat1 != 0.0 && point_lat2 != 0.0) {
                LatLng cenpt = new LatLng(point_lat1, point_lat2);
                MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(15).build();
                MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                mBaiduMap.setMapStatus(mMapStatusUpdate);
            } else {
                // 定义地图状态
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //设置此参数为false，将无法进行地图的旋转操作
        mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);
        //禁止手势进行倾斜地图（目前只适用于3d地图）
        mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        //覆盖物事件接收器点击事件，如果返回为true，click时间将被接受如果否则继续下传.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker arg0) {
                return false;
            }
        });
        //当位置按钮点击时回调方法，回调方法返回值表示事件是否被消费。
        mBaiduMap.setOnMyLocationClickListener(new BaiduMap.OnMyLocationClickListener() {
            @Override
            public boolean onMyLocationClick() {
                return false;
            }
        });
    }

    @Override
    public void initListen(Fragment mFragment, View view) {
        this.mFragment = mFragment;
        /**
         * 地图触摸事件处理
         */
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {

            @Override
            public void onTouch(MotionEvent event) {
            }
        });
        /**
         * 地图单击事件监听接口
         */
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            @Override
            public boolean onMapPoiClick(MapPoi arg0) {
                // A tap on a POI or on bare map closes any open info window, including the
                // phone-location bubble from showMineLocationWindow.
                mBaiduMap.hideInfoWindow();
                return false;
            }

            /**
             * 地图单击事件回调函数
             * @param arg0 点击的地理坐标
             */
            @Override
            public void onMapClick(LatLng arg0) {
                mBaiduMap.hideInfoWindow();
            }
        });
        //延迟2s，在此延迟时间内 不定位
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isPositionStart = true;
            }
        }, 2 * 1000);
    }

    /**
     * 显示路况
     */
    @Override
    public void luKuang(boolean isOpen) {
        // Turns the map's live traffic layer on or off.
        mBaiduMap.setTrafficEnabled(isOpen);
    }

    /**
     * 放大缩小
     */
    @Override
    public void zoomOut(boolean isZoomOut) {
        try {
            // true steps one level out while zoom is above 0; false steps one level in while zoom
            // is at most 26. Past either bound only a toast appears. Example: at zoom 26.0 a
            // zoom-in still animates, at 26.5 it shows the toast.
            if (isZoomOut) {
                if (mBaiduMap.getMapStatus().zoom > 0.0f) {
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
                } else {
                    MyToast.makeText("已经缩至最小！");
                }
            } else {
                if (mBaiduMap.getMapStatus().zoom <= 26.0f) {
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
                } else {
                    MyToast.makeText("已经放至最大！");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 切换地图类型
     *
     * @param isChecked
     */
    @Override
    public void mapTypeChange(boolean isChecked) {
        try {
            if (mBaiduMap != null) {
                // Both branches first animate the tilt back to 0 over 1000 ms, then switch between
                // satellite and normal imagery.
                if (isChecked) {
                    //卫星
                    MapStatus ms1 = new MapStatus.Builder().overlook(0).build();
                    MapStatusUpdate u1 = MapStatusUpdateFactory.newMapStatus(ms1);
                    mBaiduMap.animateMapStatus(u1, 1000);
                    mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                } else {
                    //普通
                    MapStatus ms2 = new MapStatus.Builder().overlook(0).build();
                    MapStatusUpdate u2 = MapStatusUpdateFactory.newMapStatus(ms2);
                    mBaiduMap.animateMapStatus(u2, 1000);
                    mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Forwards the pause to whichever view initView built; the else branch casts to MapView,
        // so initView must already have run.
        if (mMapView instanceof TextureMapView) {
            TextureMapView mV = (TextureMapView) mMapView;
            mV.onPause();
        } else {
            MapView mV = (MapView) mMapView;
            mV.onPause();
        }
    }

    @Override
    public void onStop() {
        // Stops location updates while the screen is stopped and onStart restarts the same client;
        // both do nothing until startPosition has created it.
        if (mLocClient != null) {
            mLocClient.stop();
        }
    }

    @Override
    public void onStart() {
        if (mLocClient != null) {
            mLocClient.start();
        }
    }

    @Override
    public void onResume() {
        if (mMapView instanceof TextureMapView) {
            TextureMapView mV = (TextureMapView) mMapView;
            mV.onResume();
        } else {
            MapView mV = (MapView) mMapView;
            mV.onResume();
        }
    }

    /**
     * Tears down in this order: stop location, turn off the location layer, drop the context,
     * clear overlays, destroy the map view, empty mParent, then strip LocationClient's internal
     * references.
     */
    @Override
    public void onDestroy() {
        //移除位置信息接口
        if (mLocClient != null) {
            mLocClient.stop();
        }
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        context = null;
        if (mBaiduMap != null) {
            mBaiduMap.setMyLocationEnabled(false);
            mBaiduMap.clear();
        }

        if (mMapView instanceof TextureMapView) {
            TextureMapView mV = (TextureMapView) mMapView;
            mV.onDestroy();
            mV.getClass();
        } else {
            MapView mV = (MapView) mMapView;
            mV.onDestroy();
            mV.getClass();
        }
        if (mParent != null) {
            mParent.removeAllViews();
            mParent.destroyDrawingCache();
            mParent = null;
        }
        //反射取消注册
        try {
            if (mLocClient != null) {
                Field f1 = LocationClient.class.getDeclaredField("mContext");
                f1.setAccessible(true);
                f1.set(mLocClient, null);
                Field f2 = LocationClient.class.getDeclaredField("mHandler");
                Field f3 = LocationClient.class.getDeclaredField("mScheduledRequest");
                Field f4 = LocationClient.class.getDeclaredField("mLocationListeners");
                f2.setAccessible(true);
                f3.setAccessible(true);
                f4.setAccessible(true);
                Object obj1 = f2.get(mLocClient);
                Object obj2 = f3.get(mLocClient);
                Object obj3 = f4.get(mLocClient);
                LogUtil.e("tagg", obj1);
                Handler handler = (Handler) obj1;
                Runnable runnable = (Runnable) obj2;
                handler.removeCallbacks(runnable);
                f2.set(mLocClient, null);
                ArrayList array = (ArrayList) obj3;
                array.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setData(Device device) {
        // Sets the single car target; the Device must not be null, because its coordinates are
        // read right away.
        mDevice = device;
        mCarLatlng = new LatLng(mDevice.getLat(), mDevice.getLon());
    }

    /**
     * 判断mCarLatlng是否空
     *
     * @return
     */
    @Override
    public boolean locationIsNull() {
        // True when there is no car position yet or initView has not produced a map.
        return mCarLatlng == null || mBaiduMap == null;
    }

    /**
     * 开始定位手机位置
     */
    @Override
    public void startPosition() {
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // The first call builds the client: GPS on, coordinates in bd09ll to match the map, and a
        // 15000 ms scan span so a fix arrives about every 15 seconds. Later calls only ask the
        // running client for one more fix.
        if (mLocClient == null) {
            mLocClient = new LocationClient(context.getApplicationContext());
            // 定位初始化
            // 设置定位监听
            mLocClient.registerLocationListener(myListener);
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);// 打开gps
            option.setCoorType("bd09ll"); // 设置坐标类型
            option.setScanSpan(15000);
            mLocClient.setLocOption(option);
            mLocClient.start();

        } else {
            mLocClient.requestLocation();
        }
    }


    /**
     * Shows the baidumap_item_for_mine_location bubble at the phone position with a y offset of
     * -20. It is skipped when there is no fix yet or when both coordinates equal Double.MIN_VALUE,
     * the same no-fix test the location callback uses. addMoreDeviceOverlay calls it again after
     * each map clear so the bubble is redrawn.
     */
    private void showMineLocationWindow() {
        if (mpoint != null && (mpoint.latitude != Double.MIN_VALUE || mpoint.longitude != Double.MIN_VALUE)) {
            InfoWindow infoWindow = new InfoWindow(BitmapDescriptorFactory
                    .fromView(View.inflate(context, R.layout.baidumap_item_for_mine_location, null)),
                    mpoint, -20, new InfoWindow.OnInfoWindowClickListener(){

                @Override
                public void onInfoWindowClick() {

                }
            });
            mBaiduMap.showInfoWindow(infoWindow);
        }
    }

    /**
     * 跳转到地图第三方app导航
     */
    @Override
    public void startAppNavigation(int navigationType) {
        // Shows a toast when no car position is set. Otherwise it needs the Baidu map app, found
        // by package name; without it the user gets a dialog whose confirm button opens a download
        // page in the browser, and no route starts.
        try {
            if (mCarLatlng == null) {
                MyToast.makeText(context.getString(R.string.car_location_null));
            } else {
                boolean isBaiduMapAppInstalled = true;
                isBaiduMapAppInstalled = mMapUtil.isAppInstalled(context, "com.baidu.BaiduMap");//百度地图
                if (!isBaiduMapAppInstalled) {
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
                if (isBaiduMapAppInstalled) {
                    // navigationType 0 starts walking navigation from the phone fix mpoint to the
                    // car; 1 opens a transit route and any other value a driving route, both
                    // starting from the label "我的位置" rather than from coordinates.
                    if (navigationType == 0) {
                        NaviParaOption para = new NaviParaOption().startPoint(mpoint).endPoint(mCarLatlng);
                        BaiduMapNavigation.openBaiduMapWalkNavi(para, context);
                    } else if (navigationType == 1) {
                        RouteParaOption para = new RouteParaOption()
                                .startName("我的位置")
                                .endPoint(mCarLatlng)
                                .busStrategyType(RouteParaOption.EBusStrategyType.bus_recommend_way);
                        try {
                            BaiduMapRoutePlan.openBaiduMapTransitRoute(para, context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after each route request whether or not it threw, because the open
                        // call's own exception is caught on its own just above.
                        BaiduMapRoutePlan.finish(context);
                    } else {
                        RouteParaOption para = new RouteParaOption()
                                .startName("我的位置")
                                .endPoint(mCarLatlng)
                                .busStrategyType(RouteParaOption.EBusStrategyType.bus_recommend_way);
                        try {
                            BaiduMapRoutePlan.openBaiduMapDrivingRoute(para, context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        BaiduMapRoutePlan.finish(context);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将设备和我的位置设置在地图中心点
     *
     * @param isAnimate    是不是动画移动
     * @param isMoveCamera 是否移动镜头
     */
    @Override
    public void moveCamera(boolean isAnimate, boolean isMoveCamera) {
        // Frames phone and car together: takes the midpoint of the two, then a square reaching d
        // degrees each way from it, where d is the metre distance converted by distanceToDegrees
        // and widened by 1.3. Example: phone (30.0, 120.0) and car (30.2, 120.2) give midpoint
        // (30.1, 120.1) and corners at plus and minus d from it. If either point is null the
        // arithmetic throws, the exception is caught and the camera stays put.
        try {
            LatLng pointOne = mpoint;// 手机的位置
            LatLng pointTwo = mCarLatlng;//设备的位置;
            if (isMoveCamera) {
                //计算两点间的中心点
                LatLng latLng;
                latLng = new LatLng((pointOne.latitude + pointTwo.latitude) / 2,
                        (pointOne.longitude + pointTwo.longitude) / 2);
                //计算两点间的距离
                double distance = DistanceUtil.getDistance(pointOne, pointTwo);
                //把两点间的距离单位换算成度
                double degreesb = mMapUtil.distanceToDegrees(distance) * 1.3;
                //经度纬度标准化动画移动镜头，以便都在可视范围内。
                LatLng ll1 = new LatLng(latLng.latitude + degreesb, latLng.longitude);
                // The four points reach the midpoint plus and minus d in latitude and in
                // longitude; the bounds built from them are what the update fits on screen.
                LatLng ll2 = new LatLng(latLng.latitude - degreesb, latLng.longitude);
                LatLng ll3 = new LatLng(latLng.latitude, latLng.longitude + degreesb);
                LatLng ll4 = new LatLng(latLng.latitude, latLng.longitude - degreesb);
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                //要移动的新的位置
                builder.include(ll1);
                builder.include(ll2);
                builder.include(ll3);
                builder.include(ll4);
                //latlngBounds  地图的新位置
                LatLngBounds latlngBounds = builder.build();
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(latlngBounds);
                if (isAnimate) {
                    mBaiduMap.animateMapStatus(u);
                } else {
                    mBaiduMap.setMapStatus(u);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
    }

    /**
     * 逆地理解析结果回调
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // Stores the city from a successful reverse-geocode result; a null or failed result only
        // shows a long toast.
        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
            cityName = result.getAddressDetail().city;

        } else {
            Toast.makeText(context, "GetReverseGeoCodeResult Error", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 移动镜头到车的位置
     */
    @Override
    public void moveCameraToCarLocation() {
        try {
            if (mCarLatlng != null && mBaiduMap != null) {
                // Recentres on the car without changing zoom; does nothing when either the car
                // point or the map is missing.
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(mCarLatlng));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //清除地图上所有内容
    @Override
    public void clear() {
        if (mBaiduMap != null) {
            // Removes every overlay from the map, device markers and the phone bubble included.
            mBaiduMap.clear();
        }
    }

    /**
     * 移动地图到某个经纬度
     *
     * @param mDevice
     */
    @Override
    public void moveCamera(Device mDevice) {
        // Jumps straight to the device, where animateCamera below moves smoothly; a null device or
        // map throws inside the try and is caught.
        try {
            LatLng latlng = new LatLng(mDevice.getLat(), mDevice.getLon());
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latlng));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移动地图到某个经纬度
     *
     * @param mDevice
     */
    @Override
    public void animateCamera(Device mDevice) {
        try {
            LatLng latlng = new LatLng(mDevice.getLat(), mDevice.getLon());
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latlng));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 地图上经纬度转换成屏幕坐标
     *
     * @param mDevice
     */
    @Override
    public Point mapLatlngToScreenLocation(Device mDevice) {
        // Converts through the current projection, so the result depends on the map's pan and zoom
        // at call time; it is not wrapped in try, so a null map or device throws to the caller.
        LatLng latlng = new LatLng(mDevice.getLat(), mDevice.getLon());
        return mBaiduMap.getProjection().toScreenLocation(latlng);
    }

    @Override
    public void setStartGetPhoneLatlon(Boolean startGetPhoneLatlon) {
        // Lets the caller open the location gate before, or instead of, the two-second delay
        // started in initListen.
        this.mStartGetPhoneLatlon = startGetPhoneLatlon;
    }

    @Override
    public void initMoreDeviceMap(MyOnClickListerer l) {
        // Saved so that the cluster item tap and turnDeviceBy notify the same listener as marker
        // taps.
        mMoreDeviceOnclickListener = l;
        // Inflated only once; every marker bitmap in both drawing modes is later made from this
        // one view.
        if (mMoreDeviceBackgroundOverlayView == null) {
            mMoreDeviceBackgroundOverlayView = View.inflate(context,
                    R.layout.baidumap_item_for_more_device, null);
            mMoreDeviceBackgroundOverlayView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        /**
         * 覆盖物单击事件监听接口
         */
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
                        // Redraws only in marker mode, so the tapped device gets the pressed
                        // background and is raised to the top; the cluster path tracks its
                        // selection through mTempEntity instead.
                        if (!isMoreThan50) {
                            addMoreDeviceOverlay(mMoreDeviceListLocationDatas, false);
                        }
                        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(marker.getPosition());
                        mBaiduMap.animateMapStatus(u);
                        LogUtil.e("ItemClick", "setOnMarkerClickListener");
                    }
                }
                return false;
            }
        });
    }

    /**
     * 地图初始化完成回调接口
     */
    @Override
    public void onMapLoaded() {
        // Only logs; initCluster registers this callback together with the render callback below.
        LogUtil.e("ItemClick-L", "onMapLoaded");
    }

    /**
     * 地图渲染完成回调接口
     */
    @Override
    public void onMapRenderFinished() {

    }

    /**
     * 扭转至所有设备界面
     *
     * @param list
     */
    @Override
    public void showAllDevice(ArrayList<MoreDeviceListEntity> list) {
        try {
            // Cluster mode clears the map and redraws through addMoreDeviceOverlay with fitting
            // turned on. Marker mode keeps the existing markers and only animates the camera to
            // the bounds of the passed list inside a 1000 by 1000 area. A null or empty list
            // leaves the camera where it is.
            if (isMoreThan50) {
                mBaiduMap.clear();
                addMoreDeviceOverlay(list, true);
            } else {
                if (list != null && list.size() > 0) {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (int i = 0; i < list.size(); i++) {
                        MoreDeviceListEntity entity = list.get(i);
                        LatLng latLng = new LatLng(entity.BLatitude, entity.BLongitude);
                        builder.include(latLng);
                    }
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(builder.build(), 1000, 1000);
                    mBaiduMap.animateMapStatus(u);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 在地图中添加多设备覆盖物，超过50个设备时使用聚合显示
     */
    @Override
    public void addMoreDeviceOverlay(final ArrayList<MoreDeviceListEntity> mDeviceListDatas, boolean isShowAllInCamera) {
        // Keeps the list for later redraws from taps and turnDeviceBy, even when it is empty.
        mMoreDeviceListLocationDatas = mDeviceListDatas;
        //使用自定义布局作为覆盖物背景
        if (mDeviceListDatas.size() > 0) {
            final LatLngBounds.Builder builder = new LatLngBounds.Builder();
            mBaiduMap.clear();

            showMineLocationWindow();
            isMoreThan50 = mDeviceListDatas.size() > 50;
            if (isMoreThan50) {
                // Builds the cluster manager on first use, then hands marker taps back to it,
                // because marker mode installs its own listener in initMoreDeviceMap.
                initCluster();
                mBaiduMap.setOnMarkerClickListener(mClusterManager);
                // Old items are removed before the list is refilled, so the manager holds only the
                // current devices.
                mClusterManager.clearItems();
                if (myItems == null) {
                    myItems = new ArrayList<>();
                }
                myItems.clear();
                // Looked up once and captured by every item callback below, which all restyle the
                // same shared view.
                final RelativeLayout rl_content = (RelativeLayout) mMoreDeviceBackgroundOverlayView.findViewById(R.id.rl_content);//背景
                final TextView tv_body = (TextView) mMoreDeviceBackgroundOverlayView.findViewById(R.id.tv_body);// 文本区域
                final ImageView iv_device_icon = (ImageView) mMoreDeviceBackgroundOverlayView.findViewById(R.id.iv_device_icon);//设备图标
                for (int i = 0; i < mDeviceListDatas.size(); i++) {
                    final MoreDeviceListEntity entity = mDeviceListDatas.get(i);
                    final LatLng latLng = new LatLng(entity.BLatitude, entity.BLongitude);
                    builder.include(latLng);
                    final Bundle bundle = new Bundle();
                    bundle.putSerializable("MoreDeviceListEntity", entity);
                    // Each item carries its device in a bundle; the callback builds the icon when
                    // asked, styling the shared view and snapshotting it, with the pressed style
                    // when the TerId equals mTempEntity's. The callback reads mTempEntity at the
                    // time it runs, not when the item is created.
                    myItems.add(new MyItem(latLng, bundle, new MyItem.OnGetEntityBitmapDescriptorCallback() {
                        @Override
                        public BitmapDescriptor getBitmapDescriptor(Bundle bundleEntity) {
                            if (mTempMoreDeviceMarker != null) {
                            }
                            MoreDeviceListEntity entity = (MoreDeviceListEntity) bundleEntity.getSerializable("MoreDeviceListEntity");
                            boolean z1 = mTempEntity != null && mTempEntity.TerId == entity.TerId;
                            initMoreDeviceOverlayBackground(rl_content, iv_device_icon, tv_body, entity, z1);
                            LatLng latLng = new LatLng(entity.BLatitude, entity.BLongitude);
                            builder.include(latLng);
                            if (mTempMoreDeviceMarker != null) {
                                MoreDeviceListEntity tempEntity = (MoreDeviceListEntity) mTempMoreDeviceMarker.getExtraInfo().getSerializable("MoreDeviceListEntity");
                                if (tempEntity.TerId == entity.TerId) {
                                }
                            }
                            // Rotates only the device icon, by the entity's Direction, before the
                            // snapshot; the shared view keeps that rotation until the next device
                            // sets its own.
                            iv_device_icon.setRotation(entity.Direction);
                            BitmapDescriptor icon = BitmapDescriptorFactory.fromView(mMoreDeviceBackgroundOverlayView);
                            return icon;
                        }
                    }));
                    // Replaces the selected entity with the entry of the same TerId from the new
                    // list, so later reads see that entry's coordinates and status.
                    if (mTempEntity != null && mTempEntity.TerId == mDeviceListDatas.get(i).TerId) {
                        mTempEntity = mDeviceListDatas.get(i);
                    }
                }
                LogUtil.e("MoreDevice", "设备数量=" + myItems.size());
                float zoom = mBaiduMap.getMapStatus().zoom;
                // The rebuilt items are handed over and cluster() groups them for the current
                // zoom.
                mClusterManager.addItems(myItems);
                mClusterManager.cluster();
            } else {
                // Back in marker mode: reinstall the tap listener that the cluster path replaced,
                // and empty the cluster manager so no grouped items remain.
                initMoreDeviceMap(mMoreDeviceOnclickListener);
                if (mClusterManager != null) {
                    mClusterManager.clearItems();
                }
                if (myItems != null) {
                    myItems.clear();
                }
                final RelativeLayout rl_content = (RelativeLayout) mMoreDeviceBackgroundOverlayView.findViewById(R.id.rl_content);//背景
                final TextView tv_body = (TextView) mMoreDeviceBackgroundOverlayView.findViewById(R.id.tv_body);// 文本区域
                final ImageView iv_device_icon = (ImageView) mMoreDeviceBackgroundOverlayView.findViewById(R.id.iv_device_icon);//设备图标
                // Clears again after the mode switch and redraws the phone bubble before any
                // device marker is added.
                mBaiduMap.clear();
                showMineLocationWindow();
                for (int i = 0; i < mDeviceListDatas.size(); i++) {
                    float alphaValue = 1;
                    if (mTempMoreDeviceMarker != null) {
                        alphaValue = 1;
                    }
                    MoreDeviceListEntity entity = mDeviceListDatas.get(i);
                    // True for the device whose TerId matches the last selected marker; that
                    // device gets the pressed style and is raised above other markers.
                    boolean z1 = mTempMoreDeviceMarker != null && ((MoreDeviceListEntity) mTempMoreDeviceMarker.getExtraInfo().getSerializable("MoreDeviceListEntity")).TerId == entity.TerId;
                    initMoreDeviceOverlayBackground(rl_content, iv_device_icon, tv_body, entity, z1);
                    LatLng latLng = new LatLng(entity.BLatitude, entity.BLongitude);
                    builder.include(latLng);
                    if (mTempMoreDeviceMarker != null) {
                        MoreDeviceListEntity tempEntity = (MoreDeviceListEntity) mTempMoreDeviceMarker.getExtraInfo().getSerializable("MoreDeviceListEntity");
                        if (tempEntity.TerId == entity.TerId) {
                            alphaValue = 1;
                        }
                    }
                    iv_device_icon.setRotation(entity.Direction);
                    // fromView turns the current state of the shared view into a bitmap, so
                    // restyling the view for the next device does not change markers already
                    // added.
                    BitmapDescriptor icon = BitmapDescriptorFactory.fromView(mMoreDeviceBackgroundOverlayView);
                    // Anchor (0.5, 0.7) puts the device's map point at the horizontal centre and
                    // 70 percent down the bitmap; alpha is 1 for every marker.
                    OverlayOptions option = new MarkerOptions()
                            .position(latLng)
                            .alpha(alphaValue)
                            .anchor(0.5f, 0.7f)
                            .icon(icon);
                    Marker overlay = (Marker) mBaiduMap.addOverlay(option);

                    if (z1) {
                        overlay.setToTop();
                    }
                    //给覆盖物增加描述信息
                    Bundle bundle = new Bundle();
                    // The tap listener and turnDeviceBy read this bundle back under the key
                    // MoreDeviceListEntity to find the device.
                    bundle.putSerializable("MoreDeviceListEntity", entity);
                    overlay.setExtraInfo(bundle);
                }
            }
            // Fits every device of the list into a 1000 by 1000 area when asked; redraws after a
            // selection pass false so the camera stays.
            if (isShowAllInCamera) {
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(builder.build(), 1000, 1000);
                mBaiduMap.animateMapStatus(u);
            }
        } else {
            mBaiduMap.clear();
        }
    }

    /**
     * 初始化聚合map的数据
     */
    private void initCluster() {
        // Runs its setup once per instance: the cluster manager, its map listeners and its tap
        // handlers stay for the life of this object.
        if (mClusterManager == null) {
            mClusterManager = new ClusterManager<MyItem>(context, mBaiduMap);
            // From here on status changes go to the cluster manager. Marker taps go to it while
            // clustering; addMoreDeviceOverlay gives them back to initMoreDeviceMap's listener in
            // marker mode.
            mBaiduMap.setOnMapStatusChangeListener(mClusterManager);
            mBaiduMap.setOnMarkerClickListener(mClusterManager);
            mClusterManager.setOnDeviceStatusChangeListener(this);
            mBaiduMap.setOnMapLoadedCallback(this);
            mBaiduMap.setOnMapRenderCallbadk(this);
            // A tap on a cluster animates to the bounds of its member devices, fitted to the map
            // view's current width and height.
            mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MyItem>() {
                @Override
                public boolean onClusterClick(Cluster<MyItem> cluster) {
                    Collection<MyItem> items = cluster.getItems();
                    Iterator<MyItem> iterator = items.iterator();
                    int i = 0;
                    LatLngBounds.Builder builder2 = new LatLngBounds.Builder();
                    while (iterator.hasNext()) {
                        MyItem myItem = iterator.next();
                        builder2 = builder2.include(myItem.getPosition());
                        LogUtil.e("map", "log: i=" + i + " pos=" + myItem.getPosition().toString());
                        i++;
                    }
                    LatLngBounds latlngBounds = builder2.build();
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(latlngBounds, mMapView.getWidth(), mMapView.getHeight());
                    mBaiduMap.animateMapStatus(u);
                    LogUtil.e("map", "log: mBaiduMap.animateMapStatus(u)");
                    return false;
                }
            });
            // A tap on a single device in cluster mode stores it as mTempEntity, centres on it,
            // tells the listener, then redraws so the item's icon is rebuilt with the pressed
            // style.
            mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MyItem>() {
                @Override
                public boolean onClusterItemClick(MyItem item) {
                    MoreDeviceListEntity moreDeviceListEntity = (MoreDeviceListEntity) (item.getBundle().get("MoreDeviceListEntity"));
                    mTempEntity = moreDeviceListEntity;
                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(item.getPosition());
                    mBaiduMap.animateMapStatus(mapStatusUpdate);
                    if (mMoreDeviceOnclickListener != null) {
                        mMoreDeviceOnclickListener.onClick(mTempEntity);
                    }
                    addMoreDeviceOverlay(mMoreDeviceListLocationDatas, false);
                    return false;
                }
            });
        }
    }

    @Override
    public void setOnDeviceStatusChangeListener() {

    }

    /**
     * 初始化多设备覆盖物背景
     */
    private void initMoreDeviceOverlayBackground(RelativeLayout rl_content, ImageView iv_device_icon, TextView tv_body, MoreDeviceListEntity entity, boolean isClicked) {
        // RunStatus 1：行驶，2：静止，3：离线，其他：未使用
        if (entity.RunStatus == 1) {
            // The device icon follows the status alone; the bubble background and text colour also
            // follow isClicked, with white text on every pressed background.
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
            // Any status other than 1, 2 or 3 gets the unused icon but reuses the offline bubble
            // and grey text. Example: RunStatus 0 shows baidumap_device_icon_un_use on the offline
            // background.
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
     * 转到上一个或下一个设备
     * 返回：1 - 已经到第一个，0 - 没到首尾，2 - 已经到最后一个
     */
    @Override
    public int turnDeviceBy(boolean isNext) {

        // Resets the cluster renderer's shared static timestamp to 0 before any redraw this method
        // triggers.
        DefaultClusterRenderer.mLastRefreshTime = 0;

        // Return code: 1 when the new position is the first entry, 2 when it is the last, and 0
        // otherwise or when there was no selection to step from.
        int isInStartOrEnd = 0;//1 - 到起点，0 - 没到首尾，2 - 已经到最后一个点
        Marker marker = null;
        if (mMoreDeviceListLocationDatas != null && mMoreDeviceListLocationDatas.size() > 0) {
            // A selection exists as a marker in marker mode or as mTempEntity in cluster mode; its
            // index is found by TerId, and when no entry matches, position stays 0.
            if (mTempMoreDeviceMarker != null || (isMoreThan50 && mTempEntity != null)) {
                int position = 0;
                for (int i = 0; i < mMoreDeviceListLocationDatas.size(); i++) {
                    MoreDeviceListEntity entity = mMoreDeviceListLocationDatas.get(i);
                    MoreDeviceListEntity oldEntity = (isMoreThan50 && mTempEntity != null) ? mTempEntity : (MoreDeviceListEntity) mTempMoreDeviceMarker.getExtraInfo().getSerializable("MoreDeviceListEntity");
                    if (entity.TerId == oldEntity.TerId) {
                        position = i;
                        break;
                    }
                }
                // Steps one entry with clamping, then reports whether the result sits at an end.
                // Example: five devices at index 3, next gives 4 and returns 2; at index 1,
                // previous gives 0 and returns 1. With a single device, next returns 2 and
                // previous returns 1, both staying at index 0.
                if (isNext) {
                    if (position < mMoreDeviceListLocationDatas.size() - 1) {
                        position++;
                    }
                    if (position == mMoreDeviceListLocationDatas.size() - 1) {
                        isInStartOrEnd = 2;
                    }
                } else {
                    if (position > 0) {
                        position--;
                    }
                    if (position == 0) {
                        isInStartOrEnd = 1;
                    }
                }
                // Builds a Marker by reflection through its declared no-argument constructor made
                // accessible, writes the device coordinates into its declared field a and attaches
                // the device bundle; this marker is never added to the map and only serves as the
                // selection record.
                try {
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
                // With no current selection, the first device is chosen and the return code stays
                // 0.
                try {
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

            // Both branches meet here: notify the listener, record the selection, redraw, then
            // centre the camera on the chosen device.
            Bundle bundle = marker.getExtraInfo();
            if (bundle != null) {
                Serializable moreDeviceListEntity = bundle.getSerializable("MoreDeviceListEntity");
                if (moreDeviceListEntity != null && moreDeviceListEntity instanceof MoreDeviceListEntity) {
                    MoreDeviceListEntity entity = (MoreDeviceListEntity) moreDeviceListEntity;
                    if (mMoreDeviceOnclickListener != null) {
                        mMoreDeviceOnclickListener.onClick(entity);
                    }

                    mTempMoreDeviceMarker = marker;
                    // Cluster mode also stores mTempEntity, clears and rebuilds the items, and
                    // jumps to zoom 17 before centring, so the selected device shows up close;
                    // marker mode only redraws.
                    if (isMoreThan50) {
                        mTempEntity = entity;
                        mBaiduMap.clear();
                        addMoreDeviceOverlay(mMoreDeviceListLocationDatas, false);
                        float zoom = mBaiduMap.getMapStatus().zoom;
                        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));
                    } else {
                        addMoreDeviceOverlay(mMoreDeviceListLocationDatas, false);
                    }

                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(marker.getPosition());
                    mBaiduMap.setMapStatus(u);
                }
            }
        }
        return isInStartOrEnd;
    }

    /**
     * 实现定位回调监听
     */
    public class MyLocationListenner implements BDLocationListener {
        /**
         * Called for each fix the LocationClient delivers, at the 15-second span set in
         * startPosition or after a requestLocation.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            try {
                if (location != null) {
                    // mpoint changes even before the gate opens, so navigation and camera framing
                    // can already use an early fix.
                    mpoint = new LatLng(location.getLatitude(), location.getLongitude());
                }
                // The map and the saved preferences change only once isPositionStart, set two
                // seconds after initListen, or mStartGetPhoneLatlon is true.
                if ((isPositionStart || mStartGetPhoneLatlon)) {
                    // A null location or a missing map view shows the location-error toast instead
                    // of updating anything.
                    if (location == null || mMapView == null) {
                        MyToast.makeText(context.getResources().getString(
                                R.string.location_error));
                    } else {

                        // Skips a fix whose latitude and longitude both equal Double.MIN_VALUE.
                        // The location arrow is drawn with a fixed direction of 100 and an
                        // accuracy circle from the fix radius.
                        if (mpoint.latitude != Double.MIN_VALUE || mpoint.longitude != Double.MIN_VALUE) {

                            // 此处设置开发者获取到的方向信息，顺时针0-360
                            MyLocationData locData = new MyLocationData.Builder()
                                    .accuracy(location.getRadius())
                                    .direction(100f)//定位图标的旋转角度
                                    .latitude(location.getLatitude())//纬度
                                    .longitude(location.getLongitude())//经度
                                    .build();
                            // 设置定位数据
                            mBaiduMap.setMyLocationData(locData); //设置定位数据, 只有先允许定位图层后设置数据才会生效，参见 mBaiduMap.setMyLocationEnabled(true)
                            // Redraws the phone bubble at the new position after the location
                            // layer moves.
                            showMineLocationWindow();
                            // Saved as strings under "point_lat"/"point_lon", which initView reads to
                            // centre the map on the next start. Saved only after the start-up gate has
                            // opened, and only for a valid fix.
                            SPUtils.putString(context, "point_lat", location.getLatitude() + "");
                            SPUtils.putString(context, "point_lon", location.getLongitude() + "");
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //接收异步返回的POI查询结果，参数是查询结果
        public void onReceivePoi(BDLocation poiLocation) {
        }

    }


}
