// Stand-in for the AMap search SDK (which can't be had here), written for this app's calls.
package com.amap.api.services.route;

import java.io.Serializable;

public class WalkStep implements Serializable {
	private final String instruction;

	WalkStep(String instruction) {
		this.instruction = instruction;
	}

	/** e.g. "步行120米到达火车站", or "步行80米到达目的地" for the last walk. */
	public String getInstruction() {
		return instruction;
	}
}
