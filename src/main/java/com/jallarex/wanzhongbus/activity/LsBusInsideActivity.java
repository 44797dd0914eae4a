/*
 * Shows two bus interior images in a two-page ViewPager, one page per bus ID taken from the
 * launching intent's extras BUSID and BUSID2. Each ImageView is filled by its own background task,
 * which fetches a bitmap through LsCarGPSData.GPSCarPic and sets it on the UI thread. A RadioGroup
 * and the pager are kept in step both ways: checking a button moves the pager, and selecting a
 * page checks the matching button, with index following the current page.
 */
package com.jallarex.wanzhongbus.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jallarex.wanzhongbus.R;
import com.jallarex.wanzhongbus.data.LsCarGPSData;

import java.util.ArrayList;
import java.util.List;

public class LsBusInsideActivity extends Activity implements View.OnClickListener {
	private TextView title;
	private ImageView inside1,inside2;
	private ViewPager mPager;					// 页卡内容
	private Button back;						// 返回键		
	private RadioGroup group;                   // 页卡切换按钮
	/**
	 * Holds 0 or 1, updated by both the radio group listener and the page listener.
	 */
	private int index;                          // 当前页卡编号
	private String _carId,_carId2;
	private myPagerAdapter mpAdapter = null;
	private List<View> listViews;
	private LocalActivityManager manager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ls_bus_inside);
		
		title = (TextView) findViewById(R.id.title);
		title.setText("车内拥挤情况");
		
		back = (Button) findViewById(R.id.button_back);
		mPager = (ViewPager) findViewById(R.id.viewPager);
		
		// The manager receives dispatchCreate with the saved state here; the page listener later
		// calls dispatchResume on it at each page selection.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		_carId = bundle.getString("BUSID");
		_carId2 = bundle.getString("BUSID2");
		InitViewPager();
		
		group = (RadioGroup) findViewById(R.id.bus_inside_RadioGroup);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.bus_01:
					index = 0;
					mPager.setCurrentItem(0);
					break;

				case R.id.bus_02:
					index = 1;
					mPager.setCurrentItem(1);
					break;
					
				default:
					break;
				}
			}
		});
		
		back.setOnClickListener(this);
		
	}
	
	/**
	 * 初始化ViewPager页卡内容
	 */
	private void InitViewPager() {
		
		listViews = new ArrayList<View>();
		mpAdapter = new myPagerAdapter(listViews);
		
		inside1 = new ImageView(this);
		inside2 = new ImageView(this);
		
		ImgAsyncTask task1 = new ImgAsyncTask(LsBusInsideActivity.this, inside1);
		// Each task gets its bus ID plus the fixed second argument "2", passed unchanged to
		// GPSCarPic.
		task1.execute(_carId,"2");
		
		ImgAsyncTask task2 = new ImgAsyncTask(LsBusInsideActivity.this, inside2);
		task2.execute(_carId2,"2");
		
		// The views exist before the tasks finish, so a task that completes later still draws into
		// the page it was given.
		listViews.add(inside1);
		listViews.add(inside2);
		
		// With two pages and one page kept offscreen on each side, both pages stay attached while
		// swiping.
		mPager.setOffscreenPageLimit(1);
		mPager.setAdapter(mpAdapter);
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new myOnPageChangeListener());
		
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
	
	/**
	 * 异步线程下载车辆图片
	 */
	class ImgAsyncTask extends AsyncTask<String, Integer, Bitmap> {
		/**
		 * Set in the constructor; onPostExecute draws the fetched bitmap into it on the UI thread.
		 */
		ImageView imageView = null;
		public ImgAsyncTask(Context context, ImageView imgV) {
			imageView=imgV;
			
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			String CarID = params[0];
			String imgStr = params[1];
			Bitmap bitmap;
			try {
				bitmap = LsCarGPSData.GPSCarPic(CarID,imgStr);
				
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure in the fetch yields null, and onPostExecute then leaves the image
				// empty.
				bitmap = null;
			}
			
			return bitmap;
		}
		
		@Override
		// doInBackground的返回值作为参数传递给此函数。
		protected void onPostExecute(Bitmap result) {
			// 这里是UI线程，可以更新UI元素
			if(result!=null){
				imageView.setImageBitmap(result);
				
			}
			
			
		}
	}	
	
	public class myOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			
			manager.dispatchResume();
			
			
			switch (arg0) {
			case 0:
				index = 0;
				// Checking the button fires onCheckedChanged, which calls setCurrentItem with the
				// page already selected.
				group.check(R.id.bus_01);
				mPager.setCurrentItem(0);
				mpAdapter.notifyDataSetChanged();
				break;
				
			case 1:
				index = 1;
				group.check(R.id.bus_02);
				mPager.setCurrentItem(1);
				mpAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
		
	}
	
	/**
	 * 定义一个ViewPager适配器
	 *
	 */
	public class myPagerAdapter extends PagerAdapter {
		/**
		 * The same list instance that InitViewPager fills, so getCount also counts pages added
		 * after this adapter was built.
		 */
		public List<View> mListViews;

		public myPagerAdapter(List<View> mListViews) {    
			this.mListViews = mListViews;    
		}

		/**
		 * Removes the view at the given position from the pager, undoing instantiateItem.
		 */
		@Override    
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews.get(arg1));    
		}

		@Override    
		public void finishUpdate(View arg0) { 
			
		}

		@Override    
		public int getCount() {
			return mListViews.size();
		}

		/**
		 * Adds the page view as child 0 of the pager and returns the view itself as the page key,
		 * which is why isViewFromObject compares by identity.
		 */
		@Override    
		public Object instantiateItem(View arg0, int arg1){
			((ViewPager) arg0).addView(mListViews.get(arg1), 0);    
			return mListViews.get(arg1);
			
		}

		@Override    
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == (arg1); 
		}

		@Override    
		public void restoreState(Parcelable arg0, ClassLoader arg1) { 
			
		}

		@Override    
		public Parcelable saveState() {  return null; }
		@Override    
		public void startUpdate(View arg0) {
		
		}    
	}
	
}
