/*
 * Bean for four version strings, covering data, notices, the app and the database, each stored and
 * returned unchanged.
 */
package com.jallarex.wanzhongbus.model;

public class VersionInfo 
{
	/**
	 * All four fields default to null until set, and nothing here compares versions.
	 */
	private String dataver ;//数据版本
	private String noticever; //公告版本
	private String appver; //程序版本
	private String databasever;//数据库版本
	
	public String getDataver() {
		return dataver;
	}
	public String getNoticever() {
		return noticever;
	}
	public String getAppver() {
		return appver;
	}
	public String getDatabasever() {
		return databasever;
	}
	public void setDataver(String dataver) {
		this.dataver = dataver;
	}
	public void setNoticever(String noticever) {
		this.noticever = noticever;
	}
	public void setAppver(String appver) {
		this.appver = appver;
	}
	public void setDatabasever(String databasever) {
		this.databasever = databasever;
	}

	
}
