/*
 * Downloads an APK over HTTP on a background thread and hands it to the system installer, showing
 * a modal progress dialog. showDownloadDialog builds and shows the dialog and only then starts the
 * thread, which writes the file and reports progress, completion or failure to a main-looper
 * Handler. The handler updates the bar, dismisses the dialog and starts installation or shows an
 * error. The progress and cancelUpdate fields are shared between the UI thread and the download
 * thread, and both the cancel and the failure paths clear CheckVersionThread.Thread_Is_Sleep.
 */
package com.jallarex.wanzhongbus.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jallarex.wanzhongbus.R;
import com.jallarex.wanzhongbus.thread.CheckVersionThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 下载新版本安装包并启动安装。mHashMap中"url"为下载地址，"name"为保存的文件名。
 */
public class UpdateManager {

	private static final int DOWNLOAD = 1;			///<下载中
	private static final int DOWNLOAD_FINISH = 2;	///<下载结束
	private static final int DOWNLOAD_FAIL = 3;		///<下载失败

	private Context mContext;
	private HashMap<String, String> mHashMap;
	private String verCode;
	private File apkFile;
	/**
	 * Percent from 0 to 100, written by the download thread and read by the handler when a
	 * DOWNLOAD message arrives.
	 */
	private int progress;
	private boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private AlertDialog mDownloadDialog;

	/**
	 * Bound to the main looper, so the download thread can post to it and the views are touched
	 * only on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_FAIL:
				mDownloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败，请检查网络连接", Toast.LENGTH_SHORT).show();
				CheckVersionThread.Thread_Is_Sleep = false;
				break;
			default:
				break;
			}
		}
	};

	public UpdateManager(Context context, HashMap<String, String> mHashMap, String verCode) {
		this.mContext = context;
		this.mHashMap = mHashMap;
		this.verCode = verCode;
	}

	/**
	 * 显示下载进度对话框并开始下载
	 */
	public void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在更新");
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		// Back presses and outside taps do not close it, so the Cancel button is the only way out
		// during the download.
		builder.setCancelable(false);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 设置取消状态，下载线程随之结束
				cancelUpdate = true;
				CheckVersionThread.Thread_Is_Sleep = false;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		downloadApk();
	}

	private void downloadApk() {
		new downloadApkThread().start();
	}

	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				// getExternalFilesDir gives null when external storage is unavailable, and the
				// app's internal files folder is used instead.
				File dir = mContext.getExternalFilesDir(null);
				if (dir == null) {
					dir = mContext.getFilesDir();
				}
				URL url = new URL(mHashMap.get("url"));
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// getContentLength is -1 when the server sends no length; then no progress
				// messages are sent and the bar stays where it started.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				apkFile = new File(dir, mHashMap.get("name"));
				FileOutputStream fos = new FileOutputStream(apkFile);
				int count = 0;
				byte buf[] = new byte[1024];
				do {
					int numread = is.read(buf);
					// read returns -1 at the end of the stream; the finish message is sent before
					// the streams are closed below.
					if (numread <= 0) {
						// 下载完成
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
						break;
					}
					fos.write(buf, 0, numread);
					count += numread;
					if (length > 0) {
						// Float division keeps the fraction before scaling: 512000 of 2048000
						// bytes gives 0.25, so 25; integer division would stay 0 until the end.
						progress = (int) (((float) count / length) * 100);
						mHandler.sendEmptyMessage(DOWNLOAD);
					}
				} while (!cancelUpdate);// 点击取消就停止下载
				// After a cancel the loop ends here without sending any message, since the Cancel
				// button has already dismissed the dialog.
				fos.close();
				is.close();
				conn.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
				// A read error after cancelling is not reported, as the dialog is already gone.
				if (!cancelUpdate) {
					mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
				}
			}
		}
	}

	/**
	 * 安装下载好的APK文件
	 */
	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// Uri.fromFile gives a file URI for the downloaded path, and FLAG_ACTIVITY_NEW_TASK lets
		// the installer start from a context that is not an activity.
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
