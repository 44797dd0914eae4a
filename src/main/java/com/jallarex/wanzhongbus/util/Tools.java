/*
 * Helpers for the app's version name, the network type, and applying data updates sent as JSON.
 * Analytical turns the JSON text into DataModel records, each an SQL statement with its string
 * arguments, and DealWithData runs those records in order inside one transaction on the line
 * database. They are meant to be called in that order, and a null from Analytical makes
 * DealWithData return false without opening the file.
 */
package com.jallarex.wanzhongbus.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.jallarex.wanzhongbus.model.DataModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类：版本名、网络状态、数据升级消息的解析与执行
 */
public class Tools {

	private static final String TAG = "Tools";

	/**
	 * 获取应用的版本名（清单中的versionName）
	 */
	public static String getVersionName(Context context) {
		// This default is what comes back when the package lookup fails.
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 检查网络连接
	 * 
	 * @return 0 无网络连接，1 WIFI，2 其他网络
	 */
	public static int checkNetWorkIsConnect(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isConnected()) {
			return 0;
		}
		// Only Wi-Fi gives 1; a mobile or any other connected network type gives 2.
		if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		return 2;
	}

	/**
	 * 解析数据升级消息体，格式为
	 * [{"op":"带?占位符的SQL语句","obj":["参数1","参数2"]}, ...]
	 * 
	 * @return 消息体格式不对时返回null
	 */
	public static DataModel[] Analytical(String strResult) {
		try {
			JSONArray jsonArray = new JSONArray(strResult);
			DataModel[] dataModels = new DataModel[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				dataModels[i] = new DataModel();
				// getString throws when "op" is missing, so the whole parse returns null rather
				// than a partial array.
				dataModels[i].op = jsonObject.getString("op");
				dataModels[i].obj = new ArrayList<String>();
				// optJSONArray gives null for a missing or non-array "obj", so that statement runs
				// with no arguments.
				JSONArray obj = jsonObject.optJSONArray("obj");
				if (obj != null) {
					for (int j = 0; j < obj.length(); j++) {
						dataModels[i].obj.add(obj.getString(j));
					}
				}
			}
			return dataModels;
		} catch (JSONException e) {
			Log.d(TAG, "Analytical: " + e.getMessage());
			return null;
		}
	}

	/**
	 * 在线路数据库中以一个事务执行全部操作，任一条失败则全部回滚
	 * 
	 * @return 全部执行成功时返回true
	 */
	public static boolean DealWithData(Context context, DataModel[] dataModel) {
		if (dataModel == null) {
			return false;
		}
		boolean isSuccess = false;
		SQLiteDatabase db = null;
		try {
			// Opens the same wzsmartbus file that DataBase uses as DB_NAME, through its own
			// connection.
			db = SQLiteDatabase.openDatabase(context.getDatabasePath("wzsmartbus").getPath(),
					null, SQLiteDatabase.OPEN_READWRITE);
			db.beginTransaction();
			try {
				for (int i = 0; i < dataModel.length; i++) {
					// Each argument is bound as a string in place of a ?; an exception jumps past
					// setTransactionSuccessful to the finally block below.
					db.execSQL(dataModel[i].op, dataModel[i].obj.toArray());
				}
				db.setTransactionSuccessful();
				isSuccess = true;
			} finally {
				// Runs on success and failure alike; without the success mark it rolls back, e.g.
				// if the third of five statements fails, the first two are undone too.
				db.endTransaction();
			}
		} catch (Exception e) {
			Log.d(TAG, "DealWithData: " + e.getMessage());
			isSuccess = false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return isSuccess;
	}
}
