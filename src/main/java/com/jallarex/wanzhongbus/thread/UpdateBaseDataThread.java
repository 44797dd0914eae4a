/*
 * Runs one base-data update against the server on its own thread and reports the result to
 * WelcomeActivity.mHandler. run calls UpdateBaseData, which fills the URL template from
 * MyApplication.BASEURL with a random number, the command "dtdbupd" and both versions, and stores
 * the reply in the shared strResult field. A reply of "1" counts as success without touching local
 * data. A reply of "0" or a non-200 status counts as failure. Any other reply is parsed and
 * applied through Tools, and then run records the new version through DataBase. Success is
 * signalled with what 5 and failure with what 6.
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
import com.jallarex.wanzhongbus.model.DataModel;
import com.jallarex.wanzhongbus.util.Tools;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UpdateBaseDataThread extends Thread implements Runnable{

	private String BASEURL = MyApplication.BASEURL;
	private String strResult;
	private String oldDataBaseVer;
	private String newDataBaseVer;
	private Context context;
	
	public UpdateBaseDataThread(Context context,String oldDataBaseVer,String newDataBaseVer){
		super();
		this.context = context;
		this.oldDataBaseVer = oldDataBaseVer;
		this.newDataBaseVer = newDataBaseVer;
	}
	
	@Override
	public void run() {
		super.run();
		Log.d("UpdateBaseDataThread", "UpdateBaseDataThread Is Run");
		try {
			if(UpdateBaseData()){
				// strResult is read here only after UpdateBaseData has set it. A "1" reply is sent
				// with arg1 1, so the handler can tell it apart from the empty what-5 message sent
				// after a local version update, whose arg1 is 0.
				if(strResult.equals("1")){
					Message message = new Message();
					message.arg1 = Integer.valueOf(strResult);
					message.what = 5;
					WelcomeActivity.mHandler.sendMessage(message);
				}else{
					// This is reached only when the reply carried data that Tools applied. The
					// stored version moves from oldDataBaseVer to newDataBaseVer only on this
					// path.
					boolean isSuccess = DataBase.UpdateBaseDataVer(context, oldDataBaseVer, newDataBaseVer);
					if(isSuccess){
						WelcomeActivity.mHandler.sendEmptyMessage(5);
					}else{
						WelcomeActivity.mHandler.sendEmptyMessage(6);
					}
				}
			}else{
				WelcomeActivity.mHandler.sendEmptyMessage(6);
			}
			Log.d("UpdateBaseDataThread", "UpdateBaseDataThread Is End");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			WelcomeActivity.mHandler.sendEmptyMessage(6);
		} catch (IOException e) {
			e.printStackTrace();
			WelcomeActivity.mHandler.sendEmptyMessage(6);
		}
	}

	private boolean UpdateBaseData() throws ClientProtocolException, IOException {
		boolean isSuccess = false;
		strResult = new String();
		// With oldDataBaseVer "3" and newDataBaseVer "4", the <busparam> slot becomes "3,4", while
		// <busyzm> gets a random integer from 0 to 999.
		String httpUrl = BASEURL.replace("<busyzm>", String.valueOf((int)(Math.random()*1000))).replace("<buscxm>",
				"dtdbupd").replace("<busparam>", (oldDataBaseVer+","+newDataBaseVer));
		HttpGet httpRequest = new HttpGet(httpUrl);
		
		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse httpResponse = httpclient.execute(httpRequest);
		if(httpResponse.getStatusLine().getStatusCode() == 200){
			strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			Log.d("UpdateBaseData", strResult);
			// A "0" reply leaves isSuccess false, so run reports failure without parsing anything.
			if(!(strResult.equals("0"))){
				if(strResult.equals("1")){
					isSuccess = true;
				}else{
					DataModel[] dataModel = Tools.Analytical(strResult);
					boolean success = Tools.DealWithData(context,dataModel);
					if(success){
						isSuccess = true;
					}
				}
			}
		}else{
			Log.d("UpdateBaseData", "连接失败");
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
