/*
 * Runs three server checks in a fixed order at startup: app version, data version, then notice
 * message version, reporting each stage to WelcomeActivity.mHandler by message code and ending
 * with 15. Each check fills the shared strResult and returns true when the reply is neither "0"
 * nor "1". run then parses strResult, so it must read it before the next check overwrites it. When
 * a stage needs work, it hands the reply to the handler or starts an update thread. It then waits
 * in one-second sleeps until another thread clears the static Thread_Is_Sleep flag, which it sets
 * back to true before moving on.
 */
package com.jallarex.wanzhongbus.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.jallarex.wanzhongbus.activity.WelcomeActivity;
import com.jallarex.wanzhongbus.application.MyApplication;
import com.jallarex.wanzhongbus.model.VersionInfo;
import com.jallarex.wanzhongbus.util.Tools;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CheckVersionThread extends Thread implements Runnable {

	private String BASEURL = MyApplication.BASEURL;
	private Context context;
	private String strResult;
	private VersionInfo versionInfo;
	private Message message;
	/**
	 * Handshake flag shared with other threads: true means keep waiting, and clearing it releases
	 * the current wait.
	 */
	public static volatile boolean Thread_Is_Sleep = true;

	public CheckVersionThread(Context context, VersionInfo versionInfo) {
		this.context = context;
		this.versionInfo = versionInfo;
	}

	@Override
	public void run() {
		super.run();
		Log.d("CheckVersionThread", "CheckVersionThread Is Run");
		boolean isUpdate = false;
		try {
			// A failed request leaves isUpdate false, so that stage is skipped and the next check
			// still runs.
			WelcomeActivity.mHandler.sendEmptyMessage(1);
			isUpdate = checkAPPVersion();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (isUpdate) {
			// Message 2 carries the raw app-version reply to the handler.
			message = new Message();
			message.what = 2;
			message.obj = strResult;
			WelcomeActivity.mHandler.sendMessage(message);
			while (Thread_Is_Sleep) {
				try {
					sleep(1 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Reset here so that a flag cleared while no wait was running cannot skip the next wait.
		Thread_Is_Sleep = true;
		isUpdate = false;
		try {
			WelcomeActivity.mHandler.sendEmptyMessage(3);
			isUpdate = checkDataVersion();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (isUpdate) {
			// The reply must contain a comma. Its first field is a code: "2" means a base data
			// update with the new version after the comma, "3" a data update, and anything else
			// both. For "2,15" the code is "2" and newDataBaseVer is "15".
			int position = strResult.indexOf(",");
			String code = strResult.substring(0, position);
			if (code.equals("2")) {
				String newDataBaseVer = strResult.substring(position + 1,
						strResult.length());
				WelcomeActivity.mHandler.sendEmptyMessage(4);
				UpdateBaseDataThread thread = new UpdateBaseDataThread(context,
						versionInfo.getDatabasever(), newDataBaseVer);
				thread.start();
				while (Thread_Is_Sleep) {
					try {
						sleep(1 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Thread_Is_Sleep = true;
			} else if (code.equals("3")) {
				String newDataVer = strResult.substring(position + 1,
						strResult.length());
				WelcomeActivity.mHandler.sendEmptyMessage(7);
				UpdateDataThread thread = new UpdateDataThread(context,
						versionInfo.getDataver(), newDataVer);
				thread.start();
				while (Thread_Is_Sleep) {
					try {
						sleep(1 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Thread_Is_Sleep = true;
			} else {
				// Here the reply holds three fields: for "4,15,7" the first is dropped,
				// newDataBaseVer becomes "15" and newDataVer "7".
				strResult = strResult.substring(position + 1, strResult
						.length());
				position = strResult.indexOf(",");
				String newDataBaseVer = strResult.substring(0, position);
				String newDataVer = strResult.substring(position + 1,
						strResult.length());
				WelcomeActivity.mHandler.sendEmptyMessage(10);
				UpdateBaseDataThread thread = new UpdateBaseDataThread(context,
						versionInfo.getDatabasever(), newDataBaseVer);
				thread.start();
				while (Thread_Is_Sleep) {
					try {
						sleep(1 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Reset between the two waits so that the second update is also awaited.
				Thread_Is_Sleep = true;
				UpdateDataThread thread2 = new UpdateDataThread(context,
						versionInfo.getDataver(), newDataVer);
				thread2.start();
				while (Thread_Is_Sleep) {
					try {
						sleep(1 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Thread_Is_Sleep = true;
			}
		}
		isUpdate = false;
		try {
			WelcomeActivity.mHandler.sendEmptyMessage(11);
			isUpdate = CkeckMessageVersion();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (isUpdate) {
			// The reply is a count and a version: "3,20" gives n 3 and NewVer "20", and a
			// non-numeric count throws NumberFormatException.
			int position = strResult.indexOf(",");
			int n = Integer
					.valueOf(strResult.substring(0, position));
			String NewVer = strResult.substring(position + 1, strResult
					.length());
			WelcomeActivity.mHandler.sendEmptyMessage(12);
			UpdateMessageThread thread = new UpdateMessageThread(context,
					versionInfo.getNoticever(), NewVer, n);
			thread.start();
			while (Thread_Is_Sleep) {
				try {
					sleep(1 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Thread_Is_Sleep = true;
		}
		// Sent whether or not any check succeeded.
		WelcomeActivity.mHandler.sendEmptyMessage(15);
		Log.d("CheckVersionThread", "CheckVersionThread Is End");
	}

	/**
	 * Asks the server whether a newer app version exists.
	 * 
	 * @return true when the reply is neither "0" nor "1"
	 */
	private boolean checkAPPVersion() throws ClientProtocolException,
			IOException {
		boolean hasNewVersion = false;
		// Cleared first, so a failed request leaves strResult empty rather than holding the
		// previous reply.
		strResult = new String();
		TelephonyManager telephonemanage = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The URL template's placeholders are filled with the device ID, the request name and the
		// installed version name.
		String httpUrl = BASEURL.replace("<busyzm>",
				telephonemanage.getDeviceId()).replace("<buscxm>", "exevnrpt")
				.replace("<busparam>", Tools.getVersionName(context));
		Log.d("checkAPPVersion", httpUrl);
		HttpGet httpRequest = new HttpGet(httpUrl);
		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse httpResponse = httpclient.execute(httpRequest);
		// Any status other than 200 leaves the result false and shows a toast, posted to the main
		// looper because this thread has none.
		if (httpResponse.getStatusLine().getStatusCode() == 200) {
			strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			Log.d("checkAPPVersion", strResult);
			if (!(strResult.equals("0") || strResult.equals("1"))) {
				hasNewVersion = true;
			}
		} else {
			Log.d("checkAPPVersion", "连接失败");
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context, "连接失败，请检查网络连接", Toast.LENGTH_SHORT).show();
				}
			});
		}
		return hasNewVersion;
	}

	/**
	 * Asks the server whether newer base data or data versions exist.
	 * 
	 * @return true when the reply is neither "0" nor "1"
	 */
	private boolean checkDataVersion() throws ClientProtocolException,
			IOException {
		boolean hasNewVersion = false;
		strResult = new String();
		// A random number from 0 to 999 fills the first placeholder, and both stored versions,
		// joined by a comma, fill the parameter.
		String httpUrl = BASEURL.replace("<busyzm>",
				String.valueOf((int) (Math.random() * 1000))).replace(
				"<buscxm>", "dtvnrpt").replace(
				"<busparam>",
				versionInfo.getDatabasever() + "," + versionInfo.getDataver());
		HttpGet httpRequest = new HttpGet(httpUrl);
		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse httpResponse = httpclient.execute(httpRequest);
		if (httpResponse.getStatusLine().getStatusCode() == 200) {
			strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			Log.d("checkDataVersion", strResult);
			if (!(strResult.equals("0") || strResult.equals("1"))) {
				hasNewVersion = true;
			}
		} else {
			Log.d("checkDataVersion", "连接失败");
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context, "连接失败，请检查网络连接", Toast.LENGTH_SHORT).show();
				}
			});
		}
		return hasNewVersion;
	}

	/**
	 * Asks the server whether a newer notice message version exists.
	 * 
	 * @return true when the reply is neither "0" nor "1"
	 */
	private boolean CkeckMessageVersion() throws ClientProtocolException,
			IOException {
		boolean hasNewVersion = false;
		strResult = new String();
		// Same request shape as the data check, with the stored notice version as the parameter.
		String httpUrl = BASEURL.replace("<busyzm>",
				String.valueOf((int) (Math.random() * 1000))).replace(
				"<buscxm>", "msgvnrpt").replace("<busparam>",
				versionInfo.getNoticever());
		HttpGet httpRequest = new HttpGet(httpUrl);
		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse httpResponse = httpclient.execute(httpRequest);
		if (httpResponse.getStatusLine().getStatusCode() == 200) {
			strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			Log.d("CkeckMessageVersion", strResult);
			if (!(strResult.equals("0") || strResult.equals("1"))) {
				hasNewVersion = true;
			}
		} else {
			Log.d("CkeckMessageVersion", "连接失败");
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context, "连接失败，请检查网络连接", Toast.LENGTH_SHORT).show();
				}
			});
		}
		return hasNewVersion;
	}
}
