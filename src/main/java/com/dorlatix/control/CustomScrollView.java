/*
 * A plain FrameLayout with only the XML-inflation constructor; it adds no scrolling, measuring or
 * touch handling of its own.
 */
package com.dorlatix.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 主界面内容区: 放当前标签页的界面, 子界面铺满整个区域 (各标签页自己处理滚动)
 */
public class CustomScrollView extends FrameLayout {

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
