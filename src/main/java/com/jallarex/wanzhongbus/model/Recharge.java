/*
 * Bean for one place holding an int ID, address text and float longitude and latitude.
 */
package com.jallarex.wanzhongbus.model;

public class Recharge {
	private int ID;
	/**
	 * Null until setADDRESS is called, and the coordinates default to 0.
	 */
	private String ADDRESS ;
	private float LONGITUDE;
	private float LATITUDE;
	
    public int getID() {
		return ID;
	}
	public String getADDRESS() {
		return ADDRESS;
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
	public void setADDRESS(String address) {
		this.ADDRESS=address;
	}
	public void setLONGITUDE(float lONGITUDE) {
		LONGITUDE = lONGITUDE;
	}
	public void setLATITUDE(float lATITUDE) {
		LATITUDE = lATITUDE;
	}
	
}
