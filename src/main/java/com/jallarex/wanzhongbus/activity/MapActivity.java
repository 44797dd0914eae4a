/*
 * Draws one operating route on an AMap view: stations as markers, the recorded path as a blue line
 * and, when a car is passed in, the car with a red line to the selected station. onCreate reads
 * route, station and car from intent extras, loads stations, route points and between points from
 * DataBase, offsets every coordinate, then adds markers before lines because the markers set
 * station_LatLng. A car with a null ID means no car is drawn. Once the map loads, the camera fits
 * either car and station or the route's bounding box.
 */
package com.jallarex.wanzhongbus.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.jallarex.wanzhongbus.R;
import com.jallarex.wanzhongbus.application.MyApplication;
import com.jallarex.wanzhongbus.data.DataBase;
import com.jallarex.wanzhongbus.model.Car;
import com.jallarex.wanzhongbus.model.GPSPoint;
import com.jallarex.wanzhongbus.model.RunLine;
import com.jallarex.wanzhongbus.model.Station;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 地图显示运营线路
 */
public class MapActivity extends Activity implements
		AMap.OnMapLoadedListener,AMap.OnMarkerClickListener,AMap.OnInfoWindowClickListener,AMap.InfoWindowAdapter,View.OnClickListener{
	private MapView mapView;
	private AMap aMap;
	private Station station;
	private RunLine runLine;
	private Car car;
	private ArrayList<Station> stations;
	/**
	 * Station positions in route order, already offset; index i matches stations, markerOptions
	 * and station_markers.
	 */
	private LatLng[] station_latLngs;
	private MarkerOptions[] markerOptions;
	private Marker[] station_markers;
	private ArrayList<GPSPoint> runLine_points;	   // 运营线路坐标点
	private LatLng[]  runLine_latLngs;
	/**
	 * car_LatLng is set only when the car has an ID; station_LatLng is set while adding markers,
	 * from the station whose ID matches the selected station.
	 */
	private LatLng car_LatLng,station_LatLng;
	private MarkerOptions car_MarkerOptions;
	private Marker car_Marker;
	private TextView title;
	private Button back;
	private ArrayList<GPSPoint> between_points;	   // 车辆与当前站点之间的坐标点
	private LatLng[] line_LatLng;
	/**
	 * Route point latitudes and longitudes, each sorted on its own in onCreate so index 0 holds
	 * the minimum and the last index the maximum.
	 */
	private double[] lat,lng;
	private Polyline polyline; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		mapView = (MapView) findViewById(R.id.activity_map);
		mapView.onCreate(savedInstanceState);// 此方法必须调用
		
		init();
		
		Intent intent = getIntent();
		runLine = (RunLine) intent.getSerializableExtra("runline");
		station = (Station) intent.getSerializableExtra("station");
		car = (Car) intent.getSerializableExtra("car");
		
		// A car without an ID stands for no car to show; the car marker, the red line and the
		// car-based camera fit are all skipped for it.
		if (car.getCarID() != null ) {
			// Every stored coordinate is shifted by the same offsets, MyApplication.Y latitude and
			// MyApplication.X longitude, before display; stations, route points and between points
			// all apply it, so they line up.
			car_LatLng = new LatLng(car.getLatitude() + MyApplication.Y, car.getLongitude() + MyApplication.X);
			// Route points between the car and the selected station; a null result is drawn as a
			// straight segment by addBetweenLineToMap.
			between_points = DataBase.queryBetweenPoints(MapActivity.this, runLine.getID(), car);
		}
		
		title = (TextView) findViewById(R.id.title);
		title.setText(runLine.getLINENO());
		back = (Button) findViewById(R.id.button_back);
		
		back.setOnClickListener(this);
		
		// Fixed starting view at zoom 15, replaced by the fitted view once onMapLoaded runs.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(28.194901,113.014297),15));
		
		stations = DataBase.queryStationsByRunLineID(runLine.getID(),MapActivity.this);
		station_latLngs = new LatLng[stations.size()];
		for (int i = 0; i < stations.size(); i++) {
			Float Lat = stations.get(i).getLATITUDE() + MyApplication.Y;
			Float Lng = stations.get(i).getLONGITUDE() + MyApplication.X;
			station_latLngs[i] = new LatLng(Lat, Lng);
		}
		
		runLine_points = DataBase.queryRunLinePoints(this, runLine.getID());
		runLine_latLngs = new LatLng[runLine_points.size()];
		lat = new double[runLine_points.size()];
		lng = new double[runLine_points.size()];
		for (int i = 0; i < runLine_points.size(); i++) {
			Float Lat = runLine_points.get(i).getLatitude() + MyApplication.Y;
			Float Lng = runLine_points.get(i).getLongitude() + MyApplication.X;
			lat[i] = Lat;
			lng[i] = Lng;
			runLine_latLngs[i] = new LatLng(Lat, Lng);
		}
		// Sorting the two arrays separately breaks the pairing of points but yields the bounding
		// box corners, (lat[0], lng[0]) and (last lat, last lng), which onMapLoaded uses.
		Arrays.sort(lat);
		Arrays.sort(lng);
		
		// Order matters: addMarkersToMap sets station_LatLng, which addBetweenLineToMap uses as
		// the end of the red line and onMapLoaded uses for the camera fit.
		addMarkersToMap();
		addLinesToMap();
		if (car.getCarID()!=null) {
			addCarToMap();
			addBetweenLineToMap();
		}
	}
	
	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// Fetches the map only when none is held yet, so the listeners are registered once.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();//设置地图信息
		}
	}
	
	/**
	 * 设置地图信息
	 */
	private void setUpMap(){
		// 监听地图加载完成事件
		aMap.setOnMapLoadedListener(this);
		//定义Maker点击事件监听
		aMap.setOnMarkerClickListener(this);
		//设置infowindow点击事件监听
		aMap.setOnInfoWindowClickListener(this);
		//设置自定义InfoWindow样式
		aMap.setInfoWindowAdapter(this);
	}
	
	/**
	 * 地图上添加marker
	 */
	private void addMarkersToMap() {
		station_markers = new Marker[stations.size()];
		markerOptions = new MarkerOptions[stations.size()];
		for (int i = 0; i < stations.size(); i++) {
			markerOptions[i] = new  MarkerOptions(); 
			markerOptions[i].position(station_latLngs[i]);
			markerOptions[i].title(stations.get(i).getSTATIONNAME());
			markerOptions[i].perspective(true);
			markerOptions[i].draggable(true);
			// The first and last stations always get the start and end icons, even when one of
			// them is the current station.
			if (i == 0) {
				markerOptions[i].icon(BitmapDescriptorFactory.fromResource(R.drawable.start));
				if (stations.get(i).getID() == station.getID()) station_LatLng = station_latLngs[i];
			}
			else if (i == stations.size() - 1) {
				markerOptions[i].icon(BitmapDescriptorFactory.fromResource(R.drawable.end));
				if (stations.get(i).getID() == station.getID()) station_LatLng = station_latLngs[i];
			}
			else if (stations.get(i).getID() == station.getID()) {
				markerOptions[i].icon(BitmapDescriptorFactory.fromResource(R.drawable.location_icon));
				station_LatLng = station_latLngs[i];
				markerOptions[i].title("当前站点");
				markerOptions[i].snippet(stations.get(i).getSTATIONNAME());
			}
			else {
				markerOptions[i].icon(BitmapDescriptorFactory.fromResource(R.drawable.bus));
			}
			station_markers[i] = aMap.addMarker(markerOptions[i]);
		}
	}
	
	/**
	 * 地图上连线
	 */
	private void addLinesToMap() {
		// Blue polyline of width 8 through every route point in stored order.
		polyline = aMap.addPolyline(new PolylineOptions()
		.add(runLine_latLngs)
		.width(8)
		.color(Color.argb(255, 76, 144, 249)));
	}
	
	/**
	 * 地图上添加车辆Marker
	 */
	private void addCarToMap() {
		car_MarkerOptions = new MarkerOptions();
		car_MarkerOptions.position(car_LatLng);
		car_MarkerOptions.title("最近车辆");
		// Subtracts 80 metres before showing the distance: 300 reads 约220米, while 80 or less reads
		// 即将到站.
		if (car.getDistance() > 80)
			car_MarkerOptions.snippet("距"+station.getSTATIONNAME()+"约"+(car.getDistance() - 80)+"米");
		else {
			car_MarkerOptions.snippet("即将到站");
		}
		car_MarkerOptions.perspective(true);
		car_MarkerOptions.draggable(true);
		car_MarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_location_icon));
		car_Marker = aMap.addMarker(car_MarkerOptions);
		// Opens the car's info window right away so the distance text shows without a tap.
		car_Marker.showInfoWindow();
	}
	
	/**
	 * 地图上添加车辆到当前站点的连线
	 */
	private void addBetweenLineToMap() {
		if (between_points != null) {
			line_LatLng = new LatLng[between_points.size()];
			for (int i = 0; i < between_points.size(); i++) {
				line_LatLng[i] = new LatLng(between_points.get(i).getLatitude() + MyApplication.Y, between_points.get(i).getLongitude() + MyApplication.X);
			}
			// Two extra slots hold the end points: with 3 between points temp has 5 entries, the
			// car at 0, line_LatLng[0..2] at 1 to 3 and the station at 4.
			LatLng[] temp = new LatLng[between_points.size() + 2];
			for (int i = 0; i < temp.length; i++) {
				if (i == 0) {
					temp[i] = car_LatLng;
				}
				else if (i == temp.length - 1) {
					temp[i] = station_LatLng;
				}
				else {
					temp[i] = line_LatLng[i-1];
				}
			}
			aMap.addPolyline(new PolylineOptions()
			.add(temp)
			.width(8)
			.color(Color.argb(255, 255, 0, 0)));
		}
		else {
			// Without between points the red line is one straight segment from car to station.
			LatLng[] temp = new LatLng[2];
			temp[0] = car_LatLng;
			temp[1] = station_LatLng;
			aMap.addPolyline(new PolylineOptions()
			.add(temp)
			.width(8)
			.color(Color.argb(255, 255, 0, 0)));
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The MapView is given each lifecycle callback of the activity in turn, here and in
		// onPause, onSaveInstanceState and onDestroy.
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public View getInfoContents(Marker arg0) {
		// Returning null from both adapter methods leaves the map's default info window in use.
		return null;
	}

	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
	}

	@Override
	public void onInfoWindowClick(Marker arg0) {
		// Tapping an info window closes it.
		arg0.hideInfoWindow();
		
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		// Returning false lets the map's default marker-click handling still run.
		return false;
	}

	@Override
	public void onMapLoaded() {
		if (car.getCarID() != null) {
			// With a car, the view fits the car and the selected station with 150 pixels of
			// padding; otherwise it fits the sorted bounding box corners with 10 pixels.
			LatLngBounds bounds = new LatLngBounds.Builder().include(station_LatLng).include(car_LatLng).build();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
		}
		else {
			LatLngBounds bounds = new LatLngBounds.Builder().include(new LatLng(lat[0], lng[0])).include(new LatLng(lat[lat.length - 1], lng[lng.length - 1])).build();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
		}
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
