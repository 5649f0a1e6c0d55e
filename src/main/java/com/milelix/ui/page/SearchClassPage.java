/*
 * Lets the user type a tag name, searches for matching activities in the current province and
 * city, and lists them 20 per page. The search row's button clears the paging state, calls
 * XTask.searchClass and shows a progress dialog. TaskHandler receives the reply, closes the dialog
 * and hands the list to fillMedia. The footer button at the end of the list asks for the next page
 * with the same tag. mSearchFlag and mCurPageIndex are shared by these callbacks and tell a new
 * search apart from a load-more request.
 */
package com.milelix.ui.page;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import com.milelix.ui.item.ButtonItem;
import com.milelix.ui.item.OptionItem;
import com.milelix.ui.item.UserItem;
import com.milelix.ui.item.WhiteSpaceItem;
import com.milelix.ui.item.listener.ButtonItemListener;
import com.milelix.ui.item.listener.OptionItemListener;
import com.milelix.ui.item.listener.UserItemListener;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

public class SearchClassPage extends Page {
	
	protected XTitleBarView mTitleBar;
	
	protected XListView mListView;
	protected XXTEditText mEditView;
	/**
	 * One-based page number for the next request. It is reset to 1 on a new search and raised only
	 * after a reply that has at least one entry.
	 */
	protected int mCurPageIndex = 1;
	
