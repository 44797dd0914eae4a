/*
 * List adapter that shows the title of each PoiItem from the map search services as one row. Rows
 * are reused through a ViewHolder kept in the view's tag, and the item list is replaced as a whole
 * by upDateAdapter.
 */
package com.jallarex.wanzhongbus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.jallarex.wanzhongbus.R;

import java.util.ArrayList;
import java.util.List;

/*换乘起点终点的搜索提示适配器*/
public class ChangeLineStationAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<PoiItem> list = new ArrayList<PoiItem>();

	private static class ViewHolder {
		public TextView textView_title;
	}

	public ChangeLineStationAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list reference without calling notifyDataSetChanged, so the caller must notify
	 * or reset the adapter for the rows to change; the list must not be null, or getCount throws.
	 */
	public void upDateAdapter(List<PoiItem> poiItems) {
		list = poiItems;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
			convertView = layoutInflater.inflate(R.layout.change_line_station_item, null);
			viewHolder.textView_title = (TextView) convertView.findViewById(R.id.textView_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The title is set on every call because a recycled row still shows the text of the item
		// it last displayed.
		viewHolder.textView_title.setText(list.get(position).getTitle());
		return convertView;
	}
}
