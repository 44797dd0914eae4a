// Stand-in for the AMap search SDK (which can't be had here), written for this app's calls.
package com.amap.api.services.busline;

import java.io.Serializable;

public class BusStationItem implements Serializable {
	private final String busStationName;

	public BusStationItem(String busStationName) {
		this.busStationName = busStationName;
	}

	public String getBusStationName() {
		return busStationName;
	}
}
