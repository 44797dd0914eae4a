/*
 * Polls the server for up to two buses approaching a station on a run line. It turns each reply
 * into text for a TextView and into station markers in a Gallery, updating both by posting to
 * their UI threads. The loop runs once a second until the exit flag for its position in
 * LineInfoItemAdapters is set, and queries only after check_time seconds, reusing cars in between.
 * When the first bus comes within range it vibrates and notifies BusInfoActivity.handler once per
 * car. While the sleep flag for its position is set, it pauses and notifies the handler each
 * second.
 */
package com.jallarex.wanzhongbus.thread;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Gallery;
import android.widget.TextView;

import com.jallarex.wanzhongbus.activity.BusInfoActivity;
import com.jallarex.wanzhongbus.adapter.LineInfoItemAdapters;
import com.jallarex.wanzhongbus.adapter.StationGalleryAdapter;
import com.jallarex.wanzhongbus.data.DataBase;
import com.jallarex.wanzhongbus.data.LsCarGPSData;
import com.jallarex.wanzhongbus.model.Car;
import com.jallarex.wanzhongbus.model.Station;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;

public class BusLocationQueryThread extends Thread implements Runnable {
	private Context context;
	private int stationID;
	private int runLineID;
	private int flag = -1;
	private int position = -1;
	private String output;
	private TextView busDetail_TextView;
	private Gallery station_Gallery;
	private String nextStationName;
	private String targetStationName;
	private boolean isBreak = false;
	private AudioManager am;
	private MediaPlayer mediaPlayer;
	/**
	 * Set false on the UI thread after the gallery has been scrolled to the first bus once.
	 */
	private boolean first = true;
	/**
	 * True while the proximity alert may still fire for the current first car.
	 */
	private boolean isFirst = true;
	private Vibrator vibrator = null;
	private static final String TAG = "BusLocationQueryThread";
	/**
	 * Pause between passes in seconds; the loop multiplies it by 1000 for Thread.sleep.
	 */
	private static final int THREAD_SLEEP_TIME = 1;

	/**
	 * Seconds between server queries, replaced in the constructor by the "refresh_time"
	 * preference.
	 */
	private int check_time = 10;

	private SharedPreferences sp;
	private String data_path = null;
	public ArrayList<Car> cars = new ArrayList<Car>();
	public Car bus = new Car();
	public Car bus2 = new Car();
	/**
	 * ID of the car that last triggered the proximity alert, so that a different first car can
	 * trigger it again.
	 */
	private String carID;

	public BusLocationQueryThread(Context context, int runLineID, int stationID,
			int flag, TextView busDetail_TextView, Gallery station_Gallery,
			int position) {
		this.context = context;
		this.runLineID = runLineID;
		this.stationID = stationID;
		this.flag = flag;
		this.busDetail_TextView = busDetail_TextView;
		this.station_Gallery = station_Gallery;
		this.position = position;
		sp = context.getSharedPreferences("refresh", Context.MODE_PRIVATE);
		// The preference is stored as a string and parsed here, so a non-numeric value throws
		// NumberFormatException and the thread is never built.
		check_time = Integer.valueOf(sp.getString("refresh_time", "10"));
		data_path = sp.getString("music_path", "");
	}

