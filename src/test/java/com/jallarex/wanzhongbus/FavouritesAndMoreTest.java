package com.jallarex.wanzhongbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.maps.MapView;
import com.jallarex.wanzhongbus.data.DataBase;
import com.jallarex.wanzhongbus.model.Favorite;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The favourites tab and the entries of the More tab, driven from the tab screen. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesAndMoreTest {

	private Application app;
	private Activity tabs;

	@Before
	public void setUp() throws Exception {
		AppDriver.prepareDevice();
		app = RuntimeEnvironment.getApplication();
		// A dialog whose text matches none of these pairs makes startUp return null, so tabs would
		// be null and every test fails at openTab.
		tabs = AppDriver.startUp(AppDriver.launch(), null, "快捷方式", "确定", "新版本", "暂不", "新消息", "关闭");
	}

	@After
	public void tearDown() {
		AppDriver.closeAll();
	}

	/** As the live-info screen's 收藏 box saves one. */
	private void favourite(int line, int station, String lineName, String stationName) {
		Favorite f = new Favorite();
		f.setID(line + "0" + station);
		f.setRUNLINEID("" + line);
		f.setSTATIONID("" + station);
		f.setRUNLINENAME(lineName);
		f.setSTATIONNAME(stationName);
		DataBase.addMyFavorite(app, f);
	}

	/** Taps the row around the label; the app's screen it opens, or null. */
	private Activity open(Activity screen, String label) throws Exception {
		ArrayList<View> found = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches any view whose text contains the label, ignoring case; only
		// the first match is used, and no match throws IndexOutOfBoundsException at get(0).
		screen.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		((View) found.get(0).getParent()).performClick();
		AppDriver.idle();
		// Intents with no component, such as the share chooser, are moved to AppDriver.outside
		// first; null then means no screen of the app was asked for.
		return AppDriver.takeOutsideIntents(screen) == null ? null : AppDriver.next(screen);
	}

	private ShadowAlertDialog latestDialog() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
	}

	private void longPress(Activity screen, int listId, String text, String option) {
		ListView list = screen.findViewById(listId);
		int i = 0;
		while (!AppDriver.screenText(list.getAdapter().getView(i, null, list)).contains(text)) i++;
		// Calls the long-click listener directly, passing the position as id, then expects the
		// popup's first item to be the given option and picks it.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i, i);
		assertEquals(option, latestDialog().getItems()[0]);
		latestDialog().clickOnItem(0);
		AppDriver.idle();
	}

	private String pref(String key) {
		// Reads the "refresh" preferences in private mode (0); a missing key gives null.
		return app.getSharedPreferences("refresh", 0).getString(key, null);
	}

	@Test
	public void favouritesShowOpenTheirLiveInfoAndAreDeleted() throws Exception {
		assertEquals("您还没有收藏任何线路 |", AppDriver.screenText(AppDriver.openTab(tabs, 2)));
		favourite(1, 3, "1路", "芙蓉广场");
		favourite(3, 1, "2路", "火车站");
		Activity favs = AppDriver.openTab(tabs, 2);
		// The destination in each row is not in the saved Favorite, so the screen looks it up from
		// the line.
		assertEquals("[0] 1路 | 开往： 湘江中路 | 芙蓉广场 | \n  [1] 2路 | 开往： 袁家岭 | 火车站 |", AppDriver.screenText(favs));

		AppDriver.tap(favs, "芙蓉广场");
		Activity live = AppDriver.next(favs);
		AppDriver.waitFor("the nearest bus", () -> AppDriver.screenText(live).contains("约70米"));
		assertTrue(AppDriver.screenText(live).startsWith("返回 | 收藏 | \n  [0] 1路 | 开往：湘江中路 | 第一辆车  约70米"));

		// The deletion refreshes the same favourites screen; it is not reopened before the check.
		longPress(favs, R.id.my_favorite_list, "芙蓉广场", "删除此收藏");
		assertTrue(ShadowToast.showedToast("删除收藏成功"));
		assertEquals("[0] 2路 | 开往： 袁家岭 | 火车站 |", AppDriver.screenText(favs));
	}

	@Test
	public void favouritesWhoseStationOrLineIsGoneAreDropped() throws Exception {
		favourite(3, 10, "2路", "长岛路");
		favourite(5, 8, "10路", "侯家塘");
		favourite(1, 3, "1路", "芙蓉广场");
		SQLiteDatabase db = SQLiteDatabase.openDatabase("" + app.getDatabasePath("wzsmartbus"), null, 0);
		db.execSQL("DELETE FROM STATION WHERE ID = ?", new Object[] { 10 });
		db.execSQL("DELETE FROM RUNLINE WHERE ID = ?", new Object[] { 5 });
		db.close();
		// the app starts again over the changed data
		AppDriver.closeAll();
		DataBase.isLoad = false;
		app.onCreate();
		// Only the version dialog is answered this time; any other dialog would make startUp
		// return null.
		tabs = AppDriver.startUp(AppDriver.launch(), null, "新版本", "暂不");
		assertEquals("[0] 1路 | 开往： 湘江中路 | 芙蓉广场 |", AppDriver.screenText(AppDriver.openTab(tabs, 2)));
		// One toast per dropped favourite, named by the missing station or line.
		assertTrue(ShadowToast.showedToast("长岛路已被取消") && ShadowToast.showedToast("10路已被取消"));
	}

	@Test
	public void noticeBoardShowsTogglesAndDeletesNotices() throws Exception {
		Activity board = open(AppDriver.openTab(tabs, 3), "公告牌");
		String shown = AppDriver.screenText(board);
		// (?s) lets .* cross rows; the first row must be numbered "1.", have a one-word title and
		// a yyyy-mm-dd date.
		assertTrue(shown, shown.matches("(?s)返回 \\| 公告牌 \\| \n  \\[0\\] 1\\. \\| \\S+ \\| \\d{4}-\\d\\d-\\d\\d \\| \n  \\[1\\] 2\\. .*")
				&& shown.contains("1路票价调整") && shown.contains("10路新增新开铺站"));
		AppDriver.tap(board, "1路票价调整");
		// The first tap shows the notice body under its row, and the second tap hides it again.
		assertTrue(AppDriver.screenText(board).contains(" | 即日起1路两个方向票价调整为2元"));
		AppDriver.tap(board, "1路票价调整");
		assertFalse(AppDriver.screenText(board).contains("即日起"));

		longPress(board, R.id.message_listview, "1路票价调整", "删除此通知");
		assertTrue(ShadowToast.showedToast("删除通知成功"));
		// After the deletion the remaining notice is renumbered from 1.
		assertTrue(AppDriver.screenText(board).matches("返回 \\| 公告牌 \\| \n  \\[0\\] 1\\. \\| 10路新增新开铺站 \\| \\S+ \\|"));
		longPress(board, R.id.message_listview, "10路新增新开铺站", "删除此通知");
		assertEquals("返回 | 公告牌 | 暂无公告 |", AppDriver.screenText(board));
	}

	@Test
	public void rechargePointsAreMarkedAndFramed() throws Exception {
		Activity map = open(AppDriver.openTab(tabs, 3), "IC卡充值点");
		var aMap = ((MapView) map.findViewById(R.id.map)).getMap();
		// The bounds are set once the map has framed the markers, so checking them before this
		// could see null.
		AppDriver.waitFor("the map", () -> aMap.getCameraUpdate().getBounds() != null);
		var b = aMap.getCameraUpdate().getBounds();
		StringBuilder marks = new StringBuilder();
		for (var m : aMap.getMapScreenMarkers()) {
			marks.append(m.getTitle()).append(':').append(m.getSnippet()).append(';');
			var p = m.getPosition();
			// Each marker must lie inside the framed bounds.
			assertTrue(b.southwest.latitude <= p.latitude && p.latitude <= b.northeast.latitude
					&& b.southwest.longitude <= p.longitude && p.longitude <= b.northeast.longitude);
		}
		// The markers come in order, and a snippet may hold a newline.
		assertEquals("充值点1:火车站售票厅;充值点2:五一广场地铁站A出口旁便利店\n（黄兴中路与五一大道交汇处）;充值点3:东塘百货一楼服务台;", marks.toString());
	}

	private String feedbackReceived() throws Exception {
		return new String(new URL("http://127.0.0.1:" + AppDriver.transitPort() + "/feedback").openStream().readAllBytes(), "UTF-8");
	}

	@Test
	public void feedbackReachesTheServer() throws Exception {
		Activity form = open(AppDriver.openTab(tabs, 3), "建议反馈");
		EditText content = form.findViewById(R.id.feedback_content_edit), contact = form.findViewById(R.id.feedback_contact_edit);
		// The content is checked before the contact, so the empty form reports the missing content
		// first.
		AppDriver.tap(form, "提交");
		assertTrue(ShadowToast.showedToast("请输入您的反馈意见"));
		content.setText("夜班车 & 末班车");
		AppDriver.tap(form, "提交");
		assertTrue(ShadowToast.showedToast("请输入您的联系方式"));
		contact.setText("13800000000");
		AppDriver.tap(form, "提交");
		AlertDialog thanks = AppDriver.waitForDialog("感谢您的反馈");
		// The server got the content and contact joined by "+", with the "&" kept intact.
		assertTrue(feedbackReceived().contains("夜班车 & 末班车+13800000000"));
		AppDriver.tapButton(thanks, "确认");
		// Confirming the thanks dialog clears both fields.
		assertEquals("", "" + content.getText() + contact.getText());
	}

	@Test
	public void contactShareAboutAndDisclaimer() throws Exception {
		Activity more = AppDriver.openTab(tabs, 3);
		AppDriver.tap(open(more, "联系我们"), "12345678");
		assertTrue(ShadowToast.showedToast("12345678已复制到剪切板"));
		assertEquals("12345678", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());

		open(more, "分享给好友");
		// Index 0 is the chooser, since prepareDevice cleared outside and open moved the
		// component-less intent there.
		Intent chooser = AppDriver.outside.get(0);
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER + " " + Intent.ACTION_SEND + " text/plain " + app.getString(R.string.share_text),
				chooser.getAction() + " " + send.getAction() + " " + send.getType() + " " + send.getStringExtra(Intent.EXTRA_TEXT));

		Activity about = open(more, "关于我们");
		assertEquals("返回 | 关于 | 万众公交——您身边的实时公交查询助手 | 版权所有 © 万众公交 | 万众公交信息服务 | 保留所有权利 |", AppDriver.screenText(about));
		AppDriver.tap(about, "返回");
		Activity terms = open(more, "免责声明");
		assertEquals("返回 | 免责声明 | 免责声明 | " + app.getString(R.string.terms) + " |", AppDriver.screenText(terms));
		AppDriver.tap(terms, "返回");
		// Each screen's 返回 finishes it.
		assertTrue(about.isFinishing() && terms.isFinishing());
	}

	@Test
	public void settingsStoreTheRefreshTimeAndTheRing() throws Exception {
		Activity settings = open(AppDriver.openTab(tabs, 3), "本地设置");
		assertEquals("返回 | 本地设置 | 刷新时间（秒） | 10 | 到站提示铃声 |", AppDriver.screenText(settings));
		open(settings, "刷新时间");
		assertEquals("[5秒, 10秒, 15秒, 20秒]", Arrays.toString(latestDialog().getItems()));
		// Item 2 is "15秒", stored as "15" and shown on the settings screen.
		latestDialog().clickOnItem(2);
		assertEquals("15", pref("refresh_time"));
		assertTrue(AppDriver.screenText(settings).contains("刷新时间（秒） | 15 |"));

		open(settings, "到站提示铃声");
		latestDialog().clickOnItem(1);
		Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
		Intent get = picker.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT + "audio/*", get.getAction() + get.getType());
		// the picker's answer: its _data column is the path
		Uri picked = Uri.parse("content://audio.picker/music/7");
		// The picker's URI is mapped to a one-row cursor, so the app's query of it returns the
		// file path.
		RoboCursor row = new RoboCursor();
		row.setColumnNames(Arrays.asList("_id", "title", "_data"));
		row.setResults(new Object[][] { { 7, "ding", "/sdcard/Music/ding.mp3" } });
		shadowOf(app.getContentResolver()).setCursor(picked, row);
		shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals("/sdcard/Music/ding.mp3", pref("music_path"));
		assertTrue(AppDriver.screenText(settings).endsWith("到站提示铃声 | /sdcard/Music/ding.mp3 |"));

		open(settings, "到站提示铃声");
		// Item 0 clears the ring, storing "" and showing no path.
		latestDialog().clickOnItem(0);
		assertEquals("", pref("music_path"));
		assertTrue(AppDriver.screenText(settings).endsWith("到站提示铃声 |"));
	}

	@Test
	public void versionCheckOffersTheNewVersionOrSaysItIsCurrent() throws Exception {
		Activity more = AppDriver.openTab(tabs, 3);
		open(more, "检查更新");
		AppDriver.tapButton(AppDriver.waitForDialog("发现新版本"), "确认");
		// Confirming the update leads to the non-WIFI warning, and 取消 stops before anything is
		// installed.
		AppDriver.tapButton(AppDriver.waitForDialog("当前为非WIFI网络环境"), "取消");
		// Once the installed versionName reads "1.1", the same check answers with a toast instead
		// of a dialog.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
		open(more, "检查更新");
		AppDriver.waitFor("the answer", () -> ShadowToast.showedToast("已是最新版本"));
	}

	@Test
	public void withoutANetworkFeedbackStaysHome() throws Exception {
		// A null active network makes the device look offline.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Activity form = open(AppDriver.openTab(tabs, 3), "建议反馈");
		((EditText) form.findViewById(R.id.feedback_content_edit)).setText("离线反馈");
		((EditText) form.findViewById(R.id.feedback_contact_edit)).setText("1");
		AppDriver.tap(form, "提交");
		assertTrue(ShadowToast.showedToast("网络连接失败，请检查您的网络连接！"));
		assertFalse(feedbackReceived().contains("离线反馈"));
	}
}
