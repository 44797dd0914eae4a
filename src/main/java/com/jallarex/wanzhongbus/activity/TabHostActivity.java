/*
 * Hosts the app's four main screens as TabHost tabs, each backed by its own activity intent, and
 * switches tabs from a bottom RadioGroup instead of the tab indicators. onCheckedChanged maps each
 * radio button id to one tab tag. onCreate also creates a connectivity receiver, keeps it in a
 * static field and registers it, and onDestroy unregisters it, so the receiver is registered only
 * while this activity exists.
 */
package com.jallarex.wanzhongbus.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.jallarex.wanzhongbus.R;

/**
 * Main screen: four tabs (lines, stations, favourites, more) switched by the radio buttons at the
 * bottom. It also registers the network receiver that other screens ask before going online.
 */
public class TabHostActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Static so other screens can reach it as TabHostActivity.receiver; it stays null until
	 * onCreate has run.
	 */
	public static NetworkReceiver receiver;
	private TabHost tabHost;
	private RadioGroup radioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhost);

		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("lines").setIndicator("线路")
				.setContent(new Intent(this, QueryByLineActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("stations").setIndicator("站点")
				.setContent(new Intent(this, ByStationActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("favorite").setIndicator("收藏")
				.setContent(new Intent(this, MyFavoriteActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("more").setIndicator("更多")
				.setContent(new Intent(this, MoreActivity.class)));

		radioGroup = (RadioGroup) findViewById(R.id.rg_main_btns);
		radioGroup.setOnCheckedChangeListener(this);
		// The listener is set first, so this check fires onCheckedChanged and the lines tab opens
		// as the starting tab.
		radioGroup.check(R.id.linesHomeTab);

		// Created with this activity as context, but the receiver keeps only the application
		// context from it.
		receiver = new NetworkReceiver(this);
		registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.linesHomeTab:
			tabHost.setCurrentTabByTag("lines");
			break;
		case R.id.stationsTab:
			tabHost.setCurrentTabByTag("stations");
			break;
		case R.id.favoriteTab:
			tabHost.setCurrentTabByTag("favorite");
			break;
		case R.id.moreTab:
			tabHost.setCurrentTabByTag("more");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
	}

	/**
	 * 网络状态监听。hasConnection() 每次调用时读取当前的网络状态。
	 */
	public static class NetworkReceiver extends BroadcastReceiver {

		private Context context;

		public NetworkReceiver(Context context) {
			// Holding the application context keeps the receiver from referring to the activity
			// that created it.
			this.context = context.getApplicationContext();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast is only logged; callers get the state by calling hasConnection
			// whenever they need it.
			Log.d("NetworkReceiver", "hasConnection: " + hasConnection());
		}

		/** 是否有可用的网络连接 */
		public boolean hasConnection() {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// No active network gives null, and a network that is present but not yet connected
			// also gives false.
			return networkInfo != null && networkInfo.isConnected();
		}
	}
}
