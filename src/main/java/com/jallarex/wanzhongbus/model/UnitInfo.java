/*
 * Bean for one line's operator details, keyed by RUNLINEID. The time range, fare and station count
 * are held as Strings.
 */
package com.jallarex.wanzhongbus.model;

/**
 *<p>
 *<b>文件名称：</b>UnitInfo<br>
 *<b>功能描述：</b>运营单位信息<br>
 */
public class UnitInfo {
    /**  行车路线ID*/
    private int RUNLINEID;
    /**  运营单位名称*/
    private String UNITNAME;
    /**  运营起止时间*/
    private String BEGINENDTIME;
    /**  票价*/
    private String TICKET;
    /**  经过站点数*/
    private String STATIONCOUNT;

    /**
     *  行车路线ID
     */
    public int getRUNLINEID() {
        return RUNLINEID;
    }
    /**
     *  运营单位名称
     */
    public String getUNITNAME() {
        return UNITNAME;
    }
    /**
     * Returned exactly as stored, with no splitting of the start and end times here.
     */
    public String getBEGINENDTIME() {
        return BEGINENDTIME;
    }
    public String getTICKET() {
        return TICKET;
    }
    /**
     * A String, so it must be parsed before any arithmetic on the count.
     */
    public String getSTATIONCOUNT() {
        return STATIONCOUNT;
    }
    public void setRUNLINEID(int rUNLINEID) {
        RUNLINEID = rUNLINEID;
    }
    public void setUNITNAME(String uNITNAME) {
        UNITNAME = uNITNAME;
    }
    public void setBEGINENDTIME(String bEGINENDTIME) {
        BEGINENDTIME = bEGINENDTIME;
    }
    public void setTICKET(String tICKET) {
        TICKET = tICKET;
    }
    public void setSTATIONCOUNT(String sTATIONCOUNT) {
        STATIONCOUNT = sTATIONCOUNT;
    }


}
