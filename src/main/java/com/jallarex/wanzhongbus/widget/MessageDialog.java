/*
 * Builds an AlertDialog whose body is a ListView over the given messages. Each row shows the
 * message's 1-based number, the part of CONTENT before "@@", and TIME. Both buttons start another
 * screen from the context and then finish that context, so the context must be an Activity. The
 * cast comes after startActivity, so a non-Activity context would still start the screen and then
 * throw ClassCastException.
 */
package com.jallarex.wanzhongbus.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jallarex.wanzhongbus.R;
import com.jallarex.wanzhongbus.activity.MessageActivity;
import com.jallarex.wanzhongbus.activity.TabHostActivity;
import com.jallarex.wanzhongbus.model.Messages;

import java.util.ArrayList;

/**
 * Dialog shown on the welcome screen when new notices arrived: it lists each notice's title (the
 * part of CONTENT before "@@") and time. "查看" opens the notice board, "关闭" goes to the tab
 * screen; both finish the welcome screen.
 */
public class MessageDialog extends AlertDialog {

	public MessageDialog(final Context context, ArrayList<Messages> messages) {
		super(context);

		// Inflated with a null parent; the view is attached only when setView runs at the end of
		// the constructor.
		View view = this.getLayoutInflater().inflate(R.layout.dialog_message, null);

		ListView listView = (ListView) view.findViewById(R.id.dialog_listview);
		// The adapter keeps this same list, not a copy, and the list must not be null, or getCount
		// throws NullPointerException.
		listView.setAdapter(new MessageDialogAdapter(context, messages));

		// A non-null "flag" makes the back button of MessageActivity lead to TabHostActivity.
		setButton(DialogInterface.BUTTON_POSITIVE, "查看", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.putExtra("flag", "1");
				intent.setClass(context, MessageActivity.class);
				context.startActivity(intent);
				((Activity) context).finish();
			}
		});
		setButton(DialogInterface.BUTTON_NEGATIVE, "关闭", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setClass(context, TabHostActivity.class);
				context.startActivity(intent);
				((Activity) context).finish();
			}
		});

		this.setView(view);
	}

	private static class MessageDialogAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		private ArrayList<Messages> messages;

		public MessageDialogAdapter(Context context, ArrayList<Messages> messages) {
			this.layoutInflater = LayoutInflater.from(context);
			this.messages = messages;
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, so it does not follow a message if the list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated once and its three TextViews are cached in
			// a ViewHolder tag, and a reused row reads them back from that tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.dialog_item_message_listview, null);
				holder.message_id = (TextView) convertView.findViewById(R.id.message_id);
				holder.message_content = (TextView) convertView.findViewById(R.id.message_content);
				holder.message_time = (TextView) convertView.findViewById(R.id.message_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 标题为"@@"之前的部分，没有"@@"时为整个内容
			String content = messages.get(position).getCONTENT();
			String title = content;
			// For CONTENT "a@@b" the title is "a", and "@@" at index 0 gives an empty title; a
			// null CONTENT throws NullPointerException here.
			if (content.indexOf("@@") != -1) {
				title = content.substring(0, content.indexOf("@@"));
			}
			// Numbering is 1-based: the row at position 0 shows "1".
			holder.message_id.setText(Integer.toString(position + 1));
			holder.message_content.setText(title);
			holder.message_time.setText(messages.get(position).getTIME());
			return convertView;
		}

		private static class ViewHolder {
			TextView message_id, message_content, message_time;
		}
	}
}
