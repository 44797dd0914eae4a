/*
 * Shows the local settings screen, where the user picks a refresh interval and a ring sound, both
 * kept in the private "refresh" shared preferences. onCreate binds the views and opens the
 * preferences and their editor. onResume reads the stored values back to set the label and the
 * pre-selected row of each choice dialog. onClick opens a single-choice dialog for each row: a
 * time choice is committed at once, while choosing a custom ring starts a system picker whose
 * result arrives in onActivityResult, which stores the file path.
 */
package com.jallarex.wanzhongbus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallarex.wanzhongbus.R;

public class SettingActivity extends Activity implements View.OnClickListener {
	private Context ctx;
	private LinearLayout more_time, more_music; //表示 "刷新时间" 和 "铃声" 组件
	private Button back;
	private TextView title; //表示 "设置" 文本框
	private TextView textView_sx_time; // 表示 时间,如 :5秒
	private TextView textView_path; // 表示铃声路径
	/**
	 * Holds the path read back from a picked ring or recording, which is also written to the
	 * preferences.
	 */
	private String strRingPath;
	/**
	 * Index 0 to 3 into the 5/10/15/20 second options, used as the checked row of the time dialog.
	 */
	private int selectedTimeIndex; //表示选中的时间
	/**
	 * 0 for the default ring and 1 when a custom path is stored; it is the checked row of the ring
	 * dialog.
	 */
	private int selectedMusicIndex; //选中的音乐
	
	/**
	 * Matched against requestCode in onActivityResult to tell the ring picker's result from a
	 * recording result.
	 */
	private int RESULTCODE_CHOOSE_RING = 10; //选择铃声的请求码
	private int RESULTCODE_RECODING_VOICE = 11; //录制语音的请求码
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/**
	 * Stored as strings, but onResume parses them back with Integer.valueOf, so they must stay
	 * numeric.
	 */
	private String one_time = "5";
	private String two_time = "10";
	private String three_time = "15";
	private String four_time = "20";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ctx = SettingActivity.this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		more_time = (LinearLayout) findViewById(R.id.more_time);
		more_music = (LinearLayout) findViewById(R.id.more_music);
		textView_sx_time = (TextView) findViewById(R.id.textView_sx_time);
		textView_path = (TextView) findViewById(R.id.textView_path);

		title = (TextView) findViewById(R.id.title);
		title.setText("本地设置");
		back = (Button) findViewById(R.id.button_back);
		back.setOnClickListener(this);

		// The editor is kept for the activity's life, and every put is followed by a commit.
		sp = ctx.getSharedPreferences("refresh", Context.MODE_PRIVATE);
		editor = sp.edit();
		// An empty stored path means the default ring, so the path label is hidden.
		if (sp.getString("music_path", "") == null || sp.getString("music_path", "").length() <= 0) {
			textView_path.setVisibility(View.GONE);
		} else {
			textView_path.setVisibility(View.VISIBLE);
			textView_path.setText(sp.getString("music_path", ""));
		}

