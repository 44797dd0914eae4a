// Stand-in for the AMap map SDK (its renderer can't be had here), written for this app's calls:
// the map draws nothing, it keeps the markers, lines and camera it is given.
package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private CameraUpdate cameraUpdate;
	private OnMapLoadedListener onMapLoadedListener;
	private boolean loaded;

	AMap() {
	}

	/** Called by the MapView once it is resumed; the listener hears of it once. */
	void load() {
		if (loaded)
			return;
		loaded = true;
		if (onMapLoadedListener != null)
			onMapLoadedListener.onMapLoaded();
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		onMapLoadedListener = listener;
		if (loaded && listener != null)
			listener.onMapLoaded();
	}

	// Nothing is drawn, so nothing is ever tapped: these listeners are never called.
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		return polyline;
	}

	public void moveCamera(CameraUpdate update) {
		cameraUpdate = update;
	}

	/** The markers added so far, in order. */
	public List<Marker> getMapScreenMarkers() {
		// Unlike the AMap SDK, which gives only the markers in view, this stub gives every marker
		// added, as its own live list.
		return markers;
	}

	/** The lines added so far, in order. */
	public List<Polyline> getPolylines() {
		return polylines;
	}

	/** The last camera move asked for, or null. */
	public CameraUpdate getCameraUpdate() {
		return cameraUpdate;
	}
}
