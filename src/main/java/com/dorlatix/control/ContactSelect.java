/*
 * Builds a row of removable contact chips from a list of name and number maps. bindLinearLayout
 * inflates one chip per entry and wires its select area, so a tap removes that chip and reports
 * its number through ViewCallBack with code 0. DeleteLast removes the newest chip without any
 * callback, working from the same list of chips kept beside the child views.
 */
package com.dorlatix.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlatix.event.FastCallBack;
import com.dorlatix.newAndroidzb.R;

import java.util.ArrayList;
import java.util.HashMap;

//选择联系人的控件列表
public class ContactSelect extends LinearLayout{
	
	
	private Context context=null;
	/**
	 * Chips in insertion order, kept in step with the child views so DeleteLast can find the most
	 * recent one; null until the first bind.
	 */
	private ArrayList<View> list=null;
	/**
	 * After a bind this holds only the last inflated chip; each click handler keeps its own chip
	 * reference instead.
	 */
	View view=null;
	
	public FastCallBack ViewCallBack=null;
	
	
	public ContactSelect(Context context)
	{
		super(context);
		this.context=context;
	}
	public ContactSelect(Context context,AttributeSet attrs)
	{
		super(context, attrs);
		this.context=context;
	}
			
			
	/**
	 * Each map must hold non-null Name and Number values, since toString is called on both; a null
	 * or empty list leaves the control empty.
	 */
	public void bindLinearLayout(final ArrayList<HashMap<String,Object>> PhoneList)
	{
		removeAllViews();
		
    	LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	LayoutParams layout =new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	list = new ArrayList<View>();
    	if(PhoneList!=null && PhoneList.size()>0)
    	{
			for(int i=0;i<PhoneList.size();i++)
			{
				 view = layoutInflater.inflate(R.layout.control_select_contect, null);
				TextView showType = (TextView)view.findViewById(R.id.phone_text);
				final String showPhoneName=PhoneList.get(i).get("Name").toString();
				final String phone=PhoneList.get(i).get("Number").toString();
				showType.setText(showPhoneName);
				 list.add(view);
				setDeleteLayout(view.findViewById(R.id.select_layout),view,phone);
				addView(view, layout);
			}
    	}
		
	}
	
	
	private void setDeleteLayout(View view,final View deleteOnline,final String phone)
	{
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
		    	// The chip leaves both the layout and the list before the callback runs, so the
		    	// listener already sees it gone.
		    	removeView(deleteOnline);
		    	list.remove(deleteOnline);
		    	if(ViewCallBack!=null)
				{
		    		ViewCallBack.callback(0,phone);
				}
			}
		});
	}
	
	public void  DeleteLast()
	{
		if(list!=null)
		{
			 int size=list.size();
			 if(size>=1)
			 {
				 View vv=list.get(size-1);
				 removeView(vv);
				 list.remove(vv);
			 }
		}
	}
	

}
