// Stand-in for the AMap map SDK (which can't be had here), written for this app's calls:
// a camera move that only records what it asks for.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdate {
	LatLng target;
	float zoom = Float.NaN;
	LatLngBounds bounds;
	int padding;

	CameraUpdate() {
	}

	/** The centre asked for, or null for a move to bounds. */
	public LatLng getTarget() {
		return target;
	}

	/** The zoom asked for, or NaN when the zoom stays. */
	public float getZoom() {
		return zoom;
	}

	/** The bounds to show, or null for a move to a centre. */
	public LatLngBounds getBounds() {
		return bounds;
	}

	/** The padding in pixels around the bounds. */
	public int getPadding() {
		return padding;
	}
}
