/*
 * Shows the stations of one bus line in a pager with one page per direction, under tab labels and
 * a sliding cursor image. init reads the line number and page position from the intent and looks
 * up every entry for that line. It fills the first list from the first entry, and the second list
 * only when there are exactly two entries. Selecting a page moves the cursor, points runLine at
 * that page's entry and sends message 0 to a static handler, which reloads that page's station
 * list. When the intent flags were 0, tapping a station opens BusInfoActivity with that direction
 * and station.
 */
package com.jallarex.wanzhongbus.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallarex.wanzhongbus.R;
import com.jallarex.wanzhongbus.adapter.StationItemAdapter;
import com.jallarex.wanzhongbus.data.DataBase;
import com.jallarex.wanzhongbus.model.RunLine;
import com.jallarex.wanzhongbus.model.Station;

import java.util.ArrayList;
import java.util.List;

public class QueryByStationActivity extends Activity implements View.OnClickListener {
	private ListView listView1, listView2;
	private ImageView imageView;
	private Button back;
	private TextView title, textView1, textView2;

	private List<View> views;
	private RelativeLayout layout;
	private ViewPager viewPager;

	/**
	 * Margin that centres the cursor image under its tab; set by InitImageView.
	 */
	private int offset = 0; // 动画图片偏移量
	/**
	 * Page the cursor is under; the handler reads it to choose which list to refill.
	 */
	private int currIndex = 0;
	private int bmpW;
	/**
	 * Starting page from the "position" extra; also indexes arrayListLine when init first sets
	 * runLine.
	 */
	private int position = 0;
	private String LineName;

	/**
	 * Direction being loaded: init sets it while building the lists, and onPageSelected sets it
	 * just before messaging the handler.
	 */
	private RunLine runLine;

	private StationItemAdapter stationItemAdapter;
	private ArrayList<RunLine> arrayListLine = new ArrayList<RunLine>();
	private ArrayList<Station> stations;

	/**
	 * Intent flags copied in init; station taps open bus info only when this is 0.
	 */
	private int flag = -1;

