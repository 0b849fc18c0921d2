/*
 * Builds a pick-list of contacts to send a message to. onCreate flattens the contact store into
 * arrayList, with one heading row per initial letter followed by a row per accepted number, sorts
 * it by that letter and binds it to both the ListView and the search box through
 * HBContact_Phone_Adapter. Row taps, the select-all button and the OK button all read or rewrite
 * the CHECKED value in arrayList, rebuilding the row map each time, and the adapter redraws check
 * boxes from that value. initWinWord then adds a floating letter overlay and a side strip whose
 * touch bands jump the list to a letter's heading row.
 */
package com.dorlatix.newAndroidzb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlatix.newAndroidzb.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * 选择要发送的联系人界面
 * 
 */
public class ChatingNewSmsUI extends BaseActivity {
	private ListView listphone;
	private RelativeLayout layoutTop;//标题栏
	private Button ok;//确定按钮
	private Button back;//返回
	private AutoCompleteTextView phone_textView;//快速搜索
	private View search_view;//快速搜索
	private int index;
	private ToPY py;
	private int contactNums;//获取联系人的个数
	private HashMap<String, Object> mapPHONEC;
	/**
	 * Flipped on each select-all press; it starts false, so the first press selects every contact.
	 */
	private boolean isAllChoose;//全选或全不选的标志
	
