// Stand-in for the AMap search SDK (which can't be had here), written for this app's calls:
// finds the places of PlaceList whose name holds the keyword and answers on the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceList;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	public static class Query {
		private final String keyword;
		private int pageNum;
		private int pageSize = 20;

		/** The type and city are not used: every place is in the one city. */
		public Query(String keyword, String type, String city) {
			this.keyword = keyword;
		}

		/** Pages count from 0. */
		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}
	}

	private final Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		ArrayList<PoiItem> found = new ArrayList<PoiItem>();
		for (PoiItem place : PlaceList.STATIONS) {
			if (place.getTitle().contains(query.keyword))
				found.add(place);
		}
		for (PoiItem place : PlaceList.LANDMARKS) {
			if (place.getTitle().contains(query.keyword))
				found.add(place);
		}
		int from = Math.min(query.pageNum * query.pageSize, found.size());
		int to = Math.min(from + query.pageSize, found.size());
		final PoiResult result = new PoiResult(query, new ArrayList<PoiItem>(found.subList(from, to)));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onPoiSearched(result, 0);
			}
		});
	}
}
