/*
 * Title-less dialog that asks for a bound phone number and sends a password-recovery request over
 * HTTP. Confirm closes the dialog, then validates the number and, only when Data.isConnect reports
 * a connection, shows a progress dialog and calls Data.startHttp. A reply with what 0 closes the
 * progress and shows Data.Msg. Cancel closes the dialog and, when a Handler was passed, sends it
 * TOUCH_CANCEL_ACTION; TOUCH_SUBMIT_ACTION is never sent.
 */
package com.dorlatix.newAndroidzb.view.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.dorlatix.newAndroidzb.Data;
import com.dorlatix.newAndroidzb.R;
import com.dorlatix.newAndroidzb.Tool;

public class QueryPasswordDialog extends Dialog {

	private Handler callBack;
	private Button btnConfim,btnCanel;
	private View      mContextView;
	private EditText  numberView;
	public  static final int  TOUCH_SUBMIT_ACTION =0;
	public  static final int  TOUCH_CANCEL_ACTION =1;
	public QueryPasswordDialog(Context context) {
		super(context, R.style.dialogshow);
		init();
	}
	public QueryPasswordDialog(Context context,Handler handler) {
		super(context,R.style.dialogshow);
		this.callBack = handler;
		init();
	}
	
	private void init(){
		// The window feature has to be requested before setContentView, which is why the content
		// is set only at the end of init.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		mContextView = LayoutInflater.from(getContext()).inflate(R.layout.showdialog_backpass,null,false);
		btnConfim = (Button)mContextView.findViewById(R.id.left_submit);
		btnCanel  = (Button)mContextView.findViewById(R.id.right_reset);
	    numberView =(EditText)mContextView.findViewById(R.id.backpasssms);
		
	    btnConfim.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The dialog is closed before validation, so an invalid number leaves only the OK
				// dialog on screen and the user must reopen this one.
				dismiss();
				 Data  data = new Data();
				 String  phoneNumber = numberView.getText().toString();
				 if(phoneNumber == null 
						 || phoneNumber.length() == 0){
					 Tool.showDialogOKButton(getContext(),"请输入您的手机号码!",null);
					 return;
				 }
				 // Requires at least 11 characters and one of four prefixes, with no upper length
				 // bound: "13800000000" passes, while "12800000000" or a 10-digit number is
				 // rejected.
				 if(phoneNumber == null 
						 || phoneNumber.length() < 11
						 || !(phoneNumber.startsWith("13")
								 || phoneNumber.startsWith("14")
								 || phoneNumber.startsWith("15")
								 || phoneNumber.startsWith("18"))){
					 Tool.showDialogOKButton(getContext(),"您输入的绑定号码不规范!",null);
					 return;
				 }
				 // Without a connection nothing more happens and no message is shown.
				 if(Data.isConnect(getContext())){
					 Tool.showDialogProgress(getContext(), "正在找回密码,请稍候...", true);
					 data.isCASMS = false;
					data.startHttp(getContext(),new Handler(){
						@Override
						public void dispatchMessage(Message msg) {
							super.dispatchMessage(msg);
							switch (msg.what) {
							case 0:
								Tool.closeDialogProgress();
								Tool.showDialogOKButton(getContext(), Data.Msg, null);
							break;
							}
						}
						}, "/newinface/findpassm.asp?username="+Data.username+"&pwd="+Data.MD5("YOUR_SALT_HERE"+phoneNumber)+"&number="+phoneNumber,0);
				 }
				
			}
		});
	    btnCanel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				if(callBack != null)
					callBack.sendEmptyMessage(TOUCH_CANCEL_ACTION);
			}
		});
	    setContentView(mContextView);
	}
}
