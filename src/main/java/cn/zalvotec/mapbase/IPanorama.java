/*
 * Street-panorama contract: set up the manager, create the view, point it at a location, check
 * coverage, and pass on pause, resume and destroy.
 */
package cn.zalvotec.mapbase;

import android.content.Context;
import android.view.View;

import cn.zalvotec.mapbase.model.LocationData;

public interface IPanorama {
    void initBmapManager(Context context);

    View creactPanoramaView(Context context);

    void setPanorama(LocationData locationData);

    boolean hasStreetPano(LocationData locationData);

    void onPause();

    void onResume();

    void onDestroy();
}
