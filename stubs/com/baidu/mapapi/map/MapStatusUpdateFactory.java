// Stand-in for Baidu Map's MapStatusUpdateFactory.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdateFactory {

	public static MapStatusUpdate zoomIn() {
		return new MapStatusUpdate(null, 1, true);
	}

	public static MapStatusUpdate zoomOut() {
		return new MapStatusUpdate(null, -1, true);
	}

	public static MapStatusUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new MapStatusUpdate(latLng, zoom, false);
	}
}
