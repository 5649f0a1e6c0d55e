/*
 * Builds a login screen from a title bar and a list of rows, checks the two typed fields, and
 * sends them as a small XML document through XTask.login. Pressing the right title button reads
 * the user-name and password rows and rejects an empty one with a dialog. Otherwise it marks the
 * title bar busy and hands a TaskHandler to the task. That handler later clears the busy state and
 * either shows a failure dialog or stores the returned id and profile fields in XGlobalData and
 * MainActivity, then replaces every page with MainPage. The other rows only open RegistPage,
 * FindPwdPage or SetBlogPage, the last with a different integer "type" per row.
 */
package com.milelix.ui.page;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import com.milelix.activity.MainActivity;
import com.milelix.data.XData;
import com.milelix.image.XImage;
import com.milelix.task.XTask;
import com.milelix.ui.control.ITitleBarListener;
import com.milelix.ui.control.XListView;
import com.milelix.ui.control.XTitleBarView;
import com.milelix.ui.control.XXTEditText;
import com.milelix.ui.item.OptionItem;
import com.milelix.ui.item.WhiteSpaceItem;
import com.milelix.ui.item.listener.OptionItemListener;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

public class LoginPage extends Page
{
	protected XTitleBarView mTitleBar;
	protected XListView		mListView;
	/**
	 * Hidden editor shared by both input rows; it is never added to mAbsLayout here, only handed
	 * to the two OptionItems.
	 */
	protected XXTEditText 	mEditView;
	
	OptionItem  mNickNameItem;
	OptionItem  mPwdItem;
	
	/**
	 * Overwritten on each submit attempt, mUserName even when the password check that follows
	 * fails; mBuf holds the XML body last passed to XTask.login.
	 */
	String      mUserName = "";
	String      mPwd = "";
	String      mBuf = "";
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	

		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The list fills the screen below the 44-pixel title bar, e.g. heightPixels 800 with a
        // task bar height of 25 gives cY 775 and a list 731 pixels tall placed at y 44.
        int cY = dm.heightPixels;
        
        cY -= Util.SYS_TASK_BAR_HEIGHT;
        int h = 44;
        
