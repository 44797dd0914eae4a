/*
 * Runs one data update against the server on a worker thread and reports the outcome to
 * WelcomeActivity.mHandler with what 8 for success and 9 for failure. UpdateData sends the command
 * "dtupdupd" with "old,new" as the parameter and keeps the reply in strResult, which run reads
 * afterwards. A "1" reply succeeds as it is. A "0" reply or a non-200 status fails. Any other
 * reply is parsed by Tools.Analytical and applied by Tools.DealWithData before run stores the new
 * version through DataBase.UpdateDataVer.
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

public class UpdateDataThread extends Thread implements Runnable{

	private String BASEURL = MyApplication.BASEURL;
	private String strResult;
	private String oldDataVer;
	private String newDataVer;
	private Context context;
	
	public UpdateDataThread(Context context,String oldDataVer,String newDataVer){
		super();
		this.context = context;
		this.oldDataVer = oldDataVer;
		this.newDataVer = newDataVer;
	}
	
	@Override
	public void run() {
		super.run();
		Log.d("UpdateDataThread", "UpdateDataThread Is Run");
		try {
			if(UpdateData()){
				// This relies on UpdateData having already set strResult. The "1" case carries
				// arg1 1, while the other success path sends what 8 with arg1 left at 0, so the
				// handler can separate the two.
				if(strResult.equals("1")){
					Message message = new Message();
					message.arg1 = Integer.valueOf(strResult);
					message.what = 8;
					WelcomeActivity.mHandler.sendMessage(message);
				}else{
					// The local version is updated only after the reply's data was applied
					// successfully. A false result here is reported as failure even though the
					// data was already written.
					boolean isSuccess = DataBase.UpdateDataVer(context, oldDataVer, newDataVer);
					if(isSuccess){
						WelcomeActivity.mHandler.sendEmptyMessage(8);
					}else{
						WelcomeActivity.mHandler.sendEmptyMessage(9);
					}
				}
			}else{
				WelcomeActivity.mHandler.sendEmptyMessage(9);
			}
			Log.d("UpdateDataThread", "UpdateDataThread Is End");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			WelcomeActivity.mHandler.sendEmptyMessage(9);
		} catch (IOException e) {
			e.printStackTrace();
			WelcomeActivity.mHandler.sendEmptyMessage(9);
		}
	}

	private boolean UpdateData() throws ClientProtocolException, IOException {
		boolean isSuccess = false;
		strResult = new String();
		// With oldDataVer "7" and newDataVer "8", <busparam> becomes "7,8". <busyzm> gets a random
		// integer from 0 to 999.
		String httpUrl = BASEURL.replace("<busyzm>", String.valueOf((int)(Math.random()*1000))).replace("<buscxm>",
				"dtupdupd").replace("<busparam>", (oldDataVer+","+newDataVer));
		HttpGet httpRequest = new HttpGet(httpUrl);
		
		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse httpResponse = httpclient.execute(httpRequest);
		if(httpResponse.getStatusLine().getStatusCode() == 200){
			strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			Log.d("UpdateData", strResult);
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
			Log.d("UpdateData", "连接失败");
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
