// Stand-in for Baidu Location's LocationClient (the device's position): after start() it delivers
// the position of the system property "location" ("lat,lng,city,address", BD-09) on the main
// thread, once, or every scanSpan ms (>= 1000) until stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final String DEFAULT_LOCATION = "30.593,114.305,武汉市,湖北省武汉市江汉区解放大道";

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			String[] p = System.getProperty("location", DEFAULT_LOCATION).split(",", 4);
			// Each fix here is reported as a GPS fix with a fixed 30 m radius; the real client
			// reports the actual fix type and accuracy.
			BDLocation location = new BDLocation(BDLocation.TypeGpsLocation, Double.parseDouble(p[0]), Double.parseDouble(p[1]), 30f,
					option.needAddress ? p[2] : null, option.needAddress ? p[3] : null);
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) return;
		started = true;
		handler.post(fix);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(fix);
	}

	public boolean isStarted() {
		return started;
	}
}
