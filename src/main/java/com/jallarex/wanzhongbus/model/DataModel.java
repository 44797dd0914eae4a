/*
 * Message holder that pairs an op string with a list of string values.
 */
package com.jallarex.wanzhongbus.model;

import java.util.ArrayList;

/**
 *消息体格式化
 */
public class DataModel {
	public String op;
	public ArrayList<String> obj;
}
