/*
 * List adapter that shows one SMS category name per row from a string array, using the
 * sms_type_item layout. A null array gives an empty list, and item ids are the positions.
 */
package com.dorlatix.newAndroidzb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 短信分类选择列表, 每行一个分类名
 */
public class SmsSelectTypeAdapter extends BaseAdapter
{
	private Context context;
	private String[] types;

	public SmsSelectTypeAdapter(Context context, String[] types)
	{
		this.context = context;
		this.types = types;
	}

	public int getCount()
	{
		return types == null ? 0 : types.length;
	}

	public Object getItem(int position)
	{
		return types[position];
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A row is inflated only when no recycled view is passed in. The text is set on every call
		// because recycled rows still hold an old name.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.sms_type_item, parent, false);
		}
		TextView item = (TextView) convertView.findViewById(R.id.select_sms_Item);
		item.setText(types[position]);
		return convertView;
	}
}
