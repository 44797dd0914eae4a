/*
 * Polls the server for buses approaching a station on a run line and writes the first one's
 * distance, or a no-car or arrived text, into one TextView by posting to its UI thread. It loops
 * once a second while the exit flag for its position in LineMsgItemAdapters is false. It queries
 * only after check_time seconds, reusing cars otherwise, and waits while the sleep flag for its
 * position is set.
 */
package com.jallarex.wanzhongbus.thread;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.jallarex.wanzhongbus.adapter.LineMsgItemAdapters;
import com.jallarex.wanzhongbus.data.DataBase;
import com.jallarex.wanzhongbus.data.LsCarGPSData;
import com.jallarex.wanzhongbus.model.Car;
import com.jallarex.wanzhongbus.model.Station;

import java.util.ArrayList;
import java.util.Date;

public class BusPositionQueryThread extends Thread implements Runnable {
	private Context context;
	private int stationID;
	private int runLineID;
	private int flag = -1;
	private int position = -1;
	private String output;
	private TextView busDetail_TextView;
	private String nextStationName;
	private boolean isBreak = false;
	private static final int THREAD_SLEEP_TIME = 1;

	/**
	 * Seconds between queries, replaced in the constructor by the "refresh_time" preference, which
	 * must parse as an integer.
	 */
	private int check_time = 10;

	private SharedPreferences sp;
	public ArrayList<Car> cars = new ArrayList<Car>();
	public Car bus = new Car();

	public BusPositionQueryThread(Context context, int runLineID, int stationID,
			int flag, TextView busDetail_TextView, int position) {
		this.context = context;
		this.runLineID = runLineID;
		this.stationID = stationID;
		this.flag = flag;
		this.busDetail_TextView = busDetail_TextView;
		this.position = position;
		sp = context.getSharedPreferences("refresh", Context.MODE_PRIVATE);
		check_time = Integer.valueOf(sp.getString("refresh_time", "10"));
	}

	@Override
	public void run() {
		super.run();
		Date curDate = new Date(System.currentTimeMillis());
		// One millisecond past the interval, so the first pass queries at once.
		long diff = check_time * 1000 + 1;
		// With no exit flag stored for position, the thread ends without querying.
		if (LineMsgItemAdapters.thread_IsExit.get(position) == null) {
			return;
		}
		while (LineMsgItemAdapters.thread_IsExit.get(position) == false) {
			try {
				if (diff > (check_time * 1000)) {
					cars = LsCarGPSData.QueryBusLocation(Integer
							.toString(stationID), Integer.toString(runLineID),
							flag);
					curDate = new Date(System.currentTimeMillis());
				}

				Date endDate = new Date(System.currentTimeMillis());
				diff = endDate.getTime() - curDate.getTime();

				// Only the first car is used, and a reply of zero or more than two cars keeps bus
				// from the previous pass.
				if (cars == null) {
					bus = null;
				} else if (cars.size() == 1) {
					bus = cars.get(0);
				} else if (cars.size() == 2) {
					bus = cars.get(0);
				}
			} catch (Exception e) {
				// a failed query shows no car, not the last one found
				bus = null;
			}

			// The text is posted only while the sleep flag is clear.
			if (bus == null) {
				output = "未查到最近车辆";
				if (busDetail_TextView != null
						&& LineMsgItemAdapters.thread_IsSleep.get(position) == false) {
					busDetail_TextView.post(new Runnable() {

						@Override
						public void run() {
							busDetail_TextView.setText(output);
						}
					});
				}
			}
			if (bus != null && bus.getCarID() != null) {
				ArrayList<Station> stations = DataBase
						.queryStationsByRunLineID(runLineID, context);
				// The next station is found by comparing its ID as a string with each station's
				// ID.
				for (int i = 0; i < stations.size(); i++) {
					if (bus.getNextStationID().compareTo(
							Integer.toString(stations.get(i).getID())) == 0) {
						nextStationName = stations.get(i).getSTATIONNAME();
					}
				}
				if (nextStationName != null) {
					// 80 metres are taken off the reported distance: 200 shows as about 120
					// metres, and 80 or less as arriving soon.
					if (bus.getDistance() > 80) {
						output = " 约" + (bus.getDistance() - 80) + "米";
					} else {
						output = "即将到站";
					}
				} else {
					output = "已到站";
				}
				if (busDetail_TextView != null
						&& LineMsgItemAdapters.thread_IsSleep.get(position) == false) {
					busDetail_TextView.post(new Runnable() {

						@Override
						public void run() {
							busDetail_TextView.setText(output);
						}
					});
				}
				// While paused, the thread sleeps in one-second steps, and isBreak then skips the
				// normal sleep once; this pause only applies on passes that found a car.
				while (LineMsgItemAdapters.thread_IsSleep.get(position) == true) {
					try {
						Thread.sleep(THREAD_SLEEP_TIME * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					isBreak = true;
				}
			}
			if (!isBreak) {
				try {
					Thread.sleep(THREAD_SLEEP_TIME * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			isBreak = false;
		}
	}

}
