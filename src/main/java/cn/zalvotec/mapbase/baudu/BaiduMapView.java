/*
 * Implements the map interface on top of the Baidu map SDK, so callers place markers, circles,
 * lines, an info window, a location marker, an animated moving marker, clustered markers and
 * driving routes without touching SDK types. createMapView must run first: it builds the MapView
 * and the BaiduMap that almost every other method uses, and it installs the click and touch
 * callbacks that forward to listeners stored in fields. Single markers, circles and lines are kept
 * in maps keyed by string ids that are returned to the caller for later moves and removals.
 * Batches of markers live in a map from SDK marker to item, or in a cluster manager that takes
 * over the map's click and status callbacks once created. The route search, the animation and the
 * jump line each keep their own overlays in fields between calls.
 */
package cn.zalvotec.mapbase.baudu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import cn.zalvotec.mapbase.IMapView;
import cn.zalvotec.mapbase.listener.AnimationListener;
import cn.zalvotec.mapbase.listener.OnMapClickListener;
import cn.zalvotec.mapbase.listener.OnMapLoadListener;
import cn.zalvotec.mapbase.listener.OnMapStatusChangeListener;
import cn.zalvotec.mapbase.listener.OnMapTouchListener;
import cn.zalvotec.mapbase.listener.OnMarkerClickListener;
import cn.zalvotec.mapbase.listener.RoutePlanListener;
import cn.zalvotec.mapbase.model.LocationData;
import cn.zalvotec.mapbase.model.MarkerItem;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.clusterutil.clustering.Cluster;
import com.baidu.mapapi.clusterutil.clustering.ClusterManager;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The three id maps are filled only through this class's add methods, so an id from elsewhere is
 * simply not found and ignored.
 */
public class BaiduMapView implements IMapView {
	private MapView mMapView;
	/**
	 * The context is static and set by the first instance only, so it is shared by all instances
	 * and later contexts are ignored.
	 */
	private static Context sContext;
	private BaiduMap mBaiduMap;
	private Marker mMyLocationMarker;
	private ValueAnimator mAnimator;
	private Marker mAnimaMarker;
	HashMap<String, Marker> mMarkers = new HashMap<String, Marker>();
	HashMap<String, Circle> mCircles = new HashMap<String, Circle>();
	HashMap<String, Polyline> mPolylines = new HashMap<String, Polyline>();
	private Polyline mJumpLine;
	Polyline animLine;
	ConcurrentHashMap<Marker, MarkerItem> mManyMarkers = new ConcurrentHashMap<>();
	private InfoWindow mInfoWindow;
	private OnMapTouchListener mOnMapTouchListener;
	private ClusterManager mClusterManager;
	private RoutePlanSearch mRoutePlanSearch;
	private LatLng end;
	private OnMarkerClickListener mOnMarkerClickListener;
	private BaiduMap.OnMarkerClickListener mManyMarkerClickListener;
	private OnMapClickListener mOnMapClickListener;

	public BaiduMapView(Context context) {
		// The SDK is initialised once per process, on the first construction; later instances skip
		// it.
		if (sContext == null) {
			sContext = context;
			SDKInitializer.initialize(sContext);
		}
	}

