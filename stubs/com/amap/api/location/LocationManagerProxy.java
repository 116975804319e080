// Stand-in for the AMap location SDK's LocationManagerProxy: there is no positioning hardware here, so the
// device reports the position set in the system properties tadpole.location ("lat,lng") and
// tadpole.location.address; with none set it never gets a fix. Fixes go to the listener on the main thread.
package com.amap.api.location;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationManagerProxy {
	private static LocationManagerProxy instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Runnable> updates = new HashMap<AMapLocationListener, Runnable>();

	private LocationManagerProxy() {
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (instance == null) {
			instance = new LocationManagerProxy();
		}
		return instance;
	}

	/**
	 * m is ignored, so a fix comes every ms milliseconds even when the position has not changed,
	 * where AMap's minimum distance holds back fixes closer than that many metres.
	 */
	public void requestLocationUpdates(final String provider, final long ms, float m,
			final AMapLocationListener listener) {
		removeUpdates(listener);
		Runnable fix = new Runnable() {
			@Override
			public void run() {
				AMapLocation location = read(provider);
				if (location != null) {
					listener.onLocationChanged(location);
				}
				if (updates.get(listener) == this) {
					handler.postDelayed(this, ms);
				}
			}
		};
		updates.put(listener, fix);
		handler.post(fix);
	}

	public void removeUpdates(AMapLocationListener listener) {
		Runnable fix = updates.remove(listener);
		if (fix != null) {
			handler.removeCallbacks(fix);
		}
	}

	public void destory() {
		for (Runnable fix : updates.values()) {
			handler.removeCallbacks(fix);
		}
		updates.clear();
		synchronized (LocationManagerProxy.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	// The position is read at every fix, so it can change between fixes.
	private static AMapLocation read(String provider) {
		String value = System.getProperty("tadpole.location");
		if (value == null) {
			return null;
		}
		String[] latLng = value.split(",");
		AMapLocation location = new AMapLocation(provider);
		location.setLatitude(Double.parseDouble(latLng[0].trim()));
		location.setLongitude(Double.parseDouble(latLng[1].trim()));
		location.setTime(System.currentTimeMillis());
		location.address = System.getProperty("tadpole.location.address");
		return location;
	}
}
