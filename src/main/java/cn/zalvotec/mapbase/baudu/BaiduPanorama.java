/*
 * Drives a Baidu street-level PanoramaView: initBmapManager initialises the SDK manager,
 * creactPanoramaView builds the view and the PanoramaRequest, and setPanorama points the view at a
 * place. setPanorama and hasStreetPano use fields that creactPanoramaView assigns, so that call
 * comes first. The pause, resume and destroy hooks pass through to the view once it exists.
 */
package cn.zalvotec.mapbase.baudu;

import android.content.Context;
import android.view.View;

import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.mapbase.IPanorama;
import cn.zalvotec.mapbase.model.LocationData;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.lbsapi.panoramaview.PanoramaRequest;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;

public class BaiduPanorama implements IPanorama{

    private PanoramaView mPanoramaView;
    private PanoramaRequest mPanoramaRequest;
    /**
     * Last position passed to setPanorama; it is compared with the next one to skip reloading the
     * same spot.
     */
    LocationData mLocationData = null;

    /**
     * The permission callback is empty, so the result of the SDK's permission check is not acted
     * on.
     */
    @Override
    public void initBmapManager(Context context) {
        BMapManager bmanager = new BMapManager(context.getApplicationContext());
        bmanager.init(new MKGeneralListener() {

            @Override
            public void onGetPermissionState(int i) {

            }
        });

    }

    /**
     * Low image definition is chosen for the view, and every panorama event callback is left
     * empty.
     */
    @Override
    public View creactPanoramaView(Context context) {
        mPanoramaView=new PanoramaView(context.getApplicationContext());
        mPanoramaView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionLow);
        //得到请求实例
        mPanoramaRequest = PanoramaRequest.getInstance(context.getApplicationContext());
        mPanoramaView.setPanoramaViewListener(new PanoramaViewListener() {
            @Override
            public void onDescriptionLoadEnd(String s) {

            }

            @Override
            public void onLoadPanoramaBegin() {

            }

            @Override
            public void onLoadPanoramaEnd(String s) {

            }

            @Override
            public void onLoadPanoramaError(String s) {

            }

            @Override
            public void onMessage(String s, int i) {

            }

            @Override
            public void onCustomMarkerClick(String s) {

            }

            @Override
            public void onMoveStart() {

            }

            @Override
            public void onMoveEnd() {

            }
        });
        return mPanoramaView;
    }

    /**
     * 为全景图显示设置一个新的位置
     * @param locationData
     */
    @Override
    public void setPanorama( LocationData locationData) {
//        判断我们设定的位置是否与之前一样 防止重复加载
        if (this.mLocationData != null && locationData != null && this.mLocationData.latitude == locationData.latitude && this.mLocationData.longitude == locationData.longitude) {
            return;
        }
        this.mLocationData = locationData;
        if (locationData == null) {
            mPanoramaView.setPanorama("0100220000130817164838355J5");
            // 有些时候无法请求到您想要的pano，所以以这种方式给一个地址默认显示
            return;
        }
        LogUtil.e("街景："+locationData.latitude+":"+locationData.longitude);
        // A non-empty pid takes priority over the coordinates. Note that the coordinate overload
        // takes longitude first.
        if (locationData.pid != null && !"".equals(locationData.pid)) {
            mPanoramaView.setPanorama(locationData.pid);
        } else {
            mPanoramaView.setPanorama(locationData.longitude, locationData.latitude);
        }
    }

    @Override
    public boolean hasStreetPano(LocationData locationData) {
        // The request also takes longitude before latitude, and locationData must be non-null.
        boolean hasStreetPano = mPanoramaRequest.getPanoramaInfoByLatLon(locationData.longitude,locationData.latitude ).hasStreetPano();
        return hasStreetPano;
    }

    /**
     * The null check means these hooks do nothing if creactPanoramaView was never called.
     */
    @Override
    public void onPause() {
        if(mPanoramaView != null){
            mPanoramaView.onPause();
        }
    }

    @Override
    public void onResume() {
        if(mPanoramaView != null){
            mPanoramaView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        if (mPanoramaView != null) {
            mPanoramaView.destroy();
        }
    }
}
