/*
 * Lists the user's saved favorites, each a bus line paired with a station, and removes any whose
 * line or station no longer exists in the loaded data, telling the user with a toast. onCreate and
 * onResume run the same reconciliation, so it runs twice on launch and again after every delete.
 * Each run rebuilds the runLines and stations arrays and a new adapter from them. Those arrays
 * stay index-aligned with the favorites list, so a tap opens BusInfoActivity for that row and a
 * long press deletes that favorite.
 */
package com.jallarex.wanzhongbus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallarex.wanzhongbus.R;
import com.jallarex.wanzhongbus.adapter.FavoriteListItemAdapter;
import com.jallarex.wanzhongbus.data.DataBase;
import com.jallarex.wanzhongbus.model.Favorite;
import com.jallarex.wanzhongbus.model.RunLine;
import com.jallarex.wanzhongbus.model.Station;

import java.util.ArrayList;
import java.util.Arrays;

public class MyFavoriteActivity extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private ListView listView;
	private TextView textView;
	private FavoriteListItemAdapter favoriteListItemAdapter;
	private RunLine[] runLines;
	private Station[] stations;
	/**
	 * Passed to BusInfoActivity as the "flag" extra; a tap sets it to 2.
	 */
	private int flag=-1;
	private ArrayList<Favorite> favorites=new ArrayList<Favorite>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_my_favorite);
		
		textView=(TextView)findViewById(R.id.my_favorite_textview);
		listView=(ListView)findViewById(R.id.my_favorite_list);
		// A null result, not an empty list, selects the empty-state text.
		favorites=DataBase.queryMyFavorite(MyFavoriteActivity.this);
		textView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		
	if(favorites!=null){
		runLines=new RunLine[favorites.size()];
		stations=new Station[favorites.size()];
		
		// Removing with i-- keeps both arrays aligned. For example, if the second of three
		// favorites is dropped, i returns to 0, the loop moves on to 1, and slot 1 is refilled
		// with the former third favorite, leaving slot 2 stale.
		for(int i=0;i<favorites.size();i++){
			stations[i]=new Station();
			runLines[i]=DataBase.queryLineByID(Integer.valueOf(favorites.get(i).getRUNLINEID()));
			// A null line number from queryLineByID is treated as a line that no longer exists.
			if(runLines[i].getLINENO()!=null){
				boolean isFind=false;
				// The scan does not stop at a match, so if several stations share the ID the last
				// one wins.
				for(int j=0;j<DataBase.station.length;j++){
	                 if(Integer.valueOf(favorites.get(i).getSTATIONID())==DataBase.station[j].getID()){
	                	 stations[i]=DataBase.station[j];
	                	 isFind=true;
	                 }
				}
				// The line was found but the station was not, so the favorite is deleted from the
				// database and from the list.
				if(!isFind){
					Toast.makeText(MyFavoriteActivity.this, favorites.get(i).getSTATIONNAME()+"已被取消", Toast.LENGTH_SHORT).show();
					DataBase.deleteMyFavorete(MyFavoriteActivity.this, favorites.get(i));
					favorites.remove(i--);
				}
			}else{
				Toast.makeText(MyFavoriteActivity.this, favorites.get(i).getRUNLINENAME()+"已被取消", Toast.LENGTH_SHORT).show();
				DataBase.deleteMyFavorete(MyFavoriteActivity.this, favorites.get(i));
				favorites.remove(i--);
			}
		}
		
		// Trims the stale tail slots left by removals; for example, arrays of 3 with one removal
		// become length 2, matching favorites.size().
		runLines=Arrays.copyOf(runLines, favorites.size());
		stations=Arrays.copyOf(stations, favorites.size());
		favoriteListItemAdapter = new FavoriteListItemAdapter(MyFavoriteActivity.this, runLines, stations);
		listView.setAdapter(favoriteListItemAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
	}else{
		listView.setVisibility(View.GONE);
		textView.setVisibility(View.VISIBLE);
	}
	}
	@Override
	public void onResume() {
		
		super.onResume();	
		favorites=DataBase.queryMyFavorite(MyFavoriteActivity.this);
		textView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		
	// Repeats the onCreate pass against a fresh query, so the list reflects any change made while
	// the screen was away.
	if(favorites!=null){
		runLines=new RunLine[favorites.size()];
		stations=new Station[favorites.size()];
		
		for(int i=0;i<favorites.size();i++){
			stations[i]=new Station();
			runLines[i]=DataBase.queryLineByID(Integer.valueOf(favorites.get(i).getRUNLINEID()));
			 
			if(runLines[i].getLINENO()!=null){
				boolean isFind=false;
				for(int j=0;j<DataBase.station.length;j++){
	                 if(Integer.valueOf(favorites.get(i).getSTATIONID())==DataBase.station[j].getID()){
	                	 stations[i]=DataBase.station[j];
	                	 isFind=true;
	                 }
				}
				if(!isFind){
					Toast.makeText(MyFavoriteActivity.this, favorites.get(i).getSTATIONNAME()+"已被取消", Toast.LENGTH_SHORT).show();
					DataBase.deleteMyFavorete(MyFavoriteActivity.this, favorites.get(i));
					favorites.remove(i--);
				}
			}else{
				Toast.makeText(MyFavoriteActivity.this, favorites.get(i).getRUNLINENAME()+"已被取消", Toast.LENGTH_SHORT).show();
				DataBase.deleteMyFavorete(MyFavoriteActivity.this, favorites.get(i));
				favorites.remove(i--);
			}
		}
		
		runLines=Arrays.copyOf(runLines, favorites.size());
		stations=Arrays.copyOf(stations, favorites.size());
		favoriteListItemAdapter = new FavoriteListItemAdapter(MyFavoriteActivity.this, runLines, stations);
		listView.setAdapter(favoriteListItemAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
	}else{
		listView.setVisibility(View.GONE);
		textView.setVisibility(View.VISIBLE);
	}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int postion,
			long arg3) {
		flag=2;
		Bundle bundle = new Bundle();
	        Intent intent;
	        // BusInfoActivity receives single-element lists holding the tapped row's line and
	        // station under "runLines" and "stations".
	        ArrayList<RunLine> runLines=new ArrayList<RunLine>();
	        ArrayList<Station> stations=new ArrayList<Station>();
	        runLines.add(this.runLines[postion]);
	        stations.add(this.stations[postion]);
	        bundle.putInt("flag",flag);
	        bundle.putSerializable("runLines", runLines);
			bundle.putSerializable("stations", stations);
			
			intent = new Intent();
			intent.setClass(MyFavoriteActivity.this, BusInfoActivity.class);
			intent.putExtras(bundle); 	
			startActivity(intent);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		
		// Consumes nothing and skips the superclass, so the default onKeyDown handling does not
		// run here.
		return false;
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		AlertDialog alertDialog = new AlertDialog.Builder(MyFavoriteActivity.this)
				.setTitle("操作选项").setItems(new String[] { "删除此收藏" },// 添加列表
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// position matches favorites because the adapter was built from
								// arrays aligned with the reconciled list.
								boolean isDeleted = DataBase.deleteMyFavorete(
										MyFavoriteActivity.this,
										favorites.get(position));
								if (isDeleted) {
									Toast.makeText(MyFavoriteActivity.this,
											"删除收藏成功", Toast.LENGTH_SHORT).show();
									// Re-running onResume re-queries and rebuilds the adapter, so
									// the removed row disappears.
									onResume();
								} else {
									Toast.makeText(MyFavoriteActivity.this,
											"删除失败，请稍后再试", Toast.LENGTH_SHORT)
											.show();
								}
							}
						}).create();
		alertDialog .show();
		
		return true;
	}
	
	
}
