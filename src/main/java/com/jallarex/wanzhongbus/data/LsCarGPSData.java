/*
 * Fetches live bus data over blocking HTTP by filling the placeholders of MyApplication.BASEURL: a
 * random number from 0 to 999 for busyzm, a command name for buscxm, and comma-joined arguments
 * for busparam. QueryBusLocation sends the mindist command and parses the comma-separated text
 * reply into Car objects. GPSCarPic sends spacecx, takes a short reply as an image URL and
 * downloads the bitmap from it. Both methods are static and share only the copied URL template.
 */
package com.jallarex.wanzhongbus.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.jallarex.wanzhongbus.application.MyApplication;
import com.jallarex.wanzhongbus.model.Car;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 *接口数据查询类
 */
public class LsCarGPSData {
	/**
	 * Copied once when the class loads, so a later reassignment of MyApplication.BASEURL does not
	 * reach this class.
	 */
	private static String strUrl=MyApplication.BASEURL;
	/**
	 *<model> 根据已知路线ID和站点ID查询已知站点上离站点距离最小的N（）辆车的GPS信息
	 @param StationID
	 @param RunLineID
	 @param flag 辆车个数
	 @return List<Car>
	 */
	public static ArrayList<Car> QueryBusLocation(String StationID,String RunLineID, int flag) 
			throws ClientProtocolException, IOException{
		ArrayList<Car>  busList=new ArrayList<Car>();
		String strResult=new String();
		// Example: station "12", line "3" and flag 2 give "12,3,2,2". The trailing 2 is sent
		// unchanged on every call.
		String sbusparam= StationID + "," + RunLineID + "," + flag+ "," + 2;
    	String httpUrl = strUrl.replace("<busyzm>",String.valueOf((int)(Math.random()*1000)))
    			.replace("<buscxm>", "mindist")
				.replace("<busparam>", sbusparam);
    	HttpGet httpRequest = new HttpGet(httpUrl);
    	/*
	      	•HttpConnectionParams类：
		    ∞setConnectionTimeout(params, timeout)设置连接超时
		   	∞setSoTimeout(httpParameters, socketTimeout);设置请求超时
     	*/
    	BasicHttpParams httpParams = new BasicHttpParams();
		// Connect and socket-read timeouts are both 10 seconds. A timeout surfaces as an
		// IOException thrown to the caller, not as a null result.
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
    	HttpClient httpclient = new DefaultHttpClient(httpParams);
    	HttpResponse httpResponse = httpclient.execute(httpRequest);
        if(httpResponse.getStatusLine().getStatusCode() == 200)
        {
            strResult = EntityUtils.toString(httpResponse.getEntity());
           
            Log.d("QueryBusLocation",strResult);
            // The server replies "0" for a failed query and "1" when no bus matches. Both give
            // null rather than an empty list, so callers must check for null.
            if (strResult.equals("0")) {
            	Log.d("QueryBusLocation","查询失败");
            	busList=null;
            }else if (strResult.equals("1")) {
            	Log.d("QueryBusLocation","本次无符合条件车辆");
            	busList=null;
			}else {
				boolean runable=true; 
				int j=0;
				
				ArrayList<String> temp_StringList=new ArrayList<String>();
		    	// Only the first semicolon splits records, so at most two records are parsed. With
		    	// no semicolon the whole reply is one record.
		    	int end = strResult.indexOf(";");
		    	
		    	if (end==-1) {
					temp_StringList.add(strResult);
				}else {
					temp_StringList.add(strResult.substring(0, end));
					temp_StringList.add(strResult.substring(end+1, strResult.length()));
				}
				// A parse error in any record, such as a short field, a non-numeric value or more
				// than 11 fields, discards the whole list and returns null.
				try {
					while (runable) {
						Car car = new Car();
						String[] strRe = new String[11]; //用于保存解析后的记录值
						int re1 =0;  
				        String strV="";  
				        // Splits the record on commas one character at a time. Field n goes to
				        // strRe[n], and the text after the last comma is stored once the loop
				        // ends.
				        for (int i = 0; i < temp_StringList.get(j).length(); i++) 
				        {
				        	String strTemp = temp_StringList.get(j).substring(i,i+1);
				        	 if (strTemp.compareTo(",") ==0)  
				              {  
				                  strRe[re1] = strV;  
				                  re1++;  
				                  strV = "";  
				              }else {  
				                  strV += strTemp;  
				              }  
				        }
				        strRe[re1]=strV;
						
				        // Longitude arrives as digits with no point, and one is inserted after the
				        // third digit, e.g. "120654321" becomes 120.654321.
				        String temp_x=strRe[2].substring(0, 3)+"."+strRe[2].substring(3, strRe[2].length());
				        float x = Float.valueOf(temp_x);
						
				        // Latitude gets its point after the second digit, e.g. "28012345" becomes
				        // 28.012345.
				        String temp_y=strRe[3].substring(0, 2)+"."+strRe[3].substring(2, strRe[3].length());
						float y = Float.valueOf(temp_y);
						
						int Sitex = Integer.parseInt(strRe[9]);
						int Sitey = Integer.parseInt(strRe[10]);

						car.setCarID(strRe[0]);
						car.setStationID(strRe[1]);
						car.setDistance(Integer.parseInt(strRe[7]));
						car.setBegindistance(Integer.parseInt(strRe[8]));
						// Speed arrives scaled by 100 and is divided with integer division, so
						// "4599" stores 45.
						car.setSpeed(Integer.parseInt(strRe[5])/100);
						car.setName(strRe[4]);
						car.setNextStationID(strRe[6]);
						car.setLongitude(x);
						car.setLatitude(y);
						// Field 9 is stored as the station longitude and field 10 as the station
						// latitude, both as whole ints.
						car.setStationLongitude(Sitex);
						car.setStationLatitude(Sitey);
						busList.add(car);
						j++;
						if (j==temp_StringList.size()) {
							runable=false;
						}
					}
				} catch (Exception e) {
					busList=null;
				}
			}
        }
        else{
        	Log.d("QueryBusLocation","连接失败");
        	busList=null;
        }
        return busList;
	}
	
	
	/**
	 * Returns the decoded picture, or null when CarID is null or every attempt fails. n counts
	 * failed attempts and the loop stops once n exceeds 3, so at most four requests are made. No
	 * timeouts are set on this client.
	 */
	public static Bitmap GPSCarPic(String CarID, String Camera){
		String strResult=null;
		Bitmap bit=null;
		if (CarID!=null) {
			int n=0;
			boolean run=true;
			while (run) {
				try {
					String httpUrl = strUrl.replace("<busyzm>", String.valueOf((int) (Math.random() * 1000)))
							.replace("<buscxm>", "spacecx")
							.replace("<busparam>", CarID + "," + Camera);

					HttpClient httpClient = new DefaultHttpClient();
					HttpGet httpRequest = new HttpGet(httpUrl);

					HttpResponse httpResponse = httpClient.execute(httpRequest);
					strResult = EntityUtils.toString(httpResponse.getEntity());
					// Only a reply of 6 to 50 characters is taken as an image address. Any other
					// length counts as a failed attempt and triggers a retry.
					if (strResult.length()>5 && strResult.length()<=50) {
						strResult=strResult.replace("192.168.20.248","transit-server.example");
						URL url = new URL(strResult);
	                    URLConnection conn=url.openConnection();
	                    conn.connect();
	                    InputStream in = conn.getInputStream();
                        // decodeStream gives null for data it cannot decode. That null is still
                        // returned, because run is cleared right after.
                        bit= BitmapFactory.decodeStream(in);
                        if (in!=null) {
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						run=false;
					}else {
						n++;
						if (n>3) {
							run=false;
						}
					}
				} catch (Exception e) {
					// A network or URL exception counts as a failed attempt in the same way as a
					// reply of the wrong length.
					n++;
					if (n>3) {
						run=false;
					}
					Log.d("GPSCarPic", e.toString());
				}
			}
		}
		return bit;
	}
}
