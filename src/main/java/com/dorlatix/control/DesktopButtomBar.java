/*
 * Five-tab bottom bar. bindLinearLayout inflates the bar layout into this view and stores each
 * tab's button, label and container in public fields, and setFocus then marks one tab as current.
 * setFocus resets every button background and label colour to the normal state before highlighting
 * the tab whose screen class is passed, so at most one tab looks selected. bindLinearLayout must
 * run before setFocus, because the fields it fills stay null until then.
 */
package com.dorlatix.control;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlatix.newAndroidzb.ApplicationBase;
import com.dorlatix.newAndroidzb.Charge;
import com.dorlatix.newAndroidzb.Contect;
import com.dorlatix.newAndroidzb.DesktopUI;
import com.dorlatix.newAndroidzb.NewDial;
import com.dorlatix.newAndroidzb.Newsmsmain;
import com.dorlatix.newAndroidzb.R;
import com.dorlatix.newAndroidzb.Tool;
import com.dorlatix.newAndroidzb.view.MoreActivity;

public class DesktopButtomBar  extends LinearLayout{

	
	public Button dial;
	public Button contact;
	public Button sms;
	public Button charge;
	public Button setting;
	public TextView tvdial;
	public TextView tvcontact;
	public TextView tvsms;
	public TextView tvcharge;
	public TextView tvsetting;
	public LinearLayout layoutdial;
	public LinearLayout layoutcontact;
	public LinearLayout layoutsms;
	public LinearLayout layoutcharge;
	public LinearLayout layoutsetting;
	public LinearLayout layoutdecktopbutton;
	private Context context=null;
	
	public DesktopButtomBar(Context context)
	{
		super(context);
		this.context=context;
	}
	public DesktopButtomBar(Context context,AttributeSet attrs)
	{
		super(context, attrs);
		this.context=context;
	}

	
	/**
	 * Replaces the context given to the constructor; setFocus later uses this context for its
	 * resource lookups. The lookups below use this view's findViewById, which searches the layout
	 * that was just added.
	 */
	public void bindLinearLayout(Context context1)
	{
		context=context1;
		View view = LayoutInflater.from(context).inflate(R.layout.desktopbuttom1, null);
		
		LayoutParams layout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		addView(view,layout);
		
		dial =(Button) findViewById(R.id.button_call);
		contact = (Button) findViewById(R.id.button_contact);
		sms = (Button) findViewById(R.id.button_sms);
		charge = (Button) findViewById(R.id.button_charge);
		setting = (Button) findViewById(R.id.button_more);
		// The five buttons are made non-focusable, so they cannot take input focus.
		dial.setFocusable(false);
		contact.setFocusable(false);
		sms.setFocusable(false);
		charge.setFocusable(false);
		setting.setFocusable(false);
		
		tvdial = (TextView) findViewById(R.id.text_call);
		tvcontact = (TextView) findViewById(R.id.text_contact);
		tvsms = (TextView) findViewById(R.id.text_sms);
		tvcharge = (TextView) findViewById(R.id.text_charge);
		tvsetting = (TextView) findViewById(R.id.text_more);
		
		layoutdial = (LinearLayout) findViewById(R.id.layout_call);
		layoutcontact = (LinearLayout) findViewById(R.id.layout_contact);
		layoutsms = (LinearLayout) findViewById(R.id.layout_sms);
		layoutcharge = (LinearLayout) findViewById(R.id.layout_charge);
		layoutsetting = (LinearLayout) findViewById(R.id.layout_more);
		
		layoutdecktopbutton = (LinearLayout) findViewById(R.id.layout_desktop_buttons);
		
	}


	/**
	 * Classes are compared by identity; a class outside the five branches, including null, leaves
	 * every tab in its reset state.
	 */
	public void setFocus(Class<?> cls) 
	{
		Tool.setViewBGImag(dial, R.drawable.menu_1, context);
		Tool.setViewBGImag(contact, R.drawable.menu_2, context);
		Tool.setViewBGImag(sms, R.drawable.menu_3, context);
		Tool.setViewBGImag(charge, R.drawable.menu_4, context);
		Tool.setViewBGImag(setting, R.drawable.menu_5, context);
		
		Tool.changeButtonWordColor(tvdial, R.color.buttoncolor, context);
		Tool.changeButtonWordColor(tvsms, R.color.buttoncolor, context);
		Tool.changeButtonWordColor(tvcontact, R.color.buttoncolor, context);
		Tool.changeButtonWordColor(tvcharge, R.color.buttoncolor, context);
		Tool.changeButtonWordColor(tvsetting, R.color.buttoncolor, context);
		// Selecting the dial tab also broadcasts the com.valnerio.NewDial action with isnewshow
		// set to true through the application object, so receivers of that action hear about it
		// each time this tab is focused.
		if(cls==(Class<?>)NewDial.class)
		{
			
			Intent intent = new Intent();
			intent.setAction("com.valnerio.NewDial");
			intent.putExtra("isnewshow", true);
			ApplicationBase.ThisApp.sendBroadcast(intent);
				
				
			// The dial tab has two selected images, chosen from DesktopUI.getButtonView() at the
			// moment setFocus runs; setFocus must be called again to reflect a later change in
			// that state.
			if(DesktopUI.getButtonView())
			{
				Tool.setViewBGImag(dial, R.drawable.call_menu_downs, context);
			}
			else
				Tool.setViewBGImag(dial, R.drawable.call_menu_up, context);
			
			Tool.changeButtonWordColor(tvdial, R.color.buttoncolor_s, context);
		}
		else if(cls==(Class<?>)Contect.class)
		{
			Tool.setViewBGImag(contact, R.drawable.menu_2s, context);
			Tool.changeButtonWordColor(tvcontact, R.color.buttoncolor_s, context);
		}
		else if(cls==(Class<?>)Newsmsmain.class)
		{
			Tool.setViewBGImag(sms, R.drawable.menu_3s, context);
			Tool.changeButtonWordColor(tvsms, R.color.buttoncolor_s, context);
		}
		else if(cls==(Class<?>)Charge.class)
		{
			Tool.setViewBGImag(charge, R.drawable.menu_4s, context);
			Tool.changeButtonWordColor(tvcharge, R.color.buttoncolor_s, context);
		}
		else if(cls==(Class<?>)MoreActivity.class)
		{
			Tool.setViewBGImag(setting, R.drawable.menu_5s, context);
			Tool.changeButtonWordColor(tvsetting, R.color.buttoncolor_s, context);
		}
	}
	
	
}
