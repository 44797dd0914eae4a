/*
 * Serializable bean for one notice message with an int ID, time text and content.
 */
package com.jallarex.wanzhongbus.model;

import java.io.Serializable;

/***
 *<p>
 *<b>文件名称：</b>Messages<br>
 *<b>功能描述：</b>消息实体信息<br>
 */
public class Messages implements Serializable{

    private static final long serialVersionUID = -7093220811272089062L;
    /**
     * TIME is kept as a String, so no date parsing or checking happens here.
     */
    private String TIME;
    private int ID;
    private String CONTENT;

    public int getID() {
        return ID;
    }
    public String getCONTENT() {
        return CONTENT;
    }
    public String getTIME() {
        return TIME;
    }
    public void setID(int iD) {
        ID = iD;
    }
    public void setCONTENT(String cONTENT) {
        CONTENT = cONTENT;
    }
    public void setTIME(String tIME) {
        TIME = tIME;
    }

}
