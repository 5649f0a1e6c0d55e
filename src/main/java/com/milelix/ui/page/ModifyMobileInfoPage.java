/*
 * Lets the user submit a mobile number for the account whose uid arrives in the page bundle.
 * onCreate builds a title bar and list, then asks XTask for that user's info; TaskHandler copies
 * the non-null fields into this page's strings and only then adds the mobile input and submit
 * button to the list. Pressing submit wraps every stored field plus the typed number in an XML
 * form and sends it with XTask.updateUserInfo, whose reply returns to a new TaskHandler. On
 * success a query dialog appears, and a reply of 1 closes this page and opens UserListPage.
 */
package com.milelix.ui.page;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import com.milelix.activity.MainActivity;
import com.milelix.data.XData;
import com.milelix.task.XTask;
import com.milelix.ui.control.ITitleBarListener;
import com.milelix.ui.control.XListView;
import com.milelix.ui.control.XTitleBarView;
import com.milelix.ui.control.XXTEditText;
import com.milelix.ui.item.ButtonItem;
import com.milelix.ui.item.OptionItem;
import com.milelix.ui.item.WhiteSpaceItem;
import com.milelix.ui.item.listener.ButtonItemListener;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

public class ModifyMobileInfoPage extends Page {
	protected XTitleBarView mTitleBar;
	protected XListView mListView;
	protected XXTEditText mEditView;
	
	ButtonItem mButtonItem;
	OptionItem mMobileItem;
	
	/**
	 * Replaced by the bundle's "uid"; it becomes null if the bundle lacks that key, which skips
	 * the info request in onCreate.
	 */
	String mUid = "";
	
	/**
	 * Profile values echoed back on submit; they start as "" and are only overwritten by non-null
	 * server values, so a missing field is posted as empty text.
	 */
	String mNickname = "";
	String mPwd = "";
	String mProvince = "";
	String mCity = "";
	String mSex = "";
	String mBirthday = "";
	String mBuf = "";
	
	String mUserName = "";
	String mEmail = "";
	String mIntroduce = "";
	String mWebSite = "";
	String mMobile = "";
	
	/**
	 * Closes the page the same way a title bar tap does.
	 */
	public void OnRightSoft() {
		MainActivity.main.finishPage(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle b = this.getBundle();
		if(b!=null){
			mUid = b.getString("uid");
		}
		
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The list sits at y = newHeight with height screenHeight - newHeight, so it fills the
		// rest of the usable screen below the 44-pixel title bar.
		int screenHeight = dm.heightPixels - Util.SYS_TASK_BAR_HEIGHT;
		
		int newHeight = 44; 
		
		mTitleBar = new XTitleBarView(this, new ITitleBarClickerListener());
		mTitleBar.setButtonTexts("返回", true, "");
		AbsoluteLayout.LayoutParams alp0 = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, newHeight, 0, 0);
		mAbsLayout.addView(mTitleBar, alp0);
		
		mListView = new XListView(this);
		
		AbsoluteLayout.LayoutParams alp1 = new AbsoluteLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, screenHeight - newHeight, 0, newHeight );
		mAbsLayout.addView(mListView, alp1);
		mListView.setBackgroundColor(Util.uiColorLight());
		
		mTitleBar.setTitle("提交手机号码");
		mTitleBar.postInvalidate();
		
		mEditView = new XXTEditText(this);
		// Never shown itself; it is only handed to the mobile OptionItem.
		mEditView.setVisibility(View.GONE);
		
		// Created now but added to the list only after the user info reply arrives.
		mMobileItem = new OptionItem(mListView,mEditView,OptionItem.enOptionItemType.OIT_INPUT,null,"手机号码:","","",false,null,null);
		
