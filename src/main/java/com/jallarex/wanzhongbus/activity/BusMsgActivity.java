/*
 * Lists the bus lines that serve one station, with the station name as the title, and opens
 * BusInfoActivity for a tapped row. Flag 0 matches the station on each line by id, flag 1 matches
 * by station name, and any other flag takes parallel line and station lists from the intent. The
 * line list, the station and the matched stations are kept in fields so that onItemClick can pass
 * them on. A static handler shows an arrival toast and puts row threads to sleep while paused;
 * onResume wakes them, and onDestroy marks every thread in the LineMsgItemAdapters maps to exit.
 */
package com.jallarex.wanzhongbus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallarex.wanzhongbus.R;
import com.jallarex.wanzhongbus.adapter.LineMsgItemAdapters;
import com.jallarex.wanzhongbus.data.DataBase;
import com.jallarex.wanzhongbus.model.RunLine;
import com.jallarex.wanzhongbus.model.Station;

import java.util.ArrayList;
import java.util.HashMap;

public class BusMsgActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Button back;
	private TextView title;
	private ListView lineMsg_ListView;
	private LineMsgItemAdapters lineMsgItemAdapters;
	private ArrayList<RunLine> temp_runLines;
	private ArrayList<Station> temp_stations;
	private Station station;
	/**
	 * Filled only for flag 0 and 1; for other flags onCreate fills a local array of the same name,
	 * so this field stays null.
	 */
	private Station[] stations;
	private ArrayList<Integer> position;
	private boolean isOnPause = false;
	public static Handler handler;
	/**
	 * Stays -1 until onCreate reads the extra; onItemClick opens nothing for values other than 0,
	 * 1 or 2.
	 */
	private int flag = -1;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ls_bus_msg);
		
		flag = getIntent().getExtras().getInt("flag");
		
		// Must run before the branches below, because they set the title text.
		init();
		if(flag == 0 ||flag == 1) {
			Intent intent = getIntent();
			temp_runLines = (ArrayList<RunLine>) intent.getSerializableExtra("runLines");
			station = (Station) intent.getSerializableExtra("station");
			title.setText(station.getSTATIONNAME());
			title.setTextSize(16);
			RunLine[] runLines = new RunLine[temp_runLines.size()];
			stations = new Station[temp_runLines.size()];
			if(flag == 1) {
				// Maps each line id to the id of the first stop on that line with the matching
				// name; it is shared across the loop, so it only matters when a line id appears
				// more than once.
				HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
				for(int i = 0; i < temp_runLines.size(); i++) {
					stations[i] = new Station();
					runLines[i] = temp_runLines.get(i);
					temp_stations = DataBase.queryStationsByRunLineID(runLines[i].getID(),BusMsgActivity.this);
					for(int j = 0;j < temp_stations.size();j++) {
						if(temp_stations.get(j).getSTATIONNAME().equals(station.getSTATIONNAME())) {
							if(map.get(temp_runLines.get(i).getID()) == null) {
								stations[i] = temp_stations.get(j);
								map.put(temp_runLines.get(i).getID(),temp_stations.get(j).getID());
								break;
							}
							if(map.get(temp_runLines.get(i).getID()) != temp_stations.get(j).getID()) {
								stations[i] = temp_stations.get(j);
							}
						}
					}
				}// 没按站点增序排列
			}else if(flag == 0) {
				for(int i = 0; i < temp_runLines.size(); i++) {
					// An empty Station is used when no stop id matches, so the adapter never gets
					// a null station.
					stations[i] = new Station();
					runLines[i] = temp_runLines.get(i);
					ArrayList<Station> temp_stations = DataBase.queryStationsByRunLineID(runLines[i].getID(),BusMsgActivity.this);
					for(int j = 0;j < temp_stations.size();j++) {
						if(temp_stations.get(j).getID() == station.getID()) {
							stations[i] = temp_stations.get(j);
						}
					}
				}// 没按站点增序排列
			}
			lineMsgItemAdapters = new LineMsgItemAdapters(this, runLines, stations);
		}else {
			Intent intent = getIntent();
			temp_runLines = (ArrayList<RunLine>) intent.getSerializableExtra("runLines");
			temp_stations = (ArrayList<Station>) intent.getSerializableExtra("stations");
			// The first station names the screen, so the stations list must not be empty.
			title.setText(temp_stations.get(0).getSTATIONNAME());
			RunLine[] runLines = new RunLine[temp_runLines.size()];
			Station[] stations = new Station[temp_runLines.size()];
			for(int i = 0; i < temp_runLines.size(); i++) {
				runLines[i] = temp_runLines.get(i);
				stations[i] = temp_stations.get(i);
			}// 没按站点增序排列
			lineMsgItemAdapters = new LineMsgItemAdapters(this, runLines, stations);
		}
		
		lineMsg_ListView.setAdapter(lineMsgItemAdapters);
		lineMsg_ListView.setOnItemClickListener(this);
		
		handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what) {
				case 0:
					Toast.makeText(BusMsgActivity.this, "最近车辆即将到站", Toast.LENGTH_SHORT).show();
					// While paused, every row thread index is put to sleep and recorded, so onResume
					// wakes it again.
					if(isOnPause) {
						position = new ArrayList<Integer>();
						for(int i = 0;i < LineMsgItemAdapters.thread_IsExit.size();i++) {
								position.add(i);
								LineMsgItemAdapters.thread_IsSleep.put(i, true);
						}
					}
					break;
				}
			}
		};
	}
	private void init() {
		title = (TextView)findViewById(R.id.title);		
		back = (Button)findViewById(R.id.button_back);
		back.setOnClickListener(this);
		lineMsg_ListView = (ListView)findViewById(R.id.ls_busmsg_list_lines);
		// The gray_1 color is shown as the highlight for pressed rows.
		lineMsg_ListView.setSelector(R.color.gray_1);
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.d( "BusInfoActivity","onResume");
		isOnPause = false;
		if(position != null) {
			for(int i = 0;i < position.size();i++) {
				LineMsgItemAdapters.thread_IsSleep.put(position.get(i), false);
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		isOnPause = true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each index is woken before it is marked to exit, the same order BusInfoActivity uses.
		for(int i = 0;i < LineMsgItemAdapters.thread_IsExit.size();i++) {
			LineMsgItemAdapters.thread_IsSleep.put(i, false);
			LineMsgItemAdapters.thread_IsExit.put(i, true);
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		   boolean result;    
		   switch (keyCode) {      
		   case KeyEvent.KEYCODE_BACK:      
		    // Only the first press finishes the activity; repeats from a held key go to the
		    // default handling.
		    if (event.getRepeatCount() == 0) {      
		      this.finish();     
		      result = true;      
		    }else {       
		     result = super.onKeyDown(keyCode, event);     
		    }     
		    break;      
		   default:      
		    result = super.onKeyDown(keyCode, event);     
		  }   
		    return result; 
		}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.button_back:
			finish();
			break;
		}
	}
	/**
	 * Flag 0 ignores the row and forwards the whole line list with the station; flag 1 forwards
	 * only the tapped line with its matched stop; flag 2 forwards both full lists.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		if(flag == 0) {
			bundle.putSerializable("runLines", temp_runLines);
			bundle.putSerializable("station", station);
			bundle.putInt("flag", flag);
			intent.setClass(this, BusInfoActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}else if(flag == 1) {
			ArrayList<RunLine> temp_Lines = new ArrayList<RunLine>();
			// A one-element list makes BusInfoActivity show only the tapped line, where it looks
			// up stations[position] again by id.
			temp_Lines.add(temp_runLines.get(position));
			bundle.putSerializable("runLines", temp_Lines);
			bundle.putSerializable("station", stations[position]);
			bundle.putInt("flag", flag);
			intent.setClass(this, BusInfoActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}else if(flag == 2) {
			bundle.putInt("flag", flag);
			bundle.putSerializable("runLines", temp_runLines);
			bundle.putSerializable("stations", temp_stations);
			intent.setClass(this, BusInfoActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
}
