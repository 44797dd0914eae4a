// Stand-in for the AMap search SDK (which can't be had here), written for this app's calls:
// one ride on one line.
package com.amap.api.services.route;

import com.amap.api.services.busline.BusStationItem;

import java.io.Serializable;

public class RouteBusLineItem implements Serializable {
	private final String busLineName;
	private final BusStationItem arrivalBusStation;
	private final int passStationNum;

	RouteBusLineItem(String busLineName, BusStationItem arrivalBusStation, int passStationNum) {
		this.busLineName = busLineName;
		this.arrivalBusStation = arrivalBusStation;
		this.passStationNum = passStationNum;
	}

	/** e.g. "1路(火车站--湘江中路)". */
	public String getBusLineName() {
		return busLineName;
	}

	public BusStationItem getArrivalBusStation() {
		return arrivalBusStation;
	}

	/** The stops ridden: arrival's place on the line minus departure's. */
	public int getPassStationNum() {
		return passStationNum;
	}
}
