/*
 * Plain holder pairing a LinearLayout with a nickname string.
 */
package com.dorlatix.newAndroidzb.view.custom;

import android.widget.LinearLayout;

public class MyLayoutModel {

	public LinearLayout layout;//布局文件
	public String nickName;//昵称
}
