/*
 * Serializable bean for one bus line holding a numeric ID, line number text, begin and end station
 * names, and flags for whether the line is in use or a favorite.
 */
package com.jallarex.wanzhongbus.model;

import java.io.Serializable;

/**
 *  	*<p>
 * 		*<b>文件名称：</b>RunLine
 * 		*<br><b>功能描述：</b>路线信息类。
 *     	*/
public class RunLine implements Serializable{
	private static final long serialVersionUID = -7482997345846637486L;
	private int ID;
    /**
     * LINENO is text, so any leading zeros or letters are kept as given.
     */
    private String LINENO;
    private String BEGINSTATION;
    private String ENDSTATION;
    /**
     * Both flags are Strings, not booleans, so they hold whatever text is set, and they stay null
     * until set.
     */
    private String ISUSED;		///<是否还在使用
    private String FAVORITE;	///是否收藏
    
    public int getID() {
		return ID;
	}
	public String getLINENO() {
		return LINENO;
	}
	public String getBEGINSTATION() {
		return BEGINSTATION;
	}
	public String getENDSTATION() {
		return ENDSTATION;
	}
	public String getFAVORITE() {
		return FAVORITE;
	}
	public String getISUSED() {
		return ISUSED;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public void setLINENO(String lINENO) {
		LINENO = lINENO;
	}
	public void setBEGINSTATION(String bEGINSTATION) {
		BEGINSTATION = bEGINSTATION;
	}
	public void setENDSTATION(String eNDSTATION) {
		ENDSTATION = eNDSTATION;
	}
	public void setFAVORITE(String fAVORITE) {
		FAVORITE = fAVORITE;
	}
	public void setISUSED(String iSUSED) {
		ISUSED = iSUSED;
	}
    
}