        mTitleBar = new XTitleBarView(this, new ITitleBarClickerListener());
        mTitleBar.setButtonTexts("\u8fd4\u56de", true, "\u5b8c\u6210");
        mTitleBar.setTitle("\u767b\u5f55");
        mTitleBar.postInvalidate();
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT, h, 0, 0);
        mAbsLayout.addView(mTitleBar, params);
        
        mListView = new XListView(this);
        AbsoluteLayout.LayoutParams params2 = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT, cY - h, 0, h);
        mAbsLayout.addView(mListView, params2);
        
        mListView.setBackgroundColor(Util.uiColorLight());
        
        mEditView = new XXTEditText(this);
        mEditView.setVisibility(View.GONE);

        // Rows appear in the order added: a 20-high spacer, the two input rows, a spacer, register
        // and find-password rows, a spacer, then five account rows each with an icon loaded from
        // its image file.
        mListView.addItem(new WhiteSpaceItem(mListView, 20, 0));
        // Both input rows share mEditView and have no listener, so their text is only read when
        // the right title button is pressed.
        mNickNameItem = new OptionItem(mListView, mEditView, OptionItem.enOptionItemType.OIT_INPUT, null
        		                 , "\u7528\u6237\u540d:", "", "", false, null, null);
        mPwdItem = new OptionItem(mListView, mEditView, OptionItem.enOptionItemType.OIT_INPUT, null
                			   , "\u5bc6\u3000\u7801:", "", "", false, null, null);
        
        mListView.addItem(mNickNameItem);
        mListView.addItem(mPwdItem);

        mListView.addItem(new WhiteSpaceItem(mListView, 20, 0));
        mListView.addItem(new OptionItem(mListView, null, OptionItem.enOptionItemType.OIT_NORMAL, null
        		                        , "\u65b0\u7528\u6237\u6ce8\u518c", "", "", true, null, new OptionRegistItemListener()));
        mListView.addItem(new OptionItem(mListView, null, OptionItem.enOptionItemType.OIT_NORMAL, null
                						, "\u627e\u56de\u5bc6\u7801", "", "", true, null, new OptionFindPwdItemListener()));
        
        mListView.addItem(new WhiteSpaceItem(mListView, 20, 0));
        // Each of these five rows opens SetBlogPage through its own listener; the listeners differ
        // only in the "type" they pass (10, 2, 4, 6, 8).
        mListView.addItem(new OptionItem(mListView, null, OptionItem.enOptionItemType.OIT_NORMAL, new XImage("icon_qq.png", false, false, this)
        		                , "qq\u5e10\u53f7\u76f4\u63a5\u767b\u5f55", "", "", true, null, new OptionKjBlogItemListener()));
        mListView.addItem(new OptionItem(mListView, null, OptionItem.enOptionItemType.OIT_NORMAL, new XImage("icon_sina.png", false, false, this)
        		                , "\u65b0\u6d6a\u5fae\u535a\u5e10\u53f7\u76f4\u63a5\u767b\u5f55", "", "", true, null, new OptionSinaBlogItemListener()));
        mListView.addItem(new OptionItem(mListView, null, OptionItem.enOptionItemType.OIT_NORMAL, new XImage("icon_tx.png", false, false, this)
	        			   , "\u817e\u8baf\u5fae\u535a\u5e10\u53f7\u76f4\u63a5\u767b\u5f55", "", "", true, null, new OptionQQBlogItemListener()));
        mListView.addItem(new OptionItem(mListView, null, OptionItem.enOptionItemType.OIT_NORMAL, new XImage("icon_kx.png", false, false, this)
					   , "\u5f00\u5fc3\u7f51\u5e10\u53f7\u76f4\u63a5\u767b\u5f55", "", "", true, null, new OptionKaiXinBlogItemListener()));
        mListView.addItem(new OptionItem(mListView, null, OptionItem.enOptionItemType.OIT_NORMAL, new XImage("icon_rr.png", false, false, this)
					   , "\u4eba\u4eba\u7f51\u5e10\u53f7\u76f4\u63a5\u767b\u5f55", "", "", true, null, new OptionRenBlogItemListener()));
	}
	
	// Splits any "]]>" so the value cannot close the CDATA section early
	private String escapeCData(String value)
	{
		// A null value stays null, and string concatenation in getPostString would then write the
		// text "null" into the CDATA section.
		if(value == null)
			return null;
		// E.g. "a]]>b" becomes "a]]]]><![CDATA[>b"; inside the wrapper this forms two adjacent
		// CDATA sections whose text joins back to "a]]>b".
		return value.replace("]]>", "]]]]><![CDATA[>");
	}
	
	private String getPostString(String username, String pwd)
	{
		// E.g. user "bob" and password "x" give
		// <login><username><![CDATA[bob]]></username><password><![CDATA[x]]></password></login>.
		String buf = "";
		buf += "<login>";
		
		buf += "<username><![CDATA[" + escapeCData(username) + "]]>" + "</username>";
		buf += "<password><![CDATA[" + escapeCData(pwd) + "]]>" + "</password>";
		
		buf += "</login>";
		
		return buf;
	}
	
	/**
	 * Used for every validation and login-failure message; the single button's handler is empty
	 * because an AlertDialog button dismisses the dialog on its own.
	 */
	private void showDialog(String mess)
	{
		new AlertDialog.Builder(this)
		.setTitle("\u63d0\u793a")
		.setMessage(mess)
		.setNegativeButton("\u786e\u5b9a", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
			}
		})
		.show();
	}
	
	/**
	 * Only onItemClicked acts: it opens SetBlogPage with type 10; the other callbacks are left
	 * empty.
	 */
	class OptionKjBlogItemListener extends OptionItemListener
	{
		public void onEditClicked(OptionItem item) {
		}
	  
		public void onItemClicked(OptionItem item) {
			Bundle param = new Bundle();
			param.putInt("type", 10);
  	    	MainActivity.main.startNewPage(LoginPage.this, SetBlogPage.class, param);
		}
	  
		@Override
		public void onHeaderClicked(OptionItem item) {
		}
  
		@Override
		public void onButtonClicked(OptionItem item) {
		}
	}
	
	/**
	 * Same pattern as the row above, passing type 2.
	 */
	class OptionSinaBlogItemListener extends OptionItemListener
	{
		public void onEditClicked(OptionItem item) {
		}
	  
		public void onItemClicked(OptionItem item) {
		    Bundle param = new Bundle();
            param.putInt("type", 2);
            MainActivity.main.startNewPage(LoginPage.this, SetBlogPage.class, param);
		}
	  
		@Override
		public void onHeaderClicked(OptionItem item) {
		}
  
		@Override
		public void onButtonClicked(OptionItem item) {
		}
	}

	/**
	 * Same pattern, passing type 4.
	 */
	class OptionQQBlogItemListener extends OptionItemListener
	{
		public void onEditClicked(OptionItem item) {
		}
	  
		public void onItemClicked(OptionItem item) {
			Bundle param=new Bundle();
			param.putInt("type",4);
  	    	MainActivity.main.startNewPage(LoginPage.this,SetBlogPage.class,param);
		}
	  
		@Override
		public void onHeaderClicked(OptionItem item) {
		}
  
		@Override
		public void onButtonClicked(OptionItem item) {
		}
	}
	
	/**
	 * Same pattern, passing type 6.
	 */
	class OptionKaiXinBlogItemListener extends OptionItemListener
	{
		public void onEditClicked(OptionItem item) {
		}
	  
		public void onItemClicked(OptionItem item) {
			Bundle param=new Bundle();
			param.putInt("type",6);
  	    	MainActivity.main.startNewPage(LoginPage.this,SetBlogPage.class,param);
		}
	  
		@Override
		public void onHeaderClicked(OptionItem item) {
		}
  
		@Override
		public void onButtonClicked(OptionItem item) {
		}
	}
	
	/**
	 * Same pattern, passing type 8.
	 */
	class OptionRenBlogItemListener extends OptionItemListener
	{
		public void onEditClicked(OptionItem item) {
		}
	  
		public void onItemClicked(OptionItem item) {
			Bundle param = new Bundle();
			param.putInt("type",8);
  	    	MainActivity.main.startNewPage(LoginPage.this,SetBlogPage.class,param);
		}
	  
		@Override
		public void onHeaderClicked(OptionItem item) {
		}
  
		@Override
		public void onButtonClicked(OptionItem item) {
		}
	}
	
	/**
	 * Opens RegistPage with no parameters; the other callbacks do nothing.
	 */
	class OptionRegistItemListener extends OptionItemListener
	{
		public void onEditClicked(OptionItem item) 
		{
			
		}
		
		public void onItemClicked(OptionItem item) 
		{
			MainActivity.main.startNewPage(LoginPage.this, RegistPage.class, null);
		}
		
		@Override
		public void onHeaderClicked(OptionItem item) {
		}

		@Override
		public void onButtonClicked(OptionItem item) {
		}
	}
	
	/**
	 * Opens FindPwdPage with no parameters; the other callbacks do nothing.
	 */
	class OptionFindPwdItemListener extends OptionItemListener
	{
		public void onEditClicked(OptionItem item) {
		}
		
		public void onItemClicked(OptionItem item) 
		{
			MainActivity.main.startNewPage(LoginPage.this, FindPwdPage.class, null);
		}
		
		@Override
		public void onHeaderClicked(OptionItem item) {
		}

		@Override
		public void onButtonClicked(OptionItem item) {
		}
	}
	
	class ITitleBarClickerListener implements ITitleBarListener
	{
		/**
		 * Index -1 closes this page, index -2 validates and submits; any other index is ignored.
		 */
		public void OnTitleBarItemClicked(int index) 
		{
			if(index == -1)
				MainActivity.main.finishPage(LoginPage.this);
			else if(index == -2)
			{
				// Runs before the row values are read, so the values taken are those after the
				// list has updated its editor.
				mListView.updateEditor();
				
				mUserName = mNickNameItem.getValue();
				// An empty user name stops here with a dialog; nothing is sent and the title bar
				// is not marked busy.
				if(mUserName.equals(""))
				{
					showDialog("\u7528\u6237\u540d\u4e0d\u80fd\u4e3a\u7a7a\uff01");
					return;
				}
				
				mPwd = mPwdItem.getValue();
				if(mPwd.equals(""))
				{
					showDialog("\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a\uff01");
					return;
				}
				
				mBuf = getPostString(mUserName, mPwd);
				// The busy state is cleared in TaskHandler when the reply arrives.
				mTitleBar.setLoadState(true);
			  	// A fresh TaskHandler per attempt; being built with the no-argument Handler
			  	// constructor, it delivers its reply on the thread that created it.
			  	XTask.login(mBuf, new TaskHandler(), null);
			}
		}
	}
	
	/**
	 * Closes the page, the same action as title bar index -1.
	 */
	public void OnRightSoft()
	{
		MainActivity.main.finishPage(this);
	}
	
	class TaskHandler extends Handler 
    {  
        public TaskHandler() { 
        }
  
        @Override  
        public void handleMessage(Message msg) 
        {  
        	XTask.XTaskData data = null;
            Bundle bundle = msg.getData();  
            if(bundle != null)
            	data = (XTask.XTaskData)bundle.getSerializable("result");
            // A missing bundle, result or payload clears the busy state, shows a generic error
            // toast and skips all other processing.
            if(data == null || data.resultData == null)
            {
            	mTitleBar.setLoadState(false);
            	Toast toast = Toast.makeText(LoginPage.this, Util.getErrorMessage(1), Toast.LENGTH_SHORT);
            	toast.show();
            	return;
            }
            
            // Only the login id is handled; a reply with any other id skips straight to
            // super.handleMessage.
            switch(msg.what)
            {
            case XTask.XTASK_ID_LOGIN:
            	{
            	    mTitleBar.setLoadState(false);
            		XData.XLoginResult info = (XData.XLoginResult)data.resultData;
            		// The result string "-1" means failure and keeps the user on this page; any
            		// other value is taken as the user id.
            		if(info.result.equals("-1"))
            			showDialog("\u767b\u5f55\u5931\u8d25,\u8bf7\u91cd\u65b0\u8f93\u5165\u7528\u6237\u540d\u548c\u5bc6\u7801\u767b\u5f55\uff01");
            		else 
            		{
            			XGlobalData.uid= info.result;
            			MainActivity.main.writeUid(XGlobalData.uid);
            			XGlobalData.sRegistFlag = true;
            			MainActivity.main.writeRegist(XGlobalData.sRegistFlag);
            			// Only non-null reply fields overwrite the globals, so a missing field
            			// keeps whatever value was stored before.
            			if(info.xblogName != null)
            				XGlobalData.sSetBlogNames=info.xblogName;
            			if(info.nickname != null)
            				XGlobalData.sNickName=info.nickname;
            			if(info.username != null)
            				XGlobalData.sUserName=info.username;

            			// All pages are finished first so MainPage is started as the only page
            			// left.
            			MainActivity.main.finishAllPage();
            			MainActivity.main.startNewPage(LoginPage.this,MainPage.class,null);
            		}
            	}
            	break;
            }
            
            // Reached for every message that carried a payload, including ids the switch does not
            // handle.
            super.handleMessage(msg);  
        }  
    };
}
