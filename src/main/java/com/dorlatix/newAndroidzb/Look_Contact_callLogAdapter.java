/*
 * Turns call-log rows, which are maps from String to Object, into list items inflated from one
 * layout resource, filling an icon, a type label and two time texts. Views are reused through a
 * ViewHolder stored as each view's tag, and the keys and ids arrays are read by fixed index.
 */
package com.dorlatix.newAndroidzb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 近期呼叫记录适配器
 *
 */
public class Look_Contact_callLogAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater layoutInflater;

	/* map的key值 */
	public String[] keys;

	/* 资源ID */
	private int[] ids;

	private ArrayList<HashMap<String, Object>> adapterArrayList;

	private int resource;

	/**
	 * The list is kept by reference, so later changes to it appear after notifyDataSetChanged.
	 * keys needs at least five entries and ids at least four.
	 */
	public Look_Contact_callLogAdapter(Context context,
			ArrayList<HashMap<String, Object>> group, int resource,
			String[] keys, int[] ids) {
		this.context = context;
		this.adapterArrayList = group;
		this.resource = resource;// 资源ID
		this.keys = keys;
		this.ids = ids;

	}

	public int getCount() {
		return adapterArrayList.size();
	}

	public Object getItem(int position) {
		return adapterArrayList.get(position);
	}

	/**
	 * Row ids are plain positions, so they do not stay stable when the data changes.
	 */
	public long getItemId(int position) {

		return position;
	}

	public class ViewHolder {

		public ImageView Call_Type_Img;

		public TextView Call_Type_Text;

		public TextView Show_Time;

		public TextView call_Time;

	}

	/**
	 * A single holder field shared by all getView calls; it only refers to the current row's
	 * holder during a call.
	 */
	private ViewHolder viewholder;

	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only a new view is inflated and searched with findViewById; a recycled view brings its
		// holder from its tag.
		if (convertView == null) {
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(resource, null);
			viewholder = new ViewHolder();

			viewholder.Call_Type_Img = (ImageView) convertView
					.findViewById(ids[0]);
			viewholder.Call_Type_Text = (TextView) convertView
					.findViewById(ids[1]);
			viewholder.Show_Time = (TextView) convertView.findViewById(ids[2]);
			viewholder.call_Time = (TextView) convertView.findViewById(ids[3]);

			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		// Each row must hold non-null values for keys 0, 1, 3 and 4, because each is converted
		// with toString. Source flag 2 picks the icon by type (1 in, 2 out, 3 not connected,
		// anything else unknown), while flag 1 always uses the outgoing icon with a fixed label.
		String typeStr = adapterArrayList.get(position).get(keys[0]).toString();
		String oldcall_type=adapterArrayList.get(position).get(keys[4]).toString();
		if("2".equals(oldcall_type)){
			if ("1".equals(typeStr))// 呼入图标
			{
				viewholder.Call_Type_Img
						.setBackgroundResource(R.drawable.imgcallin);
				viewholder.Call_Type_Text.setText("呼入");
			} else if ("2".equals(typeStr))// 呼出图标
			{
				viewholder.Call_Type_Img
						.setBackgroundResource(R.drawable.imgcallout);
				viewholder.Call_Type_Text.setText("呼出");
			} else if ("3".equals(typeStr)){
				viewholder.Call_Type_Img
						.setBackgroundResource(R.drawable.imgcallmiss);
				viewholder.Call_Type_Text.setText("未接通");
			} else{
				viewholder.Call_Type_Img
						.setBackgroundResource(R.drawable.imgcallall);
				viewholder.Call_Type_Text.setText("未知");
			}
		}else if("1".equals(oldcall_type)){
			viewholder.Call_Type_Img
					.setBackgroundResource(R.drawable.imgcallout);
			viewholder.Call_Type_Text.setText("(中华通直拨)");
		}

		// keys[3] fills Show_Time and keys[1] fills call_Time, while keys[2] is not read. The
		// children are made non-focusable so they do not take focus or clicks away from the list
		// row.
		viewholder.Show_Time.setText(adapterArrayList.get(position)
				.get(keys[3]).toString());
		viewholder.Call_Type_Img.setFocusable(false);
		viewholder.Call_Type_Text.setFocusable(false);

		viewholder.call_Time.setText(adapterArrayList.get(position)
				.get(keys[1]).toString());
		viewholder.call_Time.setFocusable(false);

		return convertView;
	}
}
