/*
 * Search menu page offering two choices: user search and tag search. The location extras received
 * in onCreate are stored and forwarded only to SearchClassPage; SearchUserPage is opened without
 * extras. Either choice opens a new page, and the title bar button closes this one.
 */
package com.milelix.ui.page;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.milelix.activity.MainActivity;
import com.milelix.ui.control.ITitleBarListener;
import com.milelix.ui.control.XListView;
import com.milelix.ui.control.XTitleBarView;
import com.milelix.ui.control.XXTEditText;
import com.milelix.ui.item.OptionItem;
import com.milelix.ui.item.WhiteSpaceItem;
import com.milelix.ui.item.listener.OptionItemListener;
import com.milelix.util.Util;

public class SearchPage extends Page {
	
	protected XTitleBarView mTitleBar;
	
	protected XListView mListView;
	protected XXTEditText mEditView;
	protected int mCurPageIndex = 1;
	
	String mClass = "";
	Boolean mSearchFlag = true; // true: 输入完搜索，显示表头   false：加载更多，no insert
	String mCity = "";
    String mProvince = "";
    String mArea = "";
    // 城市经纬度
    private String mLatitude = "";
    private String mLongitude = "";
	
	public void OnRightSoft() {
		MainActivity.main.finishPage(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 标题栏高度
		final int TITLE_HEIGHT = 44;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 内容高度
		final int CONTENT_HEIGHT = dm.heightPixels - Util.SYS_TASK_BAR_HEIGHT;
		
		// 获取城市名
		Bundle bundle = getIntent().getExtras();
		// With no extras the location fields stay empty strings; any key that is absent yields
		// null.
		if(bundle != null)
		{
			mCity = bundle.getString("city");
			mProvince = bundle.getString("province");
			mArea = bundle.getString("area");
	        mLatitude = bundle.getString("lat");
	        mLongitude = bundle.getString("lon");
		}
		
		// 标题
		mTitleBar = new XTitleBarView(this, new ITitleBarClickerListener());
		mTitleBar.setButtonTexts("返回", true, "");
		mTitleBar.setTitle("在图兜内部搜索");
		mTitleBar.postInvalidate();
		// Same layout as the tag search page: a title bar 44 pixels high at y=0, with the list
		// filling the remaining content height below it.
		AbsoluteLayout.LayoutParams absParams = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.MATCH_PARENT,
				TITLE_HEIGHT, 0, 0);
		mAbsLayout.addView(mTitleBar, absParams);
				
		// 列表视图
		mListView = new XListView(this);
		absParams = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.MATCH_PARENT,
				CONTENT_HEIGHT-TITLE_HEIGHT, 0, TITLE_HEIGHT);
		mAbsLayout.addView(mListView, absParams);
			
		 mListView.addItem(new WhiteSpaceItem(mListView, 10, 0));
		
		mEditView = new XXTEditText(this);
		// This edit view is hidden and is not attached to either row below.
		mEditView.setVisibility(View.GONE);
		
		mListView.addItem(new WhiteSpaceItem(mListView, 10, 0));
		// Both rows have no icon and no button, so only their item click does anything.
		mListView.addItem(new OptionItem(mListView, null,
	   			OptionItem.enOptionItemType.OIT_NORMAL,
	   			null, "搜索用户",  "", "", 
	   			true, null, new SearchUserItemListener()));
		mListView.addItem(new OptionItem(mListView, null,
		   			OptionItem.enOptionItemType.OIT_NORMAL,
		   			null, "搜索标签",  "", "", 
		   			true, null, new SearchClassItemListener()));

	}
	
	/**
	 * Any title bar button closes this page.
	 */
	class ITitleBarClickerListener implements ITitleBarListener {
		public void OnTitleBarItemClicked(int index) {
			MainActivity.main.finishPage(SearchPage.this);
		}
	}
	
	class SearchUserItemListener extends OptionItemListener {
		 public void onItemClicked(OptionItem item) {
			 // User search gets a null bundle, so it receives none of the location fields.
			 MainActivity.main.startNewPage(SearchPage.this, SearchUserPage.class, null);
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
	
	class SearchClassItemListener extends OptionItemListener {
		 /**
		  * Copies the five location fields under the same keys that SearchClassPage reads in its
		  * onCreate.
		  */
		 public void onItemClicked(OptionItem item) {
			Bundle bundle = new Bundle();
			bundle.putString("city", mCity);
			bundle.putString("province", mProvince);
			bundle.putString("area", mArea);
			bundle.putString("lat", mLatitude);
			bundle.putString("lon", mLongitude);
			MainActivity.main.startNewPage(SearchPage.this, SearchClassPage.class, bundle);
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
	
	OptionItem	mItem;
}
