/*
 * Bus position record filled by LsCarGPSData.QueryBusLocation from one reply record. Its own
 * longitude and latitude go through the setters it inherits from GPSPoint. Being Serializable, it
 * can be stored or passed whole.
 */
package com.jallarex.wanzhongbus.model;

import java.io.Serializable;

public class Car extends GPSPoint implements Serializable{

    private static final long serialVersionUID = 4359763831678111903L;
    /**
     * Taken from reply field 0. stationID comes from field 1 and nextStationID from field 6.
     */
    private String carID;
    private String stationID;
    private String nextStationID;
    /**
     * Declared double but filled from an int parsed from reply field 8.
     */
    private double begindistance;///<行驶距离
    private int distance;///<离已知站点距离
    /**
     * Already divided by 100 by the time QueryBusLocation sets it.
     */
    private int speed;   ///<速度


    /**
     * Int, not float, because it is filled by Integer.parseInt of reply field 10. stationLongitude
     * likewise comes from field 9.
     */
    private int stationLatitude; ///<已知站纬度
    private int stationLongitude;
    /** 车ID*/
    public String getCarID() {
        return carID;
    }
    /** 站点ID*/
    public String getStationID() {
        return stationID;
    }

    /** 下一站ID*/
    public String getNextStationID() {
        return nextStationID;
    }
    /** 行驶距离*/
    public double getBegindistance() {
        return begindistance;
    }
    /** 离已知站点距离*/
    public int getDistance() {
        return distance;
    }
    /** 速度*/
    public int getSpeed() {
        return speed;
    }
    /** 已知站纬度*/
    public int getStationLatitude() {
        return stationLatitude;
    }
    /** 已知站经度*/
    public int getStationLongitude() {
        return stationLongitude;
    }
    /** 车ID*/
    public void setCarID(String carID) {
        this.carID = carID;
    }
    /** 站点ID*/
    public void setStationID(String stationID) {
        this.stationID = stationID;
    }
    /**下一站ID* */
    public void setNextStationID(String nextStationID) {
        this.nextStationID = nextStationID;
    }
    /**行驶距离*/
    public void setBegindistance(double begindistance) {
        this.begindistance = begindistance;
    }
    /**离已知站点距离*/
    public void setDistance(int distance) {
        this.distance = distance;
    }
    /**速度*/
    public void setSpeed(int speed) {
        this.speed = speed;
    }
    /**已知站纬度*/
    public void setStationLatitude(int stationLatitude) {
        this.stationLatitude = stationLatitude;
    }
    /**已知站经度*/
    public void setStationLongitude(int stationLongitude) {
        this.stationLongitude = stationLongitude;
    }

}
