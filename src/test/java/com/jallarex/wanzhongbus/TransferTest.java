/*
 * Tests transfer planning reached from the More tab. Typing in the start or end box fetches place
 * suggestions, and tapping one fills the box and sets its point. Swapping the boxes moves both
 * texts and points. Confirming lists the plans between the two points, and tapping a plan opens a
 * pager of plan pages with arrows to the neighbouring plans. The tests also cover place searches
 * with no match, routes with no plan, and plans fed straight to the route callback. The helpers
 * read views as screen text with the trailing separator stripped.
 */
package com.jallarex.wanzhongbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.route.Plans;
import com.jallarex.wanzhongbus.activity.ChangeInsideActivity;
import com.jallarex.wanzhongbus.activity.ChangeLineActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Transfer planning (More > 公交换乘): place suggestions, plans between two places, plan pages. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

	private static final int START = R.id.txt_bus_choose_transfer_start_station_input;
	private static final int END = R.id.txt_bus_choose_transfer_end_station_input;
	/**
	 * The toast text shown whenever a search or a plan query finds nothing.
	 */
	private static final String NO_DATA = "对不起，没有搜索到相关数据！";

	@Before
	public void setUp() throws Exception {
		AppDriver.prepareDevice();
	}

	@After
	public void tearDown() {
		AppDriver.closeAll();
	}

	private Activity openTransfer() throws Exception {
		Activity tabs = AppDriver.startUp(AppDriver.launch(), null, "快捷方式", "确定", "新版本", "暂不", "新消息", "关闭");
		// Tab 3 is the More tab.
		Activity more = AppDriver.openTab(tabs, 3);
		more.findViewById(R.id.more_change).performClick(); // the row showing 公交换乘
		return AppDriver.next(more);
	}

	private static String text(Activity a, int id) {
		// Strips the trailing " |" separator, so a single value compares as plain text.
		return AppDriver.screenText(a.findViewById(id)).replaceAll("\\s*\\|$", "");
	}

	/** Types {@code typed} in a box, waits for the suggestions, taps {@code place}; returns the suggestions seen. */
	private static String pick(final Activity change, int box, String typed, final String place) throws Exception {
		((TextView) change.findViewById(box)).setText(typed);
		// Appending " |" lets the last suggestion match "] place |" like the others.
		AppDriver.waitFor("suggestion " + place, () -> (text(change, R.id.list_station) + " |").contains("] " + place + " |"));
		String suggestions = text(change, R.id.list_station);
		AppDriver.tap(change, place);
		return suggestions;
	}

	/** The plan page the pager shows. */
	private static String page(Activity inside) {
		ViewPager pager = (ViewPager) inside.findViewById(R.id.change_viewPager);
		// The adapter's page list is indexed by the pager's current item, which gives the page on
		// screen and not an off-screen neighbour.
		View shown = ((ChangeInsideActivity.myPagerAdapter) pager.getAdapter()).mListViews.get(pager.getCurrentItem());
		return AppDriver.screenText(shown).replaceAll("\\s*\\|$", "");
	}

	/** Title, then the bar with the arrows and the summary. */
	private static String header(Activity inside) {
		// The parent of the summary text also holds the previous and next arrows, so the header
		// shows which arrows are present.
		return text(inside, R.id.title) + " / " + AppDriver.screenText((View) inside.findViewById(R.id.text_msg).getParent());
	}

	private Activity plansFromMuseumToBookCity() throws Exception {
		Activity change = openTransfer();
		pick(change, START, "博物", "湖南省博物馆");
		pick(change, END, "袁家", "袁家岭书城");
		AppDriver.tap(change, "查询");
		return change;
	}

	@Test
	public void suggestionsFillBothEndsSwitchSwapsThemAndConfirmingListsThePlans() throws Exception {
		Activity change = openTransfer();
		// Querying with both boxes empty only shows the no-data toast.
		AppDriver.tap(change, "查询");
		assertTrue(ShadowToast.showedToast(NO_DATA));

		assertEquals("[0] 袁家岭 | \n  [1] 袁家岭书城", pick(change, START, "袁家", "袁家岭书城"));
		assertEquals("袁家岭书城", text(change, START));
		assertEquals("[0] 湖南省博物馆", pick(change, END, "博物", "湖南省博物馆"));
		assertEquals("湖南省博物馆", text(change, END));

		// Swapping exchanges the points along with the texts; the plans below run from the museum
		// to the book city.
		AppDriver.tap(change, "交换");
		assertEquals("湖南省博物馆", text(change, START));
		assertEquals("袁家岭书城", text(change, END));
		// the points went with the texts: from near 东塘 to near 袁家岭, 2路 direct or 2路 then 1路 at 火车站
		AppDriver.tap(change, "查询");
		assertEquals("[0] 1 | 2路 | 直达,距离约2.8公里,共3站 | \n  [1] 2 | 2路→1路 | 换乘1次,距离约2.8公里,共3站",
				text(change, R.id.list_history));
	}

	@Test
	public void aPlanOpensAtItsPageAndTheArrowsMoveBetweenPlans() throws Exception {
		Activity change = plansFromMuseumToBookCity();
		AppDriver.tap(change, "2路→1路");
		final Activity inside = AppDriver.next(change);
		// Waits for the pager to reach plan 2 before reading it.
		AppDriver.waitFor("plan 2", () -> text(inside, R.id.title).equals("方案2"));
		// The last plan has only the previous arrow.
		assertEquals("方案2 / 上一个 | 换乘1次,距离约2.8公里,共3站 |", header(inside));
		assertEquals("湖南省博物馆 | 步行到达 东塘站 | 乘   | 2路 |   到 | 火车站 | 乘   | 1路 |   到 | 袁家岭 | "
				+ "步行83米到达目的地 | 袁家岭书城", page(inside));

		AppDriver.tap(inside, "上一个");
		// The first plan has only the next arrow.
		assertEquals("方案1 / 直达,距离约2.8公里,共3站 | 下一个 |", header(inside));
		assertEquals("湖南省博物馆 | 步行到达 东塘站 | 乘   | 2路 |   到 | 袁家岭 | 步行83米到达目的地 | 袁家岭书城", page(inside));

		AppDriver.tap(inside, "下一个");
		assertEquals("方案2 / 上一个 | 换乘1次,距离约2.8公里,共3站 |", header(inside));
	}

	@Test
	public void noMatchingPlaceNoPlanOrAClearedBoxSaysNoData() throws Exception {
		Activity change = openTransfer();
		ShadowToast.reset();
		((TextView) change.findViewById(START)).setText("机场");
		// Typing alone starts the place search; a name with no match shows the no-data toast.
		AppDriver.waitFor("the search", () -> ShadowToast.shownToastCount() > 0);
		assertEquals(NO_DATA, ShadowToast.getTextOfLatestToast());

		// both places are nearest 袁家岭: no bus to take
		pick(change, START, "袁家", "袁家岭");
		pick(change, END, "书城", "袁家岭书城");
		ShadowToast.reset();
		AppDriver.tap(change, "查询");
		// Both points are nearest the same station, so no plan comes back and the plan list stays
		// empty.
		assertTrue(ShadowToast.showedToast(NO_DATA));
		assertEquals("", text(change, R.id.list_history));

		// a cleared box drops the picked points: typing the name again picks nothing
		pick(change, END, "博物", "湖南省博物馆");
		((TextView) change.findViewById(END)).setText("");
		((TextView) change.findViewById(END)).setText("湖南省博物馆");
		ShadowToast.reset();
		AppDriver.tap(change, "查询");
		assertTrue(ShadowToast.showedToast(NO_DATA));
		assertEquals("", text(change, R.id.list_history));
	}

	@Test
	public void aPlanOnFootAndALineNameWithoutBracketsKeepSummariesWithTheirPlans() throws Exception {
		ChangeLineActivity change = (ChangeLineActivity) openTransfer();
		// Feeds the route callback two plans directly, a walk-only plan and a direct 1路 ride over
		// 2 stations and 1300 m, with result code 0.
		change.onBusRouteSearched(Plans.of(Plans.walk("步行300米到达目的地"), Plans.ride("1路", "芙蓉广场", 2, 1300)), 0);
		AppDriver.idle();
		// The walk-only plan's row shows its number but no line name and no summary, and the ride
		// keeps its own summary in the second row.
		assertEquals("[0] 1 | \n  [1] 2 | 1路 | 直达,距离约1.3公里,共2站", text(change, R.id.list_history));
		AppDriver.tap(change, "1路");
		final Activity inside = AppDriver.next(change);
		AppDriver.waitFor("plan 2", () -> text(inside, R.id.title).equals("方案2"));
		assertEquals("方案2 / 上一个 | 直达,距离约1.3公里,共2站 |", header(inside));
		assertEquals("乘   | 1路 |   到 | 芙蓉广场", page(inside));
		AppDriver.tap(inside, "上一个");
		// The walk-only plan shows no summary, only the next arrow.
		assertEquals("方案1 / 下一个 |", header(inside));
		assertEquals("步行300米到达目的地", page(inside));
	}

	@Test
	public void aSinglePlanShowsNoArrows() throws Exception {
		Activity change = openTransfer();
		pick(change, START, "火车", "火车站");
		pick(change, END, "芙蓉", "芙蓉广场");
		AppDriver.tap(change, "查询");
		// One plan gives one row: a direct ride on 1路.
		assertEquals("[0] 1 | 1路 | 直达,距离约1.3公里,共2站", text(change, R.id.list_history));
		AppDriver.tap(change, "1路");
		Activity inside = AppDriver.next(change);
		AppDriver.idle();
		// With a single plan, neither arrow is shown.
		assertEquals("方案1 / 直达,距离约1.3公里,共2站 |", header(inside));
		assertEquals("火车站 | 步行到达 火车站站 | 乘   | 1路 |   到 | 芙蓉广场 | 步行0米到达目的地 | 芙蓉广场", page(inside));
	}
}
