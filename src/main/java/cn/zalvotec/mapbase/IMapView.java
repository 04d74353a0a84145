/*
 * Declares the set of map operations that a map provider has to implement, with Android views,
 * listeners and the LocationData and MarkerItem models as its only currency. createMapView builds
 * the map inside a returned ViewGroup and reports loading through OnMapLoadListener. onResume,
 * onPause and onDestroy are meant to be forwarded from the host's lifecycle. Lines, circles and
 * markers are created through methods that return a String, and the move and remove methods
 * identify their target by a String id. Route search and animation are each split into a setup
 * method taking the configuration and argument-less start, stop or destroy methods.
 */
package cn.zalvotec.mapbase;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.view.ViewGroup;

import cn.zalvotec.mapbase.listener.AnimationListener;
import cn.zalvotec.mapbase.listener.OnMapClickListener;
import cn.zalvotec.mapbase.listener.OnMapLoadListener;
import cn.zalvotec.mapbase.listener.OnMapStatusChangeListener;
import cn.zalvotec.mapbase.listener.OnMapTouchListener;
import cn.zalvotec.mapbase.listener.OnMarkerClickListener;
import cn.zalvotec.mapbase.listener.RoutePlanListener;
import cn.zalvotec.mapbase.model.LocationData;
import cn.zalvotec.mapbase.model.MarkerItem;

import java.util.List;

/**
 * 地图接口类
 * 所有对地图的操作都在此定义
 * 所有第三方地图都需要实现该类
 */
public interface IMapView {
    /**
     * create mapView at your custom view
     */
    ViewGroup createMapView(Context context, Bundle savedInstanceState, OnMapLoadListener onMapLoadListener);
    /**
     *  Google纬度从-90°变为+90°，分别对应地球上的南极和北极
     * 北纬度或者东经度为正的，南纬度或者西经度为负的
     */
    void gpsToMap(LocationData gpsLocation);

    /**
     * Lifecycle callbacks carry no arguments, so the host forwards its own onResume, onPause and
     * onDestroy to the map view built by createMapView.
     */
    void onResume();

    void onPause();

    void onDestroy();

    void setOnMapClickListener(OnMapClickListener onMapClickListener);

    void setOnMapTouchListener(OnMapTouchListener onMapTouchListener);

    void setOnMapStatusChangeListener(OnMapStatusChangeListener onMapStatusChangeListener);

    void setTrafficEnabled(boolean open);

    /**
     * Four overloads differ only in whether handledGPS and a zoom level are passed; the boolean
     * marks whether the location still needs converting before it is shown.
     */
    void setCenter(LocationData center, boolean handledGPS);

    void setCenter(LocationData center, boolean handledGPS, int zoom);

    void setCenter(LocationData center);

    void setCenter(LocationData center, int zoom);

    /**
     * A single method covers both directions: the boolean selects zooming in or out by one step
     * instead of taking a target level as setZoom does.
     */
    void zoomIn(boolean isAdd);

    void zoomScaleControlsEnable(boolean enabled);

    void setMyLocation(LocationData myLocation, View view);

    void setMapType(boolean isNormal);

    /**
     * The returned String is the handle that removeLine and moveLine take to find this line later;
     * the overload without width leaves the width to the implementation.
     */
    String drawLine(List<LocationData> locations, int color, int width);

    String drawLine(List<LocationData> locations, int color);

    String drawCircle(LocationData center, int radius, int color);

    void removeLine(String id);

    void removeCircle(String id);

    void moveCircle(String circleId, LocationData center, int duration);

    void moveCircle(String circletId, LocationData center);

    void moveLine(String id, List<LocationData> points, int duration);

    void moveLine(String id, List<LocationData> points);

    void setZoom(float zoom);

    /**
     * Adds a whole list of markers sharing one click listener, while the gather variant takes the
     * same arguments for markers that are grouped together.
     */
    void addMoreMarker(List<MarkerItem> markers, int padding, OnMarkerClickListener onMarkerClickListener);

    void addMoreMarker(List<MarkerItem> markers, OnMarkerClickListener onMarkerClickListener);

    void addMoreMarkerGather(List<MarkerItem> markers, OnMarkerClickListener onMarkerClickListener);

    /**
     * Returns a String handle for use with moveMarker and removeMarker; resid is a drawable
     * resource and rotateAngle turns the icon.
     */
    String addMarker(LocationData position, int resid, float rotateAngle, int padding);

    String addMarker(LocationData position, int resid, int padding);

    String addMarker(MarkerItem markerItem, int padding);

    String addMarker(MarkerItem markerItem, int padding, OnMarkerClickListener onMarkerClickListener);

    void moveMarker(String id, LocationData location);

    void moveMarker(String id, MarkerItem markerItem);

    /**
     * Unlike removeLine and removeCircle, reports through its boolean whether a marker with this
     * id was removed.
     */
    boolean removeMarker(String id);

    /**
     * 设置地图显示级别
     */
    void setMaxAndMinZoomLevel(float mapZoomLevel, float minimumZoomLevel);

    void startNavigation();

    /**
     * Takes the two route ends; the icons, line colour and result listener it uses are supplied
     * earlier through initRoutePlanSerach.
     */
    void serachPlan(LocationData locationPoit1, LocationData locationPoit2);



    /**
     * Moves the camera to show the given points, with padding around them and a zoom level; the
     * second overload adds an animation duration.
     */
    void jumpToPoint(List<LocationData> points, int padding, int zoom);

    void jumpToPoint(List<LocationData> points, int padding, int zoom, int duration);

    void clear();

    void initRoutePlanSerach(@DrawableRes int startResId, @DrawableRes int endResId, @ColorInt
            int drawLineColor,
                             RoutePlanListener routeplanlistener);

    /**
     * Supplies the start, end, repeat count, speed and listener that the argument-less
     * startAnimation needs.
     */
    void initAnimation(LocationData start, LocationData end, int repeatCount,
                       float rotate, AnimationListener animationListener, double speed,
                       int width, int height);

    void initAnimation(LocationData start, LocationData end, int repeatCount,
                       AnimationListener animationListener, double speed, int time);


    void startAnimation();

    void stopAnimation();

    void showInfoWindow(View view, LocationData locationData);

    void hideInfoWindow();

    void serachPlanDestory();

    /**
     * Measures between two LocationData points and returns the result as a double.
     */
    double getDistance(LocationData start, LocationData end);

    void cleanAnimation();

    /**
     * Fits the camera to the given points, with optional padding per axis and a flag for showing
     * an info window.
     */
    void setMapBounds(List<LocationData> points, int horizontalPadding, int verticalPadding, boolean isShowInfoWindow);

    void setMapBounds(List<LocationData> points, boolean isShowInfoWindow);

    void setMapBoundsAndCenter(List<LocationData> points, LocationData center, int zoomLevel,
                               boolean isShowInfoWindow);

}
