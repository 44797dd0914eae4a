/*
 * Shows one row per bus line, each paired with a station, and alerts the user when a nearby
 * vehicle is about to arrive. For flag 0 or 1 the station on each line is looked up in the
 * database by id; for any other flag a ready-made station list is read from the intent. Messages
 * posted to the static handler drive the alert: what 0 shows a toast and plays a sound, and what 1
 * releases the player. When a message arrives while paused, row threads are put to sleep through
 * the static maps on LineInfoItemAdapters. onResume wakes those threads again, and onDestroy marks
 * every thread to exit.
 */
package com.jallarex.wanzhongbus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallarex.wanzhongbus.R;
import com.jallarex.wanzhongbus.adapter.LineInfoItemAdapters;
import com.jallarex.wanzhongbus.data.DataBase;
import com.jallarex.wanzhongbus.model.RunLine;
import com.jallarex.wanzhongbus.model.Station;

import java.io.IOException;
import java.util.ArrayList;

public class BusInfoActivity extends Activity implements View.OnClickListener {

	private MediaPlayer mediaPlayer;
	private AudioManager am;
	private SharedPreferences sp;
	private ListView lineInfo_ListView;
	private LineInfoItemAdapters lineInfoItemAdapter;
	private Button back;
	private TextView title;
	/**
	 * Indices of the row threads put to sleep while paused, so that onResume wakes only those
	 * threads; it stays null until the first paused alert.
	 */
	private ArrayList<Integer> position;
	private boolean isOnPause = false;
	/**
	 * Path of a custom alert sound read from the "refresh" preferences; the empty default selects
	 * the bundled laba sound.
	 */
	private String data_path = null;
	/**
	 * Static and replaced on each onCreate, so messages reach the most recently created instance.
	 */
	public static Handler handler;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ls_bus_info);
		
		// getExtras() must be non-null; flag 0 or 1 builds rows from one station, and any other
		// value reads a parallel stations list.
		int flag = getIntent().getExtras().getInt("flag");
		
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		sp = getSharedPreferences("refresh", Context.MODE_PRIVATE);
		
		data_path = sp.getString("music_path", "");
		
		title = (TextView)findViewById(R.id.title);
		back = (Button)findViewById(R.id.button_back);
		back.setOnClickListener(this);
		lineInfo_ListView = (ListView)findViewById(R.id.ls_businfo_list_lines);
		if(flag == 0 ||flag == 1) {
			title.setText("最近车辆位置");
			Intent intent = getIntent();
			ArrayList<RunLine> temp_runLines = (ArrayList<RunLine>) intent.getSerializableExtra("runLines");
			Station station = (Station) intent.getSerializableExtra("station");
			// Parallel arrays: row i shows runLines[i] at stations[i].
			RunLine[] runLines = new RunLine[temp_runLines.size()];
			Station[] stations = new Station[temp_runLines.size()];
			for(int i = 0; i < temp_runLines.size(); i++) {
				// An empty Station stands in when the line has no stop with the given id; if
				// several stops match, the last one found is kept.
				stations[i] = new Station();
				runLines[i] = temp_runLines.get(i);
				ArrayList<Station> temp_stations = DataBase.queryStationsByRunLineID(runLines[i].getID(),BusInfoActivity.this);
				for(int j = 0;j < temp_stations.size();j++) {
					if(temp_stations.get(j).getID() == station.getID()) {
						stations[i] = temp_stations.get(j);
					}
				}
			}// 没按站点增序排列
			lineInfoItemAdapter = new LineInfoItemAdapters(this, runLines, stations);
		}else {
			title.setText("收藏");
			Intent intent = getIntent();
			ArrayList<RunLine> temp_runLines = (ArrayList<RunLine>) intent.getSerializableExtra("runLines");
			ArrayList<Station> temp_stations = (ArrayList<Station>) intent.getSerializableExtra("stations");
			RunLine[] runLines = new RunLine[temp_runLines.size()];
			// Sized by the line list, so temp_stations needs at least as many entries or get(i)
			// throws.
			Station[] stations = new Station[temp_runLines.size()];
			for(int i = 0; i < temp_runLines.size(); i++) {
				runLines[i] = temp_runLines.get(i);
				stations[i] = temp_stations.get(i);
			}// 没按站点增序排列
			lineInfoItemAdapter = new LineInfoItemAdapters(this, runLines, stations);
		}
		lineInfo_ListView.setAdapter(lineInfoItemAdapter);
		handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what) {
				case 0:
					Toast.makeText(BusInfoActivity.this, "最近车辆即将到站", Toast.LENGTH_SHORT).show();
					if(isOnPause) {
						position = new ArrayList<Integer>();
						// Indices run from 0 to thread_IsExit.size() - 1, so is_First must hold
						// each of them; for example, with is_First = {true, false, false},
						// position becomes [1, 2] and only rows 1 and 2 sleep.
						for(int i = 0;i < LineInfoItemAdapters.thread_IsExit.size();i++) {
							if(!LineInfoItemAdapters.is_First.get(i)) {
								position.add(i);
								LineInfoItemAdapters.thread_IsSleep.put(i, true);
							}
						}
					}
					// A non-empty path plays the user's file; otherwise the bundled sound is used.
					if(data_path != null && data_path.length() > 0) {
						try {
							// A player left from an earlier alert is released first, so only one
							// player is held at a time.
							if(mediaPlayer != null) {
								mediaPlayer.release();
								mediaPlayer = new MediaPlayer();
								mediaPlayer.reset();
								mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
								mediaPlayer.setDataSource(data_path);
								// The player frees itself once the sound finishes playing.
								mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										mp.release();
									}
								});
								// prepare() runs synchronously and must succeed before start(); an
								// unreadable file throws IOException and falls back to the bundled
								// sound.
								mediaPlayer.prepare();
							}else {
								mediaPlayer = new MediaPlayer();
								mediaPlayer.reset();
								mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
								mediaPlayer.setDataSource(data_path);
								mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										mp.release();
									}
								});
								mediaPlayer.prepare();
							}
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
							// A custom sound that is missing or can't be read: the default ring sounds.
							mediaPlayer.release();
							mediaPlayer = MediaPlayer.create(BusInfoActivity.this,R.raw.laba);
						}
					}else {
						// MediaPlayer.create returns a player that is already prepared, so start()
						// can follow directly.
						if(mediaPlayer != null) {
							mediaPlayer.release();
							mediaPlayer = MediaPlayer.create(BusInfoActivity.this,R.raw.laba);
						}else {
							mediaPlayer = MediaPlayer.create(BusInfoActivity.this,R.raw.laba);
						}
					}
					// This runs after both branches, so it needs a non-null, prepared player.
					mediaPlayer.setLooping(false);
					mediaPlayer.start();
					break;
				// Stops any sound by releasing the player; nulling it makes the next alert build a
				// fresh one.
				case 1:
					if(mediaPlayer != null) {
						mediaPlayer.release();
						mediaPlayer = null;
					}
					break;
				}
			}
		};
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.d( "BusInfoActivity","onResume");
		// Clears the flag first, so alerts that arrive after resuming no longer put threads to
		// sleep.
		isOnPause = false;
		if(position != null) {
			for(int i = 0;i < position.size();i++) {
				LineInfoItemAdapters.thread_IsSleep.put(position.get(i), false);
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		Log.d( "BusInfoActivity","onPause");
		isOnPause = true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Every index has its sleep flag cleared before it is marked to exit, so no thread is left
		// flagged asleep once it is told to exit.
		for(int i = 0;i < LineInfoItemAdapters.thread_IsExit.size();i++) {
			LineInfoItemAdapters.thread_IsSleep.put(i, false);
			LineInfoItemAdapters.thread_IsExit.put(i, true);
	}
		if(mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		   boolean result;    
		   switch (keyCode) {      
		   case KeyEvent.KEYCODE_BACK:      
		    // Only the first press is handled here; auto-repeat events from a held key go to the
		    // default handling.
		    if (event.getRepeatCount() == 0) {    
		      // Thread shutdown and player release run at once, before the finish request is made.
		      onDestroy();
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
}
