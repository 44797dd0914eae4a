/*
 * Shows bus lines as list rows, where each element of double_line is a pair of RunLine directions.
 * RefreshLines must run before the list asks for a count or a row, because it supplies the data
 * and sizes the per-position view caches. getView inflates each row once per position and ignores
 * convertView. Each row shows the line number and one or two "开往" buttons, and a button opens
 * QueryByStationActivity for the chosen direction.
 */
package com.jallarex.wanzhongbus.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallarex.wanzhongbus.R;
import com.jallarex.wanzhongbus.activity.QueryByStationActivity;
import com.jallarex.wanzhongbus.model.RunLine;

public class LineItemAdapter extends BaseAdapter{

	//创建布局装入器
	private LayoutInflater layoutInflater;
	/**
	 * Both arrays are indexed by row position and always have the same length as double_line,
	 * because RefreshLines replaces them together.
	 */
	private View[] views;
	private ViewHolder[] viewHolder;
	/**
	 * Element [0] is one direction and [1] the other. Equal IDs in the two slots mark a line that
	 * has only one direction.
	 */
	private RunLine[][] double_line;
	private Context context;
	private int num = 0;
	
	public LineItemAdapter(Context context){
		this.context=context;
		this.layoutInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Fresh arrays drop every cached row, so each position is inflated again on its next getView.
	 * If the new data is longer or shorter, the caches are resized to match it.
	 */
	public void RefreshLines(RunLine[][] double_line) {
		this.double_line=double_line;
		this.views=new View[double_line.length];//清除原有的View，不让系统自动复用
		this.viewHolder=new ViewHolder[double_line.length];
	}
	
	/**
	 * A null observer is ignored here and not passed to BaseAdapter.
	 */
	public void unregisterDataSetObserver(DataSetObserver observer) {
	      if (observer != null) {
	          super.unregisterDataSetObserver(observer);
	      }
	}
	
	@Override
	public int getCount() {
		// Throws NullPointerException if RefreshLines has not been called yet.
		return double_line.length;
	}

	@Override
	public Object getItem(int position) {
		return double_line[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are cached by position rather than taken from convertView, so each position keeps
		// its own View and holder until the next RefreshLines.
		if (views[position]==null) {
			viewHolder[position]=new ViewHolder();
			this.views[position]=layoutInflater.inflate(R.layout.item_querybyline_listview, null);
			//装载资源
			viewHolder[position].relativeLayout=(RelativeLayout)views[position].findViewById(R.id.item_querybyline_listview_relativelayout);
			viewHolder[position].runLineName=(TextView)views[position].findViewById(R.id.item_querybyline_listview_name);
			viewHolder[position].runline_one=(Button)views[position].findViewById(R.id.runline_one);
			viewHolder[position].runline_two=(Button)views[position].findViewById(R.id.runline_two);
			viewHolder[position].view=views[position].findViewById(R.id.item_querybyline_view);
		}
		
		//设置班线名称
		viewHolder[position].runLineName.setText(double_line[position][0].getLINENO());
		//判断此班线是单循环还是双循环
		if (double_line[position][0].getID()==double_line[position][1].getID()) {
			viewHolder[position].runline_one.setText("开往"+double_line[position][0].getENDSTATION());
			viewHolder[position].runline_two.setVisibility(View.GONE);
			viewHolder[position].view.setVisibility(View.GONE);
			num=1;
		}else{
			viewHolder[position].runline_one.setText("开往"+double_line[position][0].getENDSTATION());
			viewHolder[position].runline_two.setText("开往"+double_line[position][1].getENDSTATION());
			num=2;
		}
		
		// Listeners are set again on every getView call. The extras carry the direction's ID,
		// index 0, and the line name read from the row's TextView.
		viewHolder[position].runline_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setFlags(0);
				intent.putExtra("runLineID", double_line[position][0].getID());
				intent.putExtra("position", 0);
				intent.putExtra("LineName", viewHolder[position].runLineName.getText().toString());
				intent.setClass(context, QueryByStationActivity.class);
				context.startActivity(intent);
			}
		});
		
		// This listener matches the first button but sends the second direction's ID with index 1.
		viewHolder[position].runline_two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setFlags(0);
				intent.putExtra("runLineID", double_line[position][1].getID());
				intent.putExtra("position", 1);
				intent.putExtra("LineName", viewHolder[position].runLineName.getText().toString());
				intent.setClass(context, QueryByStationActivity.class);
				context.startActivity(intent);
			}
		});

		return views[position];
	}
	
	/**
	 * Holds one row's child views so getView looks them up only when the row is first inflated.
	 */
	private final class ViewHolder{
		public RelativeLayout relativeLayout;
		public TextView runLineName;
		public Button runline_one,runline_two;
		public View view;
	}

}
