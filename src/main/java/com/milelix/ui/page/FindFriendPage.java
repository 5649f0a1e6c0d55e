/*
 * Presents a friend-finding menu: a list with two options, one for address-book friends and one
 * for searching by user name, below a title bar whose right button reads next. Each route ends in
 * MainActivity.main.startNewPage: the title bar opens UserListPage with type 5, the address-book
 * option opens it with type 6 only after the user confirms a query dialog, and the search option
 * opens SearchUserPage without extras.
 */
package com.milelix.ui.page;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsoluteLayout;

import com.milelix.activity.MainActivity;
import com.milelix.ui.control.ITitleBarListener;
import com.milelix.ui.control.XListView;
import com.milelix.ui.control.XTitleBarView;
import com.milelix.ui.item.OptionItem;
import com.milelix.ui.item.WhiteSpaceItem;
import com.milelix.ui.item.listener.OptionItemListener;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

public class FindFriendPage extends Page{
	protected XTitleBarView mTitleBar;
	protected XListView mListView;
	
	/**
	 * Left empty, so the right soft key does nothing on this page.
	 */
	public void OnRightSoft()
	{
		
	}
	
	/**
	 * Releases the list's bitmaps before the activity is torn down; the null check covers the case
	 * where mListView was never assigned.
	 */
	@Override
    protected void onDestroy() {
		if(mListView != null)
		{
			mListView.releaseBitmapStrong();
		}
		
        super.onDestroy();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // A 44-pixel title bar sits at y = 0 and the list fills the remaining height below it,
        // after subtracting Util.SYS_TASK_BAR_HEIGHT.
        int screenhight = (dm.heightPixels - Util.SYS_TASK_BAR_HEIGHT);
        int titlehight = 44;
        
        mTitleBar = new XTitleBarView(this, new ITitleBarClickerListener());
        mTitleBar.setButtonTexts("", true, "下一步");
        AbsoluteLayout.LayoutParams title_al = new AbsoluteLayout.LayoutParams(LayoutParams.FILL_PARENT, titlehight, 0, 0);
        mAbsLayout.addView(mTitleBar, title_al);
        mTitleBar.setTitle("寻找好友");
        mTitleBar.postInvalidate();
        
        mListView = new XListView(this);
        AbsoluteLayout.LayoutParams listview_al = new AbsoluteLayout.LayoutParams(LayoutParams.FILL_PARENT, screenhight - titlehight, 0, titlehight);
        mAbsLayout.addView(mListView, listview_al);   
        mListView.setBackgroundColor(Util.uiColorLight());
        
        mListView.addItem(new WhiteSpaceItem(mListView, 20, 0));

        mListView.addItem(new OptionItem(mListView, null, OptionItem.enOptionItemType.OIT_NORMAL,
					   null, "寻找通讯录好友", "", "", true, null, new OptionContactItemListener()));
        
        mListView.addItem(new OptionItem(mListView, null, OptionItem.enOptionItemType.OIT_NORMAL,
				   null, "搜索用户名", "", "", true, null, new OptionSearchItemListener()));
	
	}
	
	class ITitleBarClickerListener implements ITitleBarListener
    {
		 /**
		  * The index is not checked, so a click on either title bar button opens UserListPage with
		  * the current uid and type 5.
		  */
		 public void OnTitleBarItemClicked(int index) 
		 {
			 Bundle  bundle = new Bundle();
			bundle.putString("uid", XGlobalData.uid);
			bundle.putInt("type", 5);
			MainActivity.main.startNewPage(FindFriendPage.this, UserListPage.class, bundle);
		 }
    }
	
	/**
	 * Created with the page instance and handed to each address-book query dialog; it always
	 * dismisses the dialog, and only a selection at index 1 opens UserListPage with type 6.
	 */
	Util.OnQueryDlgListener mContactListener = new Util.OnQueryDlgListener(){
		public void onButtonSelected(DialogInterface dlg, int index)
		{
			dlg.dismiss();
			if(index == 1)
			{
				Bundle  bundle = new Bundle();
				bundle.putString("uid", XGlobalData.uid);
				bundle.putInt("type", 6);
				MainActivity.main.startNewPage(FindFriendPage.this, UserListPage.class, bundle);
			}
		}
	};
	
	class OptionContactItemListener extends OptionItemListener
	{
		public void onItemClicked(OptionItem item)
		{
			Util.showQueryDlg(FindFriendPage.this, "为了寻找您的通讯录好友，需要以加密的形式传送您的通讯录到服务器，但是不会保存您的通信录?",
					"提示", "是", "否", null, mContactListener);
		}

		/**
		 * These callbacks are left empty, so edit, header and button clicks on this item have no
		 * effect.
		 */
		@Override
		public void onEditClicked(OptionItem item) {		
		}
				
		@Override
		public void onHeaderClicked(OptionItem item) {
		}

		@Override
		public void onButtonClicked(OptionItem item) {
		}
	}
	
	class OptionSearchItemListener extends OptionItemListener
	{
		public void onItemClicked(OptionItem item)
		{
			// A null bundle is passed, so SearchUserPage starts without extras.
			MainActivity.main.startNewPage(FindFriendPage.this, SearchUserPage.class, null);
		}

		@Override
		public void onEditClicked(OptionItem item) {		
		}
				
		@Override
		public void onHeaderClicked(OptionItem item) {
		}

		@Override
		public void onButtonClicked(OptionItem item) {
		}
	}
 
}
