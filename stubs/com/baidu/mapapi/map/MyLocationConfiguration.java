// Stand-in for Baidu Map's MyLocationConfiguration: how the map draws the user's position.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	public enum LocationMode { NORMAL }

	final boolean enableDirection;
	final BitmapDescriptor customMarker;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}
}
