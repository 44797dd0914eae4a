/*
 * Application subclass run at each process start. It points DataBase.DB_FOLDER at the app's
 * database directory, then compares the version name saved in private preferences with the
 * installed one to set StartNum: 1 for a first start or a changed version, 0 otherwise. BASEURL is
 * a request template whose placeholders LsCarGPSData fills in.
 */
package com.jallarex.wanzhongbus.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.jallarex.wanzhongbus.data.DataBase;
import com.jallarex.wanzhongbus.util.Tools;

public class MyApplication extends Application {
	private SharedPreferences myApplication_SharedPreferences;
	
	public static int StartNum; 			///<启动数
	public static String versionCode;		///<版本代码
	public static String BASEURL = "http://transit-server.example:38800/?dw=WZ&busyzm=<busyzm>&buscxm=<buscxm>&busparam=<busparam>";   /// 基础地址
	public static final float  X = 0.005808f; ///<画图时的坐标修正
	public static final float  Y = -0.003441f;///<画图时的坐标修正
	private static final String TAG = "MyApplication";
	@Override
	public void onCreate() {
	    super.onCreate();
	    // Takes the parent folder of the "wzsmartbus" database path, so the folder is known even
	    // before that database file exists.
	    DataBase.DB_FOLDER = getDatabasePath("wzsmartbus").getParent();
	    myApplication_SharedPreferences = getSharedPreferences("Application", Context.MODE_PRIVATE);
	    versionCode = myApplication_SharedPreferences.getString( "versionCode", "");
	    
	    // An empty stored value means nothing was saved yet, so the current version is written and
	    // the start counts as new.
	    if(versionCode.equals("")){
	    	versionCode = Tools.getVersionName(this);
	    	Editor editor = myApplication_SharedPreferences.edit();
			editor.putString("versionCode", versionCode);
			editor.commit();
			StartNum=1;
	    }else {
	    	/////保留启动过的应用的版本号
	    	if (versionCode.equals(Tools.getVersionName(this))) {
	    		// The stored version matches the installed one, so this is an ordinary start.
	    		StartNum=0;
			}else {
				// The version changed since it was last stored. Overwriting it here makes the next
				// start with this version give 0.
				versionCode = Tools.getVersionName(this);
				Editor editor = myApplication_SharedPreferences.edit();
				editor.putString("versionCode", versionCode);
				editor.commit();
				StartNum=1;
			}
		}
	    /*
		////<启动时就读取数据库中是否有版本号，
		     //如果有版本号则将其与当前版本号比较，如果相等则StartNum = 0否则StartNum = 1
		     //如果没有版本号则写入版本号，且StartNum = 1
	    */
		Log.d(TAG,Integer.toString(StartNum)); 
	}


}
