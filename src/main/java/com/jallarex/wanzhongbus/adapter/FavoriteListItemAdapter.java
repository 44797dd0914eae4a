/*
 * Lists the user's saved favourites, one row per pair of a run line and a station taken from two
 * parallel arrays. Each row shows the line number, its terminus and the chosen station. Both
 * arrays are copied when the adapter is built, and rows are recycled through a view holder kept in
 * the view's tag.
 */
package com.jallarex.wanzhongbus.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallarex.wanzhongbus.R;
import com.jallarex.wanzhongbus.model.RunLine;
import com.jallarex.wanzhongbus.model.Station;

public class FavoriteListItemAdapter extends BaseAdapter {

	private Context context;
	private RunLine[] runLines;
	private Station[] stations;

	/**
	 * `stations` must hold at least `runLines.length` entries, because the copy loop indexes both
	 * arrays by the same `i`; a shorter array throws `ArrayIndexOutOfBoundsException`.
	 */
	public FavoriteListItemAdapter(Context context, RunLine[] runLines,
			Station[] stations) {
		this.context = context;
		this.runLines = new RunLine[runLines.length];
		this.stations = new Station[stations.length];
		for (int i = 0; i < runLines.length; i++) {
			// Stores the caller's elements by reference.
			this.runLines[i] = runLines[i];
			this.stations[i] = stations[i];
		}
	}

	/**
	 * Ignores a null observer instead of passing it to the base class.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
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
		// A fresh holder is filled only for a newly inflated row; for a recycled row it is
		// replaced by the one stored in the tag.
		ViewHolder vh = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_myfavorete, null);
			vh.runLineName = (TextView) convertView
					.findViewById(R.id.runline_name);
			vh.endStation = (TextView) convertView
					.findViewById(R.id.runline_endstation);
			vh.choiceStation = (TextView) convertView
					.findViewById(R.id.runline_station);
			vh.relativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.back_relativelayout);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.runLineName.setText(runLines[position].getLINENO());
		vh.endStation.setText("开往： " + runLines[position].getENDSTATION());
		// Row `position` pairs `runLines[position]` with `stations[position]`, so the two arrays
		// must stay aligned.
		vh.choiceStation.setText(stations[position].getSTATIONNAME());
		return convertView;
	}

	private class ViewHolder {
		TextView runLineName;
		TextView endStation;
		TextView choiceStation;
		RelativeLayout relativeLayout;
	}
}
