/*
 * Bean that links a run line to a station with a SORTID value. Its row ID is a String, while the
 * other three fields are ints.
 */
package com.jallarex.wanzhongbus.model;

public class RunlineStation {
    //创建流水号、
    private String ID;
    private int RUNLINEID;
    private int STATIONID;
    private int SORTID;
    //set和get方法、
    public String getID() {
        return ID;
    }
    public int getRUNLINEID() {
        return RUNLINEID;
    }
    public int getSTATIONID() {
        return STATIONID;
    }
    public int getSORTID() {
        return SORTID;
    }
    public void setID(String iD) {
        ID = iD;
    }
    public void setRUNLINEID(int rUNLINEID) {
        RUNLINEID = rUNLINEID;
    }
    public void setSTATIONID(int sTATIONID) {
        STATIONID = sTATIONID;
    }
    public void setSORTID(int sORTID) {
        SORTID = sORTID;
    }

}
