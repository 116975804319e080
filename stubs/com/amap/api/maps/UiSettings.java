// Stand-in for the AMap map SDK's UiSettings: which on-map controls are shown; no renderer here, so it
// only keeps the settings.
package com.amap.api.maps;

public class UiSettings {
	boolean zoomControlsEnabled = true;
	boolean myLocationButtonEnabled;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
