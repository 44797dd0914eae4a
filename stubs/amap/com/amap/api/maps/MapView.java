// Stand-in for the AMap map SDK (its renderer can't be had here), written for this app's calls:
// a plain view holding an AMap, which it reports loaded once resumed.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private final AMap map = new AMap();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable loader = new Runnable() {
		@Override
		public void run() {
			map.load();
		}
	};

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		return map;
	}

	/**
	 * AMap needs this call; this stub's map works without it.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
		handler.post(loader);
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		handler.removeCallbacks(loader);
	}
}
