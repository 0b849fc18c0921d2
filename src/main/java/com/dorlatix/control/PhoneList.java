/*
 * Rebuilds a vertical list of phone rows from plain number strings, one PhoneListChild per entry,
 * each given this control's ViewCallBack so every tap reports to the same listener.
 */
package com.dorlatix.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dorlatix.event.FastCallBack;

import java.util.ArrayList;

public class PhoneList extends LinearLayout{
	
	public Context context=null;
	
	public FastCallBack ViewCallBack=null;
			
			
	public PhoneList(Context context)
	{
		super(context);
		this.context=context;
	}
	public PhoneList(Context context,AttributeSet attrs)
	{
		super(context, attrs);
		this.context=context;
	}
			
			
	public void bindLinearLayout(ArrayList<String> PhoneList)
	{
		removeAllViews();
		if(PhoneList!=null)
		{
			for(int i=1;i<=PhoneList.size();i++)
			{
				String phoneNumber = PhoneList.get(i-1);
				PhoneListChild item =new PhoneListChild(context);
				// The callback is copied at bind time; a null list only clears the control.
				item.ViewCallBack=ViewCallBack;
				item.bindLinearLayout(phoneNumber);
			    LayoutParams layout =new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		        addView(item,layout);
			}
		}
	}

}
