/*
 * Hands out the map, geolocation and panorama modules behind the IMapView, IGeolocation and
 * IPanorama interfaces, and holds the shared constants for position mode and animation speed. Each
 * factory method returns a new Baidu-backed object regardless of the locale it reads.
 */
package cn.zalvotec.mapbase;

import android.content.Context;

import cn.zalvotec.mapbase.baudu.BaiduGeolocation;
import cn.zalvotec.mapbase.baudu.BaiduMapView;
import cn.zalvotec.mapbase.baudu.BaiduPanorama;

public class MapFactory {
    /**
     * Position modes read by BaiduGeolocation.initLocationClient: continuous sets a 20-second scan
     * span, once sets a span of 0.
     */
    public static final int POSITION_TYPE_CONTINUOUSLY = 4113;
    public final static int POSITION_TYPE_ONCE = 4114;
    /**
     * Speed presets; the first is a primitive double and the rest are boxed Double values, which
     * unbox wherever a double is expected.
     */
    public static final double SPEED_SUPER_SLOW = 100;
    public static final Double SPEED_SLOW = 500.0;
    public static final Double SPEED_NORMAL = 5000.0;
    public static final Double SPEED_FAST = 10000.0;


    /**
     * A new BaiduMapView is created on every call, so callers hold on to one instance per map.
     */
    public static IMapView getMapInstance(Context context){
        String defaultLanguage = context.getResources().getConfiguration().locale.getLanguage();
        return new BaiduMapView(context);
    }

    public static IGeolocation getGeolocationModule(Context context){
        String defaultLanguage = context.getResources().getConfiguration().locale.getLanguage();
        return new BaiduGeolocation(context);
    }

    public static IPanorama getPanoramaModule(Context context){
        String defaultLanguage = context.getApplicationContext().getResources().getConfiguration().locale.getLanguage();
        return new BaiduPanorama();
    }
}
