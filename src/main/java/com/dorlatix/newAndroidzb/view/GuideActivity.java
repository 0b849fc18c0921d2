/*
 * Runs a first-launch intro: one swipeable page and one indicator dot are built per drawable in
 * images, and the dot of the selected page is highlighted. The "isIntroLoaded" flag in the
 * "zb_info" preferences decides what happens at the end. On a first run it is written as "1"
 * before the activity leaves. Key presses act only while the last page is showing.
 */
package com.dorlatix.newAndroidzb.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorlatix.newAndroidzb.Data;
import com.dorlatix.newAndroidzb.R;
import com.dorlatix.newAndroidzb.view.base.BaseActivity;

import java.util.ArrayList;

/**
 * 手机客户端第一次打开弹出引导页面
 */
public class GuideActivity extends BaseActivity {

	private SharedPreferences sharedata;
	/**
	 * Filled in onCreate from "isIntroLoaded", which defaults to "0" when it was never written, so
	 * "0" marks a first run.
	 */
	private String isFrist = "";
	/**
	 * The length of this array sets the page count, the dot count and the index treated as the
	 * last page.
	 */
	private int[] images = new int[] { R.drawable.introduce_bg1, R.drawable.introduce_bg2, R.drawable.introduce_bg3 }; // 页卡背景内容对象
	private ViewPager pager; // 页卡内容

	private ArrayList<View> views; // 页卡视图集合
	private ArrayList<ImageView> imageViews; // 页码指示点
	private LinearLayout selectedGroup;
	/**
	 * Starts at 0 and changes only in onPageSelected; onKeyDown compares it with the last index.
	 */
	private int pageIndex;
	

	class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Returns 0 while views is still null, because the adapter is attached before the list
			// is built.
			return views == null || views.size() < 1 ? 0 : views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page is its own key, since instantiateItem returns the added view itself.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(views.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(views.get(arg1));
			return views.get(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isSuper = false;
		// Keys are ignored, returning false, unless the last page shows; with three images that
		// means pageIndex must be 2.
		if (pageIndex == images.length - 1) {
			// On a first run any key on the last page records the flag and goes to login; on later
			// runs the base class handles the key.
			if ("0".equals(isFrist)) {
				openLoginPage();
			} else {
				isSuper = super.onKeyDown(keyCode, event);
			}
		}
		return isSuper;
	}

	/**
	 * The flag is committed before login opens, so the intro is not shown as a first run again.
	 */
	private void openLoginPage() {
		// 写标志
		SharedPreferences.Editor editor = sharedata.edit();
		editor.putString("isIntroLoaded", "1");
		editor.commit();
		openPage(LoginActivity.class);
		finish();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_view);

		sharedata = getSharedPreferences("zb_info", MODE_PRIVATE);
		isFrist = sharedata.getString("isIntroLoaded", "0");

		selectedGroup = (LinearLayout) this.findViewById(R.id.guide_selected_group_id);
		pager = (ViewPager) findViewById(R.id.guide_list_id);
		pager.setAdapter(new GuideAdapter());

		views = new ArrayList<View>();
		imageViews = new ArrayList<ImageView>();

		for (int i = 0; i < images.length; i++) {
			View view = getLayoutInflater().inflate(R.layout.guide_items_view, null);
			// 背景图
			ImageView layout = (ImageView) view.findViewById(R.id.guide_backgrounds_id);
			layout.setImageResource(images[i]);
			// 最后一页添加按钮
			if (i == images.length - 1) {
				Button button = (Button) view.findViewById(R.id.guide_button_id);
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The flag is written only on a first run. Login then opens only when the
						// saved account or password in Data is null or empty; otherwise the
						// activity just finishes.
						if (isFrist.equals("0")) {
							// 写标志
							SharedPreferences.Editor editor = sharedata.edit();
							editor.putString("isIntroLoaded", "1");
							editor.commit();

						}
						if (Data.username == null || Data.password == null || "".equals(Data.username) || "".equals(Data.password)) {
							openPage(LoginActivity.class);
						}
						finish();
					}
				});
			}
			views.add(view);

			ImageView imageView = new ImageView(this);
			int back = R.drawable.introd;
			// The first dot starts highlighted because the pager opens on page 0.
			if (i == 0) {
				back = R.drawable.introds;
			}
			imageView.setBackgroundResource(back);
			imageViews.add(imageView);
			selectedGroup.addView(imageView);
		}
		// Needed because the adapter reported 0 pages when it was attached; this makes it read the
		// filled list.
		pager.getAdapter().notifyDataSetChanged();

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pager) {
				for (int i = 0; i < imageViews.size(); i++) {
					int back = R.drawable.introd;
					if (pager == i) {
						back = R.drawable.introds;
					}
					// Set on every pass to the same selected index.
					pageIndex = pager;
					imageViews.get(i).setBackgroundResource(back);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});

	}

}
