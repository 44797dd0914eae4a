// Stand-in for the AMap search SDK (which can't be had here), written for this app's calls.
package com.amap.api.services.route;

import java.io.Serializable;
import java.util.List;

public class RouteBusWalkItem implements Serializable {
	private final List<WalkStep> steps;

	RouteBusWalkItem(List<WalkStep> steps) {
		this.steps = steps;
	}

	public List<WalkStep> getSteps() {
		return steps;
	}
}
