// Stand-in for the AMap map SDK's Marker: a marker on the map. Nothing is drawn; it keeps its position,
// texts, attached object and the info window view its map's InfoWindowAdapter gave it.
package com.amap.api.maps.model;

import java.util.List;

import android.view.View;

import com.amap.api.maps.AMap;

public class Marker {
	private final MarkerOptions options;
	private final List<Marker> onMap;
	private final AMap.InfoWindowAdapter windows;
	private Object object;
	private boolean infoWindowShown;
	private View infoWindow;

	// onMap is the map's list of markers; windows asks the map's InfoWindowAdapter.
	public Marker(MarkerOptions options, List<Marker> onMap, AMap.InfoWindowAdapter windows) {
		this.options = options;
		this.onMap = onMap;
		this.windows = windows;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public Object getObject() {
		return object;
	}

	public String getTitle() {
		return options.title;
	}

	public void setTitle(String title) {
		options.title = title;
	}

	public void setSnippet(String snippet) {
		options.snippet = snippet;
	}

	public LatLng getPosition() {
		return options.position;
	}

	// A map shows one info window at a time.
	public void showInfoWindow() {
		for (Marker other : onMap) {
			if (other != this) {
				other.hideInfoWindow();
			}
		}
		View view = windows.getInfoWindow(this);
		if (view == null) {
			view = windows.getInfoContents(this);
		}
		infoWindow = view;
		infoWindowShown = true;
	}

	public void hideInfoWindow() {
		infoWindow = null;
		infoWindowShown = false;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public void destroy() {
		hideInfoWindow();
		onMap.remove(this);
	}
}
