/*
 * Mutable bean for one point on a run line. It holds the owning RUNLINEID, float longitude and
 * latitude, and int SORTID and MEASURED values, each stored and returned unchanged.
 */
package com.jallarex.wanzhongbus.model;

/**
 *<p>
 *<b>文件名称：</b>LinePoints<br>
 *<b>功能描述：</b>点位实体信息<br>
 */
public class LinePoints {

    /**
     * All fields default to 0 until their setters are called.
     */
    private int ID;
    public int getID() {
        return ID;
    }
    private int RUNLINEID;
    private float LONGITUDE;
    private float LATITUDE;
    private int SORTID;
    private int	MEASURED;
    public int getRUNLINEID() {
        return RUNLINEID;
    }
    public float getLONGITUDE() {
        return LONGITUDE;
    }
    public float getLATITUDE() {
        return LATITUDE;
    }
    public int getSORTID() {
        return SORTID;
    }
    public int getMEASURED() {
        return MEASURED;
    }
    public void setID(int iD) {
        ID = iD;
    }
    public void setRUNLINEID(int rUNLINEID) {
        RUNLINEID = rUNLINEID;
    }
    public void setLONGITUDE(float lONGITUDE) {
        LONGITUDE = lONGITUDE;
    }
    public void setLATITUDE(float lATITUDE) {
        LATITUDE = lATITUDE;
    }
    public void setSORTID(int sORTID) {
        SORTID = sORTID;
    }
    public void setMEASURED(int mEASURED) {
        MEASURED = mEASURED;
    }

}
