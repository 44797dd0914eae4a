/*
 * Shows four contact entries. Tapping any entry copies its displayed text to the clipboard and
 * confirms with a short toast. The top back button and the hardware back key both close the
 * screen.
 */
package com.jallarex.wanzhongbus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jallarex.wanzhongbus.R;

public class Contact_UsActivity extends Activity implements View.OnClickListener {

	private TextView title;
	private Button back;
	private TextView weibo_sina;
	private TextView weibo;
	private TextView qq;
	private TextView youxiang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_us);

		// 初始化顶部
		title = (TextView) findViewById(R.id.title);
		title.setText("联系我们");
		back = (Button) findViewById(R.id.button_back);
		back.setOnClickListener(this);

		weibo_sina = (TextView) findViewById(R.id.weibo_sina_textview_02);
		weibo = (TextView) findViewById(R.id.weibo_textview_02);
		qq = (TextView) findViewById(R.id.qq_textview_02);
		youxiang = (TextView) findViewById(R.id.youxiang_textview_02);

		weibo_sina.setOnClickListener(this);
		weibo.setOnClickListener(this);
		qq.setOnClickListener(this);
		youxiang.setOnClickListener(this);

	}

	/**
	 * 对手机的后退键进行监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) calls finish, and the event is still passed
		// to the default handling afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {

		// The clipboard service is fetched on every click, including taps on the back button that
		// never use it.
		ClipboardManager cm = (ClipboardManager) getSystemService(Contact_UsActivity.CLIPBOARD_SERVICE);
		
		String textToCopy;
		// Each of the four contact cases copies the text shown at the moment of the tap, so
		// changing the layout text changes what is copied.
		switch (v.getId()) {
		case R.id.weibo_sina_textview_02:
			textToCopy = weibo_sina.getText().toString();
			cm.setText(textToCopy);
			Toast.makeText(Contact_UsActivity.this, textToCopy + "已复制到剪切板", Toast.LENGTH_SHORT).show();
			
			break;
		case R.id.weibo_textview_02:
			textToCopy = weibo.getText().toString();
			cm.setText(textToCopy);
			Toast.makeText(Contact_UsActivity.this, textToCopy + "已复制到剪切板", Toast.LENGTH_SHORT).show();
			break;
		case R.id.qq_textview_02:
			textToCopy = qq.getText().toString();
			cm.setText(textToCopy);
			Toast.makeText(Contact_UsActivity.this, textToCopy + "已复制到剪切板", Toast.LENGTH_SHORT).show();
			break;
		case R.id.youxiang_textview_02:
			textToCopy = youxiang.getText().toString();
			cm.setText(textToCopy);
			Toast.makeText(Contact_UsActivity.this, textToCopy + "已复制到剪切板", Toast.LENGTH_SHORT).show();
			break;
		case R.id.button_back:
			finish();
			break;
		default:
			break;
		}
	}
}
