// Stand-in for the AMap map SDK (which can't be had here), written for this app's calls:
// an icon that only records where it comes from.
package com.amap.api.maps.model;

public class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/** The drawable's resource id, 0 for the default marker. */
	public int getResourceId() {
		return resourceId;
	}
}
