/*
 * Static access to two SQLite files in the app's database folder: the line database with stations,
 * lines, their stops, route and recharge points, operator info and version numbers, and a second
 * file with favourites and messages. copy writes a raw resource over a file, and check opens the
 * file read-only to test that SQLite accepts it. loadStation and loadRunLine read stations and
 * lines once into static fields used by the in-memory searches; each method that touches a file
 * opens it and closes it again within the call.
 */
package com.jallarex.wanzhongbus.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jallarex.wanzhongbus.R;
import com.jallarex.wanzhongbus.model.Car;
import com.jallarex.wanzhongbus.model.Favorite;
import com.jallarex.wanzhongbus.model.GPSPoint;
import com.jallarex.wanzhongbus.model.Messages;
import com.jallarex.wanzhongbus.model.RunLine;
import com.jallarex.wanzhongbus.model.Station;
import com.jallarex.wanzhongbus.model.UnitInfo;
import com.jallarex.wanzhongbus.model.VersionInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 *数据库操作类
 * The line database (wzsmartbus) and the favourites database (favorite_wz) live in the app's
 * database folder; both start as copies of the raw files of the same name.
 */
public class DataBase {
	/**
	 * The same file name is opened by Tools.DealWithData, so the two must stay in step.
	 */
	private static final String DB_NAME = "wzsmartbus";
	private static final String FAVORITE_DB_NAME = "favorite_wz";
	/** 数据库所在文件夹, set by MyApplication.onCreate */
	public static String DB_FOLDER;
	/** 是否已加载 */
	public static boolean isLoad = false;
	/** 所有站点, filled by loadStation */
	public static Station[] station;
	/** 所有线路, filled by loadRunLine; the directions of one line stand together */
	private static ArrayList<RunLine> runLines = new ArrayList<RunLine>();

