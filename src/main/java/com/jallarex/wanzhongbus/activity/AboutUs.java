/*
 * Shows the about screen, whose text comes from the activity_about_us layout. onCreate sets the
 * title of the shared top bar and wires its back button, and a tap on that button closes the
 * activity.
 */
package com.jallarex.wanzhongbus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jallarex.wanzhongbus.R;

/**
 * 关于：软件名称、版权与公司信息，文字来自布局。
 */
public class AboutUs extends Activity implements View.OnClickListener {

	private TextView title;
	private Button back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);

		// 初始化顶部
		title = (TextView) findViewById(R.id.title);
		title.setText("关于");
		back = (Button) findViewById(R.id.button_back);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			// The back button is the only view given this listener, so every other id falls
			// through to default and does nothing.
			finish();
			break;
		default:
			break;
		}
	}
}
