/*
 * Fetches new messages from the server on a worker thread, stores them, then advances the stored
 * message version and hands the parsed list to WelcomeActivity.mHandler. run calls UpdateMessage,
 * which sends the command "msgvnupd" with n as the parameter, splits the reply into Messages
 * entries kept in the messages field and inserts each through DataBase. run then posts what 13
 * with n in arg1 and the list in obj. It posts what 14 on any failure, including a "0" reply, a
 * non-200 status, a reply with no entries, a failed insert or a network exception.
 */
package com.jallarex.wanzhongbus.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.jallarex.wanzhongbus.activity.WelcomeActivity;
import com.jallarex.wanzhongbus.application.MyApplication;
import com.jallarex.wanzhongbus.data.DataBase;
import com.jallarex.wanzhongbus.model.Messages;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UpdateMessageThread extends Thread implements Runnable{

	private String BASEURL = MyApplication.BASEURL;
	private String strResult;
	private String NewVer;
	private String OldVer;
	private Context context;
	/**
	 * n serves both as the request parameter and as the arg1 of the success message.
	 */
	private int n;
	/**
	 * UpdateMessage builds this list and run passes it to the handler as msg.obj. It is only sent
	 * after UpdateMessage returned true, so the handler never receives it null.
	 */
	private ArrayList<Messages> messages;
	
	public UpdateMessageThread(Context context,String OldVer,String NewVer,int n){
		super();
		this.context = context;
		this.OldVer = OldVer;
		this.NewVer = NewVer;
		this.n = n;
	}
	
	@Override
	public void run() {
		super.run();
		Log.d("UpdateMessageThread", "UpdateMessageThread Is Run");
		try {
			if(UpdateMessage()){
				// The version advances only when every insert in UpdateMessage succeeded.
				boolean isSuccess = DataBase.UpdateMessageVer(context, OldVer, NewVer);
				if(isSuccess){
					Message msg = new Message();
					msg.what = 13;
					msg.arg1 = n;
					msg.obj = messages;
					WelcomeActivity.mHandler.sendMessage(msg);
				}else{
					WelcomeActivity.mHandler.sendEmptyMessage(14);
				}
			}else{
				WelcomeActivity.mHandler.sendEmptyMessage(14);
			}
			Log.d("UpdateMessageThread", "UpdateMessageThread Is End");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			WelcomeActivity.mHandler.sendEmptyMessage(14);
		} catch (IOException e) {
			e.printStackTrace();
			WelcomeActivity.mHandler.sendEmptyMessage(14);
		}
	}

	private boolean UpdateMessage() throws ClientProtocolException, IOException {
		boolean isSuccess = false;
		strResult = new String();
		String httpUrl = BASEURL.replace("<busyzm>", String.valueOf((int)(Math.random()*1000))).replace("<buscxm>",
				"msgvnupd").replace("<busparam>", Integer.toString(n));
		HttpGet httpRequest = new HttpGet(httpUrl);
		
		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse httpResponse = httpclient.execute(httpRequest);
		if(httpResponse.getStatusLine().getStatusCode() == 200){
			strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			Log.d("UpdateMessage", strResult);
			// A "0" reply skips parsing, so isSuccess stays false and run posts what 14.
			if(!(strResult.equals("0"))){
				messages = new ArrayList<Messages>();
				boolean isEnd = false;
				// Split the response into '#'-terminated message entries
				while(!isEnd){
					// Each pass cuts the leading entry off strResult, so the search always starts
					// at index 0. For "ab#cd#e" the loop yields "ab" and "cd" and stops, and "e"
					// is not added because no '#' follows it.
					int start_position = 0;
					int end_position = strResult.indexOf("#");
					if(end_position!=-1){
						Messages messageItem = new Messages();
						String content = strResult.substring(start_position, end_position);
						// "HH" is the 24-hour clock, so a morning and an evening time differ.
						SimpleDateFormat sDateFormat   =   new   SimpleDateFormat("yyyyMMddHHmmss");       
						// Every entry is stamped with the time of parsing rather than a time from
						// the reply, so entries parsed within the same second share a TIME. Each
						// entry also gets ID 1.
						String timeID = sDateFormat.format(new Date());
						messageItem.setID(1);
						messageItem.setCONTENT(content);
						messageItem.setTIME(timeID);
						messages.add(messageItem);
						strResult = strResult.substring(end_position + 1,strResult.length());
					}else{
						isEnd = true;
					}
				}
				// isSuccess holds only when every insert succeeded; when no entries were found it
				// stays false.
				isSuccess = messages.size() > 0;
				for (int i = 0; i < messages.size(); i++) {
					// addMessage sits on the left of && so it still runs for every entry after an
					// earlier insert has failed.
					isSuccess = DataBase.addMessage(context, messages.get(i)) && isSuccess;
				}
			}
		}else{
			Log.d("UpdateMessage", "连接失败");
			// This runs on the worker thread, so the Toast is posted to the main looper.
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context, "连接失败，请检查网络连接", Toast.LENGTH_SHORT).show();
				}
			});
		}
		return isSuccess;
	}
}
