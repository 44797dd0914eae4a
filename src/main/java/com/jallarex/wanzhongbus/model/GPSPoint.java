/*
 * A serializable value holding a name and float longitude and latitude; DataBase fills it from its
 * point queries, leaving the name null for route points, and being Serializable lets it travel in
 * a Bundle.
 */
package com.jallarex.wanzhongbus.model;

import java.io.Serializable;

/**
 *<p>
 *<b>文件名称：</b>GPSPoint<br>
 *<b>功能描述：</b>坐标点（名称、经度、纬度）<br>
 */
public class GPSPoint implements Serializable{

	/**
	 * A fixed serialVersionUID keeps serialized points readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = -3349153237447823175L;
	private String name;				///<名称
	private float longitude;			///<经度
	private float latitude;				///<纬度

	public String getName() {
		return name;
	}
	public float getLongitude() {
		return longitude;
	}
	public float getLatitude() {
		return latitude;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}
	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

}
