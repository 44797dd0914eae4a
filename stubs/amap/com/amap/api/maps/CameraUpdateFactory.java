// Stand-in for the AMap map SDK (which can't be had here), written for this app's calls.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {

	public static CameraUpdate newLatLng(LatLng latLng) {
		CameraUpdate update = new CameraUpdate();
		update.target = latLng;
		return update;
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		CameraUpdate update = newLatLng(latLng);
		update.zoom = zoom;
		return update;
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		CameraUpdate update = new CameraUpdate();
		update.bounds = bounds;
		update.padding = padding;
		return update;
	}
}
