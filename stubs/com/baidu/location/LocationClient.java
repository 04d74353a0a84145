/* Stand-in for the Baidu location SDK's LocationClient (not served by any registry): while started, reports a fix at
   the system properties baidu.location.lat / baidu.location.lng (default 22.54, 114.06) to its listeners on the main
   looper, once per start or every scan span. Locating type 61 (GPS) when the option opens GPS, else 161 (network).
   The old code clears mContext, mHandler, mScheduledRequest and mLocationListeners by reflection: they keep those names. */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class LocationClient {
    private Context mContext;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mScheduledRequest = new Runnable() {
        @Override
        public void run() {
            deliver();
            if (started && option.scanSpan >= 1000 && mHandler != null) {
                mHandler.postDelayed(this, option.scanSpan);
            }
        }
    };
    private ArrayList<Object> mLocationListeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        mContext = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        mLocationListeners.add(listener);
    }

    public void registerLocationListener(BDLocationListener listener) {
        mLocationListeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        mLocationListeners.remove(listener);
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (!started && mHandler != null) {
            started = true;
            mHandler.post(mScheduledRequest);
        }
    }

    public void stop() {
        started = false;
        if (mHandler != null) {
            mHandler.removeCallbacks(mScheduledRequest);
        }
    }

    public void requestLocation() {
        if (started && mHandler != null) {
            mHandler.post(this::deliver);
        }
    }

    private void deliver() {
        BDLocation location = new BDLocation(
                Double.parseDouble(System.getProperty("baidu.location.lat", "22.54")),
                Double.parseDouble(System.getProperty("baidu.location.lng", "114.06")),
                30f, option.coorType,
                option.openGps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        for (Object listener : new ArrayList<>(mLocationListeners)) {
            if (listener instanceof BDAbstractLocationListener) {
                ((BDAbstractLocationListener) listener).onReceiveLocation(location);
            } else {
                ((BDLocationListener) listener).onReceiveLocation(location);
            }
        }
    }
}
