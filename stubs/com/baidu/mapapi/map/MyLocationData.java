// Stand-in for Baidu Map's MyLocationData: the user's position and heading drawn on the map.
package com.baidu.mapapi.map;

public class MyLocationData {

	final double latitude;
	final double longitude;
	final float direction;

	private MyLocationData(Builder b) {
		latitude = b.latitude;
		longitude = b.longitude;
		direction = b.direction;
	}

	public static class Builder {

		private double latitude;
		private double longitude;
		private float direction;

		/** The stand-in draws no accuracy circle. */
		public Builder accuracy(float accuracy) {
			return this;
		}

		public Builder direction(float direction) {
			this.direction = direction;
			return this;
		}

		public Builder latitude(double latitude) {
			this.latitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			this.longitude = longitude;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(this);
		}
	}
}
