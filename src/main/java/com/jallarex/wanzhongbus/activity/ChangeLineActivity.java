/*
 * Lets the user pick a start and end place and lists bus transfer routes between them. Each edit
 * of either box starts an asynchronous keyword place search, and the results fill a station list;
 * tapping a row stores that place's coordinates for the box that started the search. The confirm
 * button starts an asynchronous bus route search between the two stored points, and the returned
 * paths fill a second list. Tapping a path opens ChangeInsideActivity. Both search callbacks leave
 * list updates to a Handler, which takes message 0 for routes and 1 for stations.
 */
package com.jallarex.wanzhongbus.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.jallarex.wanzhongbus.R;
import com.jallarex.wanzhongbus.adapter.ChangeLineAdapter;
import com.jallarex.wanzhongbus.adapter.ChangeLineStationAdapter;
import com.jallarex.wanzhongbus.util.AMapUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChangeLineActivity extends Activity implements View.OnClickListener,
		PoiSearch.OnPoiSearchListener, RouteSearch.OnRouteSearchListener {

	/**
	 * Last successful route result; its path list is copied into busPaths before the route list is
	 * shown.
	 */
	private BusRouteResult busRouteResult;
	private ChangeLineAdapter changeLineAdapter;
	private ChangeLineStationAdapter changeLineStationAdapter;
	private RouteSearch routeSearch;
	private PoiSearch.Query startSearchQuery;// 起点poi搜索请求
	private PoiSearch.Query endSearchQuery;// 终点poi搜索请求
	private String strStart;// 要输入的poi搜索关键字
	private String strEnd;// 要输入的poi搜索关键字
	private AutoCompleteTextView start_station_input;
	private AutoCompleteTextView end_station_input;
	private Button back;
	private TextView title;
	private String keyWord = "";
	private LatLonPoint staLonPoint;
	private LatLonPoint endLonPoint;
	private ProgressDialog progDialog = null;
	/**
	 * Passed unchanged as the bus query mode of every route query.
	 */
	private int busMode = 0;
	private Button btn_switch;
	private Button btn_bus_comfirm_transfer_station;
	/**
	 * Replaced by each non-empty route result; the same list feeds the route adapter and is sent
	 * whole to ChangeInsideActivity.
	 */
	private List<BusPath> busPaths = new ArrayList<BusPath>();
	/**
	 * Replaced by each accepted place result; the station list's row clicks read it by position,
	 * so it must match what the list shows.
	 */
	private List<PoiItem> poiItems = new ArrayList<PoiItem>();
	private Handler handler;
	private ListView list_history;
	private ListView list_station;

	/**
	 * Only startSearchResult and endSearchResult set these two flags, and always to opposite
	 * values. They record which box started the latest place search, so results and row taps go to
	 * that box.
	 */
	private boolean isSta;
	private boolean isEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_line);
		initView();
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		init();

		// Both message codes are sent from the search callbacks. The Handler is the only place
		// that shows either list, and showing one hides the other.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					list_history.setVisibility(View.VISIBLE);
					list_station.setVisibility(View.GONE);
					// A fresh route adapter is made for each route result, while case 1 reuses the
					// single station adapter built at the end of init.
					changeLineAdapter = new ChangeLineAdapter(
							ChangeLineActivity.this);
					changeLineAdapter.updateAdapter(busPaths);
					changeLineAdapter.notifyDataSetChanged();
					list_history.setAdapter(changeLineAdapter);

					break;
				case 1:
					list_station.setVisibility(View.VISIBLE);
					list_history.setVisibility(View.GONE);
					changeLineStationAdapter.upDateAdapter(poiItems);
					changeLineStationAdapter.notifyDataSetChanged();
					list_station.setAdapter(changeLineStationAdapter);
					
					break;
				default:
					break;
				}
			}
		};
	}

	// 初始化
	private void init() {
		// 初始化顶部
		title = (TextView) findViewById(R.id.title);
		title.setText("公交换乘");
		back = (Button) findViewById(R.id.button_back);
		back.setOnClickListener(this);

		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);

		start_station_input = (AutoCompleteTextView) findViewById(R.id.txt_bus_choose_transfer_start_station_input);
		list_history = (ListView) findViewById(R.id.list_history);
		list_station = (ListView) findViewById(R.id.list_station);
		end_station_input = (AutoCompleteTextView) findViewById(R.id.txt_bus_choose_transfer_end_station_input);
		btn_switch = (Button) findViewById(R.id.btn_switch);
		btn_bus_comfirm_transfer_station = (Button) findViewById(R.id.btn_bus_comfirm_transfer_station);
		// 控制list的显示隐藏
		start_station_input
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Losing focus hides only the station list; the route list keeps its
						// state.
						if(!hasFocus){
							list_station.setVisibility(View.GONE);
						}
					}
				});
		start_station_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// keyWord is only used to test for an empty box. Clearing either box nulls both
				// stored points, so both places must be picked again before confirm will search.
				keyWord = AMapUtil.checkEditText(start_station_input);
				if ("".equals(keyWord)) {
					staLonPoint = null;
					endLonPoint = null;
				} else {
					startSearchResult();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Only moves the cursor to the end, so the TextWatcher is not triggered here.
		start_station_input.setSelection(start_station_input.length());

		end_station_input
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(!hasFocus){
							list_station.setVisibility(View.GONE);
						}
					}
				});
		end_station_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				keyWord = AMapUtil.checkEditText(end_station_input);
				if ("".equals(keyWord)) {
					staLonPoint = null;
					endLonPoint = null;
				} else {
					endSearchResult();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		end_station_input.setSelection(end_station_input.length());

		btn_switch.setOnClickListener(this);
		btn_bus_comfirm_transfer_station.setOnClickListener(this);

		list_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(ChangeLineActivity.this,
						ChangeInsideActivity.class);
				// The whole path list goes with the tapped index, so the next screen picks the
				// route itself.
				intent.putExtra("buspth", (Serializable) busPaths);
				intent.putExtra("beg", start_station_input.getText().toString());
				intent.putExtra("ovr", end_station_input.getText().toString());
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
		
		list_station.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Which box receives the tapped place depends on the box that started the last
				// search, not the one holding focus. setText then re-enters that box's
				// TextWatcher, which starts a new place search for the chosen title.
				if(isSta){
					if(poiItems!=null){
						strStart = poiItems.get(position).getTitle();
						// Tapping a row is the only way, besides swapping, that a stored point
						// gets set.
						staLonPoint = new LatLonPoint(poiItems.get(position).getLatLonPoint().getLatitude(),poiItems.get(position).getLatLonPoint().getLongitude());
						start_station_input.setText(strStart);
					}
				}
				
				if(isEnd){
					if(poiItems!=null){
						strEnd = poiItems.get(position).getTitle();
						endLonPoint = new LatLonPoint(poiItems.get(position).getLatLonPoint().getLatitude(),poiItems.get(position).getLatLonPoint().getLongitude());
						end_station_input.setText(strEnd);
					}
				}
			}
		});

		changeLineStationAdapter = new ChangeLineStationAdapter(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bus_comfirm_transfer_station:
			searchRoute();
			break;
		case R.id.btn_switch:
			String stat = start_station_input.getText().toString();
			String endt = end_station_input.getText().toString();
			// Old points are held in locals because the two setText calls run the TextWatchers.
			// Those can null both points when a box becomes empty, so the swapped values are
			// assigned only after both texts are set.
			LatLonPoint up = staLonPoint;
			LatLonPoint down = endLonPoint;
			
			end_station_input.setText(stat);
			start_station_input.setText(endt);
			
			staLonPoint = down;
			endLonPoint = up;
			
			break;
		case R.id.button_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 开始搜索路径规划方案
	 */
	private void searchRoute() {
		// Both points must come from tapped results or a swap; typed text alone never sets them.
		if (staLonPoint != null && endLonPoint != null) {

			// The dialog cannot be cancelled, so it stays up until onBusRouteSearched dismisses
			// it.
			showProgressDialog();// 显示进度对话框
			final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
					staLonPoint, endLonPoint);
			RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(
					fromAndTo, busMode, "0731", 0);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市区号，第四个参数表示是否计算夜班车，0表示不计算
			routeSearch.calculateBusRouteAsyn(query);// 异步路径规划公交模式查询
		} else {
			Toast.makeText(this, "对不起，没有搜索到相关数据！",
					Toast.LENGTH_LONG).show();
		}
	}

	// 根据输入搜索起点
	public void startSearchResult() {
		strStart = start_station_input.getText().toString().trim();
		if (strStart != null || strStart.length() > 0) {
			
			isSta = true;
			isEnd = false;
			
			// Each query is a new object, and onPoiSearched accepts only results whose query
			// equals the latest one stored here. Results from earlier keystrokes are therefore
			// dropped.
			startSearchQuery = new PoiSearch.Query(strStart, "", "0731");
			// Only the first page of up to 20 places is requested; no further pages are ever
			// fetched.
			startSearchQuery.setPageNum(0);
			startSearchQuery.setPageSize(20);
			PoiSearch poiSearch = new PoiSearch(this, startSearchQuery);
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.searchPOIAsyn();
		}
	}

	// 根据输入搜索终点
	public void endSearchResult() {
		strEnd = end_station_input.getText().toString().trim();
		if (strEnd != null || strEnd.length() > 0) {
			
			isEnd = true;
			isSta = false;
			
			endSearchQuery = new PoiSearch.Query(strEnd, "", "0731");
			endSearchQuery.setPageNum(0);
			endSearchQuery.setPageSize(20);
			PoiSearch poiSearch = new PoiSearch(this, endSearchQuery);
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.searchPOIAsyn();
		}
	}

	// 开始路线搜索
	public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				startPoint, endPoint);
		RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(
				fromAndTo, busMode, "0731", 0);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市区号，第四个参数表示是否计算夜班车，0表示不计算
		routeSearch.calculateBusRouteAsyn(query);// 异步路径规划公交模式查询
	}

	/**
	 * 显示进度对话框
	 */
	private void showProgressDialog() {
		// One dialog is created lazily and reused for later searches.
		if (progDialog == null)
			progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(false);
		progDialog.setMessage("正在搜索");
		progDialog.show();
	}

	/**
	 * 隐藏进度对话框
	 */
	private void dissmissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	/** 输入框关键字的poi搜索结果回调 */
	@Override
	public void onPoiSearched(PoiResult poiResult, int rCode) {

		// A code of 0 is the only success path. Two other codes get their own messages, and any
		// other code gets a generic retry message.
		if (rCode == 0) {
			if (poiResult != null && poiResult.getQuery() != null) {

				// The result is matched to the most recent query, start or end, that the flags
				// name. Results from any other query, for example an older keystroke or the other
				// box's last one, are dropped without showing anything.
				if (isSta && poiResult.getQuery().equals(startSearchQuery)) {

					// The old station rows stay on screen when a result is empty, since only the
					// toast is shown and no message is sent.
					poiItems = poiResult.getPois();
					if (poiItems.size() > 0) {
						handler.sendEmptyMessage(1);
					} else {

						Toast.makeText(this, "对不起，没有搜索到相关数据！",
								Toast.LENGTH_LONG).show();
					}
				} else if (isEnd && poiResult.getQuery().equals(endSearchQuery)) {

					poiItems = poiResult.getPois();
					if (poiItems.size() > 0) {
						handler.sendEmptyMessage(1);
					} else {

						Toast.makeText(this, "对不起，没有搜索到相关数据！",
								Toast.LENGTH_LONG).show();
					}
				}

			} else {
				Toast.makeText(this, "对不起，没有搜索到相关数据！",
						Toast.LENGTH_LONG).show();
			}
		} else if (rCode == 27) {
			Toast.makeText(this, "搜索失败,请检查网络连接！", Toast.LENGTH_LONG).show();
		} else if (rCode == 32) {
			Toast.makeText(this, "key验证无效！", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, "未知错误，请稍后重试！", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {

		// Dismissing first closes the dialog on every outcome, including errors.
		dissmissProgressDialog();
		if (rCode == 0) {
			// A null result, a null path list and an empty path list are all handled alike with a
			// no-data toast.
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {

				busRouteResult = result;

				busPaths = busRouteResult.getPaths();

				handler.sendEmptyMessage(0);
			} else {
				Toast.makeText(this, "对不起，没有搜索到相关数据！",
						Toast.LENGTH_LONG).show();
			}

		} else if (rCode == 27) {
			Toast.makeText(this, "搜索失败,请检查网络连接！", Toast.LENGTH_LONG).show();
		} else if (rCode == 32) {
			Toast.makeText(this, "key验证无效！", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, "未知错误，请稍后重试！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * These three callbacks are required by the route and place listener interfaces, but they do
	 * nothing because only bus routes and keyword places are searched here.
	 */
	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult arg0, int arg1) {
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {
	}

}
