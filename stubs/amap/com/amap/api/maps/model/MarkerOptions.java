// Stand-in for the AMap map SDK (which can't be had here), written for this app's calls.
package com.amap.api.maps.model;

public class MarkerOptions {
	LatLng position;
	String title;
	String snippet;
	BitmapDescriptor icon;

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

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	// Nothing is drawn, so these change nothing.
	public MarkerOptions perspective(boolean perspective) {
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}
}
