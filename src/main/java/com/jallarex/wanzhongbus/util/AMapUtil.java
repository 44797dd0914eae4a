/*
 * Reads an EditText's text with leading and trailing spaces removed, giving "" for a null view,
 * null text or text of only spaces.
 */
package com.jallarex.wanzhongbus.util;

import android.widget.EditText;

/**
 * 地图搜索输入的辅助方法
 */
public class AMapUtil {

	/**
	 * 返回输入框中去掉首尾空格的文字，没有文字时返回""
	 */
	public static String checkEditText(EditText editText) {
		if (editText != null && editText.getText() != null
				&& !(editText.getText().toString().trim().equals(""))) {
			return editText.getText().toString().trim();
		} else {
			return "";
		}
	}
}
