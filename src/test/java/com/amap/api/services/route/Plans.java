package com.amap.api.services.route;

import com.amap.api.services.busline.BusStationItem;

import java.util.ArrayList;
import java.util.Arrays;

/** Test data: route search answers of shapes the sample network does not give. */
public class Plans {

	public static BusRouteResult of(BusPath... paths) {
		// The paths keep the order given. With no arguments the result holds an empty list.
		return new BusRouteResult(new ArrayList<BusPath>(Arrays.asList(paths)));
	}

	/** A plan on foot only: one walk, no ride. */
	public static BusPath walk(String instruction) {
		RouteBusWalkItem walk = new RouteBusWalkItem(new ArrayList<WalkStep>(Arrays.asList(new WalkStep(instruction))));
		// The only step has a walk and no line, and the distance is 0.
		return new BusPath(new ArrayList<BusStep>(Arrays.asList(new BusStep(walk, null))), 0);
	}

	/** A plan of one ride on the line named {@code line}. */
	public static BusPath ride(String line, String arrival, int stations, float metres) {
		RouteBusLineItem ride = new RouteBusLineItem(line, new BusStationItem(arrival), stations);
		// The only step has a line and no walk, and the path's distance is metres.
		return new BusPath(new ArrayList<BusStep>(Arrays.asList(new BusStep(null, ride))), metres);
	}
}
