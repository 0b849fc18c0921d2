/*
 * Builds a titled settings block: init inflates a container with a title bar and a main area, then
 * setlistView inflates one row per ItemModel into that main area. Each row shows an icon,
 * description and trailing image depending on the model's fields, and the last row hides its
 * divider line. Touches swap the pressed background, and ACTION_UP reports the row's view and
 * model to the MoreListener. The XML constructor runs neither step, so the title and main views
 * stay null there.
 */
package com.dorlatix.newAndroidzb.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlatix.newAndroidzb.R;
import com.dorlatix.newAndroidzb.model.ItemModel;

/**
 * @ClassName: MoreItemView
 * @Description: 更多首页布局文件
 */
public class MoreItemView extends LinearLayout {
	
	private MoreListener onMoreListener;
	public MoreItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	private TextView title_name;
	private LinearLayout title_bar;
	//标题名称
	private String titName;
	private ItemModel[] itemModels;
	private View view;
	private LinearLayout main;

	public void setOnMoreListener(MoreListener onMoreListener) {
		this.onMoreListener = onMoreListener;
	}
	/**
	 * 设置item点击事件
	 */
	public interface MoreListener{
		public void onMoreItemClickListener(View view,ItemModel itemModel);
	}
	public MoreItemView(Context context, String titName, ItemModel[] itemModels) {
		super(context);
		this.titName  = titName;
		this.itemModels = itemModels;
		// init must run first, because setlistView adds its rows to the main container that init
		// creates.
		init();
		setlistView();
	}
	public String getTitName() {
		return titName;
	}

	public void setTitName(String titName) {
		this.titName = titName;
	}
	public void init(){
		setPadding(10, 10, 10, 10);	
		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 
		LayoutParams.WRAP_CONTENT));	
		view = LayoutInflater.from(getContext()).inflate(R.layout.more_setting,null);
		//初始化控件
		main = (LinearLayout)view.findViewById(R.id.item_main_id);
		title_name = (TextView)view.findViewById(R.id.title_name_id);
		title_bar = (LinearLayout)view.findViewById(R.id.title_row_id);
		title_name.setText(titName);	
		
		main.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 
		LayoutParams.WRAP_CONTENT));
		
		addView(view);
	}
	/**
	 * @param titlName
	 *            设置大标题的名称
	 */
	public void setTitleName(String  titlName){
		// A null or empty name hides the whole title bar; any other name shows it and replaces the
		// text set during init.
		if(titlName == null 
				|| "".equals(titlName)
				|| titlName.length() <1){
			title_bar.setVisibility(View.GONE);
		}else{
			title_bar.setVisibility(View.VISIBLE);
			title_name.setText(titlName);	
		}
	}
	/**
	 * 初始化listView
	 */
	public void setlistView(){
		// A null array returns at once; an empty array just runs the loop zero times and adds
		// nothing.
		if(itemModels == null || itemModels.length < 0)
			return ;
		for(int i  = 0; i < itemModels.length ;i++){
			final ItemModel model = itemModels[i];
			// Null entries are skipped but still count as indexes, so when the final entry is null
			// no row hides its divider.
			if(model == null )
				continue ;
			final View item = LayoutInflater.from(getContext()).inflate(R.layout.setting_item_data,null);
			ImageView icon = (ImageView)item.findViewById(R.id.row_title_icon_id);
			// Only ids above 1 replace the layout's default icon; the description below is set
			// whether or not an icon was.
			if(model.resId > 1)
				icon.setImageResource(model.resId);
				if(model.desc != null && !"".equals(model.desc)){
					TextView desc = (TextView)item.findViewById(R.id.row_text_desc_id);
					desc.setText(model.desc);
				}
			if(model.lastImg > 0){
				ImageView lastImage = (ImageView)item.findViewById(R.id.row_last_image_id);
				lastImage.setImageResource(model.lastImg);
			}
			if(i == itemModels.length - 1){
				View bgLine = item.findViewById(R.id.item_bg_line_id);
				bgLine.setVisibility(View.GONE);
			}
			item.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// DOWN shows the pressed background, UP restores it and notifies, and any
					// other action such as MOVE or CANCEL restores it without notifying. Returning
					// true consumes every event, so the row keeps receiving the gesture up to UP.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						item.setBackgroundResource(R.drawable.more_list_item_bg_press);
						break;
					case MotionEvent.ACTION_UP:
						item.setBackgroundResource(R.drawable.more_list_item_bg);
						if(onMoreListener != null)
							onMoreListener.onMoreItemClickListener(v, model);
						break;
					default:
						item.setBackgroundResource(R.drawable.more_list_item_bg);
						break;
					}
					return true;
				}
			});
			main.addView(item);
		}
	}
}
