/*
 * Lists the bus lines matching the text typed into the search box, one row per line number, and
 * opens the station view for the tapped row. onCreate loads lines with an empty query, and
 * afterTextChanged reruns the query on every edit. Both pass the result through pairLines, which
 * folds neighbouring entries with the same line number into a two-slot row. A tap starts
 * QueryByStationActivity with the row's first entry, page position 0 and intent flags 0; that
 * screen opens bus info for a station only when the flags are 0.
 */
package com.jallarex.wanzhongbus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jallarex.wanzhongbus.R;
import com.jallarex.wanzhongbus.adapter.LineItemAdapter;
import com.jallarex.wanzhongbus.data.DataBase;
import com.jallarex.wanzhongbus.model.RunLine;

import java.util.ArrayList;

public class QueryByLineActivity extends Activity implements TextWatcher,
		AdapterView.OnItemClickListener {
	private ListView listView;
	private EditText editText;

	private LineItemAdapter lineItemAdapter;
	private ArrayList<RunLine> runLines;

	private TextView textView;
	/**
	 * Stays -1 until a row is tapped, then becomes 0 and is copied into the intent flags.
	 */
	private int flag = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_by_line);
		editText = (EditText) findViewById(R.id.query_by_line_edittext);
		listView = (ListView) findViewById(R.id.query_by_line_listview);

		textView = (TextView) findViewById(R.id.query_by_line_textview);
		lineItemAdapter = new LineItemAdapter(this);
		runLines = DataBase.queryLinesByName("");

		lineItemAdapter.RefreshLines(pairLines());
		listView.setAdapter(lineItemAdapter);
		editText.addTextChangedListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		flag = 0;
		Intent intent = new Intent();
		// Flags 0 are read back by QueryByStationActivity as its flag, which must be 0 before a
		// station tap leads anywhere.
		intent.setFlags(flag);
		// A row holds the directions of one line: the row's first direction is opened.
		RunLine runLine = ((RunLine[]) lineItemAdapter.getItem(position))[0];
		intent.putExtra("runLineID", runLine.getID());
		intent.putExtra("position", 0);
		intent.putExtra("LineName", runLine.getLINENO());
		intent.setClass(this, QueryByStationActivity.class);
		this.startActivity(intent);
	}

	@Override
	public void afterTextChanged(Editable s) {

		textView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);

		// The query uses the whole current text and replaces runLines, which pairLines reads, so
		// it must be assigned before pairLines runs.
		runLines = DataBase.queryLinesByName(s.toString());
		// When nothing matches, the list is hidden and the message view shown, and a zero-row
		// array still goes to the adapter.
		if (runLines.size() == 0) {
			listView.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
		}
		RunLine[][] double_runlie = pairLines();
		lineItemAdapter.RefreshLines(double_runlie);
		lineItemAdapter.notifyDataSetChanged();
		listView.invalidate();

	}

	private RunLine[][] pairLines() {
		int size = 0;
		// One row for each line, less the lines that pair with the line before them, e.g. 1路 twice
		// and 10路 and 11路 once each give 3 rows.
		for (int k = 0; k < runLines.size(); k++, size++) {
			// Pairing only looks one entry ahead, so the directions of a line must sit next to
			// each other in query order; a third equal entry starts a new row.
			if (k + 1 < runLines.size()
					&& runLines.get(k + 1).getLINENO().equals(runLines.get(k).getLINENO())) {
				k++;
			}
		}

		// Pair lines sharing the same line number into rows of two
		RunLine[][] double_runlie = new RunLine[size][2];
		int count = 0;
		// Example: 1路, 1路, 10路 gives row 0 with both 1路 entries; row 1 takes 10路 in slot 0, and
		// count is then 3, past the end, so slot 1 repeats slot 0.
		for (int i = 0; i < double_runlie.length; i++) {
			for (int j = 0; j < 2; j++) {
				if (j == 1) {
					if (count < runLines.size()
							&& runLines.get(count).getLINENO()
									.equals(double_runlie[i][0].getLINENO())) {
						double_runlie[i][j] = runLines.get(count);
						count++;
					} else {
						double_runlie[i][j] = double_runlie[i][0];
					}
				} else {
					double_runlie[i][j] = runLines.get(count);
					count++;
				}
			}
		}
		return double_runlie;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return false;
	}
}
