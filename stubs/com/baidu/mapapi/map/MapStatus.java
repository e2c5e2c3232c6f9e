// Stand-in for Baidu Map's MapStatus: centre and the area shown.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatus {

	public final LatLng target;
	public final LatLngBounds bound;

	MapStatus(LatLng target, LatLngBounds bound) {
		this.target = target;
		this.bound = bound;
	}
}
