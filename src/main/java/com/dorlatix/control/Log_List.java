/*
 * Rebuilds a vertical list of call-log rows from plain number strings, one Log_ListChild per
 * number, each reporting its taps through this control's ViewCallBack.
 */
package com.dorlatix.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dorlatix.event.FastCallBack;

import java.util.ArrayList;

//通话记录的控件，列表
public class Log_List extends LinearLayout{
	
	
	public Context context=null;
	
	public FastCallBack ViewCallBack=null;
			
			
	public Log_List(Context context)
	{
		super(context);
		this.context=context;
	}
	public Log_List(Context context,AttributeSet attrs)
	{
		super(context, attrs);
		this.context=context;
	}
			
			
	public void bindLinearLayout(ArrayList<String> PhoneList)
	{
		removeAllViews();
		
		if(PhoneList!=null )
		{
			for(int i=1;i<=PhoneList.size();i++)
			{
				String phoneNumber = PhoneList.get(i-1);
				Log_ListChild item =new Log_ListChild(context);
				// The callback reference is copied when the row is bound; assigning ViewCallBack
				// later only affects rows made by the next bind.
				item.ViewCallBack=ViewCallBack;
				// The index starts at 1, so the first row is flagged top and the last bottom; a
				// one-number list sets both flags on the same row.
				item.IsTopChild=(i==1)?true:false;
				item.IsButtomChild=(i==PhoneList.size())?true:false;
				item.bindLinearLayout(phoneNumber);
			    LayoutParams layout =new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		        addView(item,layout);
			}
		}
	}

}
