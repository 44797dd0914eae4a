/*
 * Builds one expandable row per pair of a run line and a chosen station, with live bus tracking, a
 * favourite toggle and buttons for the car view, the map and line details. The constructor loads
 * everything a row needs from `DataBase` up front: unit info, the line's full station list, where
 * the chosen station sits on it, and any saved favourite. Each position inflates its own view once
 * and keeps it in `views`, ignoring `convertView`. Per-row controls, the station gallery adapter
 * and a `BusLocationQueryThread` are created on first display. The thread starts when the row's
 * open box is first checked and is then paused or resumed through the static `thread_IsSleep` map
 * keyed by position.
 */
package com.jallarex.wanzhongbus.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallarex.wanzhongbus.R;
import com.jallarex.wanzhongbus.activity.LsBusInsideActivity;
import com.jallarex.wanzhongbus.activity.MapActivity;
import com.jallarex.wanzhongbus.activity.TabHostActivity;
import com.jallarex.wanzhongbus.data.DataBase;
import com.jallarex.wanzhongbus.model.Car;
import com.jallarex.wanzhongbus.model.Favorite;
import com.jallarex.wanzhongbus.model.RunLine;
import com.jallarex.wanzhongbus.model.Station;
import com.jallarex.wanzhongbus.model.UnitInfo;
import com.jallarex.wanzhongbus.thread.BusLocationQueryThread;
import com.jallarex.wanzhongbus.util.Tools;
import com.jallarex.wanzhongbus.widget.LsDetailDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class LineInfoItemAdapters extends BaseAdapter {
	/**
	 * All per-row arrays are sized to `runLines.length` and indexed by row position.
	 */
	private ViewHolder[] viewHolders;
	private View[] views;
	private Context context;
	private RunLine[] runLines;
	private Station[] stations;
	private Favorite[] favorites;
	private UnitInfo[] unitInfos;

	private ArrayList<Station>[] stations_lists;

	// 记录车子在这一站子的位置（flag）标志
	private int[] flag;

	/**
	 * Static maps keyed by row position; `is_First` stays true until that row's thread is started.
	 * Each constructor assigns new maps, so building another adapter replaces the maps of any
	 * earlier one.
	 */
	public static HashMap<Integer, Boolean> thread_IsExit;
	public static HashMap<Integer, Boolean> thread_IsSleep;
	public static HashMap<Integer, Boolean> is_First;

	/**
	 * Filled lazily in `getView` the first time a position is shown; before that, the slots are
	 * null.
	 */
	private StationGalleryAdapter[] stationInfoItemAdapters;
	private BusLocationQueryThread[] threads;

	private class ViewHolder {
		private CheckBox open_CheckBox;
		private TextView runLineName_TextView;
		private LinearLayout info_LinearLayout;
		private TextView endStation_TextView;
		private TextView busDetail_TextView;
		private Button carView_Button;
		private Button carInMap_Button;
		private CheckBox favorite_CheckBox;
		private Button runLineDetail_Button;
		private Gallery station_Gallery;
	}

	/**
	 * `stations` must have at least `runLines.length` entries. Each row costs two database queries
	 * here.
	 */
	public LineInfoItemAdapters(Context context, RunLine[] runLines,
			Station[] stations) {
		this.runLines = new RunLine[runLines.length];
		this.stations = new Station[runLines.length];
		this.unitInfos = new UnitInfo[runLines.length];
		this.stations_lists = new ArrayList[runLines.length];
		this.flag = new int[runLines.length];
		this.viewHolders = new ViewHolder[runLines.length];
		this.favorites = new Favorite[runLines.length];
		this.threads = new BusLocationQueryThread[runLines.length];
		this.stationInfoItemAdapters = new StationGalleryAdapter[runLines.length];
		this.views = new View[runLines.length];
		this.thread_IsExit = new HashMap<Integer, Boolean>();
		this.thread_IsSleep = new HashMap<Integer, Boolean>();
		this.is_First = new HashMap<Integer, Boolean>();
		// Loaded once; for each row the loop below keeps the last stored favourite whose line and
		// station IDs both match. A stored ID that is not numeric makes `Integer.valueOf` throw.
		ArrayList<Favorite> temp_favorites = DataBase.queryMyFavorite(context);

		this.context = context;
		for (int i = 0; i < runLines.length; i++) {
			this.runLines[i] = runLines[i];
			this.stations[i] = stations[i];
			this.unitInfos[i] = DataBase.queryUnitInfoByRunLineID(
					runLines[i].getID(), context);
			this.stations_lists[i] = DataBase.queryStationsByRunLineID(
					runLines[i].getID(), context);

			// flag is 1 when the chosen station is first on the line, 2 when it is last, 0 when it
			// is found elsewhere, and -1 when it is not found.
			this.flag[i] = -1;
			// The loop does not break, so a station listed twice takes the flag of its last match.
			// On a one-station line the only match has k == 0, so the flag is 1, not 2.
			for (int k = 0; k < stations_lists[i].size(); k++) {
				if (stations[i].getID() == stations_lists[i].get(k).getID()) {
					if (k == 0) {
						this.flag[i] = 1;
					} else if (k == stations_lists[i].size() - 1) {
						this.flag[i] = 2;
					} else {
						this.flag[i] = 0;
					}
				}
			}

			this.viewHolders[i] = new ViewHolder();
			// Starts as an empty `Favorite` whose ID stays null unless a stored favourite matched;
			// `getView` ticks the favourite box only for a non-null ID.
			this.favorites[i] = new Favorite();
			this.thread_IsExit.put(i, false);
			this.thread_IsSleep.put(i, false);
			this.is_First.put(i, true);

			if (temp_favorites != null) {
				for (int j = 0; j < temp_favorites.size(); j++) {
					int temp_RUNLINEID = Integer.valueOf(temp_favorites.get(j)
							.getRUNLINEID());
					int temp_STATIONID = Integer.valueOf(temp_favorites.get(j)
							.getSTATIONID());

					if (runLines[i].getID() == temp_RUNLINEID
							&& stations[i].getID() == temp_STATIONID) {
						favorites[i] = temp_favorites.get(j);
					}
				}
			}
		}
	}

	@Override
	public int getCount() {
		return runLines.length;
	}

	@Override
	public Object getItem(int position) {
		return runLines[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {


		// Each position is inflated once and kept for the adapter's lifetime.
		if (views[position] == null) {
			// 需要加载布局文件，否则控件为NULL，是加载一次
			views[position] = new View(context);
			views[position] = (LayoutInflater.from(context)).inflate(
					R.layout.layout_ls_lineinfo_item, null);
		}

		// controls need be init.
		if (viewHolders[position].open_CheckBox == null) {
			// The open box doubles as the marker that this row's controls were looked up;
			// everything up to the closing brace runs once per position.
			viewHolders[position].open_CheckBox = (CheckBox) views[position]
					.findViewById(R.id.ls_lineinfo_cb_name);
			viewHolders[position].runLineName_TextView = (TextView) views[position]
					.findViewById(R.id.ls_lineinfo_txt_name);
			viewHolders[position].info_LinearLayout = (LinearLayout) views[position]
					.findViewById(R.id.ls_lineinfo_ll_back);
			viewHolders[position].endStation_TextView = (TextView) views[position]
					.findViewById(R.id.ls_lineinfo_txt_endsite);
			viewHolders[position].busDetail_TextView = (TextView) views[position]
					.findViewById(R.id.ls_lineinfo_txt_busdetail);
			viewHolders[position].carView_Button = (Button) views[position]
					.findViewById(R.id.ls_lineinfo_btn_carview);

			viewHolders[position].carInMap_Button = (Button) views[position]
					.findViewById(R.id.ls_lineinfo_btn_map);

			viewHolders[position].favorite_CheckBox = (CheckBox) views[position]
					.findViewById(R.id.ls_lineinfo_cb_fav);

			viewHolders[position].runLineDetail_Button = (Button) views[position]
					.findViewById(R.id.ls_lineinfo_btn_detail);

			viewHolders[position].station_Gallery = (Gallery) views[position]
					.findViewById(R.id.ls_lineinfo_gallery_sitelist);
			// The gallery adapter receives the chosen station's ID and the line's full station
			// list.
			stationInfoItemAdapters[position] = new StationGalleryAdapter(
					stations[position].getID(), context, stations_lists[position]);
			viewHolders[position].station_Gallery
					.setAdapter(stationInfoItemAdapters[position]);
			// Sets the initial selection of the station gallery to index 4, or to the last
			// station of a shorter line.
			viewHolders[position].station_Gallery.setSelection(Math.min(4, stations_lists[position].size() - 1));
			// The thread is created but not started here; the open-box listener starts it. It is
			// handed this row's detail text view and gallery, the position flag and the row index.
			threads[position] = new BusLocationQueryThread(context,
					runLines[position].getID(), stations[position].getID(),
					flag[position], viewHolders[position].busDetail_TextView,
					viewHolders[position].station_Gallery, position);
			// This runs before the favourite listener is attached on first display, so restoring a
			// saved favourite does not write to the database.
			if (favorites[position].getID() != null) {
				viewHolders[position].favorite_CheckBox.setChecked(true);
			}
		}
		viewHolders[position].runLineName_TextView.setText(runLines[position]
				.getLINENO());
		viewHolders[position].endStation_TextView.setText("开往："
				+ runLines[position].getENDSTATION());

		// All listeners are attached again on every `getView` call, replacing the previous ones;
		// each captures `position`.
		viewHolders[position].open_CheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked == true) {
							if (TabHostActivity.receiver.hasConnection()) {
								viewHolders[position].busDetail_TextView
										.setText("获取中…");
								// A Java thread can be started only once, so the first check
								// starts it and later checks only clear its sleep flag.
								if (is_First.get(position)) {
									threads[position].start();
									is_First.put(position, false);
								} else {
									thread_IsSleep.put(position, false);
								}
							} else {
								viewHolders[position].busDetail_TextView
										.setText("无网络连接");
								Toast.makeText(context, "网络连接失败，请检查网络连接",
										Toast.LENGTH_SHORT).show();
							}
							viewHolders[position].station_Gallery
									.setVisibility(View.VISIBLE);
						} else {
							// Unchecking pauses the thread through the sleep flag; the thread is
							// not stopped.
							thread_IsSleep.put(position, true);
							viewHolders[position].busDetail_TextView
									.setText("暂停查询");
							viewHolders[position].station_Gallery
									.setVisibility(View.GONE);
						}

					}
				});

		viewHolders[position].carView_Button
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final ProgressDialog progressDialog = ProgressDialog
								.show(context, null, "获取中…");
						Car bus = new Car();
						try {
							// 打开对应的报站线程
							if (viewHolders[position].open_CheckBox
									.isChecked() == false) {
								viewHolders[position].open_CheckBox
										.setChecked(true);
							}

							Date curDate = new Date(System.currentTimeMillis());
							long diff = 0;
							// When `checkNetWorkIsConnect` returns 0 no polling happens; `bus`
							// stays an empty `Car` and the "no car found" toast follows.
							if (Tools.checkNetWorkIsConnect(context) != 0) {
								// 如果引用类型为空，则不断尝试获得直到超过3秒
								while (bus.getCarID() == null && diff <= 3000) {
									bus = threads[position].bus;
									if (bus.getCarID() != null) {
										break;
									}
									Date endDate = new Date(
											System.currentTimeMillis());
									diff = endDate.getTime()
											- curDate.getTime();
								}
							}
							Log.d("diff", Long.toString(diff));

							// 等待进度扭终止
							progressDialog.dismiss();

							if (bus.getCarID() == null) {
								Toast
										.makeText(context, "未查到最近车辆",
												Toast.LENGTH_SHORT).show();
							} else {
								Bundle bundle = new Bundle();
								bundle.putString("BUSID", bus.getCarID());
								// The second car ID is passed when the thread found one; otherwise
								// `BUSID2` is put as null.
								if (threads[position].bus2 != null) {
									bundle.putString("BUSID2",
											threads[position].bus2.getCarID());
								} else {
									bundle.putString("BUSID2", null);
								}
								Intent intent = new Intent(context,
										LsBusInsideActivity.class);
								intent.putExtras(bundle);
								context.startActivity(intent);
							}
						} catch (Exception e) {
							progressDialog.dismiss();
							Toast
									.makeText(context, "未查到最近车辆",
											Toast.LENGTH_SHORT).show();
							Log.d("LineInfoAdapter", e.toString());
						}
					}
				});

		// Waits for a car the same way as the car-view button, but opens the map even when none is
		// found, then passing an empty `Car`. The catch path also opens the map, with a fresh
		// `Car`.
		viewHolders[position].carInMap_Button
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final ProgressDialog progressDialog = ProgressDialog
								.show(context, null, "获取中…");
						try {
							if (viewHolders[position].open_CheckBox
									.isChecked() == false) {
								viewHolders[position].open_CheckBox
										.setChecked(true);
							}
							Car bus = new Car();
							Date curDate = new Date(System.currentTimeMillis());
							long diff = 0;
							if (Tools.checkNetWorkIsConnect(context) != 0) {
								// 如果引用类型为空，则不断尝试获得直到超过3秒
								while (bus.getCarID() == null && diff <= 3000) {
									bus = threads[position].bus;
									if (bus.getCarID() != null) {
										break;
									}
									Date endDate = new Date(
											System.currentTimeMillis());
									diff = endDate.getTime()
											- curDate.getTime();
								}
							}
							Log.d("diff", Long.toString(diff));

							// 等待进度扭终止
							progressDialog.dismiss();

							if (bus.getCarID() == null) {
								Toast
										.makeText(context, "未查到最近车辆",
												Toast.LENGTH_SHORT).show();
							}

							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putSerializable("runline", runLines[position]);
							bundle.putSerializable("station", stations[position]);
							bundle.putSerializable("car", bus);
							intent.setClass(context, MapActivity.class);
							intent.putExtras(bundle);
							context.startActivity(intent);

						} catch (Exception e) {
							Car bus = new Car();
							progressDialog.dismiss();
							if (bus.getCarID() == null) {
								Toast
										.makeText(context, "未查到最近车辆",
												Toast.LENGTH_SHORT).show();
							}

							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putSerializable("runline", runLines[position]);
							bundle.putSerializable("station", stations[position]);
							bundle.putSerializable("car", bus);
							intent.setClass(context, MapActivity.class);
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
					}
				});

		viewHolders[position].favorite_CheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking first deletes any record under the row's current ID and adds
						// the new favourite only if that delete returns true. The new record takes
						// a timestamp-formatted ID.
						Favorite favorite = new Favorite();

						if (isChecked == true) {
							SimpleDateFormat sDateFormat = new SimpleDateFormat(
									"yyyyMMddhhmmssSSSS");
							String timeID = sDateFormat.format(new Date());

							String ID = favorites[position].getID();
							favorite.setID(ID);
							if (DataBase
									.deleteMyFavorete(context, favorite) == true) {
								// The ID is cleared before adding, so if the add fails the row is
								// held in memory as not a favourite.
								favorites[position].setID(null);
								favorite.setID(timeID);
								favorite.setRUNLINEID(Integer
										.toString(runLines[position].getID()));
								favorite.setSTATIONID(Integer
										.toString(stations[position].getID()));
								favorite.setRUNLINENAME(runLines[position]
										.getLINENO());
								favorite.setSTATIONNAME(stations[position]
										.getSTATIONNAME());
								// TYPE is set to 0 for this kind of favourite.
								favorite.setTYPE(0);
								if (DataBase
										.addMyFavorite(context, favorite) == true) {
									favorites[position].setID(timeID);
									Toast.makeText(context, "收藏成功",
											Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							// Unchecking deletes by the current ID and clears it whatever the
							// delete returns.
							String ID = favorites[position].getID();
							favorite.setID(ID);
							DataBase.deleteMyFavorete(context, favorite);
							favorites[position].setID(null);
						}
					}
				});

		viewHolders[position].runLineDetail_Button
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The detail dialog opens only when unit info was found for the line in
						// the constructor.
						if (unitInfos[position] != null) {
							LsDetailDialog dd = new LsDetailDialog(context,
									unitInfos[position], runLines[position]);
							dd.show();
						}
					}
				});

		// A single-row list opens its row automatically on first display. Checking fires the
		// listener, which starts the thread and sets `is_First` to false, so this does not repeat;
		// index 0 equals `position` here.
		if (is_First.get(position) && runLines.length == 1) {
			viewHolders[0].open_CheckBox.setChecked(true);
		}

		return views[position];
	}

}
