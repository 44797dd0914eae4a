/*
 * Shows the "more" menu, whose rows open other screens, share text or check for an app update. The
 * version check runs an HTTP GET on a worker thread, stores the reply in strResult and posts a
 * Message to a Handler built on the UI thread. In that message, what 0 means an update is
 * available, 1 means the server answered with no update, and 2 means no usable reply. Every
 * handler case dismisses the spinner that checkversion showed. For an update, the reply is split
 * into a version code and a download URL; after the user confirms and the network type is checked,
 * UpdateManager shows the download dialog.
 */
package com.jallarex.wanzhongbus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallarex.wanzhongbus.R;
import com.jallarex.wanzhongbus.application.MyApplication;
import com.jallarex.wanzhongbus.util.Tools;
import com.jallarex.wanzhongbus.util.UpdateManager;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class MoreActivity extends Activity implements View.OnClickListener {
	private LinearLayout notice, rechargepoint, about, disclaimer, more_feedback,
			share, setting, transfer, version, contact_us;
	private AlertDialog dialog2;
	private TextView vercode;
	/**
	 * Written by the worker thread in checkAPPVersion and read there again to pick the message
	 * code; the handler receives the same text through msg.obj.
	 */
	private String strResult;
	/**
	 * URL template whose placeholders checkAPPVersion replaces for each request.
	 */
	private String BASEURL = MyApplication.BASEURL;
	private ProgressDialog progDialog = null;
	/**
	 * Set on the worker thread just before sending; it only holds the outgoing message.
	 */
	private Message message;
	private Handler handler;
	/**
	 * Download URL from the last update reply, kept as a field so the dialog listeners created
	 * later can read it.
	 */
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		init();
		// Created in onCreate on the UI thread, so handleMessage runs there and can show dialogs
		// and toasts for results posted by the worker thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					dissmissProgressDialog();
					String strResult=msg.obj.toString();
					// The reply is split at its first comma: for a reply "V,U", verCode becomes
					// "V" and url becomes "U", and any later commas stay in the URL.
					int position=strResult.indexOf(",");
					url=strResult.substring(position+1, strResult.length());
					String verCode=strResult.substring(0, position);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							MoreActivity.this);
					builder.setMessage("发现新版本，现在更新吗？");
					builder.setTitle("提示");
					// Not cancelable, so the user must pick one of the two buttons.
					builder.setCancelable(false);
					builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// A result of 0 aborts with a toast, 2 asks for confirmation
									// before a non-WiFi download, and any other value downloads at
									// once.
									int flag = Tools  
											.checkNetWorkIsConnect(MoreActivity.this);
									if (flag == 0) { 
										Toast.makeText(MoreActivity.this,
												"网络连接失败，请检查网络连接",
												Toast.LENGTH_SHORT).show();
									} else if (flag == 2) {
										dialog2 = new AlertDialog.Builder(
												MoreActivity.this)
												.setTitle("提示")
												.setMessage(
														"当前为非WIFI网络环境，下载更新应用将会消耗大量流量，确定要下载吗？")
												.setCancelable(false)
												.setPositiveButton("确定",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog2.dismiss();
																// Same map as the direct branch below: the download
																// URL and the display name from R.string.down_text,
																// handed with the version code to UpdateManager.
																HashMap<String, String> mHashMap = new HashMap<String, String>();
																mHashMap.put(
																		"url",
																		url);
																mHashMap.put(
																		"name",
																		getResources()
																				.getString(
																						R.string.down_text));
																UpdateManager updateManager = new UpdateManager(
																		MoreActivity.this,
																		mHashMap, verCode);
																updateManager
																		.showDownloadDialog();
															}
														})
												.setNegativeButton(
														"取消",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog2.dismiss();
															}
														}).create();
										dialog2.show();
									} else {
										HashMap<String, String> mHashMap = new HashMap<String, String>();
										mHashMap.put("url", url);
										mHashMap.put(
												"name",
												getResources().getString(
														R.string.down_text));
										UpdateManager updateManager = new UpdateManager(
												MoreActivity.this, mHashMap, verCode);
										updateManager.showDownloadDialog();
									}
								}
							});
					builder.setNegativeButton("暂不",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
					break;
				case 1:

					// Only reached when the server answered with "0" or "1".
					dissmissProgressDialog();
					Toast.makeText(MoreActivity.this, "已是最新版本",
							Toast.LENGTH_SHORT).show();
					break;
				case 2:
					// No reply text arrived; the failure toast, if any, was already shown from
					// checkAPPVersion.
					dissmissProgressDialog();
					break;
				default:
					break;
				}
			}
		};
	}

	private void init() {
		notice = (LinearLayout) findViewById(R.id.notice);
		more_feedback = (LinearLayout) findViewById(R.id.more_feedback);
		rechargepoint = (LinearLayout) findViewById(R.id.rechargepoint);
		about = (LinearLayout) findViewById(R.id.about);
		disclaimer = (LinearLayout) findViewById(R.id.disclaimer);
		vercode = (TextView) findViewById(R.id.version);
		vercode.setText(Tools.getVersionName(MoreActivity.this));
		share = (LinearLayout) findViewById(R.id.share);
		setting = (LinearLayout) findViewById(R.id.setting);
		transfer = (LinearLayout) findViewById(R.id.more_change);
		contact_us = (LinearLayout) findViewById(R.id.contact_us);
		version = (LinearLayout) findViewById(R.id.more_version);

		notice.setOnClickListener(this);
		more_feedback.setOnClickListener(this);
		rechargepoint.setOnClickListener(this);
		about.setOnClickListener(this);
		disclaimer.setOnClickListener(this);
		share.setOnClickListener(this);
		setting.setOnClickListener(this);
		contact_us.setOnClickListener(this);
		transfer.setOnClickListener(this);
		version.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling the superclass, so the default onKeyDown
		// handling does not run for this activity.
		return false;
	}

	@Override
	public void onClick(View v) {

		// One Intent is shared by the navigation cases; the share case builds its own.
		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.more_change:
			intent.setClass(MoreActivity.this, ChangeLineActivity.class);
			startActivity(intent);
			break;
		case R.id.setting:
			intent.setClass(MoreActivity.this, SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.notice:
			intent.setClass(MoreActivity.this, MessageActivity.class);
			startActivity(intent);
			break;
		case R.id.rechargepoint:
			intent.setClass(MoreActivity.this, RechargePointActivity.class);
			startActivity(intent);
			break;
		case R.id.more_feedback:
			intent.setClass(MoreActivity.this, FeedBackActivity.class);
			startActivity(intent);
			break;
		case R.id.contact_us:
			intent.setClass(MoreActivity.this, Contact_UsActivity.class);
			startActivity(intent);
			break;
		case R.id.share:
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain"); // 纯文本

			// 自定义标题
			i.putExtra(Intent.EXTRA_SUBJECT, "好友推荐");
			i.putExtra(Intent.EXTRA_TEXT,
					getResources().getString(R.string.share_text));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The chooser lists apps that accept plain text and uses this activity's title as its
			// heading.
			startActivity(Intent.createChooser(i, getTitle()));
			break;
		case R.id.about:
			intent.setClass(MoreActivity.this, AboutUs.class);
			startActivity(intent);
			break;
		case R.id.disclaimer:
			intent.setClass(MoreActivity.this, DisclaimerActivity.class);
			startActivity(intent);
			break;

		case R.id.more_version:
			checkversion();
			break;
		}

	}

	private void checkversion() {
		// The spinner is shown before the thread starts and is dismissed by whichever handler case
		// the thread's message selects.
		showProgressDialog();

		new Thread() {
			@Override
			public void run() {
				super.run();
				boolean isUpdate = false;
				try {
					// On a network exception isUpdate stays false, and the else branch reports the
					// outcome based on the length of strResult.
					isUpdate = checkAPPVersion();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (isUpdate) {
					message = new Message();
					message.what = 0;
					
					message.obj = strResult;
					
					handler.sendMessage(message);
				} else {
					message = new Message();
					// strResult stays empty when the check failed: no answer, so not "current".
					message.what = strResult.length() > 0 ? 1 : 2;
					handler.sendMessage(message);
				}
			}

			private boolean checkAPPVersion() throws ClientProtocolException,
					IOException {
				boolean flag = false;
				// Reset to empty before the request, so a failed call leaves length 0, which run
				// maps to message code 2.
				strResult = new String();
				TelephonyManager telephonemanage = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				// Fills the three placeholders of the base URL with the device ID, a fixed string
				// and the installed version name.
				String httpUrl = BASEURL
						.replace("<busyzm>", telephonemanage.getDeviceId())
						.replace("<buscxm>", "exevnrpt")
						.replace("<busparam>",
								Tools.getVersionName(MoreActivity.this));

				Log.d("checkAPPVersion", httpUrl);
				HttpGet httpRequest = new HttpGet(httpUrl);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				// Only a 200 response sets strResult; any other status leaves it empty and shows a
				// toast on the UI thread.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					strResult = EntityUtils.toString(httpResponse.getEntity(),
							HTTP.UTF_8);
					Log.d("checkAPPVersion", strResult);
					// "0" and "1" both mean no update; anything else is treated as a "code,url"
					// reply.
					if (strResult.equals("0") || strResult.equals("1")) {
						flag = false;
					} else {
						flag = true;
					}
				} else {
					Log.d("checkAPPVersion", "连接失败");
					// Toasts must be shown from the UI thread
					MoreActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MoreActivity.this, "连接失败，请检查网络连接",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
				return flag;
			}
		}.start();
	}

	/**
	 * Reuses one dialog instance; because it is not cancelable, only dissmissProgressDialog closes
	 * it.
	 */
	private void showProgressDialog() {
		if (progDialog == null)
			progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(false);
		progDialog.setMessage("正在搜索");
		progDialog.show();

	}

	/**
	 * The null check covers a dismiss that happens before any dialog was created.
	 */
	private void dissmissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}
}
