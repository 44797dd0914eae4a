// Stand-in for the AMap search SDK (which can't be had here), written for this app's calls.
package com.amap.api.services.route;

import java.util.List;

public class BusRouteResult {
	private final List<BusPath> paths;

	BusRouteResult(List<BusPath> paths) {
		this.paths = paths;
	}

	/** The plans, empty when none was found. */
	public List<BusPath> getPaths() {
		return paths;
	}
}
