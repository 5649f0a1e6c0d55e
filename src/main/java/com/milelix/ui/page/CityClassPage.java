/*
 * Shows a paged list of activity categories for the city and province passed in the page's extras,
 * and opens ActiveMediaPage for a tapped entry. onCreate, the title bar's refresh button and the
 * load-more button each send a getCityClassList request with a new TaskHandler. The handler
 * appends the returned entries through fillMedia and advances the shared paging state,
 * mCurPageIndex and mTime. Each TaskHandler takes a new sequence number when it is built, so only
 * the reply to the most recent request changes the page.
 */
package com.milelix.ui.page;

import android.app.ProgressDialog;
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
import com.milelix.ui.control.XXTEditText;
import com.milelix.ui.item.ButtonItem;
import com.milelix.ui.item.OptionItem;
import com.milelix.ui.item.WhiteSpaceItem;
import com.milelix.ui.item.listener.ButtonItemListener;
import com.milelix.ui.item.listener.OptionItemListener;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

/**
 * 热门活动分类页面
 * */
public class CityClassPage extends Page {
	protected XListView mListView;
	protected XXTEditText mEditView;
	protected XTitleBarView mTitleBar;
	protected int mCurPageIndex = 1;
	String mClass = "";
	Boolean mFlag = true;
	OptionItem mItem;
	
	
	// 该城市
	String mCity = "";
	// 该省份
	String mProvince = "";
	// 该地区
	String mArea = "";
	// 请求的时间
	String mTime = "";
	
	ProgressDialog dialog = null;
	
	/** Number of the most recent list request; replies to older requests are ignored. */
	int mRequestSeq = 0;
	
	class TaskHandler extends Handler {
		/**
		 * The field initializer runs once per handler, so building a handler marks every earlier
		 * one as stale. For example, after onCreate (1) and a refresh (2), a late reply to the
		 * first request sees 1 != 2 and is dropped.
		 */
		int mSeq = ++mRequestSeq;
		/**
		 * Set only by ButtonClick, so that a failed load-more request can clear the spinner on the
		 * button that started it.
		 */
		ButtonItem mButton = null;

		public TaskHandler() {
		}

		public void handleMessage(Message msg) {
			if (mSeq != mRequestSeq) {
				return;
			}
			// 得到返回的数据
			Bundle bundle = msg.getData();
			XTask.XTaskData taskData = null;
			if (bundle != null) {
				taskData = (XTask.XTaskData) bundle.getSerializable("result");
			}
			
			if( dialog != null ){
				dialog.dismiss();
			}
			
			mTitleBar.setLoadState(false);
			// A missing bundle, result or payload counts as a failed request: loading indicators
			// are cleared and an error toast is shown, without touching the list or the paging
			// state.
			if (taskData == null || taskData.resultData == null) {
				if (mButton != null) {
					mButton.setLoadState(false);
				}
				Toast.makeText(CityClassPage.this,
						Util.getErrorMessage(1),
						Toast.LENGTH_SHORT).show();
				return;
			}
			
			switch (msg.what) {
			
			case XTask.XTASK_ID_GETCITYCLASSLIST:
				// The last item is the trailing status button added by fillMedia, or the initial
				// spacer on the first reply. It is removed before new rows are appended, and a new
				// button is added after them.
				int count = mListView.getItemCount();
				if (count > 0){
					mListView.removeItem(count - 1);
				}
				// Page 1 means a first load or a refresh, so existing rows are discarded instead
				// of appended to.
				if (mCurPageIndex == 1) 
					mListView.resetContent();
				XData.XCityClassList cls = (XData.XCityClassList) taskData.resultData;
				// Paging advances only on a non-empty reply, and the time of the last entry
				// becomes the cursor sent with the next request. After page 1 returns ten entries,
				// the next request asks for page 2 after that entry's time. An empty reply leaves
				// both unchanged, so a later click repeats the same request.
				if (cls.activityList.size() > 0) {
					mCurPageIndex = mCurPageIndex + 1;
					mTime = cls.activityList.get(cls.activityList.size() - 1).time;
				}
				fillMedia(mListView, cls);
				mListView.postInvalidate();
				break;

			default:
				break;
			}
			
			super.handleMessage(msg);
		}
	};

	/** 释放当前页面的图像 */
	@Override
	protected void onDestroy() {
		if (mListView != null)
			mListView.releaseBitmapStrong();
		super.onDestroy();
	}

	/** 返回上一页面 */
	public void OnRightSoft() {
		MainActivity.main.finishPage(this);
	}

