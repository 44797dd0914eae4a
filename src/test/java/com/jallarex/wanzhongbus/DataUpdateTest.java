package com.jallarex.wanzhongbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jallarex.wanzhongbus.activity.TabHostActivity;
import com.jallarex.wanzhongbus.activity.WelcomeActivity;
import com.jallarex.wanzhongbus.application.MyApplication;
import com.jallarex.wanzhongbus.data.DataBase;
import com.jallarex.wanzhongbus.model.Station;
import com.jallarex.wanzhongbus.model.VersionInfo;
import com.jallarex.wanzhongbus.thread.UpdateBaseDataThread;
import com.jallarex.wanzhongbus.thread.UpdateDataThread;
import com.jallarex.wanzhongbus.thread.UpdateMessageThread;
import com.jallarex.wanzhongbus.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the start-up data updates rest on. */
@RunWith(RobolectricTestRunner.class)
public class DataUpdateTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		AppDriver.prepareDevice();
		app = RuntimeEnvironment.getApplication();
		DataBase.copyDataBase(app);
	}

	private String fare(int runLineID) {
		return DataBase.queryUnitInfoByRunLineID(runLineID, app).getTICKET();
	}

	private boolean lineFiveHasTheNewStation() {
		for (Station s : DataBase.queryStationsByRunLineID(5, app)) {
			if (s.getSTATIONNAME().equals("新开铺")) return true;
		}
		return false;
	}

	@Test
	public void aBadUpdateBodyChangesNothing() {
		// The body is cut off mid-JSON, so it cannot be applied at all.
		assertFalse(Tools.DealWithData(app, Tools.Analytical("[{\"op\":\"UPDATE UNITINFO SET TICKET = ?")));
		// the first op ran, the second fails: the whole body is rolled back
		assertFalse(Tools.DealWithData(app, Tools.Analytical("[{\"op\":\"UPDATE UNITINFO SET TICKET = ? WHERE RUNLINEID = ?\","
				+ "\"obj\":[\"9元\",\"1\"]},{\"op\":\"UPDATE NOSUCHTABLE SET A = ?\",\"obj\":[\"1\"]}]")));
		// Still the starting fare, so the first op of the rolled-back body did not stick.
		assertEquals("1元", fare(1));
	}

	@Test
	public void aFailedUpdateKeepsTheStoredVersion() throws Exception {
		final List<Integer> reported = new ArrayList<Integer>();
		// The threads' messages go through the main looper and arrive only when it is idled, hence
		// AppDriver.idle() before each check.
		WelcomeActivity.mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reported.add(msg.what);
			}
		};
		// the stand-in has no way from version 1 to 3
		new UpdateBaseDataThread(app, "1", "3").run();
		// run() was called on the test thread, so the work is already done and idling only
		// delivers its one message.
		AppDriver.idle();
		assertEquals("[6]", reported.toString());
		assertEquals("1", DataBase.queryDataBaseVersion(app).getDatabasever());

		// a server that answers 404, then none at all: each update reports its failure
		String server = MyApplication.BASEURL;
		for (String failing : new String[] { AppDriver.wrongPath(), AppDriver.nobodyThere() }) {
			reported.clear();
			MyApplication.BASEURL = failing;
			// The threads are built while BASEURL names the failing server, and it is restored
			// before they start, so the failures happen only if each thread takes the address when
			// constructed.
			Thread[] updates = { new UpdateBaseDataThread(app, "1", "2"), new UpdateDataThread(app, "1", "2"),
					new UpdateMessageThread(app, "1", "3", 2) };
			MyApplication.BASEURL = server;
			// Started and joined one at a time, so the codes arrive in a fixed order: 6, 9, then
			// 14.
			for (Thread update : updates) {
				update.start();
				update.join();
			}
			AppDriver.idle();
			assertEquals("[6, 9, 14]", reported.toString());
		}
		assertTrue(ShadowToast.showedToast("连接失败，请检查网络连接"));
		VersionInfo version = DataBase.queryDataBaseVersion(app);
		assertEquals("1 1 1", version.getDatabasever() + " " + version.getDataver() + " " + version.getNoticever());
	}

	@Test
	public void startUpTakesOnlyTheUpdatesTheServerHasNewer() throws Exception {
		MyApplication.StartNum = 0;
		// database version current: the server answers code 3, data only
		DataBase.UpdateBaseDataVer(app, "1", "2");
		// The version dialog is declined with 暂不, and the new-notice MessageDialog is closed with
		// 关闭, whose button starts TabHostActivity.
		assertTrue(AppDriver.startUp(AppDriver.launch(), null, "新版本", "暂不", "新消息", "关闭") instanceof TabHostActivity);
		assertTrue(ShadowToast.showedToast("升级更新数据成功"));
		assertFalse(ShadowToast.showedToast("升级基础数据成功"));
		// The fare change shows the data update ran, and the missing station shows the base update
		// did not.
		assertEquals("2元", fare(1));
		assertFalse(lineFiveHasTheNewStation());

		// data version current: code 2, database only
		ShadowToast.reset();
		DataBase.copyDataBase(app);
		// A fresh database with only the data version at 2, and isLoad cleared so the next launch
		// loads it again.
		DataBase.UpdateDataVer(app, "1", "2");
		DataBase.isLoad = false;
		assertTrue(AppDriver.startUp(AppDriver.launch(), null, "新版本", "暂不", "新消息", "关闭") instanceof TabHostActivity);
		assertTrue(ShadowToast.showedToast("升级基础数据成功"));
		assertFalse(ShadowToast.showedToast("升级更新数据成功"));
		assertEquals("1元", fare(1));
		assertTrue(lineFiveHasTheNewStation());
		assertEquals("2", DataBase.queryDataBaseVersion(app).getDatabasever());
	}
}
