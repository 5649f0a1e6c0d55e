/*
 * Builds a friend-finding screen: a title bar above a list of option rows for address-book
 * contacts and two blog services, placed on mAbsLayout at absolute positions. Tapping the contacts
 * row requests the user's info, and TaskHandler then either sends the user to bind a mobile number
 * or asks for consent through mContactListener before opening UserListPage. Each blog row opens
 * UserListPage when Util.hasSetBlog reports that blog as set. Otherwise it starts SetBlogPage for
 * a result, and onActivityResult retitles the row when the returned extras carry setflag true. The
 * title-bar button and OnRightSoft both close the page through MainActivity.main.
 */
package com.milelix.ui.page;

import android.content.DialogInterface;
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
import com.milelix.ui.item.OptionItem;
import com.milelix.ui.item.WhiteSpaceItem;
import com.milelix.ui.item.listener.OptionItemListener;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

/**
 * 寻找好友页。
 */
public class FriendPage extends Page {
	/**	标题栏。*/
	protected XTitleBarView mTitleBar;
	/**	列表。 */
	protected XListView mListView;
	
	String mMobile = "";
	
	/**
	 * Request codes passed to startNewPageForResult and matched in onActivityResult to tell the
	 * two blog setup results apart, so they must stay distinct.
	 */
	static int REQUEST_CODE_BLOG_QQ = 19;
	static int REQUEST_CODE_BLOG_KX = 20;
	
	/**
	 * The two blog rows are kept as fields so onActivityResult can retitle them after setup
	 * succeeds.
	 */
	OptionItem mTenxunItem;
	OptionItem mKaixinItem;
	OptionItem mSinaItem;
	OptionItem mRenrenItem;
	OptionItem mkjItem;
	
	/**
	 * Any title-bar item closes the page; iIndex is not examined.
	 */
	class ITitleBarClickerListener implements ITitleBarListener {
		@Override
		public void OnTitleBarItemClicked(int iIndex) {
			MainActivity.main.finishPage(FriendPage.this);
		}
	}
	
	public void OnRightSoft() {
		MainActivity.main.finishPage(this);
	}
	
	/**
	 *	退出时调用
	 */
	protected void onDestroy() {
		// The list's bitmaps are released before the base teardown; the null check covers a
		// destroy that happens before onCreate built the list.
		if( mListView != null ) {
			mListView.releaseBitmapStrong();
		}
		super.onDestroy();
	}
	
	/**
	 *	菜单项类型
	 */
	public static enum oprationType {
		OTT_CANCELWEIBO,				/** 取消绑定。 */
		OTT_RETURN						/**	返回 */
	};
	
	/**
	*	初始化页面
	*/
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title bar is H pixels tall at the top, and the list takes the rest of the screen
		// height minus Util.SYS_TASK_BAR_HEIGHT. For example, with heightPixels 800 and a bar
		// height of 25, HEIGHT is 775 and the list is 731 pixels tall starting at y 44.
		int H = 44;
		DisplayMetrics fm = new DisplayMetrics();
		FriendPage.this.getWindowManager().getDefaultDisplay().getMetrics(fm);
		int HEIGHT = fm.heightPixels - Util.SYS_TASK_BAR_HEIGHT;
		
