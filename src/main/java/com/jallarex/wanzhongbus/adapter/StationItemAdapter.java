/*
 * Adapter for station lists that shows each Station's name and, when numbering is on, its
 * one-based position in the current list. RefreshSites swaps in a new list and notifies the view,
 * and getView reuses row views through a ViewHolder stored in the view's tag.
 */
package com.jallarex.wanzhongbus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallarex.wanzhongbus.R;
import com.jallarex.wanzhongbus.model.Station;

import java.util.ArrayList;

/**
 * Station rows: the number (position + 1, shown only when showNo is true) and the station name.
 * getItem returns the Station.
 */
public class StationItemAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private ArrayList<Station> stations = new ArrayList<Station>();
	/**
	 * Fixed at construction; ByStationActivity passes false, so its search results carry no
	 * numbers.
	 */
	private boolean showNo;

	private static class ViewHolder {
		public TextView txt_no;
		public TextView txt_sitename;
	}

	public StationItemAdapter(Context context, boolean showNo) {
		this.layoutInflater = LayoutInflater.from(context);
		this.showNo = showNo;
	}

	/**
	 * 替换站点数据并刷新列表
	 */
	public void RefreshSites(ArrayList<Station> stations) {
		// The caller's list is kept by reference, not copied, so it must not be null and later
		// changes to it show at the next redraw.
		this.stations = stations;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return stations.size();
	}

	@Override
	public Object getItem(int position) {
		return stations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.layout_ls_site_item, null);
			viewHolder.txt_no = (TextView) convertView.findViewById(R.id.ls_siteitem_txt_no);
			viewHolder.txt_sitename = (TextView) convertView.findViewById(R.id.ls_siteitem_txt_sitename);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both branches set visibility because a recycled row keeps its earlier state; with showNo
		// true, position 0 shows 1 and position 9 shows 10.
		if (showNo) {
			viewHolder.txt_no.setText(String.valueOf(position + 1));
			viewHolder.txt_no.setVisibility(View.VISIBLE);
		} else {
			viewHolder.txt_no.setVisibility(View.GONE);
		}
		viewHolder.txt_sitename.setText(stations.get(position).getSTATIONNAME());
		return convertView;
	}
}
