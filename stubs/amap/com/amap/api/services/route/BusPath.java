// Stand-in for the AMap search SDK (which can't be had here), written for this app's calls:
// one plan; Serializable as the app puts plans in an Intent.
package com.amap.api.services.route;

import java.io.Serializable;
import java.util.List;

public class BusPath implements Serializable {
	private final List<BusStep> steps;
	private final float busDistance;

	BusPath(List<BusStep> steps, float busDistance) {
		this.steps = steps;
		this.busDistance = busDistance;
	}

	public List<BusStep> getSteps() {
		return steps;
	}

	/** The metres ridden on buses, rounded. */
	public float getBusDistance() {
		return busDistance;
	}
}
