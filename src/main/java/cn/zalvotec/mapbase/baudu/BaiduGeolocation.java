/*
 * Wraps a Baidu LocationClient that delivers device location fixes to a LocateListener as
 * LocationData. initLocationClient creates or reconfigures the client and has to run before any
 * other method, because every method after it dereferences the client. startPosition and
 * requestLocation start the client, and the pause and resume hooks follow the host's lifecycle.
 * stopPosition stops the client and unregisters this object. The SDK then calls onReceiveLocation,
 * which copies the BDLocation fields into a LocationData and forwards only GPS and network fixes.
 */
package cn.zalvotec.mapbase.baudu;

import android.content.Context;

import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.mapbase.IGeolocation;
import cn.zalvotec.mapbase.MapFactory;
import cn.zalvotec.mapbase.listener.LocateListener;
import cn.zalvotec.mapbase.model.LocationData;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Extending BDAbstractLocationListener makes this object its own location callback, which is why
 * register and unregister calls pass this.
 */
public class BaiduGeolocation extends BDAbstractLocationListener implements IGeolocation {

    /**
     * Only the application context is kept, so the client does not hold an Activity alive after it
     * is destroyed.
     */
    private Context mApplicationContext;
    private LocationClient mLocationClient = null;
    private LocateListener mListener;
    /**
     * Remembered so that onResume restarts the client only in continuous mode.
     */
    private int mPositionType;

    public BaiduGeolocation(Context context) {
        this.mApplicationContext = context.getApplicationContext();
    }

    @Override
    public void initLocationClient(int posiType) {
        this.mPositionType=posiType;
        LocationClientOption option;
        // On the first call, builds the option (bd09ll coordinates, address, altitude, GPS) and
        // registers this listener. Later calls reuse the client's current option and keep this
        // listener registered exactly once, so only the scan span changes.
        if (mLocationClient == null) {
            // 创建LocationClient
            mLocationClient = new LocationClient(mApplicationContext);
            option = new LocationClientOption();
            option.setCoorType("bd09ll");
            option.setIsNeedAddress(true);
            option.setIsNeedAltitude(true);
            option.setIsNeedLocationDescribe(true);
            // 打开gps
            option.setOpenGps(true);
            mLocationClient.registerLocationListener(this);
        } else {
            option = mLocationClient.getLocOption();
            mLocationClient.unRegisterLocationListener(this);
            mLocationClient.registerLocationListener(this);
        }
        // POSITION_TYPE_CONTINUOUSLY gives a 20 * 1000 = 20000 ms span and POSITION_TYPE_ONCE
        // gives 0. Any other value leaves the span unchanged, which on a first call is the
        // option's default.
        switch (posiType) {
            case MapFactory.POSITION_TYPE_CONTINUOUSLY://连续定位，20s一次
                option.setScanSpan(20 * 1000);
                break;
            case MapFactory.POSITION_TYPE_ONCE:
                option.setScanSpan(0);
                break;
            default:
                break;
        }
        mLocationClient.setLocOption(option);
    }
    /**
     * The listener is replaced on every call, so a second caller takes over the callbacks. The
     * start is skipped when the client is already running.
     */
    @Override
    public void startPosition(LocateListener listener) {
        this.mListener = listener;
        if (!mLocationClient.isStarted()) {
            LogUtil.e("开始定位");
            mLocationClient.start();
        }
    }

    /**
     * Asks for a fresh fix when the client is running; otherwise starting it produces the fix
     * instead.
     */
    @Override
    public void requestLocation() {
        if (mLocationClient.isStarted()) {
            mLocationClient.requestLocation();
        }else {
            mLocationClient.start();
        }
    }
    /**
     * In once mode, a client paused by onPause stays stopped until startPosition or
     * requestLocation runs again.
     */
    @Override
    public void onResume() {
        if (!mLocationClient.isStarted() && mPositionType==MapFactory.POSITION_TYPE_CONTINUOUSLY){
            mLocationClient.start();
        }
    }

    @Override
    public void onPause() {
        if (mLocationClient.isStarted()) {
            mLocationClient.stop();
        }
    }

    /**
     * After this call, a later initLocationClient takes its else branch and registers this
     * listener again.
     */
    @Override
    public void stopPosition() {
        mLocationClient.stop();
        mLocationClient.unRegisterLocationListener(this);
    }
    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location == null) {
            return;
        }
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        float radius = location.getRadius();
        String coorType = location.getCoorType();
        int locType = location.getLocType();
        String addrStr = location.getAddrStr();
        String country = location.getCountry();
        String province = location.getProvince();
        String city = location.getCity();
        String district = location.getDistrict();
        String street = location.getStreet();
        // 定位结果
        LocationData locationData = new LocationData();
        locationData.latitude = latitude;
        locationData.longitude = longitude;
        locationData.addrStr = addrStr;
        locationData.city = city;
        locationData.coorType = coorType;
        locationData.country = country;
        locationData.district = district;
        locationData.province = province;
        locationData.radius = radius;
        locationData.locType = locType;
        locationData.street = street;
        // Fixes of any other locType are dropped, and nothing is delivered before startPosition
        // sets mListener.
        if (mListener != null && (locationData.locType == BDLocation.TypeGpsLocation || locationData.locType == BDLocation.TypeNetWorkLocation)) {
            mListener.receiveLocationData(locationData);
        }
    }

}
