/*
 * Base activity that shows short toasts, opens other activities and reports resume and pause to
 * the Umeng MobclickAgent. On pause it writes its simple class name into the shared static
 * Constant.vNameLog. On resume, if that static still holds the same name, it treats the resume as
 * a return to the app. It then compares the IP head of the current local address with the stored
 * NetUtil.networkAddress and, when they differ, constructs GetServerIp on a background task. The
 * options menu is rebuilt on every prepare with two items, ids 5 and 7, which open GuideActivity
 * or show Data's exit tips.
 */
package com.dorlatix.newAndroidzb.view.base;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dorlatix.newAndroidzb.Data;
import com.dorlatix.newAndroidzb.GetServerIp;
import com.dorlatix.newAndroidzb.R;
import com.dorlatix.newAndroidzb.Tool;
import com.dorlatix.newAndroidzb.uitl.Clog;
import com.dorlatix.newAndroidzb.uitl.Constant;
import com.dorlatix.newAndroidzb.uitl.HelpUtil;
import com.dorlatix.newAndroidzb.uitl.NetUtil;
import com.dorlatix.newAndroidzb.view.GuideActivity;

/**
 * 
 * @ClassName: BaseActivity 
 * @Description: 基类
 * 
 */
public class BaseActivity extends Activity {

	/**
	 * @Description: 定义TAG  全部用此
	 */
	protected  final String  mTag = getClass().getSimpleName();
	/**
	 * @param  msg 提示语句
	 */
	protected void showMsg(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	/**
	 * @param className 打开哪个activity
	 * @Description: 页面跳转 
	 */
	protected void openPage(Class<?> className){
		Intent intent = new Intent(BaseActivity.this, className);
		startActivity(intent);
	}
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		// Only matches when no other subclass paused in between: pausing A then resuming A runs
		// the check, while pausing A then resuming B does not.
		if(Constant.vNameLog != null && Constant.vNameLog.equals(mTag)){
			Clog.i(mTag, "应用程序重新启动了....");
			onBackMyApp();
		}
		Clog.i(mTag, "onResume  ---> vNameLog  ==> " + Constant.vNameLog);
		super.onResume();
	}
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		//在退到后台之前设置
		Constant.vNameLog  = mTag;
		super.onPause();
	}
	/**
     * 当用户再次打开应用程序后处理的操作
     */
	private void onBackMyApp(){
		synchronized (this) {
			String  newIp = NetUtil.getLocalIpAddress(this);
			Clog.d(mTag, " 当前网络IP == " + newIp);
			// Only the heads returned by HelpUtil.getIpHead are compared; when they are equal the
			// stored address is left as it was and no task starts.
			if(HelpUtil.getIpHead(NetUtil.networkAddress).equals(HelpUtil.getIpHead(newIp))){
				return ;
			}
			MyAsyncTask asyncTask  = new MyAsyncTask();
			asyncTask.execute(1);
			// The stored address is replaced after the task is started, so the next return
			// compares against the new address.
			NetUtil.networkAddress = newIp;
		}
	}
	/**
	 * 网段变化后在后台创建 GetServerIp
	 */
	class MyAsyncTask extends AsyncTask<Integer,Integer, Integer>{
		@Override
		protected Integer doInBackground(Integer... params) {
			// All the work is in the GetServerIp constructor, which runs on the task's worker
			// thread; the task's result is unused and always null.
			new GetServerIp();
			return null;
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		/***
		 * setIcon 设主图标
		 */
		menu.clear();
		// Clearing first keeps the two items from piling up, since this runs each time the menu is
		// shown; ids 5 and 7 must match the cases in onOptionsItemSelected.
		menu.add(Menu.NONE, 5, Menu.NONE, "功能预览").setIcon(R.drawable.menuyulan);
		menu.add(Menu.NONE, 7, Menu.NONE, "退出").setIcon(R.drawable.menuexit);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 5:
			Tool.forwardTarget1(BaseActivity.this,GuideActivity.class);
			break;
		case 7:
			Data.showTips(this);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
