package com.jallarex.wanzhongbus;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README: mvn -B test -Pstart): the app under Robolectric, launched from its manifest
 * launcher as a phone launches it, against the transit stand-in; prints what each screen shows.
 * It is the host's part, not a test: the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppDriver.prepareDevice();
		Activity welcome = AppDriver.launch();
		System.out.println("== " + welcome.getClass().getSimpleName());
		// System.out takes the place of null, and the prompt and button pairs answer each start-up
		// dialog in turn.
		Activity next = AppDriver.startUp(welcome, System.out, "快捷方式", "确定", "新版本", "暂不", "新消息", "关闭");
		System.out.println("== " + next.getClass().getSimpleName() + ": " + AppDriver.screenText(next));
		// Tabs 0 to 3, printed as 1 to 4.
		for (int i = 0; i < 4; i++) {
			Activity tab = AppDriver.openTab(next, i);
			System.out.println("== tab " + (i + 1) + ": " + tab.getClass().getSimpleName() + "\n" + AppDriver.screenText(tab));
		}
	}
}