	private ImageButton imgallchoose;//全选按钮
	/**
	 * Side-strip letters in touch order: band i of height font_h maps to keywords[i], and the 27th
	 * entry '#' collects names whose initial is not A–Z.
	 */
	private String [] keywords = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			 "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", 
			 "X", "Y", "Z" ,"#"};
	private ArrayList<HashMap<String, Object>> arrayList;
	/**
	 * Row map keys; each index here matches the view id at the same index in tonet, so CHECKED
	 * (formnet[5]) is shown in tonet[5]. Heading rows hold an empty NAME and PHONE, with their
	 * letter in PINGYING and LETTER.
	 */
	private final String [] formnet = {"NAME", "PHONE", "PINGYING", "IMG", "LETTER","CHECKED"};
	private int [] tonet = {R.id.inviteShowname, R.id.invitephone,
			R.id.invitepinyin, R.id.invitegou, R.id.inviteletter,R.id.inviteischecked};
	/**
	 * Letters that already have a heading row in arrayList, kept so that each letter gets exactly
	 * one heading.
	 */
	private Vector<String> keyIndex_phone = new Vector<String>();
	private HBContact_Phone_Adapter phone_adapter;
	private FrameLayout keyword_phone_layout;
	private HBContactLetter lettercanvas;
	private WindowManager mWindowManager; 
	private View letterView;
	private TextView mDialogText;
	private float x1, y1 ;
	/**
	 * Pixel height of one letter band on the side strip; it stays 0 until the strip's onDraw sets
	 * it, and while it is 0 no touch band can match.
	 */
	private float font_h ;
	/**
	 * Set by the select-all button and cleared by getView after the next contact row is drawn.
	 */
	public boolean isSendAll = false;//是否全选标识
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chatingnewsms);
		ApplicationBase.getThisApp().addActivity(this);
		// initLine must run first, because the click handlers set up later and the letter lookup
		// all read arrayList, phone_adapter and listphone.
		initLine();//对联系人排序
		initView();//初始化界面
		initWinWord();//出现放大镜时链表操作
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroy() {
		try {
			if (mWindowManager != null && letterView != null) {
				mWindowManager.removeView(letterView);
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}
	
	/**
	 * 对联系人按字母和汉字排序
	 */
	private void initLine() {
		listphone = (ListView) findViewById(R.id.listinvite);//获取ListView列表
		listphone.setCacheColorHint(0);
		
		search_view = LayoutInflater.from(this).inflate(
				R.layout.search_layout, null);
		
		/**
		 *AutoCompleteTextView 
		 *快速搜索Tab 
		 */
		phone_textView = (AutoCompleteTextView) search_view
				.findViewById(R.id.autocomplete);
		// Filtering starts after a single typed character.
		phone_textView.setThreshold(1);
		phone_textView.setDropDownWidth(0);
		// The search box is a list header, so list position 0 is the header and data row n sits at
		// list position n+1; the click handler subtracts 1 and the letter jump adds 1 for this.
		listphone.addHeaderView(search_view);
		String numberPhone = null;
		String fullP = "#";
		char char1 = 0;
		String displayName = null;
		if (arrayList == null) {
			arrayList = new ArrayList<HashMap<String, Object>>();
		}

		int size = 0;
		String[] splitNumbers = null;
		//联系人集合中有信息
		if (Contect.m_arrayListContact != null) {
			size = Contect.m_arrayListContact.size();
		}
		// With no contacts the loop is skipped and the adapter is still built, over an empty list.
		if (size > 0) {
			if (py == null) {
				py = new ToPY();
			}
			for (int i = 0, ii = 0, k = 0; i < size; i++) {
				displayName = Contect.m_arrayListContact.get(i).get(Contect.CONTACTITEM[0]).toString();
				numberPhone = Contect.m_arrayListContact.get(i).get(Contect.CONTACTITEM[1]).toString();
				boolean ishas = false;
				// A contact's numbers are held in one string split on '|'; each part goes through
				// Tool.cutePhone and becomes its own row, so a contact with two numbers yields two
				// rows under the same name.
				splitNumbers = Data.split(numberPhone, "|");
				for (ii = 0; splitNumbers != null && ii < splitNumbers.length; ii++) {
					numberPhone = Tool.cutePhone(splitNumbers[ii]);
					ishas = false;
					// Skips a number already in arrayList, so the first contact holding it wins;
					// heading rows have an empty PHONE and never match an accepted number.
					for (int z = 0; z < arrayList.size(); z++) {
						String oldphone = arrayList.get(z).get(formnet[1])
								.toString();
						if (oldphone != null && oldphone.equals(numberPhone)) {
							ishas = true;
							break;
						}
					}
					if(ishas){
						continue;
					}
					//只取移动手机号
					if (!(numberPhone.startsWith("13") || numberPhone
							.startsWith("15") || numberPhone.startsWith("18") ||  numberPhone.startsWith("14")) ||  numberPhone.length() < 11) {
						//若果不是移动手机号 直接舍弃掉 下一次循环判断新的电话号码
						continue;
					}
					// Only numbers of at least 11 characters that begin with 13, 14, 15 or 18
					// reach this point and are counted; a 10-character number is dropped even if
					// it starts with 13.
					contactNums++;
					try {
						// If getFirstPY throws, fullP falls back to "#".
						fullP = py.getFirstPY(displayName, "\\n");
					} catch (Exception e) {
						fullP = "#";
					}
					try {
						// The heading letter is fullP's first character, upper-cased
						// arithmetically (e.g. 'b' = 98 becomes 98 - 97 + 65 = 66 = 'B'); any
						// other character, or an empty fullP whose charAt throws, becomes '#'.
						char1 = fullP.charAt(0);
						if (char1 >= 'a' && char1 <= 'z') {
							char1 = (char) (char1 - 97 + 65);//转化成大写
						}
						if (char1<'A'||char1>'Z') {
							char1= '#';
						}
					} catch (Exception e) {
						char1 = '#';
					}
					String lettertemp = "#";
					try {
						lettertemp = "" + char1;
					} catch (Exception e) {
					}
					boolean isAddedLetter = false;
					String letterTemp = null;
					for (k = 0; k < keyIndex_phone.size(); k++) {
						try {
							letterTemp = keyIndex_phone.elementAt(k).toString();
						} catch (Exception e) {
							;
						}
						if (letterTemp != null && letterTemp.equals(lettertemp)) {
							isAddedLetter = true;
							break;
						}
					}
					// The first contact with a new letter gets a heading row added just before its
					// own row.
					if (!isAddedLetter) {
						keyIndex_phone.add(lettertemp);
						mapPHONEC = new HashMap<String, Object>();
						mapPHONEC.put(formnet[0], "");
						mapPHONEC.put(formnet[1], "");
						mapPHONEC.put(formnet[2], lettertemp);
						mapPHONEC.put(formnet[3], "");
						mapPHONEC.put(formnet[4], lettertemp);
						mapPHONEC.put(formnet[5], "0");
						arrayList.add(mapPHONEC);
					}mapPHONEC = new HashMap<String, Object>();
					mapPHONEC.put(formnet[0], displayName);
					mapPHONEC.put(formnet[1], numberPhone);
					mapPHONEC.put(formnet[2], fullP);
					mapPHONEC.put(formnet[3], "");
					mapPHONEC.put(formnet[4], lettertemp);
					mapPHONEC.put(formnet[5], "0");
					arrayList.add(mapPHONEC);
				}
			}

		}
		// The adapter keeps a reference to arrayList itself, so the sort that follows is still
		// seen by the list.
		phone_adapter = new HBContact_Phone_Adapter(ChatingNewSmsUI.this,
				arrayList, R.layout.contact_invite_css, formnet, tonet);

		// Orders rows by LETTER only. '#' is swapped for '[' (91), one past 'Z' (90), so the '#'
		// group sorts last; e.g. 'A' against 'C' gives 65 - 67 = -2. Collections.sort is stable,
		// so each heading row, added before its letter's contacts, stays ahead of them, and
		// contacts keep their store order within a letter.
		Collections.sort(arrayList, new Comparator<Map<String, Object>>() {

			@SuppressWarnings("unchecked")
			@Override
			public int compare(Map<String, Object> object1,
					Map<String, Object> object2) {//实现接口中的方法    
				String spinyingfirst = object1.get(formnet[4]).toString();
				String spiyingSecond = object2.get(formnet[4]).toString();
				char pinyin1 = spinyingfirst.charAt(0);
				char pinyin2 = spiyingSecond.charAt(0);
				if (pinyin1 == '#')
					pinyin1 = '[';
				if (pinyin2 == '#')
					pinyin2 = '[';
				return pinyin1 - pinyin2;
			}
		});

		phone_textView.setHint("快速搜索");
		listphone.setAdapter(phone_adapter);
		listphone.setVisibility(View.VISIBLE);
		// The same adapter serves the search box, so filtering swaps the list the ListView shows
		// as well.
		phone_textView.setAdapter(phone_adapter);
		listphone.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adpaterview, View v,
					int position, long arg3) {
				// Values are read back from the tapped row's views, including the hidden pinyin,
				// letter and checked views that getView fills, and a new map is stored at position
				// - 1 to skip the search header.
				TextView name = (TextView) v.findViewById(tonet[0]);//获取选中项中控件的ID	
				String str_name = name.getText().toString();
				TextView phone = (TextView) v.findViewById(tonet[1]);
				String str_phone = phone.getText().toString();
				TextView pinyin = (TextView) v.findViewById(tonet[2]);
				String str_pinyin = pinyin.getText().toString();
				TextView letter = (TextView) v.findViewById(tonet[4]);
				String str_letter = letter.getText().toString();
				HashMap<String, Object> mapChat;
				TextView checked = (TextView) v.findViewById(tonet[5]);
				String str_ischecked = (String) checked.getText();
				
				//号码有效时切换该联系人的选中状态
				if (str_phone.length() >= 11
						&& (str_phone.startsWith("13") || str_phone
								.startsWith("00")|| str_phone
								.startsWith("15") || str_phone
								.startsWith("18") || str_phone
								.startsWith("14")) ) {
						
						// A CHECKED value of "1" becomes "0", and anything else becomes "1";
						// notifyDataSetChanged then makes getView redraw the box from the new
						// value.
						if ("1".equals(str_ischecked)) {
							mapChat = new HashMap<String, Object>();
							mapChat.put(formnet[0], str_name);
							mapChat.put(formnet[1], str_phone);
							mapChat.put(formnet[2], str_pinyin);
							mapChat.put(formnet[3], "");
							mapChat.put(formnet[4], str_letter);
							mapChat.put(formnet[5], "0");
							setCheckedRow(position - 1, mapChat);
							try {
								phone_adapter.notifyDataSetChanged();
							} catch (Exception ee) {
							}
						} else {
							mapChat = new HashMap<String, Object>();
							mapChat.put(formnet[0], str_name);
							mapChat.put(formnet[1], str_phone);
							mapChat.put(formnet[2], str_pinyin);
							mapChat.put(formnet[3], "");
							mapChat.put(formnet[4], str_letter);
							mapChat.put(formnet[5], "1");
							setCheckedRow(position - 1, mapChat);
							try {
								phone_adapter.notifyDataSetChanged();
							} catch (Exception ee) {
							}
						}
					
				} else {
					// Numbers that fail the check leave the selection unchanged and only show a
					// dialog.
					Tool.showDialogOKButton(ChatingNewSmsUI.this, "抱歉,无法向该联系人的号码发送短信.", null);
				}
			}
		});
	}

	
	/**
	 * 点击确定按钮跳转界面
	 */
	private void initView() {
		try {
			layoutTop = (RelativeLayout) findViewById(R.id.relaoutcontact);
		} catch (Exception ee) {
		}
		ok = (Button) findViewById(R.id.queding);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {  
					HashMap<String, Object> map;
					String ischoosed;
					String phone = "";
					String phonetemp;
					boolean isChoosed = false;
					/**
					 *判断选中的联系人
					 *可以选择多个联系人
					 */
					int size = arrayList.size();
					// Collects every row whose CHECKED is "1", appending each non-empty number
					// followed by a comma; heading rows are never set to "1", so they are not
					// collected.
					for (int i = 0; i < size; i++) {//遍历集合中的联系人信息
						map = arrayList.get(i);
						ischoosed = map.get(formnet[5]).toString();
						if ("1".equals(ischoosed)) {//如果联系人被选中
							try {
								phonetemp = (String) arrayList.get(i).get(formnet[1]);
								if (phonetemp != null && !phonetemp.equals("")) {
									phone += arrayList.get(i).get(formnet[1]) + ",";//取得被选中电话号码，以逗号分开
								} 
							} catch (Exception e) {
							}
							isChoosed = true;
						}
					}
					
					// Tool.forwardTargetValue runs only when at least one row is checked;
					// otherwise the tap does nothing.
					if (isChoosed) {
						Tool.forwardTargetValue(ChatingNewSmsUI.this, DesktopUI.SMS);
					}
				} catch (Exception e) {
				}

			}
		});
		back = (Button) findViewById(R.id.fanhui);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Tool.forwardTargetValue(ChatingNewSmsUI.this, DesktopUI.SMS);
			}
		});
		//全选按钮
		imgallchoose = (ImageButton) findViewById(R.id.imgrigh);
		imgallchoose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each press flips isAllChoose and rewrites CHECKED on every contact row
				// (non-empty NAME) to match it; heading rows are skipped and stay "0".
				isSendAll = true;
				isAllChoose = !isAllChoose;
				String name= "";	
				for (int i = 0; i < arrayList.size(); i++) {
					name = arrayList.get(i).get("NAME").toString();
					if(!"".equals(name)){
					mapPHONEC = new HashMap<String, Object>();
					mapPHONEC.put(formnet[0], arrayList.get(i).get(formnet[0]));
					mapPHONEC.put(formnet[1], arrayList.get(i).get(formnet[1]));
					mapPHONEC.put(formnet[2], arrayList.get(i).get(formnet[2]));
					mapPHONEC.put(formnet[3], arrayList.get(i).get(formnet[3]));
					mapPHONEC.put(formnet[4], arrayList.get(i).get(formnet[4]));
					if (isAllChoose) {// 如果全部选中
						mapPHONEC.put(formnet[5], "1");
					} else {
						mapPHONEC.put(formnet[5], "0");
					}
					arrayList.set(i, mapPHONEC);
					}
				}
					phone_adapter.notifyDataSetChanged();
			}
		});

	}
	/**
	 * 
	 * @ClassName: HBContactLetter 
	 * @Description: 自定义侧边字母索引栏
	 */
	public class HBContactLetter extends View {
		Bitmap bitmap;
		int hhegiht;
		public HBContactLetter(Context context, AttributeSet attrs) {
			super(context, attrs);
			// Screen height is read once at construction; onDraw derives font_h from it.
			hhegiht = getWindowManager().getDefaultDisplay().getHeight();
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.sx_text_s);
		}
		public HBContactLetter(Context context) {
			super(context);
			hhegiht = getWindowManager().getDefaultDisplay().getHeight();
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.sx_text_s);
		}
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.GRAY);
			if (font_h == 0) {//每个字母所占的高度
				// Computed once, after layout, as (screen height - title bar height - 108) / 27 in
				// integer arithmetic; e.g. 1280 and 96 give 1076 / 27 = 39 pixels per letter.
				font_h = (hhegiht - layoutTop.getHeight() - 108)/ keywords.length;
			}

		}
	}
	/**
	 * 
	 * @ClassName: ViewHolder 
	 */
	public final class ViewHolder {
		public TextView name;//名字
		public TextView phone;//电话
		public TextView cBox;//多选框
		public TextView pinyin;//拼音
		public TextView letter;//字母
		public TextView checked;//是否被选中
	}

	/**
	 * 联系人列表适配器
	 * 
	 * 
	 */
	public class HBContact_Phone_Adapter extends BaseAdapter implements Filterable{
		private Context context;
		public String[] keys;
		private int[] ids;
		private ArrayList<HashMap<String, Object>> adapterArrayList;//联系人集合
		private LayoutInflater layoutInflater;
		private int resource;
		ViewHolder viewholder;//自定义组件
		// 是否可点击
		@Override
		public boolean isEnabled(int position) {
				// Heading rows, whose NAME is empty, report themselves disabled, so ListView does
				// not pass taps on them to onItemClick.
				return !adapterArrayList.get(position).get(keys[0]).equals("");
		}
		public HBContact_Phone_Adapter(Context context,
				ArrayList<HashMap<String, Object>> group, int resource,
				String[] keys, int[] ids) {
			this.context = context;
			this.adapterArrayList = group;
			this.resource = resource;
			this.keys = keys;
			this.ids = ids;
		}
		//获取集合中联系人的个数
		@Override
		public int getCount() {
			return adapterArrayList.size();
		}
		@Override
		public Object getItem(int position) {
			return adapterArrayList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String namess;
			String phone;
			// Inflates only when no recycled row is supplied; a recycled row brings its ViewHolder
			// back from its tag.
			if (convertView == null) {
				layoutInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(resource, null, false);
				viewholder = new ViewHolder();
				viewholder.name = (TextView) convertView.findViewById(ids[0]);//联系人名字
				viewholder.phone = (TextView) convertView.findViewById(ids[1]);//联系人电话
				viewholder.pinyin = (TextView) convertView.findViewById(ids[2]);//联系人拼音
				viewholder.cBox = (TextView) convertView.findViewById(ids[3]);//选择按钮				
				viewholder.letter = (TextView) convertView.findViewById(ids[4]);//放大镜 字母
				viewholder.checked= (TextView) convertView.findViewById(ids[5]);//选中状态
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			// Both row layouts live in one view, and visibility is reset on every call so that a
			// recycled heading row can show a contact and vice versa.
			convertView.setBackgroundResource(0);
			convertView.findViewById(R.id.letter_tv_invite).setVisibility(
					View.GONE);
			convertView.findViewById(R.id.letter_layout_invite).setVisibility(
					View.VISIBLE);
			namess = (String) adapterArrayList.get(position).get(keys[0]);
			if (namess != null && !namess.equals("")) {
				String check = (String)adapterArrayList.get(position).get(keys[5]);
				phone = (String) adapterArrayList.get(position).get(keys[1]);
				//联系人集合中姓名
				viewholder.name.setText((String) adapterArrayList.get(position).get(keys[0]));
				//联系人集合中电话号码
				viewholder.phone.setText(phone);
				//联系人集合中拼音
				viewholder.pinyin.setText((String) adapterArrayList.get(position).get(keys[2]));
				//联系人集合中字母
				viewholder.letter.setText((String) adapterArrayList.get(position).get(keys[4]));
				// CHECKED is also copied into a hidden TextView, so onItemClick can read the state
				// back from the tapped row.
				viewholder.checked.setText(check);
				
				if (check != null && check.equals("1")) {
					
					viewholder.cBox.setBackgroundResource(R.drawable.ico_choose);//选中
					
				} else {
					viewholder.cBox.setBackgroundResource(R.drawable.ico_checkbox);//没选中
				}
				//焦点设为不可用
				viewholder.name.setFocusable(false);
				viewholder.phone.setFocusable(false);
				viewholder.cBox.setFocusable(false);
				viewholder.pinyin.setFocusable(false);
				viewholder.letter.setFocusable(false);
				viewholder.checked.setFocusable(false);
				//若isSendAll为真，进行进一步操作(即选择全选或全不选)
				if (isSendAll) {
					if (isAllChoose) {
						for (int i = 0; i < adapterArrayList.size(); i++) {
							viewholder.cBox.setBackgroundResource(R.drawable.ico_choose);
						}
					} else {
						for (int i = 0; i < adapterArrayList.size(); i++) {
							viewholder.cBox.setBackgroundResource(R.drawable.ico_checkbox);
						}
					}
				}
				isSendAll = false;
			} else {
				// A heading row hides the contact layout and shows its LETTER as the section
				// title.
				convertView.findViewById(R.id.letter_tv_invite)
						.setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.letter_layout_invite)
						.setVisibility(View.GONE);

				((TextView) convertView.findViewById(R.id.letter_tv_invite))
						.setText((String) adapterArrayList.get(position)
								.get(keys[4]));
			}
			return convertView;
		}

		private SimpleFilter mFilter;

		public Filter getFilter() {
			// The filter is created on first request and reused afterwards.
			if (mFilter == null) {
				mFilter = new SimpleFilter();
			}
			return mFilter;
		}

		/**
		 * <p>
		 * Keeps the items whose phone number, name or pinyin contains the
		 * supplied prefix; the others are removed from the list.
		 * </p>
		 */
		private class SimpleFilter extends Filter {
			/**
			 * Copy of the full list taken on each filtering pass, so searches see the current
			 * check states; clearing the text shows the full list again.
			 */
			private ArrayList<Map<String, ?>> mUnfilteredData;

			protected FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();

				mUnfilteredData = new ArrayList<Map<String, ?>>(arrayList);

				if (prefix == null || prefix.length() == 0) {
					results.values = arrayList;
					results.count = arrayList.size();
				} else {
					String prefixString = prefix.toString();

					ArrayList<Map<String, ?>> unfilteredValues = mUnfilteredData;
					int count = unfilteredValues.size();

					ArrayList<Map<String, ?>> newValues = new ArrayList<Map<String, ?>>(
							count);
					Map<String, ?> h;
					for (int i = 0; i < count; i++) {
						h = unfilteredValues.get(i);
						if (h != null) {

							// The phone match ignores case, while name and pinyin matches are case
							// sensitive, and a match anywhere counts, not just at the start; e.g.
							// typing 138 keeps every row whose number contains 138. Heading rows
							// match only through the letter stored in PINGYING.
							if (h.get(keys[1]).toString().toLowerCase()
									.indexOf(prefixString.toLowerCase()) > -1) {
								newValues.add(h);
							} else if (h.get(keys[0]).toString()
									.indexOf(prefixString) > -1) {
								newValues.add(h);
							} else if (h.get(keys[2]).toString()
									.indexOf(prefixString) > -1) {
								newValues.add(h);
							}
						}
					}
					results.values = newValues;
					results.count = newValues.size();
				}
				return results;
			}

			@SuppressWarnings({ "unchecked", "rawtypes" })
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// The filtered list replaces the adapter's list, which the ListView shares; an
				// empty result invalidates the adapter instead of just refreshing it.
				if ((ArrayList) results.values != null) {
					adapterArrayList = (ArrayList) results.values;
					phone_adapter.notifyDataSetChanged();
				}
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		}
	}
	/**
	 * Drops any earlier overlay before creating a new one, so repeat calls do not stack views. The
	 * overlay window takes neither focus nor touches and starts invisible; the touch listener
	 * shows it with the current letter.
	 */
	private void initWinWord(){
		if (mWindowManager != null) {
			mWindowManager = null;
		}
		if (mDialogText != null) {
			mDialogText = null;
		}
		try {
			if (letterView != null) {
				getWindowManager().removeView(letterView);
			}
		} catch (Exception e) {
			System.out.println(" --------chatingnewsms--initView--removeView--error==="
					+ e.getMessage());
		}
		try {
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);
			mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			letterView = LayoutInflater.from(this).inflate(
					R.layout.layout_letter, null);
			mDialogText = (TextView) letterView
					.findViewById(R.id.lettertext);
			letterView.setVisibility(View.INVISIBLE);
			mWindowManager.addView(letterView, lp);
		} catch (Exception e) {
		}
		try {
			// The side strip is added to keyword_phone_layout, whose touch listener does the
			// letter lookup; a failure here leaves the screen without the strip.
			keyword_phone_layout = (FrameLayout) findViewById(R.id.keyword_phone_layout);
			lettercanvas = new HBContactLetter(this);
			keyword_phone_layout.addView(lettercanvas);
			keyword_phone_layout.setOnTouchListener(touchlist_phone);
		} catch (Exception e) {
		}
	}
	// Stores the new row map in arrayList and, while a search is shown, in the shown list.
	private void setCheckedRow(int position, HashMap<String, Object> mapChat) {
		for (int c = 0; c < arrayList.size(); c++) {
			if (mapChat.get(formnet[1]).equals(arrayList.get(c).get(formnet[1]))) {
				arrayList.set(c, mapChat);
				break;
			}
		}
		if (phone_adapter.adapterArrayList != arrayList) {
			phone_adapter.adapterArrayList.set(position, mapChat);
		}
	}
	//获取当前的选择索引号
	private int getSelIndex_Phone(String key) {
		// Returns the first shown row whose LETTER equals key, which without a search is that
		// letter's heading row, or -1 when no shown row has that letter.
		int selIndex = -1;
		int size;
		if (phone_adapter != null && phone_adapter.getCount() > 0) {
			size = phone_adapter.getCount();
			Map<String, ?>  h;
			for (int c = 0; c < size; c++) {
				h = (Map<String, ?>) phone_adapter.getItem(c);
				if (h != null && h.get(formnet[4]).toString().equals(key)) {
					selIndex = c;
					break;
				}
			}
		}
		return selIndex;
	}
	// 监听放大镜的触摸事件
	private View.OnTouchListener touchlist_phone = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			x1 = event.getX();
			y1 = event.getY();
			if (event.getAction() == MotionEvent.ACTION_DOWN
					|| event.getAction() == MotionEvent.ACTION_MOVE) {
				for (int i = 0; i < keywords.length; i++) {
					// Only touches within 40 pixels of the strip's left edge count; band i runs
					// from font_h*i up to font_h*(i+1), so with font_h 39 a touch at y 100 falls
					// in band 2 and selects 'C'.
					if (x1 < 40 && x1 >= 0 && y1 >= font_h * i
							&& y1 < font_h * (i + 1)) {
						if (mDialogText != null && letterView != null) {
							
							if (keyword_phone_layout != null) {
								keyword_phone_layout.setBackgroundResource(R.drawable.contact_list_scroll_pressed);
								lettercanvas.invalidate();
							}
							if (mDialogText != null) {
								mDialogText.setText(keywords[i]);
							}
							letterView.setVisibility(View.VISIBLE);
						}
						
						if (listphone != null && listphone.isShown()) {
							index = getSelIndex_Phone(keywords[i]);
							if (index != -1) {
								// Adds 1 to step over the search header at list position 0.
								listphone.setSelection(index + 1);
							}
						}
						break;
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP && letterView != null) {
				if (mDialogText != null) {
					// Releasing the finger hides the overlay and puts back the strip's normal
					// background.
					letterView.setVisibility(View.GONE);
					lettercanvas.invalidate();
				}
				if (keyword_phone_layout != null) {
					keyword_phone_layout
							.setBackgroundResource(R.drawable.contact_list_scroll_normal);
				}
			}
			// Every event is consumed, so the layout keeps receiving MOVE and UP after a DOWN.
			return true;
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key is consumed and routed through Tool.forwardTargetValue, as the back button
		// is; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Tool.forwardTargetValue(this, DesktopUI.SMS);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
