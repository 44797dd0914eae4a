/*
 * Builds one row for each (RunLine, Station) pair and shows how far the next bus is from that
 * station. The constructor loads each line's stations from DataBase and records where the chosen
 * station sits on the route. getView creates a BusPositionQueryThread for the row, passing it the
 * row's distance TextView to fill in. The thread is started only when TabHostActivity.receiver
 * reports a connection. Two static maps, keyed by row position, hold each thread's exit and sleep
 * switches and are shared through the class.
 */
package com.jallarex.wanzhongbus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jallarex.wanzhongbus.R;
import com.jallarex.wanzhongbus.activity.TabHostActivity;
import com.jallarex.wanzhongbus.data.DataBase;
import com.jallarex.wanzhongbus.model.Favorite;
import com.jallarex.wanzhongbus.model.RunLine;
import com.jallarex.wanzhongbus.model.Station;
import com.jallarex.wanzhongbus.thread.BusPositionQueryThread;

import java.util.ArrayList;
import java.util.HashMap;

public class LineMsgItemAdapters extends BaseAdapter {
	
	private ArrayList<Station>[] stations_lists;//用于储存每条班线的所有站点
	private int[] flag;//站点在班线中的位置：1起点站，2终点站，0中间站，-1未找到
	private RunLine[] runLines;
	private Context context;
	private Station[] stations;
	private Favorite[] favorites;
	private BusPositionQueryThread[] threads;
	/**
	 * These maps are static, so each new adapter replaces them for every reader. All keys start as
	 * false.
	 */
	public static HashMap<Integer, Boolean> thread_IsExit;
	public static HashMap<Integer, Boolean> thread_IsSleep;
	
	/**
	 * stations must have at least runLines.length entries, because it is read at the same indexes.
	 */
	public LineMsgItemAdapters(Context context,RunLine[] runLines,Station[] stations){
		this.runLines=new RunLine[runLines.length];
		this.stations=new Station[runLines.length];
		this.stations_lists=new ArrayList[runLines.length];
		this.flag=new int[runLines.length];
		this.favorites = new Favorite[runLines.length];
		this.threads = new BusPositionQueryThread[runLines.length];
		this.thread_IsExit = new HashMap<Integer, Boolean>(); 
		this.thread_IsSleep = new HashMap<Integer, Boolean>(); 
		this.context = context;
		for (int i = 0; i < runLines.length; i++) {
			this.runLines[i]=runLines[i];
			this.stations[i]=stations[i];
			//将该班线所有站点添加到数组里
			this.stations_lists[i]=DataBase.queryStationsByRunLineID(runLines[i].getID(),context);
			this.flag[i]=-1;
			// Every station is checked with no early exit, so the last match wins. On a 5-station
			// route, a match at index 4 gives 2. On a 1-station route, a match at index 0 gives 1
			// because j==0 is tested first.
			for (int j = 0; j < stations_lists[i].size(); j++) {
				if (stations[i].getID()==stations_lists[i].get(j).getID()) {
					if (j==0) {
						this.flag[i]=1;
					}else if (j==stations_lists[i].size()-1) {
						this.flag[i]=2;
					}else {
						this.flag[i]=0;
					}
				}
			}
			//初始化收藏对象
			this.favorites[i] = new Favorite();
			//初始化线程开关
			this.thread_IsExit.put(i,false);
			this.thread_IsSleep.put(i,false);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder =new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_ls_linemsg_item,null);
			holder.line_name = (TextView)convertView.findViewById(R.id.line_tv_busline);
			holder.line_sttion=(TextView)convertView.findViewById(R.id.line_tv_dest);
			holder.line_dis=(TextView)convertView.findViewById(R.id.item_tv_dis);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		//创建线程
		threads[position] = new BusPositionQueryThread(context,runLines[position].getID(), stations[position].getID(), flag[position], holder.line_dis,position);
		//显示线路信息
		holder.line_name.setText(runLines[position].getLINENO());
		holder.line_sttion.setText("开往："+runLines[position].getENDSTATION());
		//有网络时开启线程
		if (TabHostActivity.receiver.hasConnection()) {
			holder.line_dis.setText("获取中…");
			threads[position].start();
		}else {
			holder.line_dis.setText("无网络连接");
			Toast.makeText(context, "网络连接失败，请检查网络连接", Toast.LENGTH_SHORT).show();
		}
		return convertView;
	}
	
	private static class ViewHolder {
		private TextView line_name;
		private TextView line_sttion;
		private TextView line_dis;
	}

}
