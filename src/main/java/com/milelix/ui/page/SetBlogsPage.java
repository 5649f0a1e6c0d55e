/*
 * Shows a sharing-settings page with one row for each of five accounts, titled as set or not set
 * by Util.hasSetBlog when the page is created. Tapping a row that is not set opens SetBlogPage for
 * a result with a request code of its own. onActivityResult reads a "setflag" boolean and, when it
 * is true, adds the short name to XGlobalData.sSetBlogNames and retitles the row. Tapping a row
 * that is set opens a two-entry dialog; choosing to unlink starts XTask.cancelWeibo, and
 * TaskHandler applies its result through Util.removeBlog and a new title. The dialog is kept in
 * the shared mDlg field so the handler can dismiss it once the task answers.
 */
package com.milelix.ui.page;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import com.milelix.activity.MainActivity;
import com.milelix.data.XData;
import com.milelix.image.XImage;
import com.milelix.task.XTask;
import com.milelix.ui.control.ITitleBarListener;
import com.milelix.ui.control.XListView;
import com.milelix.ui.control.XTitleBarView;
import com.milelix.ui.dialog.XListDialog;
import com.milelix.ui.dialog.XListDialogListener;
import com.milelix.ui.item.OptionItem;
import com.milelix.ui.item.WhiteSpaceItem;
import com.milelix.ui.item.listener.OptionItemListener;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

public class SetBlogsPage extends Page {

	/**
	 * Holds every option row; it stays null until onCreate builds it, which is why onDestroy
	 * checks it.
	 */
	protected XListView mListView = null;
	protected XTitleBarView mTitleBar;
	ProgressDialog		mProgress = null;
	
	/**
	 * Each SetBlogPage launch uses its own code, and onActivityResult matches on it to pick the
	 * account, e.g. 2001 for the sina row. These values must stay distinct.
	 */
	static int REQUEST_CODE_BLOG = 2001;
	static int REQUEST_CODE_BLOG_QQ = 2002;
	static int REQUEST_CODE_BLOG_KAIXIN = 2003;
	static int REQUEST_CODE_BLOG_RENREN = 2004;
	static int REQUEST_CODE_BLOG_KJ = 2005;
	
	/**
	 * Set by each CommItemMoreDlgListener constructor, so it always refers to the most recently
	 * created dialog; TaskHandler dismisses it when a cancel task answers.
	 */
	XListDialog         mDlg = null;
	
	/**
	 * Closes the page through MainActivity, just as the title bar button does.
	 */
	public void OnRightSoft()
	{
		MainActivity.main.finishPage(this);
	}
	
	protected void onDestroy() {
		// Bitmaps are released only if onCreate got far enough to build the list view.
		if (mListView != null)
			mListView.releaseBitmapStrong();
		
		super.onDestroy();
	}
	
	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Usable height is the screen height minus Util.SYS_TASK_BAR_HEIGHT; if that were 25 on an
        // 800 px screen, height is 775 and the list below gets 775 - 44 = 731 px at y = 44.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm); 
        int height = dm.heightPixels - Util.SYS_TASK_BAR_HEIGHT;
        final int KTitleBarHeight = 44;
        
        // The listener finishes the page for any title bar index.
        mTitleBar = new XTitleBarView(this, new ITitleBarClickerListener());
        
        mTitleBar.setButtonTexts("返回", true, "");
        mTitleBar.setTitle("分享设置");
        mTitleBar.postInvalidate();
        
