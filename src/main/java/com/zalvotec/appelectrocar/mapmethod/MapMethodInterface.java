/*
 * Declares every map operation a screen can call without depending on one map implementation. It
 * covers setup from a Fragment and its View, lifecycle forwarding, camera moves, fences, live and
 * playback tracks, markers, panorama, phone location and navigation. MapMethodFactory returns a
 * BaiduMapMethod for it. Several signatures use Baidu's LatLng and Android Fragment, View and
 * CheckBox types, so any implementation depends on those libraries.
 */
package com.zalvotec.appelectrocar.mapmethod;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.baidu.mapapi.model.LatLng;
import com.zalvotec.appelectrocar.base.MyOnClickListerer;
import com.zalvotec.appelectrocar.entity.Device;
import com.zalvotec.appelectrocar.entity.MoreDeviceListEntity;
import com.zalvotec.appelectrocar.entity.PushMsgPollEntity;
import com.zalvotec.appelectrocar.entity.TerFence;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public  interface  MapMethodInterface {

    //初始化地图
    void initMap(Context context);
    //初始化View
    void initView(Fragment fragment,View view);
    //初始化监听
    void initListen(Fragment fragment, View view);
    /**
     * The multi-device setup receives its callback as a MyOnClickListerer rather than a
     * map-specific listener type.
     */
    void initMoreDeviceMap(MyOnClickListerer mapRefreshListenerInterface);
    //生命周期
    void onResume();
    void onPause();
    void onDestroy();
    void onStart();
    void onStop();
    //地图放大或缩小
    void zoomOut(boolean isZoomPlus);
    void mapTypeChange(boolean isChecked);
    void createFence();
    void deleteFence();
    void setShowWindow(boolean isShowLoca);
    void setData(Device device);
    void showWindowAndMoveCamera(Device device, boolean isShowLoca, View view, int whichView);
    void moveCamera(Device device);
    /**
     * This overload takes two flags instead of a Device, so the implementation must choose the
     * target from its own state.
     */
    void moveCamera(boolean isCanGoon, boolean isScroll);
    void animateCamera(Device device);
    void moveCameraToCarLocation();
    void moveCameraToCarLocationFromElectronic(boolean isAnimate);
    /**
     * Converts a device's position into a screen pixel Point, so views can be placed over the map.
     */
    Point mapLatlngToScreenLocation(Device mDevice);
    void clear();
    void drawCircle(double latitude, double longitude, int radius);
    boolean locationIsNull();
    void drawRealTimeTrajectory(Boolean isInitView, List<Device> carPointPolls, View view);
    int turnDeviceBy(boolean isReturn);
    /**
     * Uses only a fence id, so the implementation must already hold the fences drawn by the
     * one-key fence flow.
     */
    void drawOneKeyFenceCircle(int fenceId, boolean isAllShow);
    void  moveElectronicFenceCamera(double latitude, double longitude, int radius, boolean isHadFence);
    void deletePanoramaView(Context context, RelativeLayout mBdPersView);
    void showPanoramaView(Context context, RelativeLayout mBdPersView, Bundle saveInstanceState);
    void initPanorama(Context context);
    boolean isPhoneLocationNormalWork();
    /**
     * These multi-device methods take MoreDeviceListEntity lists, so one implementation serves
     * both single- and multi-device screens.
     */
    void  showPhoneLocationInCenter(ArrayList<MoreDeviceListEntity> moreDeviceListEntities);
    void getParkingPointDevice(MyOnClickListerer onClickListerer);
    void addMoreDeviceOverlay(final ArrayList<MoreDeviceListEntity> moreDeviceListEntities, boolean isInitAllDevice);
    /**
     * Returns an int rather than a boolean; its values are defined by the implementation.
     */
    int isCanTurnDeviceBy(MoreDeviceListEntity mMoreDeviceListEntity);
    void luKuang(boolean isYes);
    /**
     * iconRes must be an Android drawable resource id, as the annotation marks.
     */
    void addMarker(@DrawableRes int iconRes, PushMsgPollEntity pushMsgPollEntity);
    void moveCameraShowAllPointsForPlayback();
    void moveCameraForPlayback(int index); //回放
    void addMarkerForPlayback(Device mDevice);
    void removeMarkerForPlayback();
    void searchFence(TerFence fence);
    void drawPlaybackLine(List<Device> carPointPolls);
    void drawGreenLine(List<Device> carPointPolls);
    void removePlaybackLine();
    void showAllDevice(ArrayList<MoreDeviceListEntity> moreDeviceListEntities);
    void hideInfoWindow();
    /**
     * Receives both the previous and the next Device so the marker can move between them.
     * Direction, speed, two screen points, a click listener and first-start and remove-first flags
     * are also passed in, so the caller holds the playback state.
     */
    void startAnimatorForPlayback(Device oldDevice, Device mDevice, Context context, boolean isForward,boolean isRemoveMarkerForPlaybackFirst, int playSpeed, Point position, Point point, View.OnClickListener click,boolean isfirstStart);
    void cancelAnimatorForPlayback();
    void setStartGetPhoneLatlon(Boolean isStart);
    boolean showStreetPano(Device mDevice, CheckBox cbStert);
    void showPhoneAndDeviceAndMineLocationInCamera(int hasRecordCount, boolean isClearLine, boolean isRefresh);
    /**
     * Takes Baidu LatLng points directly rather than Device objects.
     */
    void drawNavLine(List<LatLng> mNavPoints);
    /**
     * Both overloads receive a JSONObject and return one, so the caller threads the same object
     * through repeated calls.
     */
    JSONObject drawFenceCircleFromElectronicCenter(TerFence mTerFence, int i, JSONObject jsonObject);
    JSONObject drawFenceCircleFromElectronicCenter(int fenceId,JSONObject jsonObject);
    void moveFenceCamera(int fenceId, boolean ANIMATE, boolean GO_ON);

    void clearLines(int i);
    void clearMoreDeviceSelectedState();
    void setMoreDeviceSelectedState(MoreDeviceListEntity device);

    void startPosition();
    void startAppNavigation(int index);
}
