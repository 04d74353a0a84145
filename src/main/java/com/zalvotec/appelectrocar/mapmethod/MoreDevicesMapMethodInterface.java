/*
 * Declares the map operations used by the multi-device screen, built by
 * MoreDevicesMapMethodFactory as a MoreDevicesBaiduMapMethod. Every method here has the same
 * signature as one in MapMethodInterface. The two interfaces share no supertype, so an object
 * typed as one cannot be passed where the other is expected unless its class implements both.
 */
package com.zalvotec.appelectrocar.mapmethod;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zalvotec.appelectrocar.base.MyOnClickListerer;
import com.zalvotec.appelectrocar.entity.Device;
import com.zalvotec.appelectrocar.entity.MoreDeviceListEntity;

import java.util.ArrayList;

public interface MoreDevicesMapMethodInterface {

    //初始化地图
    void initMap(Context context);
    //初始化View
    void initView(Fragment fragment,View view);
    //初始化监听
    void initListen(Fragment fragment, View view);
    void initMoreDeviceMap(MyOnClickListerer mapRefreshListenerInterface);
    //生命周期
    void onResume();
    void onPause();
    void onDestroy();
    void onStart();
    void onStop();
    void setStartGetPhoneLatlon(Boolean isStart);
    void zoomOut(boolean isZoomPlus);
    void mapTypeChange(boolean isChecked);
    void setData(Device device);

    void moveCamera(Device device);
    void moveCamera(boolean isCanGoon, boolean isScroll);
    void animateCamera(Device device);
    void moveCameraToCarLocation();
    Point mapLatlngToScreenLocation(Device mDevice);
    void clear();
    int turnDeviceBy(boolean isReturn);
    void startPosition();
    boolean locationIsNull();
    /**
     * Receives the whole device list, not one Device, so the implementation must fit all entries
     * in view itself.
     */
    void showAllDevice(ArrayList<MoreDeviceListEntity> moreDeviceListEntities);
    /**
     * The isInitAllDevice flag lets the same call serve both the first full draw and later updates
     * of the list.
     */
    void addMoreDeviceOverlay(final ArrayList<MoreDeviceListEntity> moreDeviceListEntities, boolean isInitAllDevice);
    void luKuang(boolean isYes);
    void startAppNavigation(int index);
}
