// Stand-in for the AMap map SDK's MapView: the view that holds a map. No tiles are drawn; it owns the
// AMap that keeps what the app puts on the map, and stops the map's location source when destroyed.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private AMap map;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		if (map == null) {
			map = new AMap();
		}
		return map;
	}

	/**
	 * Empty, and getMap works without it, where AMap's MapView must be given onCreate before its
	 * map is set up.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		if (map != null) {
			map.destroy();
		}
	}
}
