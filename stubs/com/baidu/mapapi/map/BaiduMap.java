// Stand-in for Baidu Map's BaiduMap (the map renderer): keeps the markers, the status (centre and
// zoom) and the user's position, places them on its MapView by a flat projection around the
// centre, and calls the app's listeners on the main thread.
package com.baidu.mapapi.map;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMapLoadedCallback {
		void onMapLoaded();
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

	private static final float MIN_ZOOM = 3, MAX_ZOOM = 21;
	private static final double METRES_PER_DEGREE = 111320;

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LatLng centre = new LatLng(39.915, 116.404);
	private float zoom = 12;
	private boolean traffic;
	private OnMapStatusChangeListener statusListener;
	private OnMarkerClickListener markerListener;
	private OnMapClickListener mapClickListener;
	private MyLocationConfiguration myLocationConfig;
	private MyLocationData myLocationData;
	private boolean myLocationEnabled;
	private ImageView myLocationView;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** The callback runs on the main thread once the map view is attached. */
	public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
		view.post(new Runnable() {
			@Override
			public void run() {
				callback.onMapLoaded();
			}
		});
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration config) {
		myLocationConfig = config;
		updateMyLocation();
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		updateMyLocation();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		updateMyLocation();
	}

	public MapStatus getMapStatus() {
		return new MapStatus(centre, new LatLngBounds(fromScreen(view.getWidth(), 0), fromScreen(0, view.getHeight())));
	}

	/** Applies the update, then reports start, change and finish of the move. */
	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) centre = update.target;
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.relative ? zoom + update.zoom : update.zoom));
		view.requestLayout();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (statusListener == null) return;
				MapStatus status = getMapStatus();
				statusListener.onMapStatusChangeStart(status);
				statusListener.onMapStatusChange(status);
				statusListener.onMapStatusChangeFinish(status);
			}
		});
	}

	public boolean isTrafficEnabled() {
		return traffic;
	}

	public void setTrafficEnabled(boolean enabled) {
		// Only the flag is kept here; no traffic layer is drawn, unlike the real map.
		traffic = enabled;
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public void clear() {
		for (Marker m : markers) {
			view.removeView(m.view);
		}
		markers.clear();
	}

	/** Adds a marker (the only overlay the stand-in draws); a tap on it calls the OnMarkerClickListener. */
	public Overlay addOverlay(OverlayOptions options) {
		// Any options other than MarkerOptions throw ClassCastException here, whereas the real map
		// also draws other overlays such as lines and polygons.
		MarkerOptions o = (MarkerOptions) options;
		final Marker marker = new Marker(o.position, new ImageView(view.getContext()));
		marker.setIcon(o.icon);
		marker.view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (markerListener != null) markerListener.onMarkerClick(marker);
			}
		});
		markers.add(marker);
		view.addView(marker.view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return marker;
	}

	private void updateMyLocation() {
		boolean show = myLocationEnabled && myLocationData != null && myLocationConfig != null;
		if (show && myLocationView == null) {
			myLocationView = new ImageView(view.getContext());
			view.addView(myLocationView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		if (myLocationView == null) return;
		myLocationView.setVisibility(show ? View.VISIBLE : View.GONE);
		if (show) {
			// A null custom marker throws here, whereas the real map falls back to its default
			// location icon.
			myLocationConfig.customMarker.applyTo(myLocationView);
			myLocationView.setRotation(myLocationConfig.enableDirection ? myLocationData.direction : 0);
		}
		view.requestLayout();
	}

	/** Called by MapView.onLayout: markers stand on their position, the user's icon is centred on it. */
	void layoutOverlays() {
		for (Marker m : markers) {
			place(m.view, m.position, 1f);
		}
		if (myLocationView != null && myLocationData != null) {
			place(myLocationView, new LatLng(myLocationData.latitude, myLocationData.longitude), 0.5f);
		}
	}

	void tap(float x, float y) {
		// Each tap goes to onMapClick; onMapPoiClick is never called here because no map labels
		// are drawn.
		if (mapClickListener != null) mapClickListener.onMapClick(fromScreen(x, y));
	}

	void destroy() {
		handler.removeCallbacksAndMessages(null);
	}

	private void place(View v, LatLng p, float anchorY) {
		PointF s = toScreen(p);
		int w = v.getMeasuredWidth(), h = v.getMeasuredHeight();
		int left = Math.round(s.x - w / 2f), top = Math.round(s.y - h * anchorY);
		v.layout(left, top, left + w, top + h);
	}

	/** Metres per pixel: 1 at zoom level 18, doubling with each level out. */
	private double metresPerPixel() {
		return Math.pow(2, 18 - zoom);
	}

	/**
	 * This is a flat projection around the centre, not the real map's Mercator projection, so
	 * placement away from the centre differs from the real map.
	 */
	private PointF toScreen(LatLng p) {
		double m = metresPerPixel();
		return new PointF((float) (view.getWidth() / 2.0 + (p.longitude - centre.longitude) * METRES_PER_DEGREE * Math.cos(Math.toRadians(centre.latitude)) / m),
				(float) (view.getHeight() / 2.0 - (p.latitude - centre.latitude) * METRES_PER_DEGREE / m));
	}

	private LatLng fromScreen(float x, float y) {
		double m = metresPerPixel();
		return new LatLng(centre.latitude - (y - view.getHeight() / 2.0) * m / METRES_PER_DEGREE,
				centre.longitude + (x - view.getWidth() / 2.0) * m / (METRES_PER_DEGREE * Math.cos(Math.toRadians(centre.latitude))));
	}
}
