/*
 * Shows notices as rows that can be expanded. Each message's CONTENT holds a title and body
 * separated by "@@", and the start of TIME is shown as a dashed date. Rows and holders are cached
 * per position in arrays sized from the list at construction, so the list must not grow
 * afterwards. click(position) toggles a row's body and swaps its arrow icon. It needs that row to
 * have been built by getView first.
 */
package com.jallarex.wanzhongbus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallarex.wanzhongbus.R;
import com.jallarex.wanzhongbus.model.Messages;

import java.util.ArrayList;

public class MessageItemAdapter extends BaseAdapter{
	
	private ViewHolder[] viewHolders;
	private View[] views;
	private Context context;
	private ArrayList<Messages> messages;

	public MessageItemAdapter(Context context,ArrayList<Messages> messages){
		this.context=context;
		this.messages=messages;
		this.viewHolders=new ViewHolder[messages.size()];
		this.views=new View[messages.size()];
		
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// convertView is ignored, and each position keeps the View it first inflated.
		if (views[position]==null) {
			views[position]=LayoutInflater.from(context).inflate(R.layout.item_message_listview, null);
		}
		if (viewHolders[position]==null) {
			viewHolders[position]=new ViewHolder();
			viewHolders[position].message_id=(TextView)views[position].findViewById(R.id.message_id);
			viewHolders[position].message_title=(TextView)views[position].findViewById(R.id.message_title);
			viewHolders[position].message_time=(TextView)views[position].findViewById(R.id.message_time);
			viewHolders[position].message_content=(TextView)views[position].findViewById(R.id.message_content);
			viewHolders[position].message_miageview=(ImageView)views[position].findViewById(R.id.message_miageview);
		}
		
		// "@@" becomes the 7-character marker "indexof", which is why the body starts 7 characters
		// after it. Example: "Title@@Body" becomes "TitleindexofBody", giving title "Title" and
		// content "Body". Without "@@", indexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException.
		String message=messages.get(position).getCONTENT().replace("@@", "indexof");
		String title=message.substring(0, message.indexOf("indexof"));//获取标题
		String content=message.substring(message.indexOf("indexof")+7,message.length());//获取内容
		String temptime=messages.get(position).getTIME();
		// Takes the first 8 characters as 4-2-2, so "12345678" becomes "1234-56-78". A TIME
		// shorter than 8 characters throws.
		String time=temptime.substring(0, 4)+"-"+temptime.substring(4, 6)+"-"+temptime.substring(6, 8);
		// Numbering starts at 1, so the row at position 0 shows "1.".
		viewHolders[position].message_id.setText(Integer.toString(position+1)+".");
		viewHolders[position].message_title.setText(title);
		viewHolders[position].message_time.setText(time);
		viewHolders[position].message_content.setText(content);
		
		return views[position];
	}
	
	private class ViewHolder{
		TextView message_id,message_title,message_time,message_content;
		ImageView message_miageview;
	}
	
	public void click(int position){
		
		// isShown is false when the body or any ancestor is hidden, so this branch then expands
		// the body. arrow2 marks a collapsed row and arrow3 an expanded one.
		if (viewHolders[position].message_content.isShown()) {//现在已经显示出来了
			viewHolders[position].message_content.setVisibility(View.GONE);
			viewHolders[position].message_miageview.setImageResource(R.drawable.arrow2);
		}else {//现在没有显示出来
			viewHolders[position].message_content.setVisibility(View.VISIBLE);
			viewHolders[position].message_miageview.setImageResource(R.drawable.arrow3);
		}
		
	}

}
