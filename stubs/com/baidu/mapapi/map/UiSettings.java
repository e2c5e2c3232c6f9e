// Stand-in for Baidu Map's UiSettings: the stand-in map has no overlook, rotate or compass to switch.
package com.baidu.mapapi.map;

public final class UiSettings {

	public void setOverlookingGesturesEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}
}
