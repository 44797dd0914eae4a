/*
 * Shows a line's stations as a strip of cells, highlights the cell whose station ID equals
 * stationID, and marks where two buses currently are. Views and holders are cached per position
 * and built only by getView. OnCurrentBusSiteChanged takes the two buses' station IDs and redraws
 * the bus icons on the cells already built. Cells not yet inflated are skipped, and getView does
 * not set bus icons itself.
 */
package com.jallarex.wanzhongbus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallarex.wanzhongbus.R;
import com.jallarex.wanzhongbus.model.Station;

import java.util.ArrayList;

public class StationGalleryAdapter extends BaseAdapter {

	private View[] views;
	private ViewHolder[] viewHolders;
	private int stationID;
	private Context context;
	private ArrayList<Station> stations;
	
	public StationGalleryAdapter(int stationID, Context context, ArrayList<Station> stations) {
		this.stationID=stationID;
		this.context=context;
		this.stations=stations;
		this.viewHolders=new ViewHolder[stations.size()];
		this.views=new View[stations.size()];
	}

	/**
	 * 根据两辆车所在的站点ID更新各站点上车辆图标的显示
	 * @param flag_1 第一辆车所在站点ID
	 * @param flag_2 第二辆车所在站点ID
	 * @return boolean
	 */
	public boolean OnCurrentBusSiteChanged(int flag_1,int flag_2) {
		// Each built cell first has all three icons hidden, so icons from an earlier call never
		// linger.
		for (int i = 0; i < stations.size(); i++) {
			
			if (viewHolders[i]!=null) {
				viewHolders[i].bus1.setVisibility(View.INVISIBLE);
				viewHolders[i].bus2.setVisibility(View.INVISIBLE);
				viewHolders[i].bus12.setVisibility(View.INVISIBLE);
			}
			
			// When both buses are at one station, all three checks match. For example, flag_1 =
			// flag_2 = 7 shows bus12, bus1 and bus2 on station 7's cell.
			if (flag_1==flag_2&&flag_1==stations.get(i).getID()&&viewHolders[i]!=null) {
				viewHolders[i].bus12.setVisibility(View.VISIBLE);
			}
			
			
			if (flag_1==stations.get(i).getID()&&viewHolders[i]!=null) {
				viewHolders[i].bus1.setVisibility(View.VISIBLE);
			}
			
			if (flag_2==stations.get(i).getID()&&viewHolders[i]!=null) {
				viewHolders[i].bus2.setVisibility(View.VISIBLE);
			}
			
		}
		// Returns true on every call.
		return true;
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
		
		if (views[position]==null) {
			views[position]=LayoutInflater.from(context).inflate(R.layout.layout_ls_siteinfo_item, null);
			viewHolders[position]=new ViewHolder();
			viewHolders[position].busline=(ImageView)views[position].findViewById(R.id.ls_siteinfo_img_busback);
			viewHolders[position].bus1=(ImageView)views[position].findViewById(R.id.ls_siteinfo_img_busstat);
			viewHolders[position].bus2=(ImageView)views[position].findViewById(R.id.ls_siteinfo_img_busstat2);
			viewHolders[position].bus12=(ImageView)views[position].findViewById(R.id.ls_siteinfo_img_busstat3);
			viewHolders[position].stationName=(TextView)views[position].findViewById(R.id.ls_siteinfo_txt_sitename);
		}
		
		//实现起始站和终点站的样式修改
		if (position==0) {
			viewHolders[position].busline.setBackgroundResource(R.drawable.site_left);
		}else if (position==stations.size()-1) {
			viewHolders[position].busline.setBackgroundResource(R.drawable.site_right);
		}
		
		viewHolders[position].stationName.setText(stations.get(position).getSTATIONNAME());

		// The station matching stationID uses infoback_click_color. Every other station is drawn
		// in font_color, which also resets the color on every call.
		if (stations.get(position).getID()==stationID) {
			viewHolders[position].stationName.setTextColor(views[position].getResources().getColor(R.color.infoback_click_color));
		}else{
			viewHolders[position].stationName.setTextColor(views[position].getResources().getColor(R.color.font_color));
		}
		
		return views[position];
	}
	
	
	private class ViewHolder {
		public ImageView busline,bus1,bus2,bus12;
		public TextView stationName;
	}



}
