/*
 * Serializable bean for one station holding its ID, name, float coordinates and sortLetters, each
 * stored and returned unchanged.
 */
package com.jallarex.wanzhongbus.model;

import java.io.Serializable;

/** 
 * 	*<p>
 * 	*<b>文件名称：</b>Station
 * 	*<br><b>功能描述：</b>站点实体类。*/
public class Station implements Serializable{
	private static final long serialVersionUID = 2158926123740731978L;
	private int ID;						///<站点ID	
	private String STATIONNAME;			///<站点名
	private float LONGITUDE;			///<经度
	private float LATITUDE;				///<纬度
	/**
	 * Not derived from STATIONNAME here. It stays null until setSortLetters is called.
	 */
	private String sortLetters;//显示数据拼音的首字母
	
	public int getID() {
		return ID;
	}
	public String getSTATIONNAME() {
		return STATIONNAME;
	}
	public float getLONGITUDE() {
		return LONGITUDE;
	}
	public float getLATITUDE() {
		return LATITUDE;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public void setSTATIONNAME(String sTATIONNAME) {
		STATIONNAME = sTATIONNAME;
	}
	public void setLONGITUDE(float lONGITUDE) {
		LONGITUDE = lONGITUDE;
	}
	public void setLATITUDE(float lATITUDE) {
		LATITUDE = lATITUDE;
	}
	
	/**
	 * Plain accessor pair that performs no check on the letters stored.
	 */
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}


	
	
}