		more_time.setOnClickListener(this);
		more_music.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A missing key falls back to "10", which maps to index 1.
		textView_sx_time.setText(sp.getString("refresh_time", two_time));
		int refreshTime = Integer.valueOf(sp.getString("refresh_time", two_time));
		// A stored value other than 5, 10, 15 or 20 matches no case and leaves selectedTimeIndex
		// as it was, which is 0 on first run.
		switch (refreshTime) {
		case 5:
			selectedTimeIndex = 0;
			break;
		case 10:
			selectedTimeIndex = 1;
			break;
		case 15:
			selectedTimeIndex = 2;
			break;
		case 20:
			selectedTimeIndex = 3;
			break;
		}
		// An empty path selects the default row (0), and any stored path selects the custom row
		// (1).
		String path = sp.getString("music_path", "");
		if(path != null && path.length()>0)
			selectedMusicIndex = 1;
		else
			selectedMusicIndex = 0;
	}

	@Override
	public void onClick(View view) {
		Dialog dialog;
		switch (view.getId()) {
		case R.id.button_back:
			this.finish();
			break;
		case R.id.more_time:
			dialog = new AlertDialog.Builder(this)
					.setSingleChoiceItems(new String[] { "5秒", "10秒", "15秒", "20秒" }, selectedTimeIndex,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// which is the tapped row. For example, tapping 15秒 gives
									// which = 2, which stores "15", shows 15 on the label and
									// moves the checked row to 2.
									switch (which) {
									case 0:
										editor.putString("refresh_time", one_time);
										textView_sx_time.setText(one_time);
										selectedTimeIndex = 0;
										break;
									case 1:
										editor.putString("refresh_time", two_time);
										textView_sx_time.setText(two_time);
										selectedTimeIndex = 1;
										break;
									case 2:
										editor.putString("refresh_time", three_time);
										textView_sx_time.setText(three_time);
										selectedTimeIndex = 2;
										break;
									case 3:
										editor.putString("refresh_time", four_time);
										textView_sx_time.setText(four_time);
										selectedTimeIndex = 3;
										break;
									}
									// commit writes synchronously, so the value is saved before
									// the dialog closes.
									editor.commit();
									dialog.dismiss();
								}
							}).create();

			dialog.show();
			break;
		case R.id.more_music:
			Dialog musicDialog = new AlertDialog.Builder(this)
					.setSingleChoiceItems(new String[] { "默认", "自定义" }, selectedMusicIndex,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch(which)
									{
									// The default ring is represented by an empty stored path.
									case 0:
										editor.putString("music_path", "");
										editor.commit();
										textView_path.setText("");
										selectedMusicIndex = 0;
										break;
									case 1:
										// Opens a chooser over any audio content, and the pick
										// comes back through onActivityResult with
										// RESULTCODE_CHOOSE_RING.
										Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
										intent.setType("audio/*"); // 选择音频
										Intent chooserIntent = Intent.createChooser(intent, "选择铃声");
										startActivityForResult(chooserIntent, RESULTCODE_CHOOSE_RING);
										selectedMusicIndex = 1;
										break;
									}
									dialog.dismiss();
									// Calling onResume re-reads the preferences. After choosing
									// custom, no path is stored yet, so selectedMusicIndex falls
									// back to 0 until a pick succeeds.
									onResume();
								}
							}).create();
			musicDialog.show();
		}
	}

	/**
	 * 选择铃声 ，录制声音返回的结果处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result is handled. The returned cursor's _data column is the path; a
		// provider without one gives none, and the default ring stays.
		if (requestCode == RESULTCODE_CHOOSE_RING && resultCode == RESULT_OK) // 来自选择铃声
		{
			Uri uri = data.getData(); // 获得用户选择的铃声
			Cursor cursor = getContentResolver().query(uri, null, null, null, null);// 数据库操作
			// Only the first row of the returned cursor is read.
			cursor.moveToFirst();

			int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
			strRingPath = column < 0 ? null : cursor.getString(column); // 获得铃声的路径
			cursor.close();

			textView_path.setVisibility(View.VISIBLE);
			textView_path.setText(strRingPath);
			editor.putString("music_path", strRingPath);
			editor.commit();
			selectedMusicIndex = 1;
		}
		if (requestCode == RESULTCODE_RECODING_VOICE && resultCode == RESULT_OK) // 来自录制语音返回的结果处理
		{
			// Follows the same steps as the ring branch, but for the recording request code.
			Uri uri = data.getData(); // 获得用户选择的语音

			Cursor cursor = getContentResolver().query(uri, null, null, null, null);
			cursor.moveToFirst();

			int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
			strRingPath = column < 0 ? null : cursor.getString(column); // 获得录音铃声的路径
			cursor.close();

			textView_path.setVisibility(View.VISIBLE);
			textView_path.setText(strRingPath);
			editor.putString("music_path", strRingPath);
			editor.commit();
			selectedMusicIndex = 1;
		}
	}
}
