// Stand-in for Baidu Location's BDLocation: one position fix (BD-09 lat/lng) with city and address.
package com.baidu.location;

public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkException = 63;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final String city;
	private final Address address;

	/**
	 * Package-private and immutable here, unlike the real BDLocation, which has a public
	 * constructor and setters.
	 */
	BDLocation(int locType, double latitude, double longitude, float radius, String city, String address) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.city = city;
		this.address = new Address(address);
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getCity() {
		return city;
	}

	public Address getAddress() {
		return address;
	}
}
