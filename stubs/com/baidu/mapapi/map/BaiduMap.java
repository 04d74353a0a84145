/* Stand-in for the Baidu map SDK's BaiduMap (not served by any registry): keeps the overlays added, the map status
   (centre, zoom) changed by MapStatusUpdates, the info window and every listener, and calls the listeners back on the
   main looper. Test hooks: getOverlays(), getInfoWindow(), performMarkerClick(), performMapClick(). */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12, 0);
    private float maxZoom = 21;
    private float minZoom = 4;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private InfoWindow infoWindow;
    private MyLocationData locationData;
    private OnMapLoadedCallback loadedCallback;
    private OnMapRenderCallback renderCallback;
    private OnMapStatusChangeListener statusListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapTouchListener touchListener;
    private OnMyLocationClickListener myLocationClickListener;

    BaiduMap(View view) {
        this.view = view;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.zIndex = options.zIndex;
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        overlay.map = null;
    }

    void toTop(Marker marker) {
        overlays.remove(marker);
        overlays.add(marker);
    }

    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        infoWindow = null;
    }

    /** Stand-in only: what is drawn now, in drawing order. */
    public List<Overlay> getOverlays() {
        return new ArrayList<>(overlays);
    }

    public void setMapStatus(MapStatusUpdate update) {
        MapStatus next = update.applyTo(status, viewWidth(), viewHeight());
        float zoom = Math.max(minZoom, Math.min(maxZoom, next.zoom));
        final MapStatus changed = new MapStatus(next.target, zoom, next.overlook);
        status = changed;
        // The three callbacks come together in one posted task with the final status.
        handler.post(() -> {
            if (statusListener != null) {
                statusListener.onMapStatusChangeStart(changed);
                statusListener.onMapStatusChange(changed);
                statusListener.onMapStatusChangeFinish(changed);
            }
        });
    }

    /**
     * Jumps at once like setMapStatus, whereas the Baidu SDK animates the move and reports
     * statuses along the way.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    /**
     * durationMs is ignored; the SDK animates over that time.
     */
    public void animateMapStatus(MapStatusUpdate update, int durationMs) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        maxZoom = max;
        minZoom = min;
        status = new MapStatus(status.target, Math.max(min, Math.min(max, status.zoom)), status.overlook);
    }

    public Projection getProjection() {
        return projection;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public int getMapType() {
        return mapType;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    /**
     * Does nothing, so no location layer is drawn; the SDK shows the data from setMyLocationData
     * once this is enabled.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }

    /** Stand-in only: the info window shown, or null. */
    public InfoWindow getInfoWindow() {
        return infoWindow;
    }

    /**
     * onMapLoaded comes on the next main-looper turn rather than after the map has loaded as in
     * the SDK, and a callback replaced before then is never called.
     */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        loadedCallback = callback;
        handler.post(() -> {
            if (loadedCallback == callback) {
                callback.onMapLoaded();
            }
        });
    }

    /**
     * onMapRenderFinished likewise comes on the next main-looper turn, not after an actual render.
     */
    public void setOnMapRenderCallbadk(final OnMapRenderCallback callback) {
        renderCallback = callback;
        handler.post(() -> {
            if (renderCallback == callback) {
                callback.onMapRenderFinished();
            }
        });
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
        myLocationClickListener = listener;
    }

    /** Stand-in only: a tap on a marker. */
    public boolean performMarkerClick(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    /** Stand-in only: a tap on the map where no marker is. */
    public void performMapClick(LatLng point) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    void touch(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
    }

    /** A view not laid out yet counts as a 1080 x 1920 screen. */
    int viewWidth() {
        return view.getWidth() > 0 ? view.getWidth() : 1080;
    }

    int viewHeight() {
        return view.getHeight() > 0 ? view.getHeight() : 1920;
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapRenderCallback {
        void onMapRenderFinished();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMyLocationClickListener {
        boolean onMyLocationClick();
    }
}
