// Stand-in for the AMap map SDK's MarkerOptions: the settings a marker is created from.
package com.amap.api.maps.model;

/**
 * This stub has no public getters, unlike AMap's MarkerOptions, which offers getPosition, getTitle
 * and others.
 */
public class MarkerOptions {
	LatLng position;
	String title;
	String snippet;
	boolean perspective;
	boolean draggable;
	BitmapDescriptor icon;
	boolean flat;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions perspective(boolean perspective) {
		this.perspective = perspective;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions setFlat(boolean flat) {
		this.flat = flat;
		return this;
	}
}
