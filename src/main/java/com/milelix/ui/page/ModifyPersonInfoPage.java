/*
 * Shows a user's profile as a list, either editable with a submit button or read-only, loads it by
 * uid and posts changes back as an XML form. onCreate builds the title bar and the item objects,
 * then requests the profile. TaskHandler fills the items and only then adds them to the list.
 * Province, city and sex are picked from list dialogs that share one listener, and the birthday
 * comes from a date picker; mProvinceIndex ties the province choice to the city list. The submit
 * button reads every item, builds the form with getPostString and sends it, and its loading state
 * blocks repeated submits until TaskHandler or the alert dialog clears it.
 */
package com.milelix.ui.page;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.milelix.activity.MainActivity;
import com.milelix.data.XData;
import com.milelix.task.XTask;
import com.milelix.ui.control.ITitleBarListener;
import com.milelix.ui.control.XListView;
import com.milelix.ui.control.XTitleBarView;
import com.milelix.ui.control.XXTEditText;
import com.milelix.ui.dialog.XListDialog;
import com.milelix.ui.dialog.XListDialogListener;
import com.milelix.ui.item.ButtonItem;
import com.milelix.ui.item.OptionItem;
import com.milelix.ui.item.StaticItem;
import com.milelix.ui.item.WhiteSpaceItem;
import com.milelix.ui.item.listener.ButtonItemListener;
import com.milelix.ui.item.listener.OptionItemListener;
import com.milelix.util.Util;
import com.milelix.util.XAddress;

import java.util.Calendar;

/** 编辑个人信息页面	 */
public class ModifyPersonInfoPage extends Page {
	protected XTitleBarView mTitleBar = null;
	protected XListView mListView = null;
	
	/**
	 * Submit button, created only in modify mode once the profile arrives, so it stays null before
	 * that and in read-only mode.
	 */
	ButtonItem mButtonItem ;
	
	static final int PAGE_TYPE_MODIFY = 0;	//可修改页面
	static final int PAGE_TYPE_NO_MODIFY = 1;	//不可修改页面
	/**
	 * Set from the bundle in onCreate; it chooses which items are built and whether the submit
	 * button is added.
	 */
	int mPageType = PAGE_TYPE_MODIFY;	//默认为可修改页面
	
	/**
	 * Profile to load. When null no request is sent, and since items are only added to the list by
	 * TaskHandler, they never appear.
	 */
	String mUid = null;
	
	/**
	 * One hidden editor shared by all free-text items; null in read-only mode.
	 */
	protected XXTEditText mEditView;
	
	/**
	 * Built only in modify mode; shows the username as fixed text.
	 */
	StaticItem mUserNameItem;
	OptionItem mNickNameItem;	//昵称
	/**
	 * The password, mobile, introduction and homepage items are built only in modify mode and stay
	 * null in read-only mode.
	 */
	OptionItem mPwdItem;		//密码
	OptionItem mMobileItem;		//手机号码
	OptionItem mProvinceItem;	//省份
	OptionItem mCityItem;		//城市
	OptionItem mSexItem;		//性别
	OptionItem mbirthdayItem;	//出生日期
	OptionItem mEmailItem;		//邮箱
	OptionItem mIntroduceItem;	//简介
	OptionItem mWebSiteItem;	//主页地址
	
	/**
	 * Snapshots of item values, taken by ButtonClick just before submitting.
	 */
	String mNickname = "";
	String mPwd = "";
	String mMobile = "";
	String mProvince = "";
	String mCity = "";
	String mSex = "";
	String mBirthday = "";
	/**
	 * Last XML form built for submission.
	 */
	String mBuf = "";
	/**
	 * Set from the loaded profile and sent as the name item; nothing on this page edits it.
	 */
	String mUserName = "";
	String mEmail = "";
	String mIntroduce = "";
	String mWebSite = "";
	
	/**
	 * Tells OptionItemsListener which picker an item opens.
	 */
	enum enOptionItemType
	{
		OIT_PROVICE,
		OIT_CITY,
		OIT_SEX,
		OIT_BIRTHDAY,
		OIT_EMAIL,
	}
	