		if(mUid != null) {
			XTask.getUserInfo(mUid,new TaskHandler(),null);
		}
	}
	
    /**
     * Each value goes inside CDATA; name comes from mUserName rather than a parameter, area joins
     * province and city with one space ("A" and "B" give "A B"), and introduce is sent under the
     * factory id.
     */
    private String getPostString(String nickname,
			String pwd,
			String mobile,
			String province,
			String city,
			String sex,
			String birthday,
			String email,
			String introduce,
			String website)
	{
		String buf = "";
		
		buf += "<form>";
		buf += "<item id=\"name\"><![CDATA["+mUserName+"]]>"+"</item>";
		buf += "<item id=\"nickname\"><![CDATA["+nickname+"]]>"+"</item>";
		buf += "<item id=\"password\"><![CDATA["+pwd+"]]>"+"</item>";
		buf += "<item id=\"mobile\"><![CDATA["+mobile+"]]>"+"</item>";
		buf += "<item id=\"area\"><![CDATA["+province+" "+city+"]]>"+"</item>";
		buf += "<item id=\"sex\"><![CDATA["+sex+"]]>"+"</item>";
		buf += "<item id=\"birthday\"><![CDATA["+birthday+"]]>"+"</item>";
		buf += "<item id=\"email\"><![CDATA["+email+"]]>"+"</item>";
		buf += "<item id=\"homepage\"><![CDATA["+website+"]]>"+"</item>";
		buf += "<item id=\"factory\"><![CDATA["+introduce+"]]>"+"</item>";
		buf += "</form>";
		
		return buf;
	}

	class ITitleBarClickerListener implements ITitleBarListener {

		/**
		 * Every title bar index closes the page.
		 */
		public void OnTitleBarItemClicked( int iIndex )
        {
        	MainActivity.main.finishPage(ModifyMobileInfoPage.this);
        }
	}
	
	/**
	 * Serves both the info request and the update request, telling them apart by msg.what.
	 */
	class TaskHandler extends Handler {
		public void handleMessage(Message msg) {
			XTask.XTaskData resultData = null;
			Bundle b = msg.getData();
			if(b!=null){
				resultData = (XTask.XTaskData)b.getSerializable("result");
			}
			
			// A missing bundle or result gives an error toast and clears the button's loading
			// state so the user can press it again; before info loads the button does not exist
			// yet, hence the null check.
			if(resultData == null || resultData.resultData == null){
				Toast.makeText(ModifyMobileInfoPage.this, Util.getErrorMessage(1), Toast.LENGTH_SHORT).show();	
				if(mButtonItem != null){
					mButtonItem.setLoadState(false);
				}
				
			} else {
				try {
					switch (msg.what) {
					case XTask.XTASK_ID_GETUS_USERINFO:
						{
							XData.XDataUserInfo data = (XData.XDataUserInfo)resultData.resultData;
							if(data.username != null){
								mUserName = data.username;
							}
							if(data.nickname != null){
								mNickname = data.nickname;
							}
							if(data.password != null){
								mPwd = data.password;
							}
							if(data.mobile != null){
								mMobile = data.mobile;
							}
							if(data.province != null){
								mProvince = data.province;
							}
							if(data.city != null){
								mCity = data.city;
							}
							if(data.sex != null){
								mSex = data.sex;
							}
							if(data.birthday != null){
								mBirthday = data.birthday;
							}
							if(data.email != null){
								mEmail = data.email;
							}
							if(data.factorydetail != null){
								mIntroduce = data.factorydetail;
							}
							if(data.website != null){
								mWebSite = data.website;
							}
							
							// Order in the list: spacer, mobile input, spacer, submit button; the
							// button is created only here.
							mListView.addItem(new WhiteSpaceItem(mListView,20,0));
							mListView.addItem(mMobileItem);
							mListView.addItem(new WhiteSpaceItem(mListView,20,0));
							
							mButtonItem = new ButtonItem(mListView,null,"提交",-5592406,new ButtonClick());
							mListView.addItem(mButtonItem);
						}
						break;
						
					case XTask.XTASK_ID_UPDATE_USERINFO:
						{
							XData.XGoodResult data = (XData.XGoodResult)resultData.resultData;
							// A result of 0 counts as success; any other value clears loading and
							// asks the user to resubmit.
							if(data.result == 0)
							{
								Toast.makeText(ModifyMobileInfoPage.this, "提交成功！", Toast.LENGTH_SHORT).show();
								mButtonItem.setLoadState(false);
								Util.showQueryDlg(ModifyMobileInfoPage.this, "为了寻找您的通讯录好友，需要以加密的形式传送您的通讯录到服务器，但是不会保存您的通信录?", 
										"提示", "是", "否", null, mContactListener);
							}else
							{
								mButtonItem.setLoadState(false);
								Toast.makeText(ModifyMobileInfoPage.this, "提交失败,请重新提交！", Toast.LENGTH_SHORT).show();
							}
						}
						break;
					}
					
					super.handleMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	class ButtonClick extends ButtonItemListener {
		public void onClick(ButtonItem item){
			// The loading flag blocks a second submit while a request is pending; TaskHandler
			// clears it when the reply comes.
			if(!item.getLoadState()){
				item.setLoadState(true);
				// The typed number is read at click time and replaces the number loaded from the
				// server.
				mMobile = mMobileItem.getValue();
				mBuf = getPostString(mNickname,mPwd,mMobile,mProvince,mCity,mSex,mBirthday,mEmail,mIntroduce,mWebSite);
				XTask.updateUserInfo(mBuf,new TaskHandler(),null);
			}
		}
	}
	
	/**
	 * Every reply dismisses the dialog; only 1 goes on to close this page and open UserListPage
	 * with the global uid and type 6.
	 */
	Util.OnQueryDlgListener mContactListener = new Util.OnQueryDlgListener()
	{
		public void onButtonSelected(DialogInterface dlg,int ret)
		{
			
			dlg.dismiss();
			if(ret==1){
				
				Bundle b = new Bundle();
				b.putString("uid", XGlobalData.uid);
				b.putInt("type", 6);
				MainActivity.main.finishPage(ModifyMobileInfoPage.this);
				MainActivity.main.startNewPage(ModifyMobileInfoPage.this, UserListPage.class, b);
			}
		}
	};
}
