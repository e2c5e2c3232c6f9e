// Stand-in for Baidu Map's Marker: an icon at a position, shown as an ImageView on the MapView.
package com.baidu.mapapi.map;

import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

	final LatLng position;
	final ImageView view;
	private String title;

	Marker(LatLng position, ImageView view) {
		this.position = position;
		this.view = view;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIcon(BitmapDescriptor icon) {
		icon.applyTo(view);
	}
}
