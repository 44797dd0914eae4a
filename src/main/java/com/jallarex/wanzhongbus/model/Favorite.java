/*
 * Mutable bean for one saved favorite. It pairs a run line and a station, each by ID and display
 * name, and tags them with an int TYPE.
 */
package com.jallarex.wanzhongbus.model;

public class Favorite {
	/**
	 * All IDs here are Strings, unlike the int IDs used by RunlineStation.
	 */
	private String ID;
	private String RUNLINEID;
	private String STATIONID;
	private String RUNLINENAME;
	private String STATIONNAME;
	/**
	 * Defaults to 0 until setTYPE is called, and no values are checked here.
	 */
	private int TYPE;
	
	public String getID(){
		return this.ID;
	}
	public int getTYPE(){
		return this.TYPE;
	}
	public String getRUNLINEID(){
		return this.RUNLINEID;
	}
	public String getSTATIONID(){
		return this.STATIONID;
	}
	public String getRUNLINENAME(){
		return this.RUNLINENAME;
	}
	public String getSTATIONNAME(){
		return this.STATIONNAME;
	}
	
	public void setID(String iD){
		this.ID=iD;
	}
	public void setTYPE(int tYPE){
		this.TYPE=tYPE;
	}
	public void setRUNLINEID(String rUNLINEID){
		this.RUNLINEID=rUNLINEID;
	}
	public void setSTATIONID(String sTATIONID){
		this.STATIONID=sTATIONID;
	}
	public void setRUNLINENAME(String rUNLINENAME){
		this.RUNLINENAME=rUNLINENAME;
	}
	public void setSTATIONNAME(String sTATIONNAME){
		this.STATIONNAME=sTATIONNAME;
	}
}
