/*
 * Table row that inflates one list-item layout, fills in its text and background and forwards
 * clicks on the inner layout to an OnMoreItemRowClickListener. The name-and-background constructor
 * hides the title icon and uses an 18 sp text size. The XML constructor reads text, icon, row
 * background and text size from the MoreItemRow styleable. The one-argument constructor inflates
 * nothing, so every view field stays null there. setTag copies the tag onto the inner layout, so a
 * listener receiving that clicked view can read it back.
 */
package com.dorlatix.newAndroidzb.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorlatix.newAndroidzb.R;
import com.dorlatix.newAndroidzb.model.OnMoreItemRowClickListener;

/**
 * @Description: 列表行
 */
public class MoreItemRow extends TableRow{

	private OnMoreItemRowClickListener onMoreItemRowClickListener;
	
	private TextView bodyText;
	private ImageView defalutImg;
	private RelativeLayout layout;
	
	
	
	public MoreItemRow(Context context) {
		super(context);
	}
	/**
	 * @param context 上下文对象
	 * @param name 名称
	 * @param resBackgroudId item背景图片id
	 */
	public MoreItemRow(Context context, String name,int resBackgroudId) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent, so the item's root layout params from XML are not applied;
		// the view is attached later with addView.
		View view = inflater.inflate(R.layout.more_list_item_item_view, null);
		bodyText = (TextView) view.findViewById(R.id.items_body_id);
		ImageView imageView = (ImageView) view.findViewById(R.id.items_title_icon_id);
		imageView.setVisibility(View.GONE);
		defalutImg = (ImageView) view.findViewById(R.id.items_defalut_icon_id);
		layout = (RelativeLayout) view.findViewById(R.id.item_rows_id);
		layout.setBackgroundResource(resBackgroudId);
		// The one-argument setTextSize uses scaled pixels, so this matches the XML constructor's
		// fallback of 18 sp.
		bodyText.setTextSize(18);
		
		if(name != null)
			bodyText.setText(name);
		
		layout.setFocusableInTouchMode(false);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click clears the layout's focusability before notifying; with no listener
				// set, that is all a click does.
				layout.setFocusable(false);
				if(onMoreItemRowClickListener != null)
					onMoreItemRowClickListener.onClick(v);
			}
		});
		addView(view);
	}
	/**
	 * @param context 上下文对象
	 * @param attrs 属性集
	 */
	public MoreItemRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(R.layout.more_list_item_item_view, null);
		bodyText = (TextView) view.findViewById(R.id.items_body_id);
		ImageView iconImg = (ImageView) view.findViewById(R.id.items_title_icon_id);
		defalutImg = (ImageView) view.findViewById(R.id.items_defalut_icon_id);
		layout = (RelativeLayout) view.findViewById(R.id.item_rows_id);
		
		TypedArray  params = context.obtainStyledAttributes(attrs,R.styleable.MoreItemRow);
		// A default of 0 means no icon, and the icon is only set for positive ids, so the layout's
		// own image stays otherwise.
		int iconId = params.getResourceId(R.styleable.MoreItemRow_iconBackground, 0);
		int rowId 	= params.getResourceId(R.styleable.MoreItemRow_rowBackground, R.drawable.more_list_item_css);
		layout.setBackgroundResource(rowId);
		
		String text = params.getString(R.styleable.MoreItemRow_text);
		if(iconId > 0)
			iconImg.setImageResource(iconId);
		// getDimension has already converted an XML value to pixels, so PX is used when the
		// attribute is present; otherwise the raw 18 is read as sp. For example, 20sp on a density
		// scale of 2 arrives as 40 and is applied as 40 px.
		float fontSize = params.getDimension(R.styleable.MoreItemRow_textSzie, 18);
		bodyText.setTextSize(params.hasValue(R.styleable.MoreItemRow_textSzie) ? TypedValue.COMPLEX_UNIT_PX : TypedValue.COMPLEX_UNIT_SP, fontSize);
		// Recycled only after the last read; the text was read beforehand and is applied
		// afterwards.
		params.recycle();
		if(text != null)
			bodyText.setText(text);
		
		layout.setFocusableInTouchMode(false);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layout.setFocusable(false);
				if(onMoreItemRowClickListener != null)
					onMoreItemRowClickListener.onClick(v);
			}
		});
		addView(view);
	}
	@Override
	public void setTag(Object tag) {
		// The layout is null for rows built with the one-argument constructor, so only the row
		// itself gets the tag then.
		if(layout != null)
			layout.setTag(tag);
		super.setTag(tag);
	}
	public void setOnMoreItemRowClickListener(
			OnMoreItemRowClickListener onMoreItemRowClickListener) {
		this.onMoreItemRowClickListener = onMoreItemRowClickListener;
	}
}
