// Stand-in for the AMap search SDK (which can't be had here), written for this app's calls:
// plans bus trips on the sample network of the project's spec, between the stops nearest the
// two points, and answers on the main thread.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceList;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class RouteSearch {

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}

	public static class FromAndTo {
		private final LatLonPoint from;
		private final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class BusRouteQuery {
		private final FromAndTo fromAndTo;

		/** Mode, city and night flag are not used: one city, one kind of plan. */
		public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightflag) {
			this.fromAndTo = fromAndTo;
		}
	}

	// The lines of the sample network: number and station ids (PlaceList.STATIONS index + 1) in order.
	private static final String[] LINE_NOS = { "1路", "1路", "2路", "2路", "10路" };
	private static final int[][] LINE_STATIONS = { { 1, 2, 3, 4, 5 }, { 5, 4, 3, 2, 1 },
			{ 9, 10, 1, 2 }, { 2, 1, 10, 9 }, { 4, 6, 7, 8, 3 } };

	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateBusRouteAsyn(BusRouteQuery query) {
		// The AMap SDK searches off the calling thread; here the plan is built before this
		// returns, and only the answer is posted.
		final BusRouteResult result = new BusRouteResult(plan(query.fromAndTo.from,
				query.fromAndTo.to));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onBusRouteSearched(result, 0);
			}
		});
	}

	/**
	 * Direct plans first (each line visiting the start stop and later the end stop), then one
	 * transfer plans (for each line A from the start stop and each other line B to the end stop
	 * that does not run there from the start stop itself, the first stop S on A, before A
	 * reaches the end stop, where B goes on to the end stop).
	 */
	private static List<BusPath> plan(LatLonPoint from, LatLonPoint to) {
		List<BusPath> paths = new ArrayList<BusPath>();
		int start = nearestStation(from);
		int end = nearestStation(to);
		if (start == end)
			return paths;
		for (int a = 0; a < LINE_NOS.length; a++) {
			int i = indexOf(a, start);
			int j = indexOf(a, end);
			if (i >= 0 && j > i)
				paths.add(path(from, to, new int[] { a, i, j }));
		}
		for (int a = 0; a < LINE_NOS.length; a++) {
			int i = indexOf(a, start);
			if (i < 0)
				continue;
			for (int b = 0; b < LINE_NOS.length; b++) {
				if (LINE_NOS[b].equals(LINE_NOS[a]))
					continue;
				int n = indexOf(b, end);
				int s = indexOf(b, start);
				if (s >= 0 && s < n)
					continue; // B goes there directly: no transfer onto it
				for (int k = i + 1; k < LINE_STATIONS[a].length && LINE_STATIONS[a][k] != end; k++) {
					int m = indexOf(b, LINE_STATIONS[a][k]);
					if (m >= 0 && n > m) {
						paths.add(path(from, to, new int[] { a, i, k }, new int[] { b, m, n }));
						break;
					}
				}
			}
		}
		return paths;
	}

	/** A plan of rides, each leg {line, index of boarding stop, index of leaving stop}. */
	private static BusPath path(LatLonPoint from, LatLonPoint to, int[]... legs) {
		List<BusStep> steps = new ArrayList<BusStep>();
		double busDistance = 0;
		for (int r = 0; r < legs.length; r++) {
			int[] ids = LINE_STATIONS[legs[r][0]];
			RouteBusWalkItem walk = null;
			if (r == 0) {
				PoiItem first = station(ids[legs[r][1]]);
				walk = walk(from, first.getLatLonPoint(), first.getTitle());
			}
			double distance = 0;
			for (int k = legs[r][1]; k < legs[r][2]; k++)
				distance += distance(station(ids[k]).getLatLonPoint(), station(ids[k + 1])
						.getLatLonPoint());
			String name = LINE_NOS[legs[r][0]] + "(" + station(ids[0]).getTitle() + "--"
					+ station(ids[ids.length - 1]).getTitle() + ")";
			steps.add(new BusStep(walk, new RouteBusLineItem(name, new BusStationItem(station(
					ids[legs[r][2]]).getTitle()), legs[r][2] - legs[r][1])));
			busDistance += distance;
		}
		int[] last = legs[legs.length - 1];
		LatLonPoint leave = station(LINE_STATIONS[last[0]][last[2]]).getLatLonPoint();
		steps.add(new BusStep(walk(leave, to, "目的地"), null));
		return new BusPath(steps, Math.round(busDistance));
	}

	private static RouteBusWalkItem walk(LatLonPoint from, LatLonPoint to, String target) {
		List<WalkStep> steps = new ArrayList<WalkStep>();
		steps.add(new WalkStep("步行" + Math.round(distance(from, to)) + "米到达" + target));
		return new RouteBusWalkItem(steps);
	}

	private static int indexOf(int line, int stationId) {
		for (int k = 0; k < LINE_STATIONS[line].length; k++) {
			if (LINE_STATIONS[line][k] == stationId)
				return k;
		}
		return -1;
	}

	private static PoiItem station(int id) {
		return PlaceList.STATIONS[id - 1];
	}

	private static int nearestStation(LatLonPoint point) {
		int nearest = 1;
		for (int id = 2; id <= PlaceList.STATIONS.length; id++) {
			if (distance(point, station(id).getLatLonPoint()) < distance(point, station(nearest)
					.getLatLonPoint()))
				nearest = id;
		}
		return nearest;
	}

	/** Great-circle distance in metres (haversine). */
	private static double distance(LatLonPoint p, LatLonPoint q) {
		double dLat = Math.toRadians(q.getLatitude() - p.getLatitude());
		double dLng = Math.toRadians(q.getLongitude() - p.getLongitude());
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(p.getLatitude())) * Math.cos(Math.toRadians(q.getLatitude()))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
