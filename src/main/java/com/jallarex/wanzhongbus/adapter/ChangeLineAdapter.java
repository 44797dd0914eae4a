/*
 * Shows each public-transport route plan (an AMap `BusPath`) as one list row: its 1-based number,
 * the names of the bus lines it rides joined by arrows, and a summary of transfers, distance in
 * kilometres and stops passed. `updateAdapter` swaps in the backing list, and `getView` reads it
 * row by row. Row views are recycled through a `ViewHolder` stored in each view's tag.
 */
package com.jallarex.wanzhongbus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.jallarex.wanzhongbus.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*换乘数据适配器*/
public class ChangeLineAdapter extends BaseAdapter{
	
	private LayoutInflater layoutInflater;
	/**
	 * Starts empty, so the adapter reports zero rows until `updateAdapter` supplies a list.
	 */
	private List<BusPath> list=new ArrayList<BusPath>();
	
	private static class ViewHolder{
		public TextView textView_name;
		public TextView textView_num;
		public TextView textView_msg;
	}
	
	public ChangeLineAdapter(Context context){
		layoutInflater=LayoutInflater.from(context);
	}
	

	/**
	 * Keeps the caller's list by reference and does not call `notifyDataSetChanged` itself.
	 */
	public void updateAdapter(List<BusPath> busPaths){
		list=busPaths;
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
		// A new row is inflated and its three text views cached in the tag; a recycled row reuses
		// the cached holder, so every field below must be set on each call.
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView=layoutInflater.inflate(R.layout.bus_transfer_online_single, null);
			viewHolder.textView_name=(TextView)convertView.findViewById(R.id.tv_bus_transfer_online_content);
			viewHolder.textView_msg=(TextView)convertView.findViewById(R.id.tv_bus_transfer_online_time);
			viewHolder.textView_num=(TextView)convertView.findViewById(R.id.tv_bus_transfer_online_serial_number);
			convertView.setTag(viewHolder);
			
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Rows whose path has no steps show only their number.
		if(list.size()>0){
			BusPath busPath=list.get(position);
			List<BusStep> listsStep=busPath.getSteps();
			if(listsStep!=null&&listsStep.size()>0){
				String line="";
				RouteBusLineItem busLineItem;
				int num=0;
				int count=0;
				// Inside this block `list` names this local list of shortened line names, not the
				// adapter's field.
				List<String> list=new ArrayList<String>();
				for(Iterator iterator=listsStep.iterator();iterator.hasNext();){
					BusStep busStep=(BusStep) iterator.next();
					busLineItem=busStep.getBusLine();
					if(busLineItem!=null){
						String lineItem=busLineItem.getBusLineName();
						// Keeps only the part of the line name before the first "(", so "5路(A-B)"
						// gives "5路"; a name with no "(" is kept whole.
						String temp=lineItem.indexOf("(")<0?lineItem:lineItem.substring(0, lineItem.indexOf("("));
						list.add(temp);
						line=line+temp;
						if(lineItem!=null||lineItem.length()>0){
							// `count` counts the steps that ride a bus line: 1 means a direct
							// trip, and N means N-1 transfers.
							count++;
						}
						// Adds up the stops passed on every bus leg for the "共N站" total.
						num+=busLineItem.getPassStationNum();
					}
				}
				if(list.size()==1){
					viewHolder.textView_name.setText(list.get(0));
				}else if(list.size()>1){
					String lin="";
					// Joins the names with arrows; for example "5路" then "12路" gives "5路→12路".
					for(Iterator iterator2=list.iterator();iterator2.hasNext();){
						String lin2=(String) iterator2.next();
						if(lin.length()>0){
							lin=lin+"→"+lin2;
						}else{
						lin=lin+lin2;
						}
					}
					viewHolder.textView_name.setText(lin);
				}else{
					viewHolder.textView_name.setText("");
				}
			String dis=String.valueOf(busPath.getBusDistance()/1000f);
			// Keeps one digit after the decimal point without rounding; 12345 m gives "12.345",
			// which is cut to "12.3".
			String distan=dis.substring(0, dis.indexOf(".")+2);
			viewHolder.textView_msg.setVisibility(View.VISIBLE);
			if(count==1){
				viewHolder.textView_msg.setText("直达"+","+"距离约"+distan+"公里"+","+"共"+String.valueOf(num)+"站");
			}else if(count>1){
				viewHolder.textView_msg.setText("换乘"+(count-1)+"次"+","+"距离约"+distan+"公里"+","+"共"+String.valueOf(num)+"站");
			}else{
				// With no bus leg the summary line is hidden rather than left with stale text from
				// a recycled row.
				viewHolder.textView_msg.setVisibility(View.GONE);
			}
			viewHolder.textView_num.setText(String.valueOf(position+1));
			
			}else{
				viewHolder.textView_name.setText("");
				viewHolder.textView_msg.setVisibility(View.GONE);
				viewHolder.textView_num.setText(String.valueOf(position+1));
			}
		}
		return convertView;
	}
}
