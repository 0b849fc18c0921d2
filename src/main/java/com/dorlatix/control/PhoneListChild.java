/*
 * One phone row showing a number and a place label. bindLinearLayout fills both text views, sets
 * visibility from whether the number is a mobile one, adds the inflated layout to this view and
 * hands off to OnlineListener. OnlineListener wires taps to ViewCallBack with a code for the area
 * tapped: 0 for the whole row of a non-mobile number, and 1 or 2 for the left or right part of a
 * mobile one.
 */
package com.dorlatix.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysabex.util.DataBaseForArea;
import com.dorlatix.event.FastCallBack;
import com.dorlatix.newAndroidzb.R;
import com.dorlatix.newAndroidzb.Tool;

public class PhoneListChild  extends LinearLayout{
	
	private Context context=null;
	
	public boolean IsTopChild=false;
	public boolean IsButtomChild=false;
			
	private LinearLayout oneLineBgLayout = null;
	private LinearLayout oneLineLeft=null;
	private LinearLayout oneLineRight=null;			
	private TextView showNumber = null;
	public TextView showAddress = null;
	public FastCallBack ViewCallBack=null;
			
	public PhoneListChild(Context context)
	{
		super(context);
		this.context=context;
	}
	public PhoneListChild(Context context,AttributeSet attrs)
	{
		super(context, attrs);
		this.context=context;
	}
			
			
	public void bindLinearLayout(final String phoneNumber)
	{
    	
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.look_contact_list, null);
		
    	//显示号码
		showNumber= (TextView) view.findViewById(R.id.top_phone_number);
		showNumber.setText(phoneNumber);
		
		//显示地址
        showAddress=(TextView) view.findViewById(R.id.top_phone_address);
        // A null phoneNumber shows no address; the row is hidden further down.
        if(phoneNumber==null)
        {
        	showAddress.setText("");
        }
        else if(phoneNumber.startsWith("00"))
        {
        	//国际
        	DataBaseForArea.PhoneAreaCallback xx=DataBaseForArea.QueryPhonCounryArea(phoneNumber);
        	// Numbers starting with 00, such as 0044..., count as international and are labelled
        	// with the cardName from the area database.
        	showAddress.setText( xx.cardName);
        }
        else if("800".equals(phoneNumber))
        {
        	// Only the exact string 800 gets this fixed label; 8001 falls through to the normal
        	// lookup.
        	showAddress.setText("示例热线客服");
        }
        else
        {
        	// Every other number, including an empty string, is labelled by Tool.getGuiShuDi.
        	showAddress.setText(Tool.getGuiShuDi(phoneNumber));
        }


		//UI元素绑定
		oneLineBgLayout=(LinearLayout) view.findViewById(R.id.layout_oneLine);
		oneLineLeft = (LinearLayout) view.findViewById(R.id.top_left_layout);
		oneLineRight= (LinearLayout) view.findViewById(R.id.top_right_layout);

			// Mobile detection runs on the number as returned by Tool.cutePhone, not on the raw
			// string shown.
			boolean isMobile=Tool.isMobilePhoneNumber(Tool.cutePhone(phoneNumber));
			
		 	LinearLayout.LayoutParams layoutParam;
		 	
		 	if(phoneNumber!=null && !"".equals(phoneNumber))
			{
		 		oneLineBgLayout.setVisibility(View.VISIBLE);
		 		oneLineLeft.setVisibility(View.VISIBLE);
	    		// The right part is visible only for mobile numbers, matching OnlineListener,
	    		// which wires it only in that case.
	    		if(isMobile)
	    		{
	    			oneLineRight.setVisibility(View.VISIBLE);
	    		}
	    		else
	    		{
	    			oneLineRight.setVisibility(View.GONE);
	    		}
			}
		 	else
		 	{
		 		// A null or empty number blanks the text and hides the whole row, though the row
		 		// is still added to this view.
		 		showNumber.setText("");
		 		oneLineLeft.setVisibility(View.GONE);
 		 		oneLineRight.setVisibility(View.GONE);
 		 		view.setVisibility(View.GONE);
 		 	}

        	OnlineListener(phoneNumber,isMobile);
			
			layoutParam  = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
			addView(view,layoutParam );
			
			
	}	

	
	
	
	private void OnlineListener(final String phoneNum,final boolean isMobile) {
		
		// Non-mobile rows listen on the whole background, mobile rows on the two parts separately.
		// The listeners read ViewCallBack when tapped, so a callback set after binding still takes
		// effect.
		if(!isMobile)
		{
			oneLineBgLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(ViewCallBack!=null)
					{
						ViewCallBack.callback(0,phoneNum);
					}
				}
			});
		}
		else
		{
		
			oneLineLeft.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(ViewCallBack!=null)
					{
						ViewCallBack.callback(1,phoneNum);
					}
				}
			});
		
			oneLineRight.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(ViewCallBack!=null)
					{
						ViewCallBack.callback(2,phoneNum);
					}
				}
			});

		}
	}
	

}