	/**
	 * Static, so each onCreate replaces the handler any earlier instance stored here.
	 */
	private static Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_by_station);
		// init must run first: InitImageView and InitViewPager read arrayListLine, and the pager
		// pages are the lists init creates.
		init();
		InitImageView();
		InitViewPager();

		// Created before the posted setCurrentItem below runs, because a page change calls
		// onPageSelected, which sends to this handler.
		handler = new Handler() {

			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case 0:
					// Reloads the stations for runLine, which onPageSelected set to the line of
					// the page just selected, into that page's list only.
					if (runLine.getLINENO() != null) {
						stations = DataBase.queryStationsByRunLineID(runLine.getID(), QueryByStationActivity.this);
						if (stations != null) {
							stationItemAdapter = new StationItemAdapter(
									QueryByStationActivity.this, true);
							stationItemAdapter.RefreshSites(stations);
							stationItemAdapter.notifyDataSetChanged();
							// currIndex is updated in onPageSelected before the message is sent,
							// so the new adapter goes to the selected page.
							if (currIndex == 0) {
								listView1.setAdapter(stationItemAdapter);
							} else {
								listView2.setAdapter(stationItemAdapter);
							}
						} else {
							Toast.makeText(
									QueryByStationActivity.this,
									"该线路暂无站点信息", Toast.LENGTH_SHORT)
									.show();
						}
					}
					break;
				default:
					break;
				}
			};
		};
		// Sets the starting page on the UI thread, using the "position" extra read in init().
		viewPager.post(new Runnable() {

			@Override
			public void run() {
				viewPager.setCurrentItem(position);
			}
		});
	}

	/**
	 * 初始化系统变量
	 */
	private void init() {
		// Both extras are read without checks, and position must be a valid index into the entries
		// found for LineName.
		position = getIntent().getExtras().getInt("position");
		LineName = getIntent().getExtras().getString("LineName");
		arrayListLine = DataBase.queryLinesByName(LineName);
		runLine = arrayListLine.get(position);
		flag = this.getIntent().getFlags();

		stations = new ArrayList<Station>();
		listView1 = new ListView(this);
		listView2 = new ListView(this);
		listView1.setDivider(null);
		listView2.setDivider(null);
		listView1.setSelector(R.color.gray_1);
		listView2.setSelector(R.color.gray_1);

		title = (TextView) findViewById(R.id.title);
		layout = (RelativeLayout) findViewById(R.id.title_relativelayout);
		layout.setVisibility(View.VISIBLE);
		title.setText("选择乘车站点");

		back = (Button) findViewById(R.id.button_back);
		textView1 = (TextView) findViewById(R.id.text1);
		textView2 = (TextView) findViewById(R.id.text2);
		textView1.setOnClickListener(new MyOnClickListener(0));
		textView2.setOnClickListener(new MyOnClickListener(1));
		back.setOnClickListener(this);

		// Each tab is labelled with the end station of its direction; with a single entry only the
		// first tab gets text.
		if (arrayListLine.size() > 1) {
			textView1.setText("开往 " + arrayListLine.get(0).getENDSTATION());
			textView2.setText("开往 " + arrayListLine.get(1).getENDSTATION());
		} else {
			textView1.setText("开往 " + arrayListLine.get(0).getENDSTATION());
		}

		// The first page lists the first direction, whichever direction was picked.
		runLine = arrayListLine.get(0);
		if (runLine.getLINENO() != null) {
			stations = DataBase.queryStationsByRunLineID(runLine.getID(), this);
			stationItemAdapter = new StationItemAdapter(this, true);
			stationItemAdapter.RefreshSites(stations);
			if (arrayListLine != null && arrayListLine.size() > 0) {
				listView1.setAdapter(stationItemAdapter);
				listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						Station station = (Station) listView1
								.getItemAtPosition(position);
						ArrayList<RunLine> runLines = new ArrayList<RunLine>();
						Bundle bundle = new Bundle();
						Intent intent = new Intent();
						// The next screen gets a one-element list holding this direction under
						// "runLines", plus the tapped station and the flag.
						if (flag == 0) {
							runLines.add(arrayListLine.get(0));
							bundle.putSerializable("runLines", runLines);
							bundle.putSerializable("station", station);
							bundle.putInt("flag", flag);
							intent.setClass(QueryByStationActivity.this,
									BusInfoActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				});
				// With one direction the second tab is hidden; listView2 gets stations only when
				// there are exactly two entries.
				if (arrayListLine.size() == 1) {
					textView2.setVisibility(View.GONE);
				} else if (arrayListLine.size() == 2) {
					runLine = arrayListLine.get(1);
					if (runLine.getLINENO() != null) {
						stations = DataBase.queryStationsByRunLineID(
								runLine.getID(), this);
						stationItemAdapter = new StationItemAdapter(this, true);
						stationItemAdapter.RefreshSites(stations);
						listView2.setAdapter(stationItemAdapter);
						listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int position, long arg3) {
								Station station = (Station) listView2
										.getItemAtPosition(position);
								ArrayList<RunLine> runLines = new ArrayList<RunLine>();
								Bundle bundle = new Bundle();
								Intent intent = new Intent();
								if (flag == 0) {
									runLines.add(arrayListLine.get(1));
									bundle.putSerializable("runLines",
											runLines);
									bundle.putSerializable("station", station);
									bundle.putInt("flag", flag);
									intent.setClass(
											QueryByStationActivity.this,
											BusInfoActivity.class);
									intent.putExtras(bundle);
									startActivity(intent);
								}
							}
						});
					}
				}
			}
		}
	}

	/**
	 * 初始化ViewPager及内容
	 */
	private void InitViewPager() {
		viewPager = (ViewPager) findViewById(R.id.vPager);
		views = new ArrayList<View>();

		if (arrayListLine != null || arrayListLine.size() > 0) {
			// One entry gives a one-page pager; any other count gives two pages.
			if (arrayListLine.size() == 1) {
				views.add(listView1);
			} else {
				views.add(listView1);
				views.add(listView2);
			}
		}

		viewPager.setAdapter(new MyViewPagerAdapter(views));
		// The change listener is set after this call, so selecting page 0 here sends no reload
		// message.
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 初始化动画
	 */
	private void InitImageView() {
		imageView = (ImageView) findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.action_viewpa_bar).getWidth();// 获取图片宽度

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;

		// Example with screenW 1080 and bmpW 200: one tab gives offset (1080-200)/2 = 440; two
		// tabs give (540-200)/2 = 170, centring the cursor in a half-width tab.
		if (arrayListLine.size() == 1) {
			offset = (screenW - bmpW) / 2;
		} else {
			offset = (screenW / 2 - bmpW) / 2;
		}

		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Distance between the cursor positions of neighbouring tabs; with the two-tab numbers
		 * above, 170*2+200 = 540, half the screen.
		 */
		int one = offset * 2 + bmpW;
		int two = one * 2;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int pageNumber) {

			// Slides from the old tab's position to the new one's; setFillAfter keeps the cursor
			// where it ends.
			Animation animation = new TranslateAnimation(one * currIndex, one
					* pageNumber, 0, 0);
			currIndex = pageNumber;
			animation.setFillAfter(true);
			animation.setDuration(300);
			imageView.startAnimation(animation);

			// Set before the message so the handler loads stations for the page just selected.
			runLine = arrayListLine.get(pageNumber);
			Message message = new Message();
			message.what = 0;
			handler.sendMessage(message);
		}
	}

	private class MyOnClickListener implements
			android.view.View.OnClickListener {
		/**
		 * Page this tab selects in the pager.
		 */
		private int index = 0;

		public MyOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View arg0) {

			viewPager.setCurrentItem(index);
		}
	}

	/**
	 * Pages are ready-made views from the list; each view is also the key for its page, so
	 * isViewFromObject compares by identity.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		default:
			break;
		}
	}
}