    /**
     * Managed dialog id for the birthday date picker, handled in onCreateDialog and
     * onPrepareDialog.
     */
    static final int DLG_ID_DATEPICKER = 0;
	
	/**
	 * Closes the page, as the title bar button does.
	 */
	public void OnRightSoft()
	{
		MainActivity.main.finishPage(this);
	}
	
	@Override 
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle b = getBundle();
	
		if(b != null) {
			// The int stored under this key becomes the page type; a missing key gives 0, the
			// modify mode, and a null bundle keeps the default.
			mPageType = b.getInt("PAGE_TYPE_NO_MODIFY");
			mUid = b.getString("uid");
		}
		
		//获取屏幕高度 
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Usable height is the screen height minus the system bar, split into a 44-pixel title bar
		// and the list below it; for example an 800-pixel screen with a 50-pixel bar gives a list
		// 706 pixels high.
		int height = metrics.heightPixels - Util.SYS_TASK_BAR_HEIGHT;
		int title_bar_height = 44;
		
		//创建标题栏
		mTitleBar = new XTitleBarView(this, new ITitleBarClickerListener());
		mTitleBar.setButtonTexts("返回", true,"");
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, title_bar_height, 0, 0);
		mAbsLayout.addView(mTitleBar, params);
		
		//创建XListView
		mListView = new XListView(this);
		params = new AbsoluteLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, height - title_bar_height,
				0, title_bar_height);
		
		
		mAbsLayout.addView(mListView, params);	
		mListView.setBackgroundColor(Util.uiColorLight());
		
		
        /*
         * 添加列表项
         */
	
		if(mPageType == PAGE_TYPE_NO_MODIFY) {
			mTitleBar.setTitle("个人资料");
			mTitleBar.postInvalidate();
		} else {
			mTitleBar.setTitle("编辑个人资料");
			mTitleBar.postInvalidate();
		}

		// Modify mode: free-text items share mEditView, while province, city, sex and birthday get
		// no editor and a listener that opens a picker instead. Items are only created here;
		// TaskHandler adds them to the list.
		if(mPageType != PAGE_TYPE_NO_MODIFY){
			mEditView = new XXTEditText(this);
			mEditView.setVisibility(View.GONE);
			
			mUserNameItem = new StaticItem(mListView, "", 10, 10, 10, 10,
					StaticItem.AlignType.left);
			
			mNickNameItem = new OptionItem(mListView, mEditView, OptionItem.enOptionItemType.OIT_INPUT,
					null, "昵称:", "", "", false, null,null);
			mPwdItem = new OptionItem(mListView, mEditView,
					OptionItem.enOptionItemType.OIT_PASSINPUT, null, "密码:", "", "", false,
					null, null);
			mMobileItem = new OptionItem(mListView, mEditView,
					OptionItem.enOptionItemType.OIT_INPUT, null, "手机号码:", "", "", false,
					null, null);
			mProvinceItem = new OptionItem(mListView, null,
					OptionItem.enOptionItemType.OIT_INPUT, null, "省份:", "", "", false,
					null, new OptionItemsListener(enOptionItemType.OIT_PROVICE));
			mCityItem = new OptionItem(mListView, null,
					OptionItem.enOptionItemType.OIT_INPUT, null, "城市:", "", "", false, null,
					new OptionItemsListener(enOptionItemType.OIT_CITY));
			mSexItem = new OptionItem(mListView, null,
					OptionItem.enOptionItemType.OIT_INPUT, null, "性别:", "", "", false, null,
					new OptionItemsListener(enOptionItemType.OIT_SEX));
			mbirthdayItem = new OptionItem(mListView, null,
					OptionItem.enOptionItemType.OIT_INPUT, null, "出生日期:", "", "", false,
					null, new OptionItemsListener(enOptionItemType.OIT_BIRTHDAY));
			mEmailItem = new OptionItem(mListView, mEditView,
					OptionItem.enOptionItemType.OIT_INPUT, null, "邮箱:", "", "", false, null, null);
			mIntroduceItem = new OptionItem(mListView, mEditView,
					OptionItem.enOptionItemType.OIT_INPUT, null, "简介:", "", "", false, null, null);
			mWebSiteItem = new OptionItem(mListView, mEditView,
					OptionItem.enOptionItemType.OIT_INPUT, null, "主页:", "", "", false,
					null, null);;
		}else{
			// Read-only mode: the spacer goes in now, and the items get neither editor nor
			// listener, so they cannot be changed.
			mListView.addItem(new WhiteSpaceItem(mListView, 10, 0));
			mEditView = null;
			mNickNameItem = new OptionItem(mListView, mEditView, OptionItem.enOptionItemType.OIT_INPUT,
					null, "昵称:", "", "", false, null,null);
			mProvinceItem = new OptionItem(mListView, null,
					OptionItem.enOptionItemType.OIT_INPUT, null, "省份:", "", "", false,
					null, null);
			mCityItem = new OptionItem(mListView, null,
					OptionItem.enOptionItemType.OIT_INPUT, null, "城市:", "", "", false, null,
					null);
			mSexItem = new OptionItem(mListView, null,
					OptionItem.enOptionItemType.OIT_INPUT, null, "性别:", "", "", false, null,
					null);
		
			mbirthdayItem = new OptionItem(mListView, null,
					OptionItem.enOptionItemType.OIT_INPUT, null, "出生日期:", "", "", false,
					null, null);
			
			mEmailItem = new OptionItem(mListView, mEditView,
					OptionItem.enOptionItemType.OIT_INPUT, null, "邮箱:", "", "", false, null, null);
		}
		
		// The reply goes to a new TaskHandler, which fills the items and adds them.
		if(mUid != null) {
			XTask.getUserInfo(mUid, new TaskHandler(),
					null);
		}
	}
	
	/**当弹出 对话框时调用方法
	 * @param id 对话框Id
	 */
	@Override
	protected Dialog onCreateDialog(int id){
		// Only the date picker id yields a dialog; any other id returns null.
		Dialog dlg = null;
		
		if (id == DLG_ID_DATEPICKER) {
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);//获取Calendar对象中的年  
            int month = calendar.get(Calendar.MONTH);//获取Calendar对象中的月  
            int day = calendar.get(Calendar.DAY_OF_MONTH);//获取这个月的第几天  
			
			// Opens on today's date; onPrepareDialog resets it each time because the dialog is
			// reused.
			dlg = new DatePickerDialog(this, mDateSetListner, year, month, day);
		}
		
		return dlg;
	}
	
	/**当显示对话框之前调用方法
	 * @param id 对话框Id
	 * @param dlg 对话框
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dlg){
		// A managed dialog is created once and then reused, so without this reset it would open on
		// whatever date it last held.
		if(id == DLG_ID_DATEPICKER) {
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);//获取Calendar对象中的年  
            int month = calendar.get(Calendar.MONTH);//获取Calendar对象中的月  
            int day = calendar.get(Calendar.DAY_OF_MONTH);//获取这个月的第几天  
			
			((DatePickerDialog)dlg).updateDate(year, month, day);
		}
	}
	
	/**	设置日期
	 */
	DatePickerDialog.OnDateSetListener mDateSetListner = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth){
			// monthOfYear counts from 0, so 1 is added; month index 0 and day 5 become "01" and
			// "05" after the four-digit year.
			String date = String.format("%04d-%02d-%02d", year, monthOfYear+1, dayOfMonth);
			mbirthdayItem.setValue(date);
			mListView.postInvalidate();
		}
	};
	
	/**可选项类别
	 */
	enum oprationType
	{
		/**
		 * Tags stored with each list dialog entry, so the shared mMaleOrFemaleListener knows which
		 * item to set.
		 */
		OTT_MALE,
		OTT_FEMALE,
		OTT_PROVINCES,
		OTT_CITYS,
	}
	
	
	/**处理任务返回结果的类 */
	class TaskHandler extends Handler {
		public TaskHandler(){
			super();
		}
		/**
		 * Handles both the profile load and the update reply, told apart by msg.what; the payload
		 * is the serializable stored under "result". A missing bundle, payload or resultData
		 * counts as failure: the button's loading state is cleared and error message 1 is shown.
		 */
		public void handleMessage(Message msg){
			XTask.XTaskData taskData = null;
			Bundle b = msg.getData();
			if(b != null) {
				taskData = (XTask.XTaskData)b.getSerializable("result");
			}

			if (taskData != null && taskData.resultData != null) {
				// A payload of the wrong type throws ClassCastException, which is caught and
				// printed, leaving the page as it is.
				try {
					switch (msg.what) {
					case XTask.XTASK_ID_GETUS_USERINFO:	//用户信息
					{
						XData.XDataUserInfo user = (XData.XDataUserInfo)taskData.resultData;
						// Each item is filled only when both it and the field exist, so null
						// fields keep the empty default and items not built in read-only mode are
						// skipped.
						if(mUserNameItem != null && user.username != null) {
							mUserName = user.username;
							mUserNameItem.SetValue("用户名:" + user.username);
						}
						
						if(mNickNameItem != null && user.nickname != null)
							mNickNameItem.setValue(user.nickname);
						if(mPwdItem != null && user.password != null)
							mPwdItem.setValue(user.password);
						if(mMobileItem != null && user.mobile != null)
							mMobileItem.setValue(user.mobile);
						if(mProvinceItem != null && user.province != null) {
							mProvinceItem.setValue(user.province);
							String[] provinces = XAddress.getProvinces();
							// Finds the province's position so the city picker lists that
							// province's cities. The loop has no break, so the last match wins,
							// and no match leaves the previous index, 0 by default.
							for(int i = 0; i < provinces.length; i++) {
								if(user.province.equals(provinces[i]))
									mProvinceIndex = i;
							}
						}
						if(mCityItem != null && user.city != null)
							mCityItem.setValue(user.city);
						if(mSexItem != null && user.sex != null)
							mSexItem.setValue(user.sex);
						if(mbirthdayItem != null && user.birthday != null)
							mbirthdayItem.setValue(user.birthday);
						if(mEmailItem != null && user.email != null)
							mEmailItem.setValue(user.email);
						if(mIntroduceItem != null && user.factorydetail != null)
							mIntroduceItem.setValue(user.factorydetail);
						if(mWebSiteItem != null && user.website != null)
							mWebSiteItem.setValue(user.website);
						
						
						//列表项
						mListView.addItem(mUserNameItem);
						// Items join the list only once the profile values are set, in this fixed
						// order below the username line.
						mListView.addItem(mNickNameItem);
						mListView.addItem(mPwdItem);
						mListView.addItem(mMobileItem);
						mListView.addItem(mProvinceItem);
						mListView.addItem(mCityItem);
						mListView.addItem(mSexItem);
						mListView.addItem(mbirthdayItem);
						mListView.addItem(mEmailItem);
						mListView.addItem(mIntroduceItem);
						mListView.addItem(mWebSiteItem);
						
						// Spacer of 20 above the submit button.
						mListView.addItem(new WhiteSpaceItem(mListView, 20, 0));
						
						// Only the editable page gets a submit button; its click runs ButtonClick.
						if(mPageType == PAGE_TYPE_MODIFY){
							//提交按钮
							mButtonItem = new ButtonItem(mListView, null, "提交", 0xffaaaaaa, new ButtonClick());
							mListView.addItem(mButtonItem);
						}	
					}
						break;
						
					case XTask.XTASK_ID_UPDATE_USERINFO:	//修改用户信息结果
					{
						XData.XGoodResult result = (XData.XGoodResult)taskData.resultData;
						// Result 0 is success and closes the page; -2 means the email is taken by
						// another user; any other value is a general failure. Both failure alerts
						// clear the loading state when dismissed, allowing a resubmit.
						if(result.result == 0) {
							Toast.makeText(ModifyPersonInfoPage.this, "提交成功！", Toast.LENGTH_SHORT).show();
							mButtonItem.setLoadState(false);
							MainActivity.main.finishPage(ModifyPersonInfoPage.this);
						}else if(result.result == -2){
							showDialog("邮箱名称已被其他用户使用,请重新提交！");
						}else{
							showDialog("提交失败,请重新提交'！");
						}
					}
						break;
					}

					super.handleMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if(mButtonItem != null)
					mButtonItem.setLoadState(false);
				Toast.makeText(ModifyPersonInfoPage.this, Util.getErrorMessage(1), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	class OptionItemsListener extends OptionItemListener{
		/**
		 * Which picker this listener opens, fixed at construction.
		 */
		enOptionItemType mType;

		/**构造函数
		 * @param type 可选项类别
		 */
		OptionItemsListener(enOptionItemType type)
		{
			mType = type;
		}
		
		
		@Override
		public void onButtonClicked(OptionItem item) {
			
		}

		@Override
		public void onEditClicked(OptionItem item) {
			
			// Each list dialog tags its entries with an oprationType so the shared listener knows
			// which item to set and how to read the index.
			if(mType == enOptionItemType.OIT_PROVICE) {
				
				XListDialog dlg = new XListDialog(ModifyPersonInfoPage.this);
				
				dlg.setListener(mMaleOrFemaleListener);
				String[] provinces = XAddress.getProvinces();
				for(int i = 0; i < provinces.length; i++ ){
					dlg.addItem(provinces[i], oprationType.OTT_PROVINCES);
				}
				
				dlg.show();
			} else if(mType == enOptionItemType.OIT_CITY) {
				
				XListDialog dlg = new XListDialog(ModifyPersonInfoPage.this);
				
				dlg.setListener(mMaleOrFemaleListener);
				
				// Cities of the current mProvinceIndex, set by the province picker or by the
				// loaded profile; without either it is 0, the first province.
				String[] citys = XAddress.getCitys(mProvinceIndex);
				for(int i = 0; i < citys.length; i++){
					dlg.addItem(citys[i], oprationType.OTT_CITYS);
				}
				
				dlg.show();
			} else if(mType == enOptionItemType.OIT_SEX) {	//选择性别
				
				XListDialog dlg = new XListDialog(ModifyPersonInfoPage.this);
				
				dlg.setListener(mMaleOrFemaleListener);
				dlg.addItem("男", oprationType.OTT_MALE);
				dlg.addItem("女", oprationType.OTT_FEMALE);
				
				dlg.show();	
				
			} else if(mType == enOptionItemType.OIT_BIRTHDAY) {	//选择出生日期(年 月 日)
				// Goes through the managed dialog path, so onCreateDialog and onPrepareDialog
				// supply the picker.
				showDialog(DLG_ID_DATEPICKER);
			}
		}

		@Override
		public void onHeaderClicked(OptionItem item) {
		}

		@Override
		public void onItemClicked(OptionItem item) {
		}
		
	}
	
	/**当前省的 下标
	 */
	int mProvinceIndex = 0;
	
	/**可选项目 类别监听 （省份、城市、性别）
	 */
	XListDialogListener mMaleOrFemaleListener = new XListDialogListener(){

		// index is the entry's position in the dialog, which matches its position in the XAddress
		// array because entries were added in array order; for example the third province entry
		// gives index 2 and XAddress.getProvinces()[2]. The dialog is dismissed first in every
		// case.
		public void onItemSelected(XListDialog dalg, int index, Object data) {
			dalg.dismiss();
			
			oprationType type = (oprationType)data;
			if(type == oprationType.OTT_MALE) {
				mSexItem.setValue("男");
				mListView.postInvalidate();
			} else if(type == oprationType.OTT_FEMALE) {
				mSexItem.setValue("女");
				mListView.postInvalidate();
			} else if(type == oprationType.OTT_PROVINCES) {
				// Keeping the index lets the next city picker list this province's cities.
				mProvinceIndex = index;
				mProvinceItem.setValue(XAddress.getProvinces()[mProvinceIndex]);
				mListView.postInvalidate();
			} else if(type == oprationType.OTT_CITYS) {
				// Uses the same mProvinceIndex that built the city list this entry came from.
				mCityItem.setValue(XAddress.getCitys(mProvinceIndex)[index]);
				mListView.postInvalidate();
			}
		}
		
	};

	/** 防止值中的 "]]>" 提前结束CDATA段 */
	private static String cdata(String value){
		// A null value passes through as null, which string concatenation in getPostString writes
		// as the text "null".
		if(value == null){
			return null;
		}
		// Closes the section after "]]" and reopens one for ">": "a]]>b" becomes
		// "a]]]]><![CDATA[>b", which an XML parser reads back as "a]]>b".
		return value.replace("]]>", "]]]]><![CDATA[>");
	}

	/**
	 * Builds the form the update task posts, with each value in a CDATA item whose id names the
	 * field. The username comes from mUserName rather than a parameter. Province and city share
	 * one "area" item separated by a space, the website goes to "homepage" and the introduction to
	 * "factory".
	 */
	private String getPostString(String nickname, String pwd, String mobile,
			String province, String city, String sex, String birthday, String email, 
			String introduce, String website){
		String s = "";
		s += "<form>";
		s += "<item id=\"name\"><![CDATA[" + cdata(mUserName) + "]]>" + "</item>";
		s += "<item id=\"nickname\"><![CDATA[" + cdata(nickname) + "]]>" + "</item>";
		s += "<item id=\"password\"><![CDATA[" + cdata(pwd) + "]]>" + "</item>";
		s += "<item id=\"mobile\"><![CDATA[" + cdata(mobile) + "]]>" + "</item>";
		s += "<item id=\"area\"><![CDATA[" + cdata(province) + " " + cdata(city) + "]]>" + "</item>";
		s += "<item id=\"sex\"><![CDATA[" + cdata(sex) + "]]>" + "</item>";
		s += "<item id=\"birthday\"><![CDATA[" + cdata(birthday) + "]]>" + "</item>";
		s += "<item id=\"email\"><![CDATA[" + cdata(email) + "]]>" + "</item>";
		s += "<item id=\"homepage\"><![CDATA[" + cdata(website) + "]]>" + "</item>";
		s += "<item id=\"factory\"><![CDATA[" + cdata(introduce) + "]]>" + "</item>";

		s += "</form>";

		return s;
	}
	
	/**
	 * Shows a titled alert; pressing OK clears the submit button's loading state so the form can
	 * be sent again.
	 */
	private void showDialog(String mess) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage(
				mess)
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								mButtonItem.setLoadState(false);
							}
						})
				.show();
	}
	
	
	class ITitleBarClickerListener implements ITitleBarListener {
		   /**
		    * Any title bar item, whatever its index, closes the page.
		    */
		   public void OnTitleBarItemClicked(int index){
			   MainActivity.main.finishPage(ModifyPersonInfoPage.this);
		   }
	}
	
	class ButtonClick extends ButtonItemListener{
		
		/**
		 * The loading state guards against double submits: a click while a request is pending does
		 * nothing. It is cleared by TaskHandler on failure or success, or by the alert's OK
		 * button.
		 */
		public void onClick(ButtonItem item){
			if(item.getLoadState()){
				return;
			}
			item.setLoadState(true);
			// Current item values are copied into the fields, so edits after this click don't
			// change the form being sent.
			mNickname = mNickNameItem.getValue();
			mPwd = mPwdItem.getValue();
			mMobile = mMobileItem.getValue();
			mProvince = mProvinceItem.getValue();
			mCity = mCityItem.getValue();
			mSex = mSexItem.getValue();
			mBirthday = mbirthdayItem.getValue();
			mEmail = mEmailItem.getValue();
			mIntroduce = mIntroduceItem.getValue();
			mWebSite = mWebSiteItem.getValue();

			mBuf = getPostString(mNickname, mPwd, mMobile, mProvince, mCity, mSex,
					mBirthday, mEmail, mIntroduce, mWebSite );
			// The reply goes to a new TaskHandler and is handled in its update-result case.
			XTask.updateUserInfo(mBuf, new TaskHandler(), null);
		}
	}

}
