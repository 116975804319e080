// Stand-in for the AMap location SDK's AMapLocation: a fix as an android.location.Location plus the
// street address the device reported for it.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	String address;

	public AMapLocation(String provider) {
		super(provider);
	}

	public String getAddress() {
		return address;
	}
}