	@Override
	public ViewGroup createMapView(Context context, Bundle savedInstanceState, final OnMapLoadListener loadListener) {
		// Every other method that reaches mBaiduMap depends on this call having run; before it,
		// the map field is null.
		mMapView = new MapView(context);
		mMapView.onCreate(context, savedInstanceState);
		mBaiduMap = mMapView.getMap();
		// Rotation and tilt gestures are turned off, so the map stays flat and north-up under user
		// gestures.
		mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);
		mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
		mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMaxAndMinZoomLevel(21, 4.5f);
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				loadListener.onMapLoaded();
			}
		});
		
		// The listener is kept in a field so addMoreMarker can put it back after the cluster
		// manager has replaced it as the map's marker click handler.
		mBaiduMap.setOnMarkerClickListener(mManyMarkerClickListener = new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Markers added through addMarker or setMyLocation are not in this map, so for
				// them the caller receives null.
				MarkerItem poiItem = mManyMarkers.get(marker);
				if (mOnMarkerClickListener != null) {
					mOnMarkerClickListener.onMarkerClick(poiItem== null ? null : poiItem.obj);
				}
				return false;
			}
		});
		
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            /**
             * 地图单击事件回调函数
             * @param point 点击的地理坐标
             */
            public void onMapClick(LatLng point) {
            	if (mOnMapClickListener != null) {
            		mOnMapClickListener.OnMapClick();
            	}
            	// mInfoWindow is never reset, so once any info window has been shown, every later
            	// map click calls hideInfoWindow.
            	if (mInfoWindow != null) {
            		mBaiduMap.hideInfoWindow();
            	}
            }

            /**
             * 地图内 Poi 单击事件回调函数
             * @param poi 点击的 poi 信息
             */
            public boolean onMapPoiClick(MapPoi poi) {
                return false;
            }
        });
		
		mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
			
			@Override
			public void onTouch(MotionEvent event) {
				if (mOnMapTouchListener != null) {
					mOnMapTouchListener.onTouch();
				}
			}
		});
		return mMapView;
	}

	@Override
	public void onPause() {
		if (mMapView != null) {
			mMapView.onPause();
		}
	}

	@Override
	public void onResume() {
		if (mMapView != null) {
			mMapView.onResume();
		}
	}

	@Override
	public void onDestroy() {
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		// Both references are dropped, so any later method that calls the map directly fails;
		// initAnimation and the route result callback check for null first.
		mMapView = null;
		mBaiduMap = null;
	}

	@Override
	public void setMapType(boolean isTying) {
		// true selects the normal map, false the satellite map.
		mBaiduMap.setMapType(isTying ? BaiduMap.MAP_TYPE_NORMAL : BaiduMap.MAP_TYPE_SATELLITE);
	}

	@Override
	public void setTrafficEnabled(boolean isTraffic) {
		mBaiduMap.setTrafficEnabled(isTraffic);
	}

	@Override
	public void zoomScaleControlsEnable(boolean isEnable) {
		mMapView.showZoomControls(isEnable);
		mMapView.showScaleControl(isEnable);
	}

	@Override
	public void setZoom(float zoom) {
		// Only the zoom is set in the new status; the update is animated.
		MapStatus mMapStatus = new MapStatus.Builder().zoom(zoom).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.animateMapStatus(mMapStatusUpdate);
	}

	@Override
	public String addMarker(MarkerItem poiItem, int top) {
		// Rotation is always 0 here; the second argument becomes the marker's z-index.
		return addOverlay(poiItem.getPosition(), poiItem.getBitmapDescriptor(), 0, top);
	}

	@Override
	public String addMarker(MarkerItem poiItem, int top, OnMarkerClickListener markerClickListener) {
		// The listener replaces any earlier one and is shared with the batch marker methods; it is
		// invoked only from the map click callback set in createMapView.
		mOnMarkerClickListener = markerClickListener;
		return addOverlay(poiItem.getPosition(), poiItem.getBitmapDescriptor(), 0, top);
	}
	@Override
	public String addMarker(LocationData locationData, int iconId, int top) {
		BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(iconId);
		return addOverlay(locationData.toLatLng(), bitmapDescriptor, 0, top);
	}
	
	@Override
	public String addMarker(LocationData locationData, int iconId, float rotate, int top) {
		BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(iconId);
		return addOverlay(locationData.toLatLng(), bitmapDescriptor, rotate, top);
	}

	/**
	 * Builds the marker, registers it under the SDK's own marker id and returns that id, which
	 * moveMarker and removeMarker later look up.
	 */
	private String addOverlay(LatLng latlng, BitmapDescriptor bitmapDescriptor, float rotate, int top) {
		OverlayOptions overlayOptions = new MarkerOptions().zIndex(top).icon(bitmapDescriptor).rotate(rotate).position(latlng);
		Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
		mMarkers.put(marker.getId(), marker);
		return marker.getId();
	}

	@Override
	public void moveMarker(String markerId, LocationData locationData) {
		// An unknown id is ignored without error.
		Marker marker = mMarkers.get(markerId);
		if (marker != null)
			marker.setPosition(locationData.toLatLng());
	}

	@Override
	public void moveMarker(String markerId, MarkerItem mapPoi) {
		Marker marker = mMarkers.get(markerId);
		if (marker != null) {
			marker.setIcon(mapPoi.getBitmapDescriptor());
			marker.setPosition(mapPoi.getPosition());
		}
	}

	@Override
	public boolean removeMarker(String markerId) {
		// Returns false and does nothing when the id is not registered, for example after a second
		// removal of the same id.
		Marker marker = mMarkers.get(markerId);
		if (marker != null) {
			marker.remove();
			mMarkers.remove(markerId);
			return true;
		}
		return false;
	}

	/**
	 * Reuses existing markers instead of recreating them: with 5 cached markers and 3 items, three
	 * markers get new icons and positions and two are removed; with 2 cached and 4 items, both are
	 * reused and two new markers are added at z-index top. Reused markers keep their old z-index.
	 */
	@Override
	public void addMoreMarker(List<MarkerItem> pois, int top, OnMarkerClickListener markerClickListener) {
		mOnMarkerClickListener = markerClickListener;
		// An empty list removes every cached marker up front, so the loop below has nothing to
		// reuse.
		if (pois.isEmpty()) {
			Set<Marker> keySet = mManyMarkers.keySet();
			for (Marker removemarker : keySet) {
				removemarker.remove();
			}
			mManyMarkers.clear();
		}
		//清除聚合
		if (mClusterManager != null) {
			mClusterManager.clearItems();
			mClusterManager.cluster();
			// Marker clicks go back from the cluster manager to the plain markers.
			mBaiduMap.setOnMarkerClickListener(mManyMarkerClickListener);
		}
		int index = 0;
		// Iteration order of the concurrent map is unspecified, so which marker ends up showing
		// which item is arbitrary; removing entries during this loop is allowed by
		// ConcurrentHashMap.
		Set<Marker> keySet = mManyMarkers.keySet();
		for (Marker removemarker : keySet) {
			if (index == pois.size()) {
				removemarker.remove();
				mManyMarkers.remove(removemarker);
				continue;
			}
			MarkerItem poi = pois.get(index);
			removemarker.setIcon(poi.getBitmapDescriptor());
			removemarker.setPosition(poi.getPosition());
			// Replaces the item so the click callback reports the new item's object for this
			// reused marker.
			mManyMarkers.replace(removemarker, poi);
			index++;
		}
		// Items left over after every cached marker has been reused get fresh markers.
		if (pois.size() > index) {
			for (; index < pois.size(); index++) {
				MarkerItem poi = pois.get(index);
				OverlayOptions overlayOptions = new MarkerOptions().zIndex(top).icon(poi.getBitmapDescriptor())
						.position(poi.getPosition());
				Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
				mManyMarkers.put(marker, poi);
			}
		}
	}

	@Override
	public void addMoreMarker(List<MarkerItem> pois, OnMarkerClickListener markerClickListener) {
		mOnMarkerClickListener=markerClickListener;
		Set<Marker> keySet = mManyMarkers.keySet();
		for (Marker removemarker : keySet) {
			removemarker.remove();
		}
		mManyMarkers.clear();
		for (MarkerItem po : pois) {
			OverlayOptions overlayOptions = new MarkerOptions().zIndex(1).icon(po.getBitmapDescriptor())
					.position(po.getPosition());
			Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
			mManyMarkers.put(marker, po);
		}
	}
	
	@Override
	public void showInfoWindow(View view, LocationData locationData) {
		// The window is anchored at the location with a vertical offset of -70 and kept in a field
		// so a map click can hide it.
		mInfoWindow = new InfoWindow(view, locationData.toLatLng(),-70);
        mBaiduMap.showInfoWindow(mInfoWindow);
	}
	
	@Override
	public void hideInfoWindow() {
		mBaiduMap.hideInfoWindow();
	}
	
	@Override
	public void setCenter(LocationData item) {
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(item.toLatLng()));
	}

	@Override
	public void setCenter(LocationData item, int zoom) {
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(item.toLatLng(), zoom));
	}

	@Override
	public void setCenter(LocationData item, boolean isAnim) {
		// Non-animated centering applies the status update immediately instead of animating.
		if (isAnim) {
			setCenter(item);
		} else {
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(item.toLatLng()));
		}
	}

	@Override
	public void setCenter(LocationData item, boolean isAnim, int zoom) {
		if (isAnim) {
			setCenter(item, zoom);
		} else {
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(item.toLatLng(), zoom));
		}
	}
	
	@Override
	public void setOnMapStatusChangeListener(final OnMapStatusChangeListener listener) {
		// Once clustering is active, the listener goes to the cluster manager, which is itself the
		// map's status listener.
		if (mClusterManager != null) {
			mClusterManager.setOnMapStatusChangeListener(listener);
		}else{
			// Only the finish event is forwarded, carrying the final zoom. If initCluster runs
			// later, it installs the cluster manager as the map's status listener and this wrapper
			// stops receiving events.
			mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
				@Override
				public void onMapStatusChangeStart(MapStatus status) {
					
				}
				
				@Override
				public void onMapStatusChangeStart(MapStatus status, int reason) {
					
				}
				
				@Override
				public void onMapStatusChangeFinish(MapStatus status) {
					listener.onMapStatusChangeFinish(status.zoom);
				}
				
				@Override
				public void onMapStatusChange(MapStatus status) {
					
				}
			});
		}
	}
	
	@Override
	public String drawCircle(LocationData center, int rediu, int fillColor) {
		// The radius argument is passed to the SDK as is.
		OverlayOptions overlayOptions = new CircleOptions().fillColor(fillColor).center(center.toLatLng()).radius(rediu);
		Circle circle = (Circle) mBaiduMap.addOverlay(overlayOptions);
		// The id is the current time in milliseconds as a decimal string; put replaces any circle
		// already stored under an equal id.
		String id = System.currentTimeMillis() + "";
		mCircles.put(id, circle);
		return id;
	}

	@Override
	public void moveCircle(String id, LocationData center) {
		// -1 means keep the current fill color.
		moveCircle(id, center, -1);
	}

	@Override
	public void moveCircle(String id, LocationData center, int fillColor) {
		Circle circle = mCircles.get(id);
		if (circle == null) {
			return;
		}
		circle.setCenter(center.toLatLng());
		// Only values above zero are applied as the new fill color; zero and negative values leave
		// the fill unchanged.
		if (fillColor > 0) {
			circle.setFillColor(fillColor);
		}
	}

	@Override
	public void removeCircle(String id) {
		Circle circle = mCircles.get(id);
		if (circle != null) {
			circle.remove();
			mCircles.remove(id);
		}
	}

	@Override
	public void zoomIn(boolean out) {
		// true zooms in one level, false zooms out one level, both animated.
		mBaiduMap.animateMapStatus(out ? MapStatusUpdateFactory.zoomIn() : MapStatusUpdateFactory.zoomOut());
	}

	@Override
	public void setMapBoundsAndCenter(List<LocationData> items, LocationData mylocationData, int padding,
			boolean animateChage) {
		// Finds the largest distance in meters from the user's position to any item; with an empty
		// list it stays 0, so only the padding sets the span.
		double tempDis = 0;
		for (LocationData carLatlng : items) {
			double distand = DistanceUtil.getDistance(mylocationData.toLatLng(), carLatlng.toLatLng());
			if (distand > tempDis) {
				tempDis = distand;
			}
		}
		tempDis += padding;
		// Converts meters to degrees on a sphere of radius 6371000 m: 1000 m gives 360000 /
		// 40030174, about 0.009 degrees.
		double dlat = (360 * tempDis / (2 * Math.PI * 6371000));
		LatLng north = new LatLng(mylocationData.latitude + dlat, mylocationData.longitude);
		LatLng south = new LatLng(mylocationData.latitude - dlat, mylocationData.longitude);
		
		// The same degree offset is used east and west as north and south.
		double dlon = (360 * tempDis / (2 * Math.PI * 6371000));
		LatLng east = new LatLng(mylocationData.latitude, mylocationData.longitude + dlon);
		LatLng west = new LatLng(mylocationData.latitude, mylocationData.longitude - dlon);
		// The four points form a square of bounds centered on the user, which the update then fits
		// into view.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		builder.include(north);
		builder.include(south);
		builder.include(east);
		builder.include(west);
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(builder.build());
        if (animateChage) {
        	mBaiduMap.animateMapStatus(mMapStatusUpdate);
		} else {
			mBaiduMap.setMapStatus(mMapStatusUpdate);
		}
	}
	
	@Override
	public void setMapBounds(List<LocationData> items, boolean animate) {
		// -1 for both padding values selects the plain bounds update below.
		setMapBounds(items, -1, -1, animate);
	}

	@Override
	public void setMapBounds(List<LocationData> items, int px, int py, boolean animate) {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LocationData carLatlng : items) {
			builder.include(carLatlng.toLatLng());
		}
		MapStatusUpdate mMapStatusUpdate = null;
		// A positive px selects the overload that also takes px and py; otherwise the bounds alone
		// are used.
		if (px > 0) {
			mMapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(builder.build(), px, py);
		}else{
			mMapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(builder.build());
		}
		if (animate) {
        	mBaiduMap.animateMapStatus(mMapStatusUpdate);
		} else {
			mBaiduMap.setMapStatus(mMapStatusUpdate);
		}
	}

	@Override
	public void setMyLocation(LocationData locationData, View view) {
		// The accuracy comes from the location's radius, while the direction is fixed at 100
		// degrees.
		MyLocationData mCacheData = new MyLocationData.Builder().accuracy(locationData.radius)
				// 方向信息，顺时针0-360
				.direction((float) 100).latitude(locationData.latitude).longitude(locationData.longitude)
				.build();
		mBaiduMap.setMyLocationData(mCacheData);
		// The marker's icon is built from the view only on the first call; later calls move the
		// existing marker and ignore the view.
		if (mMyLocationMarker == null) {
			BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(view);
			OverlayOptions overlayOptions = new MarkerOptions().zIndex(1).icon(bitmapDescriptor)
					.position(locationData.toLatLng());
			mMyLocationMarker = (Marker) mBaiduMap.addOverlay(overlayOptions);
		} else {
			mMyLocationMarker.setPosition(locationData.toLatLng());
		}
	}

	@Override
	public double getDistance(LocationData start, LocationData end) {
		return DistanceUtil.getDistance(start.toLatLng(), end.toLatLng());
	}

	@Override
	public String drawLine(List<LocationData> lines, int color) {
		// Uses a default width of 8.
		return drawLine(lines, color, 8);
	}
	@Override
	public String drawLine(List<LocationData> lines, int color, int width) {
		// Fewer than two points draws nothing and returns an empty string, which no later lookup
		// in mPolylines finds unless a line was stored under it.
		if (lines == null || lines.size() <= 1) {
			return "";
		}
		// 将坐标转换成百度LatLng
		List<LatLng> latLngs = new ArrayList<LatLng>();
		for (LocationData latLng : lines) {
			latLngs.add(latLng.toLatLng());
		}
		OverlayOptions overlayOptions = new PolylineOptions().width(width).color(color).points(latLngs).zIndex(0);
		Polyline polyline = (Polyline) mBaiduMap.addOverlay(overlayOptions);
		// The id is the current time in milliseconds; an equal id replaces the stored line in the
		// map.
		String id = System.currentTimeMillis() + "";
		mPolylines.put(id, polyline);
		return id;
	}

	@Override
	public void moveLine(String id, List<LocationData> lines) {
		// -1 keeps the current color.
		moveLine(id, lines, -1);
	}
	@Override
	public void moveLine(String id, List<LocationData> lines, int color) {
		// Fewer than two points or an unknown id leaves the line unchanged.
		if (lines == null || lines.size() <= 1) {
			return;
		}
		Polyline polyline = mPolylines.get(id);
		if (polyline == null) {
			return;
		}
		List<LatLng> latLngs = new ArrayList<LatLng>();
		for (LocationData latLng : lines) {
			latLngs.add(latLng.toLatLng());
		}
		polyline.setPoints(latLngs);
		// Only color values above zero are applied.
		if (color > 0) {
			polyline.setColor(color);
		}
	}

	@Override
	public void removeLine(String id) {
		Polyline polyline = mPolylines.get(id);
		if (polyline != null) {
			mPolylines.get(id).remove();
			mPolylines.remove(id);
		}
	}

	@Override
	public void initAnimation(final LocationData start, final LocationData end, int iconId,final AnimationListener animationListener,double velocity,final int color) {
		// Uses rotation 0 and line width 7.
		initAnimation(start, end, iconId, 0, animationListener,velocity,color, 7);
	}
	@Override
	public void initAnimation(final LocationData start, final LocationData end, int iconId,float rotate,final AnimationListener animationListener,double velocity,final int color,final int width) {
		// Returns quietly when the map is gone after onDestroy.
		if (mBaiduMap == null) {
			return;
		}

		// The moving marker is created once and reused, so iconId and rotate only take effect on
		// the first call; later calls only change its rotation through the heading below.
		if (mAnimaMarker == null) {
			MarkerOptions markerOption = new MarkerOptions().position(start.toLatLng()).anchor(0.5f, 0.5f).zIndex(2)
					.rotate(rotate)// 设置图标行转角度
					.icon(BitmapDescriptorFactory.fromResource(iconId));
			mAnimaMarker = (Marker) mBaiduMap.addOverlay(markerOption);
		}
		// The trail starts at the start point and grows by one point per animation frame.
		final List<LatLng> latLngs = new ArrayList<>();
		latLngs.add(start.toLatLng());

		double distand = DistanceUtil.getDistance(start.toLatLng(), end.toLatLng());
		// atan2 of longitude change over latitude change gives the heading: due north gives 0, due
		// east gives pi/2, so the angle becomes -90.
		double radian = Math.atan2(end.longitude-start.longitude, end.latitude-start.latitude);
		double angle = - radian * 180/Math.PI;
		// A zero angle, as when heading due north or not moving, leaves the marker's current
		// rotation.
		if (angle!=0) {
			mAnimaMarker.setRotate((float) angle);
		}
		long duration=0;
		// 15 is used only when reading the current zoom throws.
		float zoom = 15;
		try {
			zoom = mBaiduMap.getMapStatus().zoom;
		} catch (Exception  e) {
			e.printStackTrace();
		}
		// Duration in ms is meters times 1000 over velocity scaled by 14/zoom: 10 m at velocity 20
		// and zoom 14 gives 10000 / 20 = 500 ms.
		duration=(long) (distand*1000/(velocity*(14/zoom)));//velocity 速度
		// A velocity of exactly 100 forces 9000 ms; otherwise durations above 1500 ms are capped,
		// so 1000 m at velocity 20 and zoom 14 (50000 ms) plays in 1500 ms.
		if (velocity==100) {
			duration=9000;//velocity 速度
		}else if (duration>1500) {
			duration=1500;
		}
		mAnimator = ValueAnimator.ofObject(new TypeEvaluator<LocationData>() {
			@Override
			public LocationData evaluate(float fraction, LocationData startValue, LocationData endValue) {
				// Interpolates latitude and longitude linearly: fraction 0.5 between latitudes 30
				// and 31 gives 30.5.
				LocationData resultPoint = new LocationData();
				resultPoint.latitude = startValue.latitude + (fraction * (endValue.latitude - startValue.latitude));
				resultPoint.longitude = startValue.longitude + (fraction * (endValue.longitude - startValue.longitude));
				return resultPoint;
			}
		}, start, end);
		mAnimator.setInterpolator(new LinearInterpolator());
		mAnimator.setDuration(duration);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				LocationData value = (LocationData) animation.getAnimatedValue();
				latLngs.add(value.toLatLng());
				if (latLngs.size()<2) {
					return;
				}
				try {
					// When the current point projects outside the view's width or height, the map
					// recenters on it so the marker stays visible; projection errors are
					// swallowed.
					Point point = mBaiduMap.getProjection().toScreenLocation(value.toLatLng());
					int mapHeight = mMapView.getHeight();
					int mapWidth = mMapView.getWidth();
					if(point.x < 0 ||point.x > mapWidth || point.y < 0 || point.y > mapHeight ){
						mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(value.toLatLng()));
					}
				} catch (Exception e) {
				}
				// The trail polyline is created on the first frame and then updated with the
				// growing point list.
				if (animLine == null) {
					OverlayOptions overlayOptions = new PolylineOptions().width(width).color(color).points(latLngs).zIndex(1);
					animLine = (Polyline) mBaiduMap.addOverlay(overlayOptions);
				} else {
					animLine.setPoints(latLngs);
				}
				mAnimaMarker.setPosition(value.toLatLng());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			
			public void onAnimationEnd(Animator animation) {
				// The trail is removed when the animation ends, so only the jump line from
				// jumpToPoint persists afterwards.
				animLine.remove();
				animLine=null;
				if (animationListener != null) {
					animationListener.animationEnd();
				}
			};
		});
	}

	@Override
	public void jumpToPoint(List<LocationData> lines, int index,int color) {
		// Uses line width 7.
		jumpToPoint(lines, index, color, 7);
	}
	@Override
	public void jumpToPoint(List<LocationData> lines, int index,int color,int width) {
		// Does nothing until initAnimation has created the moving marker, or when the track has
		// fewer than two points; index must lie within the list.
		if (mAnimaMarker == null) {
			return;
		}
		if (lines.size()<2) {
			return;
		}
		LocationData ld1 = lines.get(index);
		mAnimaMarker.setPosition(ld1.toLatLng());
		LocationData ld2;
		// At index 0 there is no previous point, so the heading is taken from point 0 toward point
		// 1 instead of from index-1 toward index.
		if (index<1) {
			ld1 = lines.get(index+1);
			ld2 = lines.get(index);
		}else{
			ld2 = lines.get(index-1);
		}
		double radian = Math.atan2(ld1.longitude-ld2.longitude, ld1.latitude-ld2.latitude);
		double angle = - radian * 180/Math.PI;
		if (angle!=0) {
			mAnimaMarker.setRotate((float) angle);
		}
		
		// At index 0 the marker is placed and turned but no line is drawn or changed.
		if(index<1){
			return;
		}
		
		// Index 3 keeps points 0 through 3, so the jump line covers the track up to the marker.
		lines = lines.subList(0, index+1);
		
		final List<LatLng> latLngs = new ArrayList<>();
		for (LocationData locationData : lines) {
			latLngs.add(locationData.toLatLng());
		}
		if (mJumpLine == null) {
			OverlayOptions overlayOptions = new PolylineOptions().width(width).color(color).points(latLngs).zIndex(1);
			mJumpLine = (Polyline) mBaiduMap.addOverlay(overlayOptions);
		} else {
			mJumpLine.setPoints(latLngs);
		}
	}
	
	@Override
	public void startAnimation() {
		if (mAnimator != null) {
			// The animator exists only after initAnimation; before that, start does nothing.
			mAnimator.start();
		}
	}

	@Override
	public void stopAnimation() {
		if (mAnimator != null) {
			// end() jumps to the final value and fires the end listener, which removes the trail
			// and notifies the caller.
			mAnimator.end();
		}
		
	}

	@Override
	public void cleanAnimation() {
		// Removes both the jump line and the animation trail; the moving marker itself stays.
		if (mJumpLine != null) {
			mJumpLine.remove();
			mJumpLine=null;
		}
		if (animLine != null) {
			animLine.remove();
			animLine=null;
		}
	}

	@Override
	public void setMaxAndMinZoomLevel(float max, float min) {
		mBaiduMap.setMaxAndMinZoomLevel(max, min);
	}

	@Override
	public void setOnMapTouchListener(OnMapTouchListener onMapTouchListener) {
		mOnMapTouchListener=onMapTouchListener;
	}

	@Override
	public void gpsToMap(LocationData locationData) {
		// Converts GPS coordinates to the map's coordinate system and writes the result back into
		// the same object, so the caller's instance is changed in place.
		CoordinateConverter converter= new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		converter.coord(new LatLng(locationData.latitude, locationData.longitude));
		LatLng desLatLng = converter.convert();
		locationData.latitude=desLatLng.latitude;
		locationData.longitude=desLatLng.longitude;
	}

	/**
	 * 初始化 点聚合
	 * 
	 * @param markerClickListener
	 */
	private void initCluster(final OnMarkerClickListener markerClickListener) {
		//聚合
		if (mClusterManager != null) {
			// On later calls the existing manager is emptied, re-clustered and reinstalled as
			// marker click handler; the listener passed now is not used, because the item click
			// callback keeps the one from the first call.
			mClusterManager.clearItems();
			mClusterManager.cluster();
			mBaiduMap.setOnMarkerClickListener(mClusterManager);
			return;
		}
		// On the first call the plain batch markers are removed so they don't show alongside the
		// clustered ones.
		Set<Marker> keySet2 = mManyMarkers.keySet();
		for (Marker marker : keySet2) {
			marker.remove();
		}
		mManyMarkers.clear();
		mClusterManager = new ClusterManager<MarkerItem>(sContext, mBaiduMap);
		// The manager becomes both the map's status listener and marker click handler, replacing
		// the wrappers set earlier.
		mBaiduMap.setOnMapStatusChangeListener(mClusterManager);
		mBaiduMap.setOnMarkerClickListener(mClusterManager);

		//点击聚合 click
		mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MarkerItem>() {
			@Override
			public boolean onClusterClick(Cluster<MarkerItem> clusterItems) {
				// Clicking a cluster zooms to the bounds of its items, using the view's width and
				// height.
				Collection<MarkerItem> items = clusterItems.getItems();
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				for (MarkerItem clusterItem : items) {
					builder =  builder.include(clusterItem.getPosition());
				}
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(builder.build(), mMapView.getWidth(), mMapView.getHeight());
				mBaiduMap.animateMapStatus(mMapStatusUpdate);
				return false;
			}
		});
		//点击聚合 item click
		mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MarkerItem>() {
			@Override
			public boolean onClusterItemClick(MarkerItem clusterItem) {
				// A clicked single item passes its object to the listener captured on the first
				// initCluster call.
				markerClickListener.onMarkerClick(clusterItem.obj);
				return false;
			}
		});
	}
	
	@Override
	public void addMoreMarkerGather(List<MarkerItem> mapPois, OnMarkerClickListener markerClickListener) {
		// initCluster guarantees mClusterManager exists and has no items before the new ones are
		// added.
		initCluster(markerClickListener);
		mClusterManager.addItems(mapPois);
	}

	@Override
	public void initRoutePlanSerach(@IdRes final int resId,@IdRes final int endId,@ColorInt final int lineColor,final RoutePlanListener listener) {
		// Must run before serachPlan, which uses this search object; a new call replaces the
		// search object and its callback state.
		mRoutePlanSearch = RoutePlanSearch.newInstance();
		mRoutePlanSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
			// These overlays live in the callback, so each new result removes the previous start
			// marker, end marker and line before drawing its own.
			Overlay startOverlay ;
			Overlay endOverlay ;
			Overlay lineOverlay ;
			// Marks the first result, the only one that moves the camera.
			boolean isF=true;
			//步行路线结果
		    public void onGetWalkingRouteResult(WalkingRouteResult result) {
		    }
		    //换乘路线结果
		    public void onGetTransitRouteResult(TransitRouteResult result) {
		    }
		    //大规模出行方案检索结果
			@Override
		    public void onGetMassTransitRouteResult(MassTransitRouteResult result) {
				
			}
		    //驾车路线结果
		    public void onGetDrivingRouteResult(DrivingRouteResult result) {
		    	if (mBaiduMap==null) {
		    		return;
				}
		        // A result without route lines returns without calling the caller's listener.
		        List<DrivingRouteLine> routeLines = result.getRouteLines();
		        if (routeLines==null||routeLines.size()<1) {
					return;
				}
		        // Only the first route line is used; its way points from all steps are joined into
		        // one list.
		        DrivingRouteLine drivingRouteLine = routeLines.get(0);
		        int distance = drivingRouteLine.getDistance();
		        List<LatLng> latLngs = new ArrayList<>();
		        List<DrivingRouteLine.DrivingStep> allStep = drivingRouteLine.getAllStep();
		        for (DrivingRouteLine.DrivingStep drivingStep : allStep) {
		        	for (LatLng latLng : drivingStep.getWayPoints()) {
		        		latLngs.add(latLng);
					}
		        }
		        // Success means more than two way points; the distance is reported either way.
		        listener.routePlanResult(latLngs.size()>2,distance);
		        if (latLngs.size()>2) {
		        	//更新路线
		        	OverlayOptions overlay = new MarkerOptions().position(latLngs.get(0)).icon(BitmapDescriptorFactory.fromResource(resId));
		        	if (startOverlay!=null) {
		        		startOverlay.remove();
		        	}
		        	if (endOverlay!=null) {
		        		endOverlay.remove();
		        	}
		        	if (lineOverlay!=null) {
		        		lineOverlay.remove();
					}
		        	startOverlay = mBaiduMap.addOverlay(overlay );
					OverlayOptions overlay2 = new MarkerOptions().position(latLngs.get(latLngs.size()-1)).icon(BitmapDescriptorFactory.fromResource(endId));
					endOverlay = mBaiduMap.addOverlay(overlay2);
					OverlayOptions line = new PolylineOptions().width(7).color(lineColor).points(latLngs);
					lineOverlay=mBaiduMap.addOverlay(line );
					// Only the first drawn route fits the camera to its bounds, so later updates
					// don't move the view.
					if(isF){
						isF=false;
						LatLngBounds.Builder builder = new LatLngBounds.Builder();
						for (LatLng latLng : latLngs) {
							builder.include(latLng);
						}
			        	MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(builder.build());
			        	mBaiduMap.animateMapStatus(mMapStatusUpdate);
					}
				}
		    }
		    //室内导航路线
		    public void onGetIndoorRouteResult(IndoorRouteResult result) {
		    	
		    }
		    //骑行路线
		    public void onGetBikingRouteResult(BikingRouteResult result) {
		    	
		    }
		});
	}

	@Override
	public void serachPlan(LocationData start,LocationData end) {

		LatLng startNode =start.toLatLng();
		// The destination is kept for startNavigation; the result arrives later in the callback
		// set by initRoutePlanSerach.
		this.end=end.toLatLng();
		LatLng endNode = this.end;
		PlanNode withLocation = PlanNode.withLocation(startNode);
		PlanNode withLocation2 = PlanNode.withLocation(endNode);
		DrivingRoutePlanOption drivingRoutePlanOption = new DrivingRoutePlanOption().from(withLocation).to(withLocation2);
		mRoutePlanSearch.drivingSearch(drivingRoutePlanOption );
	}

	@Override
	public void serachPlanDestory() {
		// After this, serachPlan needs a new initRoutePlanSerach call.
		mRoutePlanSearch.destroy();
	}

	@Override
	public void startNavigation() {
		// Opens a driving route ending at the destination of the last serachPlan, with a fixed
		// start label; the opening call's exceptions are only printed before finish is called.
		RouteParaOption para = new RouteParaOption()    
		.startName("我的位置")    
		.endPoint(end) 
		.busStrategyType(RouteParaOption.EBusStrategyType.bus_recommend_way); 
		try { 
			BaiduMapRoutePlan.openBaiduMapDrivingRoute(para, sContext); 
		} catch (Exception e) { 
			e.printStackTrace(); 
		}
		BaiduMapRoutePlan.finish(sContext); 
	}

	@Override
	public void clear() {
		// Removes all overlays from the map; the id maps, the batch marker map and the cached
		// marker and line fields keep their entries.
		mBaiduMap.clear();
	}

	@Override
	public void setOnMapClickListener(OnMapClickListener mOnMapClickListener) {
		// Replaces any earlier listener; it is invoked from the map click callback set in
		// createMapView.
		this.mOnMapClickListener=mOnMapClickListener;
	}

}
