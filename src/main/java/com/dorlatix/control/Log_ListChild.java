/*
 * One call-log row. bindLinearLayout inflates the row layout, shows the number and adds the row to
 * this view, and OnlineListener makes a tap on the row report the number through ViewCallBack with
 * code 0. Each call to bindLinearLayout adds another inflated row.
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
import com.dorlatix.newAndroidzb.Tool;

public class Log_ListChild extends LinearLayout {
	
	private Context context = null;

	/**
	 * Position flags that Log_List sets before binding.
	 */
	public boolean IsTopChild = false;
	public boolean IsButtomChild = false;

	private LinearLayout oneLineBgLayout = null;

	private TextView showNumber = null;

	public FastCallBack ViewCallBack = null;

	public Log_ListChild(Context context) {
		super(context);
		this.context = context;
	}

	public Log_ListChild(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void bindLinearLayout(final String phoneNumber) {

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.look_log_list, null);

		// 显示号码
		showNumber = (TextView) view.findViewById(R.id.called_number);
		showNumber.setText(phoneNumber);

		// UI元素绑定
		oneLineBgLayout = (LinearLayout) view.findViewById(R.id.layout_oneLine);

		boolean isMobile = Tool.isMobilePhoneNumber(phoneNumber);

		LinearLayout.LayoutParams layoutParam;

		// A null or empty number still adds the inflated row, but set to GONE, so it takes no
		// space in the list.
		if (phoneNumber != null && !"".equals(phoneNumber)) {
			oneLineBgLayout.setVisibility(View.VISIBLE);
		} else {
			showNumber.setText("");
			view.setVisibility(View.GONE);
		}

		OnlineListener(phoneNumber, isMobile);

		layoutParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		addView(view, layoutParam);
	}

	private void OnlineListener(final String phoneNum, boolean isMobile) {

		oneLineBgLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// While no callback is set, taps do nothing.
				if (ViewCallBack != null) {
					ViewCallBack.callback(0, phoneNum);
				}
			}
		});

	}

}