	/**
	 * Opens a new read-write connection on each call; it throws SQLiteException if the file is
	 * missing or not a database, so the files must be copied first.
	 */
	private static SQLiteDatabase openDataBase(Context context, String name) {
		return SQLiteDatabase.openDatabase(context.getDatabasePath(name).getPath(), null,
				SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	/**
	 * Overwrites any existing file with the raw resource, so a repeated call discards local
	 * changes such as saved favourites or applied data updates.
	 */
	private static void copy(Context context, int rawID, String name) {
		File file = context.getDatabasePath(name);
		// A fresh install may not have the databases folder yet, so it is created before the
		// output stream is opened.
		file.getParentFile().mkdirs();
		try {
			InputStream in = context.getResources().openRawResource(rawID);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int length;
			// Copies in 1 KB chunks until read returns -1 at the end of the stream.
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			// An I/O error is only logged, so the caller learns of a failed copy only through
			// checkDataBase or checkFavoriteDataBase.
			e.printStackTrace();
		}
	}

	/**
	 * Looks in DB_FOLDER, whereas copy and openDataBase use getDatabasePath, so DB_FOLDER must be
	 * set and name the same folder for check to test the copied file.
	 */
	private static boolean check(String name) {
		File file = new File(DB_FOLDER, name);
		if (!file.exists()) {
			return false;
		}
		try {
			// Opening read-only and closing at once tests only that SQLite accepts the file; a
			// file it cannot open throws and gives false.
			SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null,
					SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			db.close();
			return true;
		} catch (SQLiteException e) {
			return false;
		}
	}

	/** 复制线路数据库 */
	public static void copyDataBase(Context context) {
		copy(context, R.raw.wzsmartbus, DB_NAME);
	}

	/** 复制收藏数据库 */
	public static void copyFavoriteDataBase(Context context) {
		copy(context, R.raw.favorite_wz, FAVORITE_DB_NAME);
	}

	/** 线路数据库是否存在且可打开 */
	public static boolean checkDataBase() {
		return check(DB_NAME);
	}

	/** 收藏数据库是否存在且可打开 */
	public static boolean checkFavoriteDataBase() {
		return check(FAVORITE_DB_NAME);
	}

	/** 加载所有站点 */
	public static void loadStation(Context context) {
		// Reads the whole STATION table into the static array that ByStationActivity searches.
		SQLiteDatabase db = openDataBase(context, DB_NAME);
		Cursor cursor = db.rawQuery("SELECT ID, STATIONNAME, LONGITUDE, LATITUDE FROM STATION ORDER BY ID", null);
		// The array is sized from the row count before the loop, so each row has a slot and i
		// never passes the end.
		station = new Station[cursor.getCount()];
		for (int i = 0; cursor.moveToNext(); i++) {
			station[i] = readStation(cursor);
		}
		cursor.close();
		db.close();
	}

	/** 加载所有线路, ordered by the length of LINENO, LINENO, ID (1路,1路,2路,2路,10路) */
	public static void loadRunLine(Context context) {
		SQLiteDatabase db = openDataBase(context, DB_NAME);
		// Sorting by LENGTH first gives numeric order for plain line numbers, since text order
		// alone would put 10路 before 2路.
		Cursor cursor = db.rawQuery("SELECT ID, LINENO, BEGINSTATION, ENDSTATION, ISUSED, FAVORITE FROM RUNLINE"
				+ " ORDER BY LENGTH(LINENO), LINENO, ID", null);
		ArrayList<RunLine> list = new ArrayList<RunLine>();
		while (cursor.moveToNext()) {
			list.add(readRunLine(cursor));
		}
		cursor.close();
		db.close();
		// Assigned only after the cursor is fully read, so searches that run meanwhile still see
		// the previous list.
		runLines = list;
	}

	/** 线路号以name开头的线路, "" gives all */
	public static ArrayList<RunLine> queryLinesByName(String name) {
		ArrayList<RunLine> list = new ArrayList<RunLine>();
		for (RunLine runLine : runLines) {
			// A prefix test: typing 1 gives 1路 and 10路 but not 21路.
			if (runLine.getLINENO().startsWith(name)) {
				list.add(runLine);
			}
		}
		return list;
	}

	/** 根据ID查线路; a blank RunLine (LINENO null) when there is none */
	public static RunLine queryLineByID(int id) {
		for (RunLine runLine : runLines) {
			if (runLine.getID() == id) {
				return runLine;
			}
		}
		// Callers never get null here, so a miss has to be spotted by the null LINENO.
		return new RunLine();
	}

	/** 经过该站名的线路, ordered by ID */
	public static ArrayList<RunLine> queryRunLinesByStationName(Context context, String stationName) {
		SQLiteDatabase db = openDataBase(context, DB_NAME);
		// DISTINCT keeps one row per line when it stops more than once at stations of that name;
		// the name is bound as a parameter, so quotes in it need no escaping.
		Cursor cursor = db.rawQuery("SELECT DISTINCT L.ID, L.LINENO, L.BEGINSTATION, L.ENDSTATION, L.ISUSED, L.FAVORITE"
				+ " FROM RUNLINE L JOIN RUNLINESTATION R ON R.RUNLINEID = L.ID JOIN STATION S ON S.ID = R.STATIONID"
				+ " WHERE S.STATIONNAME = ? ORDER BY L.ID", new String[] { stationName });
		ArrayList<RunLine> list = new ArrayList<RunLine>();
		while (cursor.moveToNext()) {
			list.add(readRunLine(cursor));
		}
		cursor.close();
		db.close();
		return list;
	}

	/** 线路的站点, in SORTID order; empty when none */
	public static ArrayList<Station> queryStationsByRunLineID(int runLineID, Context context) {
		SQLiteDatabase db = openDataBase(context, DB_NAME);
		// A line that stops at the same station twice lists it twice, once at each SORTID
		// position.
		Cursor cursor = db.rawQuery("SELECT S.ID, S.STATIONNAME, S.LONGITUDE, S.LATITUDE"
				+ " FROM RUNLINESTATION R JOIN STATION S ON S.ID = R.STATIONID"
				+ " WHERE R.RUNLINEID = ? ORDER BY R.SORTID", new String[] { String.valueOf(runLineID) });
		ArrayList<Station> list = new ArrayList<Station>();
		while (cursor.moveToNext()) {
			list.add(readStation(cursor));
		}
		cursor.close();
		db.close();
		return list;
	}

	/** 线路的运营单位信息; null when none */
	public static UnitInfo queryUnitInfoByRunLineID(int runLineID, Context context) {
		SQLiteDatabase db = openDataBase(context, DB_NAME);
		Cursor cursor = db.rawQuery("SELECT RUNLINEID, UNITNAME, BEGINENDTIME, TICKET, STATIONCOUNT FROM UNITINFO"
				+ " WHERE RUNLINEID = ?", new String[] { String.valueOf(runLineID) });
		UnitInfo unitInfo = null;
		// Only the first matching row is read, even when more exist.
		if (cursor.moveToNext()) {
			unitInfo = new UnitInfo();
			unitInfo.setRUNLINEID(cursor.getInt(0));
			unitInfo.setUNITNAME(cursor.getString(1));
			unitInfo.setBEGINENDTIME(cursor.getString(2));
			unitInfo.setTICKET(cursor.getString(3));
			unitInfo.setSTATIONCOUNT(cursor.getString(4));
		}
		cursor.close();
		db.close();
		return unitInfo;
	}

	/** 充值点 (name = address) */
	public static ArrayList<GPSPoint> queryRechargePoint(Context context) {
		SQLiteDatabase db = openDataBase(context, DB_NAME);
		Cursor cursor = db.rawQuery("SELECT ADDRESS, LONGITUDE, LATITUDE FROM RECHARGE ORDER BY ID", null);
		// readPoints closes the cursor, so only the database is closed here.
		ArrayList<GPSPoint> list = readPoints(cursor);
		db.close();
		return list;
	}

	/** 线路的路径点, in SORTID order */
	public static ArrayList<GPSPoint> queryRunLinePoints(Context context, int runLineID) {
		SQLiteDatabase db = openDataBase(context, DB_NAME);
		// NULL fills the name column so readPoints can read these rows the same way as recharge
		// points; each route point's name is then null.
		Cursor cursor = db.rawQuery("SELECT NULL, LONGITUDE, LATITUDE FROM LINEPOINTS WHERE RUNLINEID = ?"
				+ " ORDER BY SORTID", new String[] { String.valueOf(runLineID) });
		ArrayList<GPSPoint> list = readPoints(cursor);
		db.close();
		return list;
	}

	/**
	 * 车辆与目标站点之间的路径点, in SORTID order: MEASURED is a point's distance along the line,
	 * the car is at its begindistance and the station its distance further on.
	 */
	public static ArrayList<GPSPoint> queryBetweenPoints(Context context, int runLineID, Car car) {
		// With begindistance 1250 and distance 400, the query keeps points whose MEASURED lies
		// strictly between 1250 and 1650, so points exactly at the car or at the station are left
		// out.
		int begin = (int) car.getBegindistance();
		int end = begin + car.getDistance();
		SQLiteDatabase db = openDataBase(context, DB_NAME);
		Cursor cursor = db.rawQuery("SELECT NULL, LONGITUDE, LATITUDE FROM LINEPOINTS WHERE RUNLINEID = ?"
				+ " AND MEASURED > ? AND MEASURED < ? ORDER BY SORTID",
				new String[] { String.valueOf(runLineID), String.valueOf(begin), String.valueOf(end) });
		ArrayList<GPSPoint> list = readPoints(cursor);
		db.close();
		return list;
	}

	/** 数据库版本信息 */
	public static VersionInfo queryDataBaseVersion(Context context) {
		SQLiteDatabase db = openDataBase(context, DB_NAME);
		Cursor cursor = db.rawQuery("SELECT DATAVER, NOTICEVER, APPVER, DATABASEVER FROM VERSION", null);
		VersionInfo versionInfo = new VersionInfo();
		// Only the first row of VERSION is read; an empty table gives a VersionInfo with every
		// field unset.
		if (cursor.moveToNext()) {
			versionInfo.setDataver(cursor.getString(0));
			versionInfo.setNoticever(cursor.getString(1));
			versionInfo.setAppver(cursor.getString(2));
			versionInfo.setDatabasever(cursor.getString(3));
		}
		cursor.close();
		db.close();
		return versionInfo;
	}

	/** 更新基础数据版本 */
	public static boolean UpdateBaseDataVer(Context context, String oldVer, String newVer) {
		return updateVersion(context, "DATABASEVER", oldVer, newVer);
	}

	/** 更新数据版本 */
	public static boolean UpdateDataVer(Context context, String oldVer, String newVer) {
		return updateVersion(context, "DATAVER", oldVer, newVer);
	}

	/** 更新公告版本 */
	public static boolean UpdateMessageVer(Context context, String oldVer, String newVer) {
		return updateVersion(context, "NOTICEVER", oldVer, newVer);
	}

	/**
	 * The column name goes into the SQL text, so it must be one of the three fixed names the
	 * public wrappers pass; only the old version is bound as a parameter.
	 */
	private static boolean updateVersion(Context context, String column, String oldVer, String newVer) {
		SQLiteDatabase db = openDataBase(context, DB_NAME);
		ContentValues values = new ContentValues();
		values.put(column, newVer);
		// Works as compare-and-set: the row changes only while the column still holds oldVer, e.g.
		// an update from 5 to 6 returns false if the stored value is already 6.
		int count = db.update("VERSION", values, column + " = ?", new String[] { oldVer });
		db.close();
		return count > 0;
	}

	/** 我的收藏; null when there is none */
	public static ArrayList<Favorite> queryMyFavorite(Context context) {
		// Reads the favourites file, not the line database.
		SQLiteDatabase db = openDataBase(context, FAVORITE_DB_NAME);
		Cursor cursor = db.rawQuery("SELECT ID, RUNLINEID, STATIONID, RUNLINENAME, STATIONNAME, TYPE FROM FAVORITE"
				+ " ORDER BY ID", null);
		ArrayList<Favorite> list = new ArrayList<Favorite>();
		while (cursor.moveToNext()) {
			Favorite favorite = new Favorite();
			favorite.setID(cursor.getString(0));
			favorite.setRUNLINEID(cursor.getString(1));
			favorite.setSTATIONID(cursor.getString(2));
			favorite.setRUNLINENAME(cursor.getString(3));
			favorite.setSTATIONNAME(cursor.getString(4));
			favorite.setTYPE(cursor.getInt(5));
			list.add(favorite);
		}
		cursor.close();
		db.close();
		// An empty table gives null, not an empty list, so callers must check for null before
		// iterating.
		return list.size() == 0 ? null : list;
	}

	/** 添加收藏 (its ID as given) */
	public static boolean addMyFavorite(Context context, Favorite favorite) {
		SQLiteDatabase db = openDataBase(context, FAVORITE_DB_NAME);
		ContentValues values = new ContentValues();
		values.put("ID", favorite.getID());
		values.put("RUNLINEID", favorite.getRUNLINEID());
		values.put("STATIONID", favorite.getSTATIONID());
		values.put("RUNLINENAME", favorite.getRUNLINENAME());
		values.put("STATIONNAME", favorite.getSTATIONNAME());
		values.put("TYPE", favorite.getTYPE());
		// insert returns -1 instead of throwing when the row cannot be added, for example on a
		// constraint conflict.
		long id = db.insert("FAVORITE", null, values);
		db.close();
		return id != -1;
	}

	/** 删除收藏 by ID; a missing ID, or a null favourite or ID, counts as done */
	public static boolean deleteMyFavorete(Context context, Favorite favorite) {
		// In these cases the file is not opened at all.
		if (favorite == null || favorite.getID() == null) {
			return true;
		}
		SQLiteDatabase db = openDataBase(context, FAVORITE_DB_NAME);
		// The number of deleted rows is ignored, so the result is true whether or not the ID
		// existed.
		db.delete("FAVORITE", "ID = ?", new String[] { favorite.getID() });
		db.close();
		return true;
	}

	/** 添加消息; the database gives the ID */
	public static boolean addMessage(Context context, Messages message) {
		// Messages live in the favourites file beside FAVORITE; ID is left for SQLite to assign.
		SQLiteDatabase db = openDataBase(context, FAVORITE_DB_NAME);
		ContentValues values = new ContentValues();
		values.put("CONTENT", message.getCONTENT());
		values.put("TIME", message.getTIME());
		long id = db.insert("MESSAGES", null, values);
		db.close();
		return id != -1;
	}

	/** 所有消息, newest first; null when there is none */
	public static ArrayList<Messages> queryMessages(Context context) {
		SQLiteDatabase db = openDataBase(context, FAVORITE_DB_NAME);
		// Descending ID puts the most recently added message first while IDs grow with each
		// insert.
		Cursor cursor = db.rawQuery("SELECT ID, CONTENT, TIME FROM MESSAGES ORDER BY ID DESC", null);
		ArrayList<Messages> list = new ArrayList<Messages>();
		while (cursor.moveToNext()) {
			Messages message = new Messages();
			message.setID(cursor.getInt(0));
			message.setCONTENT(cursor.getString(1));
			message.setTIME(cursor.getString(2));
			list.add(message);
		}
		cursor.close();
		db.close();
		// As with favourites, an empty table gives null rather than an empty list.
		return list.size() == 0 ? null : list;
	}

	/** 删除消息 by ID; true when a row went */
	public static boolean deleteMessage(Context context, Messages message) {
		SQLiteDatabase db = openDataBase(context, FAVORITE_DB_NAME);
		// Returns false when no row had that ID, unlike deleteMyFavorete, which always returns
		// true.
		int count = db.delete("MESSAGES", "ID = ?", new String[] { String.valueOf(message.getID()) });
		db.close();
		return count > 0;
	}

	/**
	 * Expects the columns ID, name, longitude, latitude in that order, as both station queries
	 * select them.
	 */
	private static Station readStation(Cursor cursor) {
		Station station = new Station();
		station.setID(cursor.getInt(0));
		station.setSTATIONNAME(cursor.getString(1));
		// Coordinates are read as float, so they keep only about seven significant digits.
		station.setLONGITUDE(cursor.getFloat(2));
		station.setLATITUDE(cursor.getFloat(3));
		return station;
	}

	/**
	 * The column order must match the SELECT lists in loadRunLine and queryRunLinesByStationName.
	 */
	private static RunLine readRunLine(Cursor cursor) {
		RunLine runLine = new RunLine();
		runLine.setID(cursor.getInt(0));
		runLine.setLINENO(cursor.getString(1));
		runLine.setBEGINSTATION(cursor.getString(2));
		runLine.setENDSTATION(cursor.getString(3));
		runLine.setISUSED(cursor.getString(4));
		runLine.setFAVORITE(cursor.getString(5));
		return runLine;
	}

	/** Reads name, longitude, latitude rows into points and closes the cursor. */
	private static ArrayList<GPSPoint> readPoints(Cursor cursor) {
		// Columns are read by position, 0 name, 1 longitude, 2 latitude, so every caller's SELECT
		// must keep this order.
		ArrayList<GPSPoint> list = new ArrayList<GPSPoint>();
		while (cursor.moveToNext()) {
			GPSPoint point = new GPSPoint();
			point.setName(cursor.getString(0));
			point.setLongitude(cursor.getFloat(1));
			point.setLatitude(cursor.getFloat(2));
			list.add(point);
		}
		cursor.close();
		return list;
	}
}