	/** 创建页面 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics d = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(d);
		// List height is the screen height less the system bar and the 44-pixel title bar. For an
		// 800-pixel screen and a 25-pixel system bar, the list gets 800 - 25 - 44 = 731 pixels.
		int sysHeight = d.heightPixels - Util.SYS_TASK_BAR_HEIGHT;
		
		// 标题栏高度
		int titleHeight = 44;
		
		Bundle bundle = this.getIntent().getExtras();
		if( bundle != null ){
			// getString returns null when the key is absent, which is why the title is set only
			// for a non-null city.
			mCity = bundle.getString("city");
			mProvince = bundle.getString("province");
		}

		// 标题
		mTitleBar = new XTitleBarView(this, new ITitleBarClickerListener());
		mTitleBar.setButtonTexts("返回", true, "刷新");
		if( mCity != null ){
			mTitleBar.setTitle(mCity);
			mTitleBar.postInvalidate();
		}
		AbsoluteLayout.LayoutParams titleBarParams = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.FILL_PARENT, titleHeight, 0, 0);
		mAbsLayout.addView(mTitleBar, titleBarParams);

		// 加载列表
		mListView = new XListView(this);
		AbsoluteLayout.LayoutParams listParams = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.FILL_PARENT, sysHeight
						- titleHeight, 0, titleHeight);
		mAbsLayout.addView(mListView, listParams);
		mListView.setBackgroundColor(Util.uiColorLight());
		mListView.addItem(new WhiteSpaceItem(mListView, 10, 0));
		// 开始读取数据
		mTitleBar.setLoadState(true);
		XTask.getCityClassList(mTime,mProvince, mCity, "", 1, mCurPageIndex, 10, new TaskHandler(), null);
	}

	class ITitleBarClickerListener implements ITitleBarListener {
		public void OnTitleBarItemClicked(int lindex) {
			// 左
			if (lindex == -1)
				MainActivity.main.finishPage(CityClassPage.this);
			// 右
			if (lindex == -2) {
				mTitleBar.setLoadState(true);
				// Refresh restarts from page 1 with an empty time cursor, so the reply replaces
				// the list instead of appending to it.
				mCurPageIndex = 1;
				
				mTime = "";
				XTask.getCityClassList(mTime,mProvince, mCity, "", 1, mCurPageIndex, 10, new TaskHandler(), null);
			}
		}
	}

	public void fillMedia(XListView listView, XData.XCityClassList classList) {
		if (classList != null && classList.activityList != null) {
			for (int i = 0; i < classList.activityList.size(); i++) {
				XData.XActivity msgData = classList.activityList.get(i);
				if (msgData.name != null) {
					// Entries without a name are skipped, and an entry without an image URL uses
					// the shared city image.
					OptionItem item = new OptionItem(listView, null,
							OptionItem.enOptionItemType.OIT_NORMAL,
							msgData.imgurl == null ? XGlobalData.mImgCity
									: new XImage(msgData.imgurl, true, true),
							msgData.name, "", "", true,null,
							new ActiveItemClickedListener(msgData, 1));
					listView.addItem(item);
				}
			}
			// 最后加载更多按钮
			ButtonItem addMoreItem = new ButtonItem(listView, null, classList.activityList.size() == 0 ? "已经加载全部"
					: "加载更多...", -5592406, new ButtonClick());
			listView.addItem(addMoreItem);
		}
	}
	
	/**
	 * 加载更多
	 * 
	 */
	class ButtonClick extends ButtonItemListener {
		public void onClick(ButtonItem item) {
			// Ignores clicks while this button's request is pending, so one button cannot start
			// duplicate requests.
			if (item.getLoadState())
				return;
			item.setLoadState(true);
			TaskHandler handler = new TaskHandler();
			handler.mButton = item;
			XTask.getCityClassList(mTime,mProvince, mCity, "", 1, mCurPageIndex, 10, handler, null);
		}
	}
	
	/**
	 * 热门活动点击响应
	 */
	class ActiveItemClickedListener extends OptionItemListener{
		//主活动Item上的数据
		XData.XActivity mMsgData = null;
		int mCityflag = 0;
		
		public ActiveItemClickedListener(XData.XActivity msgData,int cityflag){
			mMsgData = msgData;
			mCityflag = cityflag;
		}

		@Override
		public void onButtonClicked(OptionItem item) {
			
		}

		@Override
		public void onEditClicked(OptionItem item) {
			
		}

		@Override
		public void onHeaderClicked(OptionItem item) {
			
		}

		@Override
		public void onItemClicked(OptionItem item) {
			if( mMsgData == null ){
				return ;
			}
			Bundle bundle = new Bundle(); 
			// The next page receives the category name and flags, plus this page's city, province
			// and area.
			bundle.putString("classname", mMsgData.name);
			bundle.putInt("cityflag", mCityflag);
			bundle.putInt("uploadflag", mMsgData.uploadflag);
			
			bundle.putString("city", mCity);
			bundle.putString("province", mProvince);
			bundle.putString("area", mArea);
			MainActivity.main.startNewPage(CityClassPage.this, ActiveMediaPage.class, bundle); 
		}
		
	}
	
}
