// Stand-in for Baidu Map's BitmapDescriptor: the image of a marker.
package com.baidu.mapapi.map;

import android.widget.ImageView;

public final class BitmapDescriptor {

	private final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}

	void applyTo(ImageView view) {
		view.setImageResource(resId);
	}
}
