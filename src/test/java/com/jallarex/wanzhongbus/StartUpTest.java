/*
 * Exercises start-up from the launcher: the shortcut question, the new-version prompt and the
 * package download handed to an installer intent, data and notice updates from the transit server,
 * and a later start with nothing new. Each test passes AppDriver.startUp the dialog texts paired
 * with the answers to give. startUp returns the tab host when it reaches the tabs, and null when
 * the given answers leave start-up on another screen. setUp prepares a fresh device, and tearDown
 * closes every activity.
 */
package com.jallarex.wanzhongbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import com.jallarex.wanzhongbus.activity.MessageActivity;
import com.jallarex.wanzhongbus.activity.TabHostActivity;
import com.jallarex.wanzhongbus.data.DataBase;
import com.jallarex.wanzhongbus.model.Favorite;
import com.jallarex.wanzhongbus.model.VersionInfo;
import com.jallarex.wanzhongbus.thread.CheckVersionThread;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start-up from the launcher: databases, shortcut, update prompt and download, data updates, notices. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		AppDriver.prepareDevice();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		AppDriver.closeAll();
	}

	private boolean shortcutSent() {
		// Looks through every broadcast the shadowed application recorded for the launcher's
		// install-shortcut action with the app's title as its name.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())
					&& "万众公交".equals(i.getStringExtra(Intent.EXTRA_SHORTCUT_NAME))) return true;
		}
		return false;
	}

	@Test
	public void firstLaunchMakesTheShortcutAndShowsTheBundledLines() throws Exception {
		Activity tabs = AppDriver.startUp(AppDriver.launch(), null, "快捷方式", "确定", "新版本", "暂不", "新消息", "关闭");
		assertTrue(tabs instanceof TabHostActivity);
		assertTrue(shortcutSent());
		String lines = AppDriver.screenText(AppDriver.openTab(tabs, 0));
		assertTrue(lines, lines.contains("1路 | 开往湘江中路 | 开往火车站"));
		assertTrue(lines, lines.contains("10路 | 开往芙蓉广场"));
	}

	@Test
	public void theBackKeyOnTheShortcutQuestionGoesOnWithoutAShortcut() throws Exception {
		// "back" answers the shortcut question with the back key; start-up goes on, but no
		// shortcut broadcast is sent.
		Activity tabs = AppDriver.startUp(AppDriver.launch(), null, "快捷方式", "back", "新版本", "暂不", "新消息", "关闭");
		assertTrue(tabs instanceof TabHostActivity);
		assertFalse(shortcutSent());
	}

	@Test
	public void dataUpdatesAndNewNoticesArriveOnStart() throws Exception {
		Activity welcome = AppDriver.launch();
		// With no answer given for the notices dialog, start-up stops there and returns null, so
		// the dialog can be read below.
		assertNull(AppDriver.startUp(welcome, null, "快捷方式", "确定", "新版本", "暂不"));
		assertTrue(ShadowToast.showedToast("升级基础数据成功"));
		assertTrue(ShadowToast.showedToast("升级更新数据成功"));
		assertTrue(ShadowToast.showedToast("消息升级成功"));
		// The base data and update data versions rise to 2 and the notice version to 3, matching
		// the three success toasts.
		VersionInfo version = DataBase.queryDataBaseVersion(app);
		assertEquals("2", version.getDatabasever());
		assertEquals("2", version.getDataver());
		assertEquals("3", version.getNoticever());

		AlertDialog notices = (AlertDialog) ShadowDialog.getLatestDialog();
		String text = AppDriver.dialogText(notices);
		assertTrue(text, text.contains("1路票价调整") && text.contains("10路新增新开铺站"));
		// "查看" opens the notices board; pressing back on it goes on to the tabs.
		AppDriver.tapButton(notices, "查看");
		Activity board = AppDriver.next(welcome);
		assertTrue(board instanceof MessageActivity);
		assertTrue(AppDriver.screenText(board).contains("10路新增新开铺站"));
		board.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Activity tabs = AppDriver.next(board);
		assertTrue(tabs instanceof TabHostActivity);

		// the new station shows in its line's stations
		Activity lines = AppDriver.openTab(tabs, 0);
		// The station inserted by the data update is listed on 10路's stations.
		AppDriver.tap(lines, "开往芙蓉广场");
		assertTrue(AppDriver.screenText(AppDriver.next(lines)).contains("新开铺"));
	}

	@Test
	public void updateDownloadsThePackageAndHandsItToTheInstaller() throws Exception {
		Activity welcome = AppDriver.launch();
		// "非WIFI" is the prompt about downloading off Wi-Fi; confirming it starts the download
		// dialog.
		assertNull(AppDriver.startUp(welcome, null, "快捷方式", "确定", "新版本", "确认", "非WIFI", "确定"));
		assertTrue(AppDriver.dialogText(ShadowDialog.getLatestDialog()).contains("正在更新"));
		// Polls until the intent sent outside the app has been collected into AppDriver.outside.
		AppDriver.waitFor("the installer", () -> AppDriver.takeOutsideIntents(welcome) == null && !AppDriver.outside.isEmpty());
		Intent install = AppDriver.outside.get(0);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The package lands in a file named wanzhongbus.apk and is not empty.
		File apk = new File(install.getData().getPath());
		assertEquals("wanzhongbus.apk", apk.getName());
		assertTrue(apk.length() > 0);
		// the installer replaces the app on a phone; here start-up is let go on
		CheckVersionThread.Thread_Is_Sleep = false;
		assertTrue(AppDriver.startUp(welcome, null, "新消息", "关闭") instanceof TabHostActivity);
	}

	@Test
	public void cancellingTheDownloadLetsStartUpGoOn() throws Exception {
		Activity welcome = AppDriver.launch();
		// Cancelling the "正在更新" progress dialog stops the download, and start-up then goes on to
		// the notices and the tabs.
		Activity tabs = AppDriver.startUp(welcome, null, "快捷方式", "确定", "新版本", "确认", "非WIFI", "确定", "正在更新", "取消",
				"新消息", "关闭");
		assertTrue(tabs instanceof TabHostActivity);
	}

	@Test
	public void secondStartWithNothingNewGoesStraightToTheTabs() throws Exception {
		// the installed app is the transit server's current version
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
		// Runs the application set-up again after the version name changes.
		app.onCreate();
		// With the version current, no version prompt appears; declining the shortcut sends no
		// broadcast.
		Activity tabs = AppDriver.startUp(AppDriver.launch(), null, "快捷方式", "取消", "新消息", "关闭");
		assertTrue(tabs instanceof TabHostActivity);
		assertFalse(shortcutSent());
		Favorite favorite = new Favorite();
		favorite.setID("1");
		favorite.setRUNLINEID("1");
		favorite.setSTATIONID("3");
		// Stores a favourite so the test can check that it survives the restart below.
		DataBase.addMyFavorite(app, favorite);

		// a new process of the app in the same data folder
		AppDriver.closeAll();
		DataBase.isLoad = false;
		app.onCreate();
		Activity welcome = AppDriver.launch();
		int toasts = ShadowToast.shownToastCount();
		// No answers are given: this start must reach the tabs without a dialog.
		tabs = AppDriver.startUp(welcome, null);
		assertTrue(tabs instanceof TabHostActivity);
		// No toast means no data or notice update was applied the second time.
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertNotNull(DataBase.queryMyFavorite(app));
	}
}
