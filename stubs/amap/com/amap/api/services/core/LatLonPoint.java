// Stand-in for the AMap search SDK (which can't be had here), written for this app's calls.
package com.amap.api.services.core;

import java.io.Serializable;

public class LatLonPoint implements Serializable {
	private final double latitude;
	private final double longitude;

	public LatLonPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
