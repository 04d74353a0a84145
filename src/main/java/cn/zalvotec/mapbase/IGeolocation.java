/*
 * Location-client contract: initialise with a type, start with a listener, request, pause, resume,
 * stop.
 */
package cn.zalvotec.mapbase;

import cn.zalvotec.mapbase.listener.LocateListener;

public interface IGeolocation {
    void initLocationClient(int positionType);

    void startPosition(LocateListener listener);

    void requestLocation();

    void onResume();

    void onPause();

    void stopPosition();
}