        // The title bar sits at (0,0) with the fixed 44 px height; mAbsLayout is inherited from
        // Page.
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, KTitleBarHeight, 0, 0);
        mAbsLayout.addView(mTitleBar, params);
		
        mListView = new XListView(this);
        // The list fills the rest of the usable height, starting just below the title bar.
        params = new AbsoluteLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, height - KTitleBarHeight, 0, KTitleBarHeight);
        mAbsLayout.addView(mListView, params);
        mListView.setBackgroundColor(Util.uiColorLight());
        
        // Add List Intem
        mListView.addItem(new WhiteSpaceItem(mListView, 10, 0));
        // Rows are added in the order kj, sina, qq, kx, rr. Each title is picked once here from
        // Util.hasSetBlog; later changes go through setTitle. The key passed to hasSetBlog must
        // match the key that onActivityResult and TaskHandler use for the same row.
        mkjItem = new OptionItem(mListView, null, OptionItem.enOptionItemType.OIT_NORMAL, new XImage("icon_qq.png",false, false, this),
        		Util.hasSetBlog("kj") ? "qq帐号(已设置)" : "qq帐号(未设置)", 
        		"","", 
        		true, null,
        		new OptionkjBlogItemListener());
        mListView.addItem(mkjItem);
        mSinaItem = new OptionItem(mListView, null, OptionItem.enOptionItemType.OIT_NORMAL, new XImage("icon_sina.png",false, false, this),
        		Util.hasSetBlog("sina") ? "新浪微博(已设置)" : "新浪微博(未设置)", 
        		"","", 
        		true, null,
        		new OptionBlogItemListener());
        mListView.addItem(mSinaItem);
        mTenxunItem = new OptionItem(mListView, null, OptionItem.enOptionItemType.OIT_NORMAL, new XImage("icon_tx.png",false, false, this),
        		Util.hasSetBlog("qq") ? "腾讯微博(已设置)" : "腾讯微博(未设置)", 
        		"","", 
        		true, null,
        		new OptionTenxunBlogItemListener());
        mListView.addItem(mTenxunItem);
        
        mKaixinItem = new OptionItem(mListView, null, OptionItem.enOptionItemType.OIT_NORMAL, new XImage("icon_kx.png",false, false, this),
        		Util.hasSetBlog("kx") ? "开心网帐号(已设置)" : "开心网帐号(未设置)", 
        		"","", 
        		true, null,
        		new OptionKaixinBlogItemListener());
        mListView.addItem(mKaixinItem);
        
        mRenrenItem = new OptionItem(mListView, null, OptionItem.enOptionItemType.OIT_NORMAL, new XImage("icon_rr.png",false, false, this),
        		Util.hasSetBlog("rr") ? "人人网(已设置)" : "人人网(未设置)", 
        		"","", 
        		true, null,
        		new OptionRenrenBlogItemListener());
        mListView.addItem(mRenrenItem);
    }
	
	class ITitleBarClickerListener implements ITitleBarListener
	{
		public void OnTitleBarItemClicked(int index)
		{
			MainActivity.main.finishPage(SetBlogsPage.this);
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		// The same steps repeat for each code: start with an empty Bundle, use the extras only
		// when there are any, and leave flag false if no data came back, so backing out changes
		// nothing. resultCode is not consulted.
		if (requestCode == REQUEST_CODE_BLOG) {
			Bundle b = new Bundle();
			Boolean flag = false;
			
			if (data != null)
				b = data.getExtras();
			
			if (b != null)
				flag = b.getBoolean("setflag");
			
			if ( flag==true) {
				// Adds the name to the shared global list of set accounts; the row title is then
				// changed here directly, not recomputed.
				XGlobalData.sSetBlogNames.add("sina");
				mSinaItem.setTitle("新浪微博(已设置)");
				mListView.postInvalidate();
				Toast.makeText(SetBlogsPage.this, "设置成功！", Toast.LENGTH_SHORT).show();
			}
		}
		else if (requestCode == REQUEST_CODE_BLOG_QQ) {
			Bundle b = new Bundle();
			Boolean flag = false;
			
			if (data != null)
				b = data.getExtras();
			
			if (b != null)
				flag = b.getBoolean("setflag");
			
			if ( flag==true) {
				XGlobalData.sSetBlogNames.add("qq");
				mTenxunItem.setTitle("腾讯微博(已设置)");
				mListView.postInvalidate();
				Toast.makeText(SetBlogsPage.this, "设置成功！", Toast.LENGTH_SHORT).show();
			}
		}
		else if (requestCode == REQUEST_CODE_BLOG_KAIXIN) {
			Bundle b = new Bundle();
			Boolean flag = false;
			
			if (data != null)
				b = data.getExtras();
			
			if (b != null)
				flag = b.getBoolean("setflag");
			
			if ( flag==true) {
				XGlobalData.sSetBlogNames.add("kx");
				mKaixinItem.setTitle("开心网(已设置)");
				mListView.postInvalidate();
				Toast.makeText(SetBlogsPage.this, "设置成功！", Toast.LENGTH_SHORT).show();
			}
		}
		else if (requestCode == REQUEST_CODE_BLOG_RENREN) {
			Bundle b = new Bundle();
			Boolean flag = false;
			
			if (data != null)
				b = data.getExtras();
			
			if (b != null)
				flag = b.getBoolean("setflag");
			
			if ( flag==true) {
				XGlobalData.sSetBlogNames.add("rr");
				mRenrenItem.setTitle("人人网(已设置)");
				mListView.postInvalidate();
				Toast.makeText(SetBlogsPage.this, "设置成功！", Toast.LENGTH_SHORT).show();
			}
		}
		else if (requestCode == REQUEST_CODE_BLOG_KJ) {
			Bundle b = new Bundle();
			Boolean flag = false;

			if (data != null)
				b = data.getExtras();

			if (b != null)
				flag = b.getBoolean("setflag");

			if ( flag==true) {
				XGlobalData.sSetBlogNames.add("kj");
				mkjItem.setTitle("qq帐号(已设置)");
				mListView.postInvalidate();
				Toast.makeText(SetBlogsPage.this, "设置成功！", Toast.LENGTH_SHORT).show();
			}
		}


		// The base class gets every result after this page's own handling.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Row fields are assigned in onCreate; the listeners, onActivityResult and TaskHandler all
	 * read them afterwards.
	 */
	OptionItem mSinaItem;
	OptionItem mTenxunItem;
	OptionItem mKaixinItem;
	OptionItem mRenrenItem;
	OptionItem mkjItem;

	class OptionkjBlogItemListener extends OptionItemListener
    {

		@Override
		public void onHeaderClicked(OptionItem item) {
		}
		@Override
		public void onItemClicked(OptionItem item) {
			// Whether the account is set is checked at click time, not taken from the row title.
			if( Util.hasSetBlog("kj") ) {
				XListDialog dlg = new XListDialog(mListView.getContext());
				// Index 4 selects kj in CommItemMoreDlgListener's mapping.
				dlg.setListener(new CommItemMoreDlgListener(dlg, 4));
				dlg.addItem("取消关联", oprationType.OTT_CANCELWEIBO);
				dlg.addItem("返　回", oprationType.OTT_RETURN);
				dlg.show();
			}
			else {
				Bundle bundle = new Bundle();
				// The "type" value is passed to SetBlogPage next to the request code; each row
				// sends a different one.
				bundle.putInt("type", 9);
				MainActivity.main.startNewPageForResult(SetBlogsPage.this, SetBlogPage.class, REQUEST_CODE_BLOG_KJ, bundle);
			}
		}
		
		@Override
		public void onButtonClicked(OptionItem item) {

		}
		
		@Override
		public void onEditClicked(OptionItem item) {

		}


    }
	
	class OptionBlogItemListener extends OptionItemListener
	{
		@Override
		public void onEditClicked(OptionItem item) {
		}

		@Override
		public void onHeaderClicked(OptionItem item) {
			
		}

		@Override
		public void onItemClicked(OptionItem item) {
			if( Util.hasSetBlog("sina") ) {
				XListDialog dlg = new XListDialog(mListView.getContext());
				// Index 0 selects sina in the listener's mapping.
				dlg.setListener(new CommItemMoreDlgListener(dlg, 0));
				dlg.addItem("取消关联", oprationType.OTT_CANCELWEIBO);
				dlg.addItem("返　回", oprationType.OTT_RETURN);
				dlg.show();
			}
			else {
				Bundle bundle = new Bundle();
				// Sina sends type 1 and REQUEST_CODE_BLOG, so its result lands in the first branch
				// of onActivityResult.
				bundle.putInt("type", 1);
				MainActivity.main.startNewPageForResult(SetBlogsPage.this, SetBlogPage.class, REQUEST_CODE_BLOG, bundle);
			}
		}
		
		@Override
		public void onButtonClicked(OptionItem item) {
			
		}
	}
	
	
	class OptionTenxunBlogItemListener extends OptionItemListener
	{
		@Override
		public void onEditClicked(OptionItem item) {
			
		}

		@Override
		public void onHeaderClicked(OptionItem item) {
			
		}

		@Override
		public void onItemClicked(OptionItem item) {
			if( Util.hasSetBlog("qq") ) {
				XListDialog dlg = new XListDialog(mListView.getContext());
				// Index 1 selects qq, the key this row uses.
				dlg.setListener(new CommItemMoreDlgListener(dlg, 1));
				dlg.addItem("取消关联", oprationType.OTT_CANCELWEIBO);
				dlg.addItem("返　回", oprationType.OTT_RETURN);
				dlg.show();
			}
			else {
				Bundle bundle = new Bundle();
				bundle.putInt("type", 3);
				MainActivity.main.startNewPageForResult(SetBlogsPage.this, SetBlogPage.class, REQUEST_CODE_BLOG_QQ, bundle);
			}
		}
		
		@Override
		public void onButtonClicked(OptionItem item) {
			
		}
	}
	
	class OptionKaixinBlogItemListener extends OptionItemListener
	{
		@Override
		public void onEditClicked(OptionItem item) {
			
		}

		@Override
		public void onHeaderClicked(OptionItem item) {
			
		}

		@Override
		public void onItemClicked(OptionItem item) {
			if( Util.hasSetBlog("kx") ) {
				XListDialog dlg = new XListDialog(mListView.getContext());
				// Index 2 selects kx.
				dlg.setListener(new CommItemMoreDlgListener(dlg, 2));
				dlg.addItem("取消关联", oprationType.OTT_CANCELWEIBO);
				dlg.addItem("返　回", oprationType.OTT_RETURN);
				dlg.show();
			}
			else {
				Bundle bundle = new Bundle();
				bundle.putInt("type", 5);
				MainActivity.main.startNewPageForResult(SetBlogsPage.this, SetBlogPage.class, REQUEST_CODE_BLOG_KAIXIN, bundle);
			}
		}
		
		@Override
		public void onButtonClicked(OptionItem item) {
			
		}
	}
	class OptionRenrenBlogItemListener extends OptionItemListener
	{
		@Override
		public void onEditClicked(OptionItem item) {
			
		}

		@Override
		public void onHeaderClicked(OptionItem item) {
			
		}

		@Override
		public void onItemClicked(OptionItem item) {
			if( Util.hasSetBlog("rr") ) {
				XListDialog dlg = new XListDialog(mListView.getContext());
				// Index 3 selects rr.
				dlg.setListener(new CommItemMoreDlgListener(dlg, 3));
				dlg.addItem("取消关联", oprationType.OTT_CANCELWEIBO);
				dlg.addItem("返　回", oprationType.OTT_RETURN);
				dlg.show();
			}
			else {
				Bundle bundle = new Bundle();
				bundle.putInt("type", 7);
				MainActivity.main.startNewPageForResult(SetBlogsPage.this, SetBlogPage.class, REQUEST_CODE_BLOG_RENREN, bundle);
			}
		}
		
		@Override
		public void onButtonClicked(OptionItem item) {
			
		}
	}
	
	/**
	 * Values are attached as the data object of each dialog entry and cast back in onItemSelected.
	 */
	public enum oprationType{
		OTT_CANCELWEIBO,
		OTT_RETURN
	}
	
	class CommItemMoreDlgListener extends XListDialogListener {
		/**
		 * The int picks which account name is sent to the cancel task.
		 */
		int weiboType = 0;	//0:sina, 1:qq, 2:kx, 3:rr, 4:kj
		/**
		 * Storing the dialog in the outer mDlg lets TaskHandler close it after the task answers.
		 */
		CommItemMoreDlgListener(XListDialog dlg, int t) {
			mDlg = dlg;
			weiboType = t;
		}
		
		@Override
		public void onItemSelected(XListDialog dialog, int index, Object data)
		{
			// The cast relies on every entry having been added with an oprationType as its data.
			oprationType type = (oprationType)data;
			
			if (type == oprationType.OTT_CANCELWEIBO) {
				
				// Each branch passes the name both as the account and as the extra data, which
				// comes back as taskData.extData in TaskHandler. Any other weiboType does nothing.
				// The dialog stays open while the task runs.
				if ( weiboType == 0 ) //sina
				{
					XTask.cancelWeibo("sina", new TaskHandler(), "sina");
				} 
				else if (weiboType == 1){ //qq
					XTask.cancelWeibo("qq", new TaskHandler(), "qq");
				}
				else if (weiboType == 2){ //kx
					XTask.cancelWeibo("kx", new TaskHandler(), "kx");
				}
				else if (weiboType == 3){ //rr
					XTask.cancelWeibo("rr", new TaskHandler(), "rr");
				}
				else if (weiboType == 4){ //kj
					XTask.cancelWeibo("kj", new TaskHandler(), "kj");
				}
			}
			else if ( type == oprationType.OTT_RETURN ) {
				// Returning only closes the dialog; nothing else changes.
				mDlg.dismiss();
			}
		}

	}
	
	class TaskHandler extends Handler
	{
		public TaskHandler()
		{
		}
		
		/**
		 * The task result arrives as a serialized XTaskData under "result" in the message bundle.
		 */
		public void handleMessage(Message msg)
		{	
			XTask.XTaskData taskData = null;
			Bundle b = msg.getData();
			if (b != null)
				taskData = (XTask.XTaskData)b.getSerializable("result");

			// With no bundle, no task data or no resultData, only the generic error from
			// Util.getErrorMessage(1) is shown and the dialog stays open.
			if (taskData != null && taskData.resultData != null ) {
				switch(msg.what)
				{			
					case XTask.XTASK_ID_CANCEL_WEIBO:
					{
						// Result of cancelling a blog binding
						XData.XGoodResult data = (XData.XGoodResult)taskData.resultData;
						
						// A nonzero result means the cancel failed: the account stays recorded and
						// the row keeps its title.
						if( data.result != 0 ) {
							Toast.makeText(SetBlogsPage.this, "取消关联失败，请稍后再试！", Toast.LENGTH_SHORT).show();
							mDlg.dismiss();
							break;
						}
						// This name is the third argument given to XTask.cancelWeibo; it picks
						// which account to remove and which row to retitle.
						String weiboName = (String)taskData.extData;
						if (weiboName.equals("sina"))		
						{
							Util.removeBlog("sina");
							mSinaItem.setTitle("新浪微博(未设置)");
						}
						else if (weiboName.equals("qq"))		
						{
							Util.removeBlog("qq");
							mTenxunItem.setTitle("腾讯微博(未设置)");
						}
						else if (weiboName.equals("kx"))		
						{
							Util.removeBlog("kx");
							mKaixinItem.setTitle("开心网帐号(未设置)");
						}
						else if (weiboName.equals("rr"))		
						{
							Util.removeBlog("rr");
							mRenrenItem.setTitle("人人网帐号(未设置)");
						}
						else if (weiboName.equals("kj"))
						{
							Util.removeBlog("kj");
							mkjItem.setTitle("qq帐号(未设置)");
						}
						// Redraw so the new title shows.
						mListView.postInvalidate();
						Toast.makeText(SetBlogsPage.this, "取消关联成功！", Toast.LENGTH_SHORT).show();
						mDlg.dismiss();
						break;
					}
					default:
						break;
				}
				// The base handler runs only on the path that had task data.
				super.handleMessage(msg);
			}
			else {
				Toast.makeText(SetBlogsPage.this, Util.getErrorMessage(1), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
