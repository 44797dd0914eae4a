// Stand-in for the AMap map SDK (which can't be had here), written for this app's calls.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PolylineOptions {
	final List<LatLng> points = new ArrayList<LatLng>();
	float width;
	int color;

	public PolylineOptions add(LatLng... points) {
		this.points.addAll(Arrays.asList(points));
		return this;
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}
}