	String mClass = "";
	Boolean mSearchFlag = true; // true: 输入完搜索，显示表头   false：加载更多，no insert
	/**
	 * When this equals "所有", requests pass scope flag 0 instead of 1.
	 */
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
		// With no extras the location fields stay empty strings; Bundle.getString returns null for
		// any key that is absent.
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
		mTitleBar.setTitle("搜索标签");
		mTitleBar.postInvalidate();
		// The title bar is pinned at y=0 with a fixed 44 pixel height, and the list fills the rest
		// of the screen. For example, heightPixels 800 and a task bar of 25 give a content height
		// of 775, so the list is 731 high, starting at y=44.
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
		// The edit view is never shown directly; the input-type OptionItem below uses it for text
		// entry.
		mEditView.setVisibility(View.GONE);
		m_ImgIcon = new XImage ();
		m_ImgIcon.LoadAssetsImage("search.png", this);
		mListView.addItem(new WhiteSpaceItem(mListView, 10, 0));
		// Kept in mItem so that fillMedia can add this same row back after resetContent clears the
		// list.
		mItem =new OptionItem(mListView, mEditView,
				OptionItem.enOptionItemType.OIT_INPUT,
				m_ImgIcon, "", "输入标签名", "", 
				true, "搜索", new OptionSearchItemListener());
		mListView.addItem(mItem);
		mListView.addItem(new WhiteSpaceItem(mListView, 10, 0));
	}
	
	/**
	 * On a new search the list is cleared and its header (spacer, search row, spacer) is rebuilt
	 * before results are added. On load-more, results are appended after the old footer, which
	 * TaskHandler has already removed. Entries with a null name are skipped, and a null imgurl
	 * falls back to the shared city image.
	 */
	public void fillMedia(XListView listView ,XData.XCityClassList data) {
		// 填充列表项
			if (data != null) { 
				if(mSearchFlag){
					mListView.resetContent();
					mListView.addItem(new WhiteSpaceItem(mListView, 10, 0));
					mListView.addItem(mItem);
					mListView.addItem(new WhiteSpaceItem(mListView, 10, 0));
				}
				if (data.activityList != null ) {
					for( int i = 0 ; i < data.activityList.size() ; i++) {
						XData.XActivity msgData = data.activityList.get(i);
						if(msgData.name != null) {
							listView.addItem(new OptionItem(listView, null,
									OptionItem.enOptionItemType.OIT_NORMAL,
									msgData.imgurl == null ? XGlobalData.mImgCity : new XImage (msgData.imgurl, true, true),
											msgData.name, 
									"", 
									"", 
									true,
									null, 
									new ActiveItemClickedListener(msgData,1)));
						}
					}
					// The footer text matches the page size of 20: a reply with 15 entries shows
					// "已经加载全部", while one with 20 shows "加载更多...". The button keeps the same
					// listener either way.
					listView.addItem(new ButtonItem(listView, null,
							data.activityList.size() < 20 ? "已经加载全部" : "加载更多...",
							0xffaaaaaa,
							new ButtonClick()));
				}
			}
	}

	
	private XImage m_ImgIcon;
	
	class ITitleBarClickerListener implements ITitleBarListener {
		public void OnTitleBarItemClicked(int index) {
			MainActivity.main.finishPage(SearchClassPage.this);
		}
	}
	
	private void showDialog(String mess){
		new AlertDialog.Builder(this).setTitle("提示")
		.setMessage(mess)
		.setNegativeButton("确定", new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int which) 
	          {

	          }
	          }).show();
	}
	
	
	/**
	 * Set only by a new search; TaskHandler dismisses whatever dialog this holds when any reply
	 * arrives.
	 */
	ProgressDialog dialog = null;
	//按钮点击事件
	class OptionSearchItemListener extends OptionItemListener {
		@Override
		public void onItemClicked(OptionItem item) {

		}

		@Override
		public void onEditClicked(OptionItem item) {
			
		}

		@Override
		public void onHeaderClicked(OptionItem item) {
			
		}

		@Override
		public void onButtonClicked(OptionItem item) {
			mClass =   item.getValue();
			// An empty tag shows a prompt and sends no request.
			if(mClass.equals("")){
				showDialog("请输入标签名！");
				
			}
				else{
					mSearchFlag = true;
					 mCurPageIndex = 1;
					// 搜索标签
					 if(mCity.equals("所有")){
						 XTask.searchClass(mProvince, mClass, 
									mCity, 0, mCurPageIndex, 20,
									new TaskHandler(), null);
					 }else{
						 XTask.searchClass(mProvince, mClass, 
									mCity, 1, mCurPageIndex, 20,
									new TaskHandler(), null);
					 }
					
					 // The last argument makes the indeterminate progress dialog impossible to
					 // cancel, so it stays until TaskHandler dismisses it.
					 dialog = ProgressDialog.show(SearchClassPage.this, "提示","搜索中...", true, false);
				}
		}
		
	}
	
	/**
	 * Opens ActiveMediaPage for one result. fillMedia always passes a city flag of 1.
	 */
	class ActiveItemClickedListener extends OptionItemListener {
		XData.XActivity mMsgData;
		int mCityflag = 0;
		
		public ActiveItemClickedListener(XData.XActivity msgData,int cityFlag ) {
			mMsgData = msgData;
			mCityflag = cityFlag;
		}
		
		public void onItemClicked(OptionItem item) {
			if(mMsgData != null) {
				Bundle bundle = new Bundle();
				bundle.putString("classname", mMsgData.name);
				bundle.putInt("cityflag", mCityflag);
				bundle.putString("city", mCity);
				bundle.putString("province", mProvince);
				bundle.putString("area", mArea);
				bundle.putString("lat", mLatitude);
				bundle.putString("lon", mLongitude);
				// The location extras are passed on with the same keys this page read, so the next
				// page keeps the same place.
				MainActivity.main.startNewPage(SearchClassPage.this, ActiveMediaPage.class, bundle);
			}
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
	}
	

    	class ButtonClick extends ButtonItemListener {
		@Override
		public void onClick(ButtonItem item) {
			// The load state blocks repeated taps while a request is running. The button is stored
			// so that TaskHandler can clear that state if the request fails.
			if (!item.getLoadState()) {
				item.setLoadState(true);
				mLoadButton = item;
				if(!mClass.equals("")){
					mSearchFlag=false;
				
					if(mCity.equals("所有")){
						// Load-more requests ask for 20 results, using the current mCurPageIndex.
						XTask.searchClass(mProvince, mClass, 
								mCity, 0, mCurPageIndex, 20,
								new TaskHandler(), null);
					}else{
						XTask.searchClass(mProvince, mClass,  
								mCity, 1, mCurPageIndex, 20,
								new TaskHandler(), null);
					}
				}
				
			}
		}
	}
    	
    /**
     * Processes the "result" payload from XTask. A missing payload or result gives an error toast;
     * in load-more mode it also re-enables the footer button so the user can retry.
     */
    class TaskHandler extends Handler {
		public TaskHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			XTask.XTaskData data = null;
			Bundle b = msg.getData();
			if (b != null) {
				
				data = (XTask.XTaskData)b.getSerializable("result");
			}
			if(dialog!=null)
				dialog.dismiss();
			if((data == null ||data.resultData == null) ){
				
				Toast.makeText(SearchClassPage.this, Util.getErrorMessage(1),Toast.LENGTH_SHORT).show();
				if(!mSearchFlag && mLoadButton != null)
					mLoadButton.setLoadState(false);
				return;
			}
			switch (msg.what) {
			case XTask.XTASK_ID_SEARCHCLASSLIST: { // 标签搜索结果
				if(!mSearchFlag ){
					 // In load-more mode the last item is the previous footer button. Removing it
					 // lets the new entries and a new footer follow the earlier results.
					 int count = mListView.getItemCount();
					
				        if(count>0)
				        	mListView.removeItem(count-1);
				}
				
				XData.XCityClassList activityData = (XData.XCityClassList)data.resultData;
				// An empty page leaves the index as it is, so the next tap asks for the same page
				// again.
				if(activityData.activityList.size() > 0)
					mCurPageIndex++;
				fillMedia(mListView,activityData);
				mListView.postInvalidate();
								
			}
				break;
			default:
				break;
			}
			
			super.handleMessage(msg);
		}
	}
	

	/**
	 * Tapping the header opens PersonPage for the user. The button sends a follow action, 1 when
	 * not yet followed and 2 when followed; TaskHandler's switch acts only on the tag-search
	 * message id.
	 */
	class UserClickItemListener extends UserItemListener {
		private XData.XDataUser mUser;
		UserClickItemListener(XData.XDataUser user) {
			mUser = user;
		}
		@Override
		public void onHeaderClick(UserItem item) {
			Bundle bundle = new Bundle();
			bundle.putString("uid", mUser.userId);
			MainActivity.main.startNewPage(SearchClassPage.this, PersonPage.class, bundle);
		}

		@Override
		public void onButtonClick(UserItem item) {
			item.setLoadingState(true);
			if(mUser.userId != null) {
				XTask.careUser(mUser.userId, !mUser.guanZhu ? 1 : 2,
					new TaskHandler(), item);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Bitmaps held by the list items are released before the activity is torn down.
		if(mListView != null)
			mListView.releaseBitmapStrong();
		super.onDestroy();
	}
	
	OptionItem	mItem;
	/**
	 * The footer button most recently tapped for load-more.
	 */
	ButtonItem	mLoadButton;
}
