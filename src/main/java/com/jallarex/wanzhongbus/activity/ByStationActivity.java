/*
 * Lists stations from the in-memory DataBase.station array and narrows the list as the user types,
 * keeping names that contain the text. The adapter is built once in onCreate; each text change
 * only hands it a new list and swaps between the list and the empty-result text view. A tap
 * queries the database for the lines serving a station of that name and passes the station, the
 * lines and flag 1 to BusMsgActivity. DataBase.station must already be loaded when onCreate runs.
 */
package com.jallarex.wanzhongbus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jallarex.wanzhongbus.R;
import com.jallarex.wanzhongbus.adapter.StationItemAdapter;
import com.jallarex.wanzhongbus.data.DataBase;
import com.jallarex.wanzhongbus.model.RunLine;
import com.jallarex.wanzhongbus.model.Station;

import java.util.ArrayList;

/**
 * Stations tab: lists every station, narrowed to the names containing the typed text. Tapping a
 * station opens BusMsgActivity (flag 1) with the lines that stop at a station of that name.
 */
public class ByStationActivity extends Activity implements TextWatcher,
		AdapterView.OnItemClickListener {
	private EditText editText;
	private ListView listView;
	private TextView textView;

	private StationItemAdapter stationItemAdapter;
	private ArrayList<Station> stations;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_by_station);
		editText = (EditText) findViewById(R.id.station_query_by_station_edittext);
		listView = (ListView) findViewById(R.id.station_query_by_station_listview);
		textView = (TextView) findViewById(R.id.station_query_by_station_textview);

		// Every name contains the empty string, so the screen opens showing all stations.
		stations = queryStationsByName("");
		stationItemAdapter = new StationItemAdapter(this, false);
		stationItemAdapter.RefreshSites(stations);
		listView.setAdapter(stationItemAdapter);
		editText.addTextChangedListener(this);
		listView.setOnItemClickListener(this);
	}

	/**
	 * 站点名包含name的全部站点，name为""时返回全部站点
	 */
	private ArrayList<Station> queryStationsByName(String name) {
		ArrayList<Station> result = new ArrayList<Station>();
		for (int i = 0; i < DataBase.station.length; i++) {
			// A case-sensitive substring test: typing "A" keeps "A Road" and "North A" but not "a
			// road".
			if (DataBase.station[i].getSTATIONNAME().contains(name)) {
				result.add(DataBase.station[i]);
			}
		}
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		// getItemAtPosition goes through the adapter, so this is the station at that row of the
		// current filtered list, not the one at that index in DataBase.station.
		Station station = (Station) listView.getItemAtPosition(position);
		// The lines are matched by name, not ID, so when several station rows share this name,
		// lines through any of them are returned.
		ArrayList<RunLine> runLines = DataBase.queryRunLinesByStationName(this,
				station.getSTATIONNAME());
		Bundle bundle = new Bundle();
		bundle.putInt("flag", 1);
		bundle.putSerializable("station", station);
		bundle.putSerializable("runLines", runLines);
		Intent intent = new Intent();
		intent.setClass(this, BusMsgActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Trimmed, so text of only spaces behaves like an empty box and shows all stations.
		stations = queryStationsByName(s.toString().trim());
		// With no match the list is hidden and the empty-result text shown; the adapter is
		// refreshed in both branches, so it also holds the empty list.
		if (stations.size() == 0) {
			listView.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		stationItemAdapter.RefreshSites(stations);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
