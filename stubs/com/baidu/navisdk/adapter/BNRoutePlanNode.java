// Stand-in for Baidu Navi's BNRoutePlanNode: one point of a route.
package com.baidu.navisdk.adapter;

import java.io.Serializable;

public class BNRoutePlanNode implements Serializable {

	public enum CoordinateType { BD09LL }

	private final double longitude;
	private final double latitude;
	private final String name;

	/**
	 * The description and coType arguments are dropped here; the real node keeps them.
	 */
	public BNRoutePlanNode(double longitude, double latitude, String name, String description, CoordinateType coType) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.name = name;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public String getName() {
		return name;
	}
}
