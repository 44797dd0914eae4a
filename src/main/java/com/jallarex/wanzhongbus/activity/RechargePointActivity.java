/*
 * Shows card recharge points from the database as markers on an AMap map. onCreate reads the
 * points and shifts each latitude and longitude by MyApplication.Y and MyApplication.X. It keeps
 * the results as LatLngs and as separately sorted latitude and longitude arrays, then moves the
 * camera to a fixed centre at zoom 15. The first onResume adds one marker per point, and when the
 * map has loaded the camera moves to the single point or to a bounds spanning all of them. The
 * activity passes its create, resume, pause, save and destroy callbacks on to the MapView.
 */
package com.jallarex.wanzhongbus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.jallarex.wanzhongbus.R;
import com.jallarex.wanzhongbus.application.MyApplication;
import com.jallarex.wanzhongbus.data.DataBase;
import com.jallarex.wanzhongbus.model.GPSPoint;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 充值点地图页面
 */
public class RechargePointActivity extends Activity implements
		AMap.OnMarkerClickListener, AMap.OnMapLoadedListener,
		AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter, View.OnClickListener {

	private TextView title;
	private Button back;
	private MapView mapView;
	private AMap aMap;
	/**
	 * Replaced by the database result in onCreate, which may be null.
	 */
	private ArrayList<GPSPoint> points = new ArrayList<GPSPoint>();

	/**
	 * Stays null until the first onResume adds the markers, which is how later resumes skip adding
	 * them again.
	 */
	private Marker[] markers;
	private MarkerOptions[] markerOptions;
	private LatLng[] latLngs;
	/**
	 * Sorted one by one, so an index no longer links a latitude to its own longitude; only the
	 * extremes are used, as bounds corners.
	 */
	private double lat[], lng[];

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_recharge_point);

		title = (TextView) findViewById(R.id.title);
		title.setText("IC卡充值点");
		back = (Button) findViewById(R.id.button_back);
		back.setOnClickListener(this);
		mapView = (MapView) findViewById(R.id.map);
		// The MapView gets the saved state before init asks it for its map.
		mapView.onCreate(savedInstanceState);
		init();

		points = DataBase.queryRechargePoint(this);
		if (points != null) {

			lat = new double[points.size()];
			lng = new double[points.size()];
			latLngs = new LatLng[points.size()];
			for (int i = 0; i < points.size(); i++) {
				// Each stored point is shifted by the app-wide X/Y offsets before it is drawn or
				// used for bounds.
				float temp_Lat = points.get(i).getLatitude()
						+ MyApplication.Y;
				float temp_Lng = points.get(i).getLongitude()
						+ MyApplication.X;

				latLngs[i] = new LatLng(temp_Lat, temp_Lng);
				lat[i] = temp_Lat;
				lng[i] = temp_Lng;
			}
			// After sorting, lat[0] and lng[0] are the minima and the last elements the maxima;
			// points (1,5) and (3,2) give corners (1,2) and (3,5).
			Arrays.sort(lat);
			Arrays.sort(lng);
		}
		// A fixed starting view; onMapLoaded later moves the camera to the points when there are
		// any.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
				new LatLng(28.194901, 113.014297), 15));
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		// Markers are added on the first resume only; the map keeps them.
		if (markers == null) {
			// Relies on latLngs and points built in onCreate, which always runs before the first
			// onResume.
			addMarkersToMap();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("map", "onDestroy");
		mapView.onDestroy();
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	private void setUpMap() {
		aMap.setOnMapLoadedListener(this);// 加载完毕
		aMap.setOnMarkerClickListener(this);// 设置Marker的点击事件
		aMap.setOnInfoWindowClickListener(this);// 点击信息窗事件
		aMap.setInfoWindowAdapter(this);// 绑定信息窗适配器
	}

	/**
	 * 在地图中放置充值点
	 */
	private void addMarkersToMap() {
		// Arrays sized to match points, one marker and one options object per point in list order.
		markers = new Marker[points.size()];
		markerOptions = new MarkerOptions[points.size()];
		for (int i = 0; i < points.size(); i++) {
			String tempString = points.get(i).getName();
			// Names of 25 characters or more are split onto two lines after character 14.
			if (tempString.length() >= 25) {
				// Example: a 30-character name becomes its first 14 characters, a newline, then
				// the other 16.
				tempString = tempString.substring(0, 14)
						+ "\n"
						+ tempString
								.substring(14, tempString.length());
			}

			markerOptions[i] = new MarkerOptions();
			markerOptions[i].position(latLngs[i]);
			// The title numbers points from 1 in list order; the snippet holds the possibly split
			// name.
			markerOptions[i].title("充值点" + (i + 1)).snippet(tempString);
			markerOptions[i].perspective(true);
			markerOptions[i].draggable(true);
			markerOptions[i].icon(BitmapDescriptorFactory.defaultMarker(0));

			markers[i] = aMap.addMarker(markerOptions[i]);
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves the map's default marker-click handling in place.
		return false;
	}

	@Override
	public void onMapLoaded() {
		if (points != null) {
			if (points.size() == 1) {
				aMap.moveCamera(CameraUpdateFactory.newLatLng(latLngs[0]));
			} else if (points.size() > 1) {
				// The bounds corners combine the smallest and the largest latitude and longitude,
				// so every point falls inside them.
				LatLngBounds bounds = new LatLngBounds.Builder()
						.include(new LatLng(lat[0], lng[0]))
						.include(
								new LatLng(lat[lat.length - 1],
										lng[lng.length - 1])).build();
				// The 10 is the padding around the bounds in screen pixels.
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
			}
		}
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Returning null from both adapter methods leaves the map's default info window, with
		// title and snippet, in use.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Tapping an open info window closes it.
		marker.hideInfoWindow();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		default:
			break;
		}
	}
}
