/*
 * Shows stored notices in a list, or an empty-state text when the database returns none, and lets
 * the user delete one with a long press. onResume reloads the list each time the screen returns
 * and after every successful delete, so the adapter and the messages field always come from the
 * same query. The "flag" intent extra decides where Back and the back button lead: with no flag
 * the activity just finishes, and with one it opens TabHostActivity first.
 */
package com.jallarex.wanzhongbus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallarex.wanzhongbus.R;
import com.jallarex.wanzhongbus.adapter.MessageItemAdapter;
import com.jallarex.wanzhongbus.data.DataBase;
import com.jallarex.wanzhongbus.model.Messages;

import java.util.ArrayList;

public class MessageActivity extends Activity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, View.OnClickListener {
	/**
	 * Set from the "flag" intent extra; only its nullness is tested, and its value is never read.
	 */
	String flag;
	private TextView no_message;
	private ListView listview;
	private MessageItemAdapter adapter;
	private ArrayList<Messages> messages;
	private Button back;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);

		flag = getIntent().getStringExtra("flag");
		title = (TextView) findViewById(R.id.title);
		listview = (ListView) findViewById(R.id.message_listview);
		no_message = (TextView) findViewById(R.id.message_textview);

		title.setText("公告牌");

		back = (Button) findViewById(R.id.button_back);

		listview.setOnItemClickListener(this);
		listview.setOnItemLongClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A null result, not an empty list, is what selects the empty-state view below.
		messages = DataBase.queryMessages(MessageActivity.this);
		if (messages == null) {
			no_message.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
		} else {
			listview.setVisibility(View.VISIBLE);
			no_message.setVisibility(View.GONE);
			adapter = new MessageItemAdapter(MessageActivity.this, messages);
			listview.setAdapter(adapter);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		AlertDialog alertDialog = new AlertDialog.Builder(MessageActivity.this)
				.setTitle("操作选项").setItems(new String[] { "删除此通知" },// 添加列表
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// position indexes the messages list behind the current adapter,
								// because both come from the same onResume query.
								boolean isDeleted = DataBase.deleteMessage(
										MessageActivity.this,
										messages.get(position));
								if (isDeleted) {
									Toast.makeText(MessageActivity.this,
											"删除通知成功", Toast.LENGTH_SHORT).show();
									// Calling onResume directly re-queries and installs a new
									// adapter, so the deleted row disappears.
									onResume();
								} else {
									Toast.makeText(MessageActivity.this,
											"删除失败，请稍后再试", Toast.LENGTH_SHORT)
											.show();
								}
							}
						}).create();
		alertDialog .show();
		
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {

		// Row taps are handled entirely by the adapter.
		adapter.click(position);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 acts on the first press only, so holding Back does not start
		// TabHostActivity repeatedly.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (flag == null) {
				finish();
			} else {
				Intent intent = new Intent();
				intent.setClass(MessageActivity.this, TabHostActivity.class);
				startActivity(intent);
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Same routing as the Back key in onKeyDown.
		case R.id.button_back:
			if (flag == null) {
				finish();
			} else {
				Intent intent = new Intent();
				intent.setClass(MessageActivity.this, TabHostActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}
	}
}