	@Override
	public void run() {
		super.run();
		Log.d(TAG, "is start");
		Log.d("thread_IsExit", Boolean
				.toString(LineInfoItemAdapters.thread_IsExit.get(position)));
		Date curDate = new Date(System.currentTimeMillis());
		// Starting one millisecond past the interval makes the first pass query at once; with
		// check_time 10, diff is 10001, which exceeds 10000.
		long diff = check_time * 1000 + 1;
		// The flag for position must be stored before start, and the loop ends only when another
		// thread sets it true.
		while (LineInfoItemAdapters.thread_IsExit.get(position) == false) {
			try {
				Log.d(TAG, Long.toString(diff));
				if (diff > (check_time * 1000)) {
					cars = LsCarGPSData.QueryBusLocation(Integer
							.toString(stationID), Integer.toString(runLineID),
							flag);
					curDate = new Date(System.currentTimeMillis());
				}

				Date endDate = new Date(System.currentTimeMillis());
				// diff is the time since the last query, so queries repeat about every check_time
				// seconds plus the length of the pass that crosses it.
				diff = endDate.getTime() - curDate.getTime();

				// cars keeps the last reply between queries, so bus and bus2 are rebuilt from it
				// on every pass; a reply with no cars or more than two leaves both at their
				// previous values.
				if (cars == null) {
					bus = null;
					bus2 = null;
				} else if (cars.size() == 1) {
					bus = cars.get(0);
					bus2 = null;
				} else if (cars.size() == 2) {
					bus = cars.get(0);
					bus2 = cars.get(1);
				}
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
				// a failed query shows no car, not the last one found
				bus = null;
				bus2 = null;
			} catch (IOException e1) {
				e1.printStackTrace();
				bus = null;
				bus2 = null;
			}

			// The text is posted only while the sleep flag is clear, so a paused entry keeps its
			// old text.
			if (bus == null) {
				output = "未查到最近车辆";
				if (busDetail_TextView != null
						&& LineInfoItemAdapters.thread_IsSleep.get(position) == false) {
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
				// One scan finds the name of the bus's next station, matched as a string against
				// each station ID, and the name of the target station.
				for (int i = 0; i < stations.size(); i++) {
					if (bus.getNextStationID().compareTo(
							Integer.toString(stations.get(i).getID())) == 0) {
						nextStationName = stations.get(i).getSTATIONNAME();
					}
					if (stationID == stations.get(i).getID()) {
						targetStationName = stations.get(i).getSTATIONNAME();
					}
				}
				if (nextStationName != null) {
					// 80 metres are taken off each reported distance: a reported 450 shows as
					// about 370 metres, and 80 or less shows the arriving-soon text.
					if (bus.getDistance() > 80) {
						output = "第一辆车  约" + (bus.getDistance() - 80) + "米";
					} else {
						output = "第一辆车即将到站";
					}
					if (bus2 != null) {
						output += "\n";
						if (bus2.getDistance() > 80) {
							output += "第二辆车 " + " 约"
									+ (bus2.getDistance() - 80) + "米";
						} else {
							output += "第二辆车即将到站";
						}
					}
				} else {
					output = "已到站";
				}
				if (busDetail_TextView != null
						&& LineInfoItemAdapters.thread_IsSleep.get(position) == false) {
					busDetail_TextView.post(new Runnable() {

						@Override
						public void run() {
							busDetail_TextView.setText(output);
						}
					});
				}

				// The UI thread runs this later, so it reads the cars and bus of this pass, not the
				// fields, which the poller may have replaced (or set to null) by then.
				if (station_Gallery != null) {
					final Car shownBus = bus;
					final ArrayList<Car> shownCars = cars;
					station_Gallery.post(new Runnable() {

						@Override
						public void run() {
							StationGalleryAdapter adpt = (StationGalleryAdapter) station_Gallery
									.getAdapter();
							if (adpt != null) {
								// The adapter gets the first and second bus station IDs, with 0
								// when only one bus was found; an empty list leaves it unchanged.
								if (shownCars.size() == 2) {
									adpt.OnCurrentBusSiteChanged(Integer
											.valueOf(shownBus.getStationID()), Integer
											.valueOf(shownCars.get(1).getStationID()));
									adpt.notifyDataSetChanged();
								} else if (shownCars.size() == 1) {
									adpt.OnCurrentBusSiteChanged(Integer
											.valueOf(shownBus.getStationID()), 0);
									adpt.notifyDataSetChanged();
								}
							}
							if (first == true) {
								first = false;
								for (int i = 0; i < station_Gallery.getCount(); i++) {
									Station temp = (Station) station_Gallery
											.getItemAtPosition(i);
									if (temp.getID() == Integer.valueOf(shownBus
											.getStationID())) {
										station_Gallery.setSelection(i);
										break;
									}
								}
							}
						}
					});
				}
				// When the first bus is now a different car, the alert is rearmed for it.
				if (carID != null) {
					String tempID = bus.getCarID();
					if (!carID.equals(tempID)) {
						isFirst = true;
					}
				}
				// Fires when the shown distance is at most 300 metres, that is, a reported
				// distance of 380 or less, and then stays quiet until carID changes.
				if (isFirst && bus.getDistance() - 80 <= 300) {
					vibrator = (Vibrator) context
							.getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(800);
					BusInfoActivity.handler.sendEmptyMessage(0);
					carID = bus.getCarID();
					isFirst = false;
				}
				Log.d("thread_IsSleep", Boolean
						.toString(LineInfoItemAdapters.thread_IsSleep
								.get(position)));

				// While paused, the thread sleeps a second at a time and sends message 1 each
				// time, and isBreak skips the normal sleep once afterwards; this pause only
				// happens on passes that found a car.
				while (LineInfoItemAdapters.thread_IsSleep.get(position) == true) {
					try {
						Thread.sleep(THREAD_SLEEP_TIME * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					BusInfoActivity.handler.sendEmptyMessage(1);
					isBreak = true;
				}
			}

			Log.d("isBreak", Boolean.toString(isBreak));
			if (!isBreak) {
				try {
					Thread.sleep(THREAD_SLEEP_TIME * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			isBreak = false;
		}
		// Stops any vibration still running once the loop has ended.
		if (vibrator != null) {
			vibrator.cancel();
		}
		Log.d(TAG, "is stop");
	}
}