		mTitleBar = new XTitleBarView(FriendPage.this, new ITitleBarClickerListener());
		mTitleBar.setButtonTexts("返回", true, "");
		mTitleBar.setTitle("寻找好友");
		mTitleBar.postInvalidate();
		AbsoluteLayout.LayoutParams alpTitleBar = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.FILL_PARENT, H, 0, 0);
		mAbsLayout.addView(mTitleBar, alpTitleBar);
		
		mListView = new XListView(FriendPage.this);
		AbsoluteLayout.LayoutParams alpList = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.FILL_PARENT, HEIGHT - H, 0, H);
		mAbsLayout.addView(mListView, alpList);
		mListView.setBackgroundColor(Util.uiColorLight());
		
		mListView.addItem(new WhiteSpaceItem(mListView, 10, 0));
		
		OptionItem contactitem = new OptionItem(mListView, null,
				OptionItem.enOptionItemType.OIT_NORMAL, null,
				"通讯录好友", "", "", true, null, new OptionContactItemListener());
		mListView.addItem(contactitem);

		// The row title is chosen once here from Util.hasSetBlog; after that, only
		// onActivityResult's setTitle changes it.
		mTenxunItem = new OptionItem(mListView, null,
				OptionItem.enOptionItemType.OIT_NORMAL, new XImage(
						"icon_tx.png", false, false, FriendPage.this),
				Util.hasSetBlog("qq") ? "腾讯微博好友" : "腾讯微博(未设置)", "", "", true, null, new OptionTenxunBlogItemListener());
		mListView.addItem(mTenxunItem);

		mKaixinItem = new OptionItem(mListView, null,
				OptionItem.enOptionItemType.OIT_NORMAL, new XImage(
						"icon_kx.png", false, false, FriendPage.this),
				Util.hasSetBlog("kx") ? "开心网好友" : "开心网帐号(未设置)", "", "", true, null, new OptionKaixinBlogItemListener());
		mListView.addItem(mKaixinItem);
	}

	class OptionContactItemListener extends OptionItemListener{

		@Override
		public void onButtonClicked(OptionItem item) {
			
		}

		/**
		 * 获取用户信息。
		 */
		public void onItemClicked(OptionItem item) {
			// Without a uid the tap does nothing; otherwise the reply is delivered to a new
			// TaskHandler.
			if (XGlobalData.uid != null) {
				XTask.getUserInfo(XGlobalData.uid, new TaskHandler(), null);
			}
		}

		@Override
		public void onHeaderClicked(OptionItem item) {

		}

		@Override
		public void onEditClicked(OptionItem item) {

		}

	}

	
	class OptionTenxunBlogItemListener extends OptionItemListener{

		@Override
		public void onButtonClicked(OptionItem item) {
			
		}

		public void onItemClicked(OptionItem item) {
			// When the blog is set, UserListPage opens with the uid and type 7. Otherwise
			// SetBlogPage opens with type 3, and its result returns under REQUEST_CODE_BLOG_QQ.
			if (Util.hasSetBlog("qq")) {
				//已配置，则显示微博好友
				Bundle bundle = new Bundle();
				bundle.putString("uid", XGlobalData.uid);
				bundle.putInt("type", 7);
				MainActivity.main.startNewPage(FriendPage.this, UserListPage.class, bundle);
			}
			else {			
				Bundle bundle = new Bundle();
				bundle.putInt("type", 3);// 新建SetBlogPage
		    	MainActivity.main.startNewPageForResult(FriendPage.this, SetBlogPage.class, REQUEST_CODE_BLOG_QQ, bundle);				
			}
		}

		@Override
		public void onHeaderClicked(OptionItem item) {

		}

		@Override
		public void onEditClicked(OptionItem item) {

		}

	}

	class OptionKaixinBlogItemListener extends OptionItemListener{

		@Override
		public void onButtonClicked(OptionItem item) {
			
		}

		public void onItemClicked(OptionItem item) {
			// Same branching as the QQ row, with type 8 for the friend list, type 5 for
			// SetBlogPage and REQUEST_CODE_BLOG_KX for the result.
			if (Util.hasSetBlog("kx")) {
				//已配置，则显示微博好友
				Bundle bundle = new Bundle();
				bundle.putString("uid", XGlobalData.uid);
				bundle.putInt("type", 8);
				MainActivity.main.startNewPage(FriendPage.this, UserListPage.class, bundle);
			}
			else {
			
				Bundle bundle = new Bundle();
				bundle.putInt("type", 5);// 新建SetBlogPage
		    	MainActivity.main.startNewPageForResult(FriendPage.this, SetBlogPage.class, REQUEST_CODE_BLOG_KX, bundle);
		    	
			}
		}

		@Override
		public void onHeaderClicked(OptionItem item) {

		}

		@Override
		public void onEditClicked(OptionItem item) {

		}

	}

	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not consulted; success is read only from the boolean extra setflag. b
		// starts as an empty Bundle, but getExtras may replace it with null, hence the second
		// check. Missing data or extras leave flag false and the row unchanged.
		if (requestCode == REQUEST_CODE_BLOG_QQ) {
			Bundle b = new Bundle();
			Boolean flag = false;

			if(data != null) {
				b = data.getExtras();
			}			

			if(b != null) {
				flag = b.getBoolean("setflag");
			}			

			
			if(flag) {
				// On success the blog name is added to XGlobalData.sSetBlogNames and the row is
				// retitled; postInvalidate redraws the list so the new title shows.
				XGlobalData.sSetBlogNames.add("qq");
				
				mTenxunItem.setTitle("腾讯微博好友");
				mListView.postInvalidate();
				Toast.makeText(this, "设置成功！", Toast.LENGTH_SHORT).show();
			}	
			
		}
		else if (requestCode == REQUEST_CODE_BLOG_KX) {
			Bundle b = new Bundle();
			Boolean flag = false;

			if(data != null) {
				b = data.getExtras();
			}			

			if(b != null) {
				flag = b.getBoolean("setflag");
			}			

			
			if(flag) {
				XGlobalData.sSetBlogNames.add("kx");
				
				mKaixinItem.setTitle("开心网好友");
				mListView.postInvalidate();
				Toast.makeText(this, "设置成功！", Toast.LENGTH_SHORT).show();
			}	
			
		}

		
		// Base handling runs for every request code, including unmatched ones.
		super.onActivityResult(requestCode, resultCode, data);
	}

	class TaskHandler extends Handler {
		public TaskHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			// The task result is read from the message data under the key result. A missing
			// bundle, result or resultData shows a generic error toast and stops before the
			// switch.
			XTask.XTaskData tdata = null;

			Bundle b = msg.getData();
			if (b != null) {
				tdata = (XTask.XTaskData) b.getSerializable("result");

			}
			if (tdata == null || tdata.resultData == null) {
				Toast.makeText(FriendPage.this, Util.getErrorMessage(1),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Any exception while handling, such as resultData not being an XDataUserInfo, is only
			// printed.
			try {
				XData.XDataUserInfo xd = null;
				switch (msg.what) {

				case XTask.XTASK_ID_GETUS_USERINFO:
					xd = (XData.XDataUserInfo) tdata.resultData;
					// A null or empty mobile sends the user to ModifyMobileInfoPage with their
					// uid. Otherwise a confirmation dialog is shown, and mContactListener decides
					// whether to continue.
					if (xd.mobile == null || xd.mobile.equals("")) {
						// 未绑定手机号，先去设置
						Bundle bund = new Bundle();
						bund.putString("uid", XGlobalData.uid);
						MainActivity.main.startNewPage(FriendPage.this,
								ModifyMobileInfoPage.class, bund);
					} else {
						String message = "为了寻找您的通讯录好友，需要以加密的形式传送您的通讯录到服务器，但是不会保存您的通信录?";
						// 寻找好友
						Util.showQueryDlg(FriendPage.this, message,
								"提示", "是",
								"否", null, mContactListener);
					}
				default:
					break;
				}

				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	Util.OnQueryDlgListener mContactListener = new Util.OnQueryDlgListener() {

		@Override
		public void onButtonSelected(DialogInterface dlg, int buttonId) {
			dlg.dismiss();
			// The dialog is dismissed first in every case; only buttonId 1 goes on to open
			// UserListPage with type 6.
			if (buttonId == 1) {
				Bundle bundle = new Bundle();
				bundle.putString("uid", XGlobalData.uid);
				bundle.putInt("type", 6);
				MainActivity.main.startNewPage(FriendPage.this, UserListPage.class, bundle);
			}
		}
	};

}
