/*
 * Runs the splash screen: it prepares the local databases on a background thread, checks for
 * updates, and then moves on to the main tab screen. onCreate builds a static Handler that worker
 * threads post numbered messages to, and it starts the load once per process. The load thread
 * copies databases on first start, waiting on isCreate while a shortcut dialog is open, then reads
 * the data version and starts CheckVersionThread. The handler cases report update, data and
 * message results as toasts or dialogs and clear CheckVersionThread.Thread_Is_Sleep. Case 15 loads
 * lines and stations, then either shows pending messages or leads to 16, which opens
 * TabHostActivity.
 */
package com.jallarex.wanzhongbus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jallarex.wanzhongbus.R;
import com.jallarex.wanzhongbus.application.MyApplication;
import com.jallarex.wanzhongbus.data.DataBase;
import com.jallarex.wanzhongbus.model.Messages;
import com.jallarex.wanzhongbus.model.VersionInfo;
import com.jallarex.wanzhongbus.thread.CheckVersionThread;
import com.jallarex.wanzhongbus.util.Tools;
import com.jallarex.wanzhongbus.util.UpdateManager;
import com.jallarex.wanzhongbus.widget.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class WelcomeActivity extends Activity{

	private String url;
	/**
	 * Public and static so that code outside this class can post to it. It is replaced each time
	 * onCreate runs.
	 */
	public static Handler mHandler;
	private MessageDialog dialog;
	private ArrayList<Messages> messages;
	/**
	 * Stays -1 until case 13 stores msg.arg1.
	 */
	private int flag = -1;
	private AlertDialog dialog2;
	private ProgressBar progressBar1;
	/**
	 * Written on the UI thread by the shortcut dialog and polled by the load thread. Being
	 * volatile makes that write visible to the polling loop.
	 */
	private volatile boolean isCreate = true;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		
		progressBar1 = (ProgressBar)findViewById(R.id.progressBar1);
		// Created in onCreate on the main thread, so every case below runs on the UI thread even
		// when the message is posted from a worker thread.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what)
				{
				case 2:
					// msg.obj must read "code,url" and is split at the first comma. For example,
					// "7,files/app.apk" gives verCode "7" and url "files/app.apk".
					String strResult = msg.obj.toString();
					int position = strResult.indexOf(",");
					url = strResult.substring(position + 1, strResult.length());
					final String verCode = strResult.substring(0, position);
					AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeActivity.this);
					builder.setMessage("发现新版本，现在更新吗？");
					builder.setTitle("提示");
					builder.setCancelable(false);
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// A result of 0 shows a toast, 2 asks before downloading over a
							// non-WiFi network, and any other value downloads at once.
							int flag = Tools.checkNetWorkIsConnect(WelcomeActivity.this);
							if(flag == 0)
							{
								Toast.makeText(WelcomeActivity.this, "网络连接失败，请检查网络连接", 
										Toast.LENGTH_SHORT).show();
								CheckVersionThread.Thread_Is_Sleep = false;
							}
							else if(flag == 2)
							{
								dialog2 = new AlertDialog.Builder(WelcomeActivity.this).
								setTitle("提示").setMessage("当前为非WIFI网络环境，下载更新应用将会消耗大量流量，确定要下载吗？")
								.setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialogInterface, int which) {
										dialog2.dismiss();
										// Both download paths pass the same map: the url and the
										// display name from R.string.down_text.
										HashMap<String, String> mHashMap = new HashMap<String, String>();
										mHashMap.put("url",url); 
										mHashMap.put("name", getResources().getString(R.string.down_text));
										UpdateManager manager = new UpdateManager(WelcomeActivity.this,mHashMap,verCode);
										manager.showDownloadDialog();
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialogInterface, int which) {
										dialog2.dismiss();
										CheckVersionThread.Thread_Is_Sleep = false;
									}
								}).create();
								dialog2.show();
							}
							else
							{
								HashMap<String, String> mHashMap = new HashMap<String, String>();
								mHashMap.put("url",url); 
								mHashMap.put("name", getResources().getString(R.string.down_text));
								UpdateManager manager = new UpdateManager(WelcomeActivity.this,mHashMap,verCode);
								manager.showDownloadDialog();
							}
						}
						
					});
					
					builder.setNegativeButton("暂不", new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							CheckVersionThread.Thread_Is_Sleep = false;
							dialog.dismiss();		
						}
						
					});
					
					builder.create().show();				
					break;
				case 5:
					if(CheckVersionThread.Thread_Is_Sleep)CheckVersionThread.Thread_Is_Sleep = false;
					// An arg1 of 1 suppresses the success toast, while the failure cases always
					// show one.
					if(msg.arg1 != 1)
					{
						Toast.makeText(WelcomeActivity.this, "升级基础数据成功", 
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 6:
					if(CheckVersionThread.Thread_Is_Sleep)CheckVersionThread.Thread_Is_Sleep = false;
					Toast.makeText(WelcomeActivity.this, "升级基础数据失败", 
							Toast.LENGTH_SHORT).show();
					break;
				case 8:
					if(CheckVersionThread.Thread_Is_Sleep)CheckVersionThread.Thread_Is_Sleep = false;
					if(msg.arg1 != 1)
					{
						Toast.makeText(WelcomeActivity.this, "升级更新数据成功", 
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 9:
					if(CheckVersionThread.Thread_Is_Sleep)CheckVersionThread.Thread_Is_Sleep = false;
					Toast.makeText(WelcomeActivity.this, "升级更新数据失败", 
							Toast.LENGTH_SHORT).show();
					break;
				case 13:
					if(CheckVersionThread.Thread_Is_Sleep)CheckVersionThread.Thread_Is_Sleep = false;
					Toast.makeText(WelcomeActivity.this, "消息升级成功", Toast.LENGTH_SHORT).show();
					// A flag other than -1 marks that messages arrived and should be shown in case 15.
					messages = (ArrayList<Messages>) msg.obj;
					flag = msg.arg1;
					break;
				case 14:
					if(CheckVersionThread.Thread_Is_Sleep)CheckVersionThread.Thread_Is_Sleep = false;
					Toast.makeText(WelcomeActivity.this, "消息升级失败", Toast.LENGTH_SHORT).show();
					break;
				case 15:
					// Lines and stations are loaded on the UI thread before the splash screen is
					// left.
					DataBase.loadRunLine(WelcomeActivity.this);
					DataBase.loadStation(WelcomeActivity.this);
					progressBar1.setVisibility(View.INVISIBLE);
					// When messages are pending, the MessageDialog is shown and no 16 is posted
					// here. Otherwise the tab screen opens after 1.5 seconds.
					if(flag != -1)
					{
						dialog = new MessageDialog(WelcomeActivity.this, messages);
						dialog.setCancelable(false);
						dialog.show();
					}
					else
						mHandler.sendEmptyMessageDelayed(16, 1500);
					break;
				case 16:
					Intent intent = new Intent();
					intent.setClass(WelcomeActivity.this, TabHostActivity.class);
					startActivity(intent);
					// finish keeps the splash screen from staying on the back stack.
					finish();
					break;
				case 17:
					createShortcut();
					break;
				}
				
			}
			
		};
		
		// DataBase.isLoad is static, so the load runs at most once per process, even if this
		// activity is created again. The load thread sends to mHandler, so it starts after it.
		if (!DataBase.isLoad) {
			LoadDataBase();
			DataBase.isLoad = true;
		}
	}
	
	/**
	 * 加载数据库
	 */
	private void LoadDataBase(){
		progressBar1.setVisibility(View.VISIBLE);
		new Thread()
		{
			@Override
			public void run() {
				// A StartNum of 1 always copies both databases and asks about a shortcut. Later
				// starts copy only a database whose check fails.
				if(MyApplication.StartNum == 1)
				{
					DataBase.copyDataBase(WelcomeActivity.this);
					DataBase.copyFavoriteDataBase(WelcomeActivity.this);
					mHandler.sendEmptyMessage(17);
					// 等待用户对创建快捷方式的对话框作出选择
					while(isCreate)
					{
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				else
				{
					if(!DataBase.checkDataBase())
					{
						DataBase.copyDataBase(WelcomeActivity.this);
					}
					if(!DataBase.checkFavoriteDataBase())
						DataBase.copyFavoriteDataBase(WelcomeActivity.this);
				}				
				// The version read from the now-ready database is handed to CheckVersionThread.
				VersionInfo versionInfo = DataBase.queryDataBaseVersion(WelcomeActivity.this);
				CheckVersionThread thread = new CheckVersionThread(WelcomeActivity.this,versionInfo);
				thread.start();
				mHandler.sendEmptyMessage(0);
			}
		}.start();
		
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		Log.d("WelcomeActivity", "onDestroy");
		// Dismissing a dialog that is still showing keeps it from outliving the activity's window.
		if(dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}		
	}
	
	/**
	 * The shortcut dialog asks whether to add a launcher shortcut. Both buttons, and cancelling it
	 * with the back key, clear isCreate, which releases the waiting load thread.
	 */
	private void createShortcut(){
		AlertDialog dialog = new AlertDialog.Builder(WelcomeActivity.this)
		.setTitle("提示").setMessage("是否创建快捷方式").setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						Intent addIntent = new Intent();
						addIntent.setClass(WelcomeActivity.this,
								WelcomeActivity.class);
						addIntent.setAction(Intent.ACTION_MAIN);
						addIntent
								.addCategory(Intent.CATEGORY_LAUNCHER);
						// The launcher's INSTALL_SHORTCUT broadcast. The shortcut relaunches this
						// activity through a MAIN/LAUNCHER intent.
						Intent shortcutintent = new Intent(
								"com.android.launcher.action.INSTALL_SHORTCUT");
						// 是否允许重复创建
						shortcutintent.putExtra("duplicate", false);
						shortcutintent
								.putExtra(
										Intent.EXTRA_SHORTCUT_NAME,
										getResources()
												.getString(
														R.string.app_name));
						Parcelable icon = Intent.ShortcutIconResource
								.fromContext(WelcomeActivity.this,
										R.drawable.ic_launcher);
						shortcutintent.putExtra(
								Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
								icon);
						shortcutintent.putExtra(
								Intent.EXTRA_SHORTCUT_INTENT,
								addIntent);
						sendBroadcast(shortcutintent);
						dialog.dismiss();
						// Cleared after the broadcast is sent, so the load thread resumes only
						// once the request has gone out.
						isCreate = false;
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				isCreate = false;
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				isCreate = false;
			}
		}).create();
		dialog.show();
	}
}
