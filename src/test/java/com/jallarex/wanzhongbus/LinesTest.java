/*
 * Drives the lines tab of the app under Robolectric. It runs from typing a line number, through a
 * direction's station pager, to the live bus info screen with its favourite box, detail dialog,
 * in-bus pictures and map. Each test starts from a fresh launch in setUp and ends with tearDown
 * closing all activities. The helpers chain: lines types a query, stations taps a direction, and
 * page, names and info read or tap the list on the shown pager page. Checks read the rendered
 * screen text, toasts, the shadowed vibrator and media player, and the request log the transit
 * server writes.
 */
package com.jallarex.wanzhongbus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.amap.api.maps.*;
import com.amap.api.maps.model.*;
import com.jallarex.wanzhongbus.activity.BusInfoActivity;
import com.jallarex.wanzhongbus.adapter.LineInfoItemAdapters;
import com.jallarex.wanzhongbus.data.DataBase;
import com.jallarex.wanzhongbus.model.*;
import com.jallarex.wanzhongbus.thread.BusLocationQueryThread;
import com.jallarex.wanzhongbus.util.Tools;

import java.nio.file.*;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The lines tab to live bus info, detail, pictures and map, against the transit stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LinesTest {
	private Application app;
	/**
	 * The tab host that start-up ends on; every test opens its tabs from here.
	 */
	private Activity tabs;

	@Before public void setUp() throws Exception {
		AppDriver.prepareDevice();
		app = RuntimeEnvironment.getApplication();
		// After the null print stream, the strings come in pairs of a dialog's text and the answer
		// given to it, in the order start-up shows them.
		tabs = AppDriver.startUp(AppDriver.launch(), null, "快捷方式", "确定", "新版本", "暂不", "新消息", "关闭");
	}

	@After public void tearDown() {
		AppDriver.closeAll();
	}

	private Activity lines(String typed) throws Exception {
		// Tab 0 is the lines tab; an empty query leaves every line listed.
		Activity lines = AppDriver.openTab(tabs, 0);
		((EditText) lines.findViewById(R.id.query_by_line_edittext)).setText(typed);
		return lines;
	}

	private Activity stations(String direction) throws Exception {
		Activity lines = lines("");
		AppDriver.tap(lines, direction);
		// Returns the activity that the direction tap started.
		return AppDriver.next(lines);
	}

	/** The station list of the page shown. */
	private ListView page(Activity stations) {
		// The pager keeps several lists laid side by side; the shown one is the child whose left
		// edge equals the current item times the pager width, e.g. item 1 on a 480 px pager sits
		// at left 480.
		ViewPager pager = (ViewPager) stations.findViewById(R.id.vPager);
		// The loop ends only when a child at that offset is found.
		for (int i = 0;; i++) {
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) return (ListView) pager.getChildAt(i);
		}
	}

	private String names(Activity stations) {
		String names = "";
		// Each name is followed by one space, so the expected strings in the tests end with a
		// space.
		for (int i = 0; i < page(stations).getCount(); i++) names += ((Station) page(stations).getItemAtPosition(i)).getSTATIONNAME() + " ";
		return names;
	}

	/** Taps the station on the page shown: its live info. */
	private Activity info(Activity stations, String name) throws Exception {
		// The position in the space-split names serves as both the item position and the id passed
		// to performItemClick.
		int i = Arrays.asList(names(stations).split(" ")).indexOf(name);
		page(stations).performItemClick(null, i, i);
		return AppDriver.next(stations);
	}

	/** Live info rows (line id, station id, ...) as the favourites open them. */
	private ListView rows(int... ids) throws Exception {
		ArrayList<RunLine> lines = new ArrayList<RunLine>();
		ArrayList<Station> stations = new ArrayList<Station>();
		for (int i = 0; i < ids.length; i += 2) {
			lines.add(DataBase.queryLineByID(ids[i]));
			// The two lists stay index-aligned only while each station ID matches exactly one
			// entry of DataBase.station.
			for (Station s : DataBase.station) if (s.getID() == ids[i + 1]) stations.add(s);
		}
		// Flag 2 with lists of lines and stations is how the favourites open the live info; from
		// this start the rows do not query until their name box is tapped.
		return (ListView) AppDriver.start(new Intent(app, BusInfoActivity.class).putExtra("flag", 2).putExtra("runLines", lines)
				.putExtra("stations", stations)).findViewById(R.id.ls_businfo_list_lines);
	}

	private View tap(ListView rows, int row, int id) {
		// The row view is built fresh from the adapter rather than taken from the screen. The
		// clicked view is returned so a caller can click it again to toggle it back.
		View v = rows.getAdapter().getView(row, null, rows).findViewById(id);
		v.performClick();
		// Lets work that the click posted to the main looper run before the caller asserts.
		AppDriver.idle();
		return v;
	}

	private void waitText(Activity a, String text) throws Exception {
		// Polls the screen text until it contains the expected text; the first argument names what
		// is awaited.
		AppDriver.waitFor(text, () -> AppDriver.screenText(a).contains(text));
	}

	/** Back from the live info: its query threads end. */
	private void leave(Activity info) throws Exception {
		// The back key goes straight to onKeyDown, as a key press would deliver it.
		info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppDriver.waitFor("query threads to end", () -> {
			// getAllStackTraces lists only live threads, so the wait ends once no
			// BusLocationQueryThread is running.
			for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof BusLocationQueryThread) return false;
			return true;
		});
	}

	private AMap map(Activity from) throws Exception {
		Activity map = AppDriver.next(from);
		// Idling lets the map activity lay out and add its markers and lines before the map is
		// read.
		AppDriver.idle();
		return ((MapView) map.findViewById(R.id.activity_map)).getMap();
	}

	/** The requests the stand-in logged. */
	private String asked() throws Exception {
		// Reads the whole log on each call; callers keep its earlier length and use
		// substring(before) to see only newer requests.
		return new String(Files.readAllBytes(Paths.get("target/transit-server.log")), "UTF-8");
	}

	@Test
	public void linesListNarrowsAsYouType() throws Exception {
		// Three lines in all; 10路 has one direction, so its row has a single direction label.
		assertEquals("[0] 1路 | 开往湘江中路 | 开往火车站 | \n  [1] 2路 | 开往袁家岭 | 开往东塘 | \n  [2] 10路 | 开往芙蓉广场 |",
				AppDriver.screenText(lines("")));
		// Typing "1" keeps 1路 and 10路 and drops 2路.
		assertEquals("1 | \n  [0] 1路 | 开往湘江中路 | 开往火车站 | \n  [1] 10路 | 开往芙蓉广场 |", AppDriver.screenText(lines("1")));
		// With no match, the list gives way to the hint text from the string resources.
		assertEquals("9 | " + app.getString(R.string.query_by_line_textview) + " |", AppDriver.screenText(lines("9")));
	}

	@Test
	public void directionOpensBothDirectionsStations() throws Exception {
		Activity stations = stations("开往湘江中路");
		assertTrue(AppDriver.screenText(stations).startsWith("返回 | 选择乘车站点 | 开往 湘江中路 | 开往 火车站 |"));
		assertEquals("火车站 袁家岭 芙蓉广场 五一广场 湘江中路 ", names(stations));
		// Tapping the second direction's header moves the pager to it, and names then reads that
		// page.
		AppDriver.tap(stations, "开往 火车站");
		assertEquals("湘江中路 五一广场 芙蓉广场 袁家岭 火车站 ", names(stations));

		// the second direction opens at its page
		stations = stations("开往火车站");
		// Lets the pager settle on the direction tapped before its current item is read.
		AppDriver.idle();
		assertEquals(1, ((ViewPager) stations.findViewById(R.id.vPager)).getCurrentItem());
		assertEquals("湘江中路 五一广场 芙蓉广场 袁家岭 火车站 ", names(stations));
	}

	@Test
	public void stationShowsNearestBusesAndAlertsOnce() throws Exception {
		// Sets a 5 s refresh interval so that the gap measured below can be told apart from 10 s.
		app.getSharedPreferences("refresh", 0).edit().putString("refresh_time", "5").commit();
		// Log length before the test, so that only this test's requests are counted.
		int before = asked().length();
		Activity info = info(stations("开往湘江中路"), "芙蓉广场");
		waitText(info, "最近车辆位置 | \n  [0] 1路 | 开往：湘江中路 | 第一辆车  约70米\n第二辆车  约1043米");
		Gallery strip = (Gallery) info.findViewById(R.id.ls_lineinfo_gallery_sitelist); // 袁家岭 bus 2, 芙蓉广场 bus 1
		assertEquals(View.VISIBLE, strip.getAdapter().getView(1, null, strip).findViewById(R.id.ls_siteinfo_img_busstat2).getVisibility());
		assertEquals(View.VISIBLE, strip.getAdapter().getView(2, null, strip).findViewById(R.id.ls_siteinfo_img_busstat).getVisibility());
		// One alert shows this toast, vibrates for 800 ms and starts the media player.
		AppDriver.waitFor("the alert", () -> ShadowToast.showedToast("最近车辆即将到站"));
		assertEquals(800, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(ReflectionHelpers.<android.media.MediaPlayer>getField(info, "mediaPlayer")).getState());
		// the next query after the interval of Settings (5 s, not 10 s), and no second alert
		int toasts = ShadowToast.shownToastCount();
		long start = System.currentTimeMillis();
		// The marker string is logged once per query for this station; two occurrences split the
		// new log text into three parts, i.e. the first query and the next one.
		AppDriver.waitFor("the next query", () -> asked().substring(before).split("busparam=3,1,0,2 ").length == 3);
		long interval = System.currentTimeMillis() - start;
		// Bounds of 3 to 9 s bracket the 5 s setting and exclude 10 s.
		assertTrue("" + interval, interval > 3000 && interval < 9000);
		// Waits half a second past the measured interval, so another query has had time to alert
		// again if it were going to.
		AppDriver.waitFor("a while", () -> System.currentTimeMillis() - start > interval + 500);
		assertEquals(toasts, ShadowToast.shownToastCount());

		// Tapping the line name box pauses this row's queries; the row then shows the pause text
		// and its buttons.
		View open = tap((ListView) info.findViewById(R.id.ls_businfo_list_lines), 0, R.id.ls_lineinfo_cb_name);
		assertTrue(AppDriver.screenText(info).endsWith("暂停查询 | 车内 | 地图 | 收藏 | 详情 |"));
		// A second click resumes querying: the row shows the fetching text until the next distance
		// arrives.
		open.performClick();
		assertTrue(AppDriver.screenText(info).contains("获取中…"));
		waitText(info, "约70米");
		leave(info);
	}

	@Test
	public void favouriteBoxAddsAndRemovesThePair() throws Exception {
		Activity info = info(stations("开往湘江中路"), "芙蓉广场");
		ListView rows = (ListView) info.findViewById(R.id.ls_businfo_list_lines);
		// Ticking the favourite box stores this line and station pair; tab 2 lists the favourites.
		tap(rows, 0, R.id.ls_lineinfo_cb_fav);
		assertTrue(ShadowToast.showedToast("收藏成功"));
		assertEquals("[0] 1路 | 开往： 湘江中路 | 芙蓉广场 |", AppDriver.screenText(AppDriver.openTab(tabs, 2)));
		// Unticking removes the pair, so the favourites tab no longer shows the station.
		tap(rows, 0, R.id.ls_lineinfo_cb_fav);
		assertFalse(AppDriver.screenText(AppDriver.openTab(tabs, 2)).contains("芙蓉广场"));
	}

	@Test
	public void detailShowsOperatorRouteHoursAndFare() throws Exception {
		AppDriver.tap(info(stations("开往湘江中路"), "芙蓉广场"), "详情");
		// The detail is an AlertDialog whose text gives the route ends, the station count, two
		// operating hours lines and the fare.
		AlertDialog detail = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("万众公交", shadowOf(detail).getTitle());
		assertEquals(R.drawable.lswzgj, shadowOf(detail).getIconId());
		String text = AppDriver.dialogText(detail);
		assertTrue(text, text.contains("从火车站\n到湘江中路\n\n共5站\n\n运营时间：\n6:00-22:00\n6:30-22:30\n\n票价：\n2元"));
	}

	@Test
	public void busButtonShowsBothBusesPictures() throws Exception {
		Activity stations = stations("开往湘江中路");
		Activity info = info(stations, "芙蓉广场");
		AppDriver.tap(info, "车内");
		// With a nearest bus, the button opens a pager with one picture page for each of the first
		// and second buses.
		Activity inside = AppDriver.next(info);
		assertTrue(AppDriver.screenText(inside).startsWith("返回 | 车内拥挤情况 | 第一辆车 | 第二辆车"));
		ViewPager pages = (ViewPager) inside.findViewById(R.id.viewPager);
		AppDriver.waitFor("both pictures", () -> ((ImageView) pages.getChildAt(0)).getDrawable() != null
				&& ((ImageView) pages.getChildAt(1)).getDrawable() != null);
		leave(info);

		// At 火车站 no bus is found, so the button shows a toast and starts no activity.
		info = info(stations, "火车站");
		AppDriver.tap(info, "车内");
		assertTrue(ShadowToast.showedToast("未查到最近车辆"));
		assertNull(AppDriver.next(info));
	}

	@Test
	public void mapShowsStationsRouteAndNearestBus() throws Exception {
		Activity stations = stations("开往湘江中路");
		Activity info = info(stations, "芙蓉广场");
		waitText(info, "约70米");
		AppDriver.tap(info, "地图");
		AMap map = map(info);
		// The five station markers come first in route order, with the start icon on the first and
		// the end icon on the last; the bus marker follows at index 5.
		List<Marker> markers = map.getMapScreenMarkers();
		assertEquals(R.drawable.start, markers.get(0).getIcon().getResourceId());
		assertEquals(R.drawable.end, markers.get(4).getIcon().getResourceId());
		assertEquals("当前站点 芙蓉广场", markers.get(2).getTitle() + " " + markers.get(2).getSnippet());
		Marker bus = markers.get(5);
		assertEquals("最近车辆 距芙蓉广场约70米", bus.getTitle() + " " + bus.getSnippet());
		assertTrue(bus.isInfoWindowShown());
		// The route line has 9 points, more than the 5 stations.
		assertEquals(9, map.getPolylines().get(0).getPoints().size()); // the route
		List<LatLng> red = map.getPolylines().get(1).getPoints();
		assertEquals(0xffff0000, map.getPolylines().get(1).getColor());
		// Compared with ==, so the red line reuses the very LatLng objects of the bus marker and
		// the station marker.
		assertTrue(red.get(0) == bus.getPosition() && red.get(red.size() - 1) == markers.get(2).getPosition());
		leave(info);

		AppDriver.tap(info = info(stations, "火车站"), "地图");
		assertTrue(ShadowToast.showedToast("未查到最近车辆"));
		map = map(info);
		// With no bus found, only the five station markers are added and the camera bounds take in
		// every point of the route.
		assertEquals(5, map.getMapScreenMarkers().size());
		LatLngBounds framed = map.getCameraUpdate().getBounds();
		for (LatLng p : map.getPolylines().get(0).getPoints()) {
			assertTrue(framed.southwest.latitude <= p.latitude && p.latitude <= framed.northeast.latitude);
			assertTrue(framed.southwest.longitude <= p.longitude && p.longitude <= framed.northeast.longitude);
		}
	}

	@Test
	public void rowsPairTheDirectionsOfOneLine() throws Exception {
		Activity lines = lines("2");
		assertEquals("2 | \n  [0] 2路 | 开往袁家岭 | 开往东塘 |", AppDriver.screenText(lines));
		// Tapping the row itself, not a direction label, opens the row's first direction.
		AppDriver.tap(lines, "2路"); // the row: its first direction
		assertEquals("东塘 长岛路 火车站 袁家岭 ", names(AppDriver.next(lines)));
		lines = lines("10");
		assertEquals("10 | \n  [0] 10路 | 开往芙蓉广场 |", AppDriver.screenText(lines));
		AppDriver.tap(lines, "10路");
		// A one-direction line opens a pager with a single header and its station list.
		assertTrue(AppDriver.screenText(AppDriver.next(lines)).startsWith("返回 | 选择乘车站点 | 开往 芙蓉广场 | \n  [0] 1 | 五一广场 |"));

		// a data update brings two more circular lines: each gets its own row
		String add = "{\"op\":\"INSERT INTO RUNLINE (ID, LINENO, BEGINSTATION, ENDSTATION, ISUSED) VALUES (?, ?, ?, ?, 1)\",";
		// Analytical parses a JSON array of SQL statements and their parameters; DealWithData runs
		// them against the app's database and reports success.
		assertTrue(Tools.DealWithData(app, Tools.Analytical("[" + add + "\"obj\":[\"6\",\"11路\",\"东塘\",\"东塘\"]},"
				+ add + "\"obj\":[\"7\",\"12路\",\"长岛路\",\"长岛路\"]}]")));
		// Reloads the in-memory lines, as the list reads them from DataBase and not from the
		// database file.
		DataBase.loadRunLine(app);
		// Lines whose begin and end stations are the same each get a row with a single direction.
		assertTrue(AppDriver.screenText(lines("")).endsWith("[2] 10路 | 开往芙蓉广场 | \n  [3] 11路 | 开往东塘 | \n  [4] 12路 | 开往长岛路 |"));
	}

	@Test
	public void anAlertAfterReturningKeepsTheRowsQueryingAndAnUnreadableRingGivesTheDefault() throws Exception {
		// Points the ring setting at a file that the shadow media player is told to fail on with
		// an IOException.
		app.getSharedPreferences("refresh", 0).edit().putString("music_path", "/sdcard/gone.mp3").commit();
		ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/gone.mp3"), new java.io.IOException("no such file"));
		ListView rows = rows(1, 2, 3, 1);
		Activity info = (Activity) rows.getContext();
		// Pauses and resumes the live info before any alert arrives.
		AppDriver.leaveAndReturn(info);
		tap(rows, 1, R.id.ls_lineinfo_cb_name);
		AppDriver.waitFor("the alert", () -> ShadowToast.showedToast("最近车辆即将到站"));
		AppDriver.idle();
		// Row 1's query thread is not flagged as sleeping after the alert, so that row keeps
		// querying.
		assertFalse(LineInfoItemAdapters.thread_IsSleep.get(1));
		// Even with the ring file unreadable, a player is in the STARTED state after the alert.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(ReflectionHelpers.<android.media.MediaPlayer>getField(info, "mediaPlayer")).getState());
		leave(info);
	}

	@Test
	public void eightyMetresOffAndAlertWithin300() throws Exception {
		ListView rows = rows(1, 2, 3, 1);
		Activity info = (Activity) rows.getContext();
		tap(rows, 0, R.id.ls_lineinfo_cb_name);
		waitText(info, "第一辆车  约356米");
		AppDriver.idle();
		assertFalse(ShadowToast.showedToast("最近车辆即将到站"));
		tap(rows, 1, R.id.ls_lineinfo_cb_name);
		waitText(info, "第一辆车即将到站\n第二辆车  约1727米");
		AppDriver.waitFor("the alert", () -> ShadowToast.showedToast("最近车辆即将到站"));
		tap(rows, 1, R.id.ls_lineinfo_btn_map);
		Marker bus = map(info).getMapScreenMarkers().get(4);
		// When the bus is arriving, the bus marker's snippet reads 即将到站 in place of a distance.
		assertEquals("最近车辆 即将到站", bus.getTitle() + " " + bus.getSnippet());
	}

	@Test
	public void firstMiddleAndLastStationsAskWithTheirFlags() throws Exception {
		int before = asked().length();
		ListView rows = rows(1, 1, 1, 3, 1, 5);
		for (int i = 0; i < 3; i++) tap(rows, i, R.id.ls_lineinfo_cb_name);
		// The lookaheads require all three requests in any order, and (?s) lets "." span lines.
		// The third field is 1, 0 and 2 for the first, middle and last station.
		AppDriver.waitFor("three queries", () -> asked().substring(before).matches(
				"(?s)(?=.*busparam=1,1,1,2 )(?=.*busparam=3,1,0,2 )(?=.*busparam=5,1,2,2 ).*"));
		// the last station on the map: the red line ends there and the camera frames it
		tap(rows, 2, R.id.ls_lineinfo_btn_map);
		AMap map = map((Activity) rows.getContext());
		LatLng station = map.getMapScreenMarkers().get(4).getPosition();
		List<LatLng> red = map.getPolylines().get(1).getPoints();
		assertTrue(red.get(red.size() - 1) == station);
		// The exact double comparison holds because the camera's south-west longitude is the
		// station's own value.
		assertTrue(map.getCameraUpdate().getBounds().southwest.longitude == station.longitude);
	}
}
