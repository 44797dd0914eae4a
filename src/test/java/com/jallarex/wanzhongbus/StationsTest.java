/*
 * Tests the stations tab: searching station names, the list of lines through a station with each
 * line's nearest bus, and opening live info from a row. Each test launches the app and answers the
 * start-up dialogs in stationsTab, then reads the rows that the per-line query threads fill. The
 * tests cover three cases: no network connection, threads that outlive their activities until
 * closeAll, and two stops sharing one name on different lines.
 */
package com.jallarex.wanzhongbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;

import com.jallarex.wanzhongbus.activity.BusInfoActivity;
import com.jallarex.wanzhongbus.activity.BusMsgActivity;
import com.jallarex.wanzhongbus.model.RunLine;
import com.jallarex.wanzhongbus.model.Station;
import com.jallarex.wanzhongbus.thread.BusPositionQueryThread;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The stations tab: station search, the lines through a station with their nearest bus, live info. */
@RunWith(RobolectricTestRunner.class)
public class StationsTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.prepareDevice();
	}

	@After
	public void tearDown() {
		AppDriver.closeAll();
	}

	private static Activity stationsTab() throws Exception {
		Activity tabs = AppDriver.startUp(AppDriver.launch(), null, "快捷方式", "确定", "新版本", "暂不", "新消息", "关闭");
		// Tab 1 is the stations tab.
		return AppDriver.openTab(tabs, 1);
	}

	/** The rows the list itself holds (those its query threads write to), one line each. */
	private static String rows(Activity busMsg) {
		ListView list = (ListView) busMsg.findViewById(R.id.ls_busmsg_list_lines);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) sb.append(AppDriver.screenText(list.getChildAt(i))).append('\n');
		return sb.toString();
	}

	private static int queryThreadsAlive() {
		int n = 0;
		// Counts only BusPositionQueryThread instances that are still alive.
		for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof BusPositionQueryThread && t.isAlive()) n++;
		return n;
	}

	private static void type(Activity stations, String text) {
		((EditText) stations.findViewById(R.id.station_query_by_station_edittext)).setText(text);
		// Idling lets the list show the filtered result of the text change.
		AppDriver.idle();
	}

	@Test
	public void searchListsStationsNarrowsAndSaysNoResult() throws Exception {
		Activity stations = stationsTab();
		String all = AppDriver.screenText(stations);
		for (String name : new String[] { "火车站", "袁家岭", "芙蓉广场", "五一广场", "湘江中路", "黄兴广场", "南门口", "侯家塘", "东塘", "长岛路", "新开铺" }) {
			assertTrue(all, all.contains("] " + name + " |"));
		}
		type(stations, "广场");
		String narrowed = AppDriver.screenText(stations);
		assertTrue(narrowed, narrowed.contains("[0] 芙蓉广场 | \n  [1] 五一广场 | \n  [2] 黄兴广场 |"));
		// Exactly three stations contain "广场"; no fourth row and no other station remain.
		assertFalse(narrowed, narrowed.contains("[3]") || narrowed.contains("火车站"));
		type(stations, "机场");
		// No match leaves only the no-data message and no rows.
		assertTrue(AppDriver.screenText(stations).endsWith("没有找到相关数据 |"));
		assertFalse(AppDriver.screenText(stations).contains("[0]"));
	}

	@Test
	public void sharedStationShowsEachLinesNearestBusAndOpensLiveInfo() throws Exception {
		Activity stations = stationsTab();
		AppDriver.tap(stations, "火车站");
		final Activity busMsg = AppDriver.next(stations);
		assertTrue(busMsg instanceof BusMsgActivity);
		// Each line through the station gets one row per direction, showing the fetching text
		// until its thread answers.
		assertTrue(AppDriver.screenText(busMsg), AppDriver.screenText(busMsg).startsWith("返回 | 火车站 | \n"
				+ "  [0] 1路 | 开往：湘江中路 | 获取中… | \n  [1] 1路 | 开往：火车站 | 获取中… | \n"
				+ "  [2] 2路 | 开往：袁家岭 | 获取中… | \n  [3] 2路 | 开往：东塘 | 获取中… |"));
		// The rows get three kinds of answer: no bus found, a distance, or an arriving bus.
		final String answers = "1路 | 开往：湘江中路 | 未查到最近车辆 |\n1路 | 开往：火车站 |  约3053米 |\n"
				+ "2路 | 开往：袁家岭 | 即将到站 |\n2路 | 开往：东塘 | 未查到最近车辆 |\n";
		AppDriver.waitFor("each line's answer", () -> rows(busMsg).equals(answers));

		AppDriver.tap(busMsg, "开往：火车站");
		final Activity info = AppDriver.next(busMsg);
		assertTrue(info instanceof BusInfoActivity);
		AppDriver.waitFor("live info of 1路 at 火车站", () -> AppDriver.screenText(info).startsWith("返回 | 最近车辆位置 | \n"
				+ "  [0] 1路 | 开往：火车站 | 第一辆车  约3053米 |"));

		AppDriver.tap(info, "返回");
		AppDriver.tap(busMsg, "返回");
		// Both activities finish on "返回", but their query threads are still running afterwards.
		assertTrue(info.isFinishing() && busMsg.isFinishing());
		assertTrue(queryThreadsAlive() > 0);
		AppDriver.closeAll();
		// Only closeAll brings the thread count down to zero.
		AppDriver.waitFor("the query threads to end", () -> queryThreadsAlive() == 0);
	}

	@Test
	public void withoutNetworkEachRowSaysNoConnection() throws Exception {
		Activity stations = stationsTab();
		// With no active network, each row answers without any query thread answering.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		AppDriver.tap(stations, "五一广场");
		Activity busMsg = AppDriver.next(stations);
		Thread.sleep(1000); // no query thread may answer meanwhile
		AppDriver.idle();
		// Each line through 五一广场 shows the no-connection text, including 10路's single direction.
		assertEquals("1路 | 开往：湘江中路 | 无网络连接 |\n1路 | 开往：火车站 | 无网络连接 |\n10路 | 开往：芙蓉广场 | 无网络连接 |\n", rows(busMsg));
		assertTrue(ShadowToast.showedToast("网络连接失败，请检查网络连接"));
	}

	/** 五一广场 is one stop (ID 4) on 1路 and, here, another stop of the same name (ID 12) on 10路. */
	@Test
	@SuppressWarnings("unchecked")
	public void eachLineGetsItsOwnStopOfTheSharedName() throws Exception {
		Activity stations = stationsTab();
		// Writes to the app's database file directly, outside the app's own data layer.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("wzsmartbus").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("INSERT INTO STATION (ID, STATIONNAME, LONGITUDE, LATITUDE) VALUES (?, ?, ?, ?)", new Object[] { 12, "五一广场", 112.9851, 28.1959 });
		db.execSQL("UPDATE RUNLINESTATION SET STATIONID = ? WHERE RUNLINEID = ? AND STATIONID = ?", new Object[] { 12, 5, 4 });
		db.close();

		AppDriver.tap(stations, "五一广场");
		Activity busMsg = AppDriver.next(stations);
		assertTrue(AppDriver.screenText(busMsg), AppDriver.screenText(busMsg).startsWith("返回 | 五一广场 | \n  [0] 1路 | 开往：湘江中路 |"));
		String[] rowTexts = { "开往：湘江中路", "开往：火车站", "开往：芙蓉广场" };
		int[][] lineAndStop = { { 1, 4 }, { 2, 4 }, { 5, 12 } };
		for (int i = 0; i < rowTexts.length; i++) {
			AppDriver.tap(busMsg, rowTexts[i]);
			// getNextStartedActivity takes the intent off the queue, so each loop pass reads the
			// intent its own tap started.
			Intent started = shadowOf(busMsg).getNextStartedActivity();
			ArrayList<RunLine> lines = (ArrayList<RunLine>) started.getSerializableExtra("runLines");
			assertEquals(1, lines.size());
			assertEquals(lineAndStop[i][0], lines.get(0).getID());
			assertEquals(lineAndStop[i][1], ((Station) started.getSerializableExtra("station")).getID());
			// Flag 1 marks live info opened from this list, with a single station extra instead of
			// a list.
			assertEquals(1, started.getIntExtra("flag", -1));
		}
	}
}
