// Stand-in for the AMap map SDK's MyLocationStyle: how the "my location" dot is drawn; no renderer here,
// so it only keeps the settings.
package com.amap.api.maps.model;

public class MyLocationStyle {
	BitmapDescriptor icon;
	int radiusFillColor;
	float strokeWidth;

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MyLocationStyle radiusFillColor(int color) {
		this.radiusFillColor = color;
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}
}
