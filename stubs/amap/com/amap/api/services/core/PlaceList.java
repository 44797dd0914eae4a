// Stand-in for the AMap search SDK (which can't be had here), written for this app's calls:
// the places its search knows, those of the sample network in the project's spec.
package com.amap.api.services.core;

public class PlaceList {

	/** The bus stations of the sample network; a station's id is its index + 1. */
	public static final PoiItem[] STATIONS = {
		station("火车站", 113.0120, 28.1950),
		station("袁家岭", 113.0050, 28.1952),
		station("芙蓉广场", 112.9980, 28.1955),
		station("五一广场", 112.9850, 28.1960),
		station("湘江中路", 112.9770, 28.1958),
		station("黄兴广场", 112.9860, 28.1900),
		station("南门口", 112.9875, 28.1840),
		station("侯家塘", 112.9990, 28.1830),
		station("东塘", 113.0080, 28.1760),
		station("长岛路", 113.0125, 28.1850)
	};

	/** Places a short walk from a station. */
	public static final PoiItem[] LANDMARKS = {
		new PoiItem("湖南省博物馆", "东塘附近", new LatLonPoint(28.1775, 113.0095)),
		new PoiItem("平和堂五一广场店", "五一广场附近", new LatLonPoint(28.1968, 112.9843)),
		new PoiItem("黄兴路步行街", "黄兴广场附近", new LatLonPoint(28.1910, 112.9865)),
		new PoiItem("袁家岭书城", "袁家岭附近", new LatLonPoint(28.1958, 113.0055))
	};

	private static PoiItem station(String name, double longitude, double latitude) {
		return new PoiItem(name, "公交站", new LatLonPoint(latitude, longitude));
	}
}
