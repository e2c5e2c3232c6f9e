// Stand-in for Baidu Map's MapStatusUpdate: a change of centre and/or zoom for BaiduMap.setMapStatus.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {

	/** new centre, or null to keep it */
	final LatLng target;
	final float zoom;
	/** zoom is added to the current level instead of replacing it */
	final boolean relative;

	MapStatusUpdate(LatLng target, float zoom, boolean relative) {
		this.target = target;
		this.zoom = zoom;
		this.relative = relative;
	}
}
