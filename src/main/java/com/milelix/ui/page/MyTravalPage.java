/*
 * Shows a paged, two-column grid of travel records for one user. The user is the signed-in user
 * when no "uid" extra is given, and only that case allows adding; otherwise it is the user named
 * by the extra. onCreate builds a title bar and a single list view, and showListView starts the
 * first request through beginHttpTask. TaskHandler receives the reply and passes it to
 * appendViewData, which strips the old tail, lets fillMediaList add image rows and appends a
 * load-more button. That button, the title bar's refresh button and results from the create and
 * detail pages all call beginHttpTask again. mTab.curSel is never assigned here, so it stays 0.
 */
package com.milelix.ui.page;

import android.app.AlertDialog;
import android.content.Intent;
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
import com.milelix.ui.item.BaseItem;
import com.milelix.ui.item.ButtonItem;
import com.milelix.ui.item.DBImageItem;
import com.milelix.ui.item.PageFooter;
import com.milelix.ui.item.StaticItem;
import com.milelix.ui.item.TitleItem;
import com.milelix.ui.item.listener.ButtonItemListener;
import com.milelix.ui.item.listener.DBImageItemListener;
import com.milelix.ui.item.listener.TitleItemListener;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

import java.util.Vector;

public class MyTravalPage extends Page implements ITitleBarListener {
	
	/**
	 * onActivityResult uses these codes to tell a return from the create page (9001) apart from a
	 * return from the detail page (9002).
	 */
	static int REQUEST_CODE_TRAVAL = 9001;
	static int REQUEST_CODE_DELTRAVAL = 9002;
	/**
	 * Holds the title bar button texts, the selected tab and one paging record per tab; onCreate
	 * makes exactly one.
	 */
	public class TabInfo {
		public int curSel = 0;
		public String leftStr = "";
		public String rightStr = "";
		public BaseItemVectorInfo[] dataInfos = null;
	}
	
	public TabInfo mTab;
	
	protected XTitleBarView mTitleBar;
	
	/**
	 * userId is whose records are listed. canAdd is true only when userId fell back to the
	 * signed-in id. It sets the page size, the add cell image, the add click and the flag passed
	 * to the detail page.
	 */
	String userId = null;
	boolean canAdd = false;
	
	/**
	 * Paging state for one tab. pageIndex is the last page appended and starts at 1.
	 * hasDownloadedFirst stops showListView from requesting again, and refreshFlag drives the
	 * title bar's loading indicator.
	 */
	public class BaseItemVectorInfo {
		public String title = "";
		public String pid = "";
		public boolean hasDownloadedFirst = false;
		public boolean refreshFlag = false;
		public boolean loadMoreFlag = false;
		XListView listView = null;
		int pageIndex = 1;
	}
	
	public void OnRightSoft() {
		MainActivity.main.finishPage(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing extras and a missing "uid" both leave userId null, which selects the signed-in
		// user.
		Bundle bu = this.getIntent().getExtras();
		if (bu != null){
			userId = bu.getString("uid");
		}
		if (userId == null){
			userId = XGlobalData.uid;
			canAdd = true;
		}
		int screenHeight;
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The list gets the height left after the task bar and the 44-pixel title bar. For
		// example, 1920 pixels with a 50-pixel bar gives a list 1826 pixels high.
		screenHeight = dm.heightPixels - Util.SYS_TASK_BAR_HEIGHT;
		
		int titleHeight = 44;
		
		mTitleBar = new XTitleBarView(this, this);
		AbsoluteLayout.LayoutParams param1 = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.FILL_PARENT,
				titleHeight,
				0, 0);
		mAbsLayout.addView(mTitleBar, param1);
		
		AbsoluteLayout.LayoutParams param2 = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.FILL_PARENT,
				screenHeight - titleHeight,
				0, titleHeight);
		
		mTab = new TabInfo();

		mTab.leftStr = "返回";
		mTab.rightStr = "刷新";

		{
			mTab.dataInfos = new BaseItemVectorInfo[1];
		
			mTab.dataInfos[0] = new BaseItemVectorInfo();
			// The title compares against the signed-in id, so a "uid" extra equal to one's own id
			// shows "我的游迹" while canAdd stays false.
			mTab.dataInfos[0].title = userId.equals(XGlobalData.uid) ? "我的游迹" : "Ta的游迹";
			mTab.dataInfos[0].listView = new XListView(this);
			mAbsLayout.addView(mTab.dataInfos[0].listView, param2);
		}
		
		showListView(0);
		updateTitleViewState();
	}

	/**
	 * -1 means the current tab, and an index out of range is ignored. Every list is hidden before
	 * the chosen one is shown. hasDownloadedFirst is set before the request so that a second call
	 * cannot start a duplicate; later visits only redraw the title bar.
	 */
	void showListView(int index) {
		if(index == -1){ index = mTab.curSel;}
		if (index < 0 || index >= mTab.dataInfos.length)
			return;
		
		for (int i = 0; i < mTab.dataInfos.length; ++i) {
			BaseItemVectorInfo info = mTab.dataInfos[i];
			info.listView.setVisibility(View.GONE);
		}
		
		mTab.dataInfos[index].listView.setVisibility(View.VISIBLE);	
		
		if (!mTab.dataInfos[index].hasDownloadedFirst) {
			mTab.dataInfos[index].hasDownloadedFirst = true;
			mTab.dataInfos[index].loadMoreFlag = true;
			
			// The first request uses the stored pageIndex, which is 1, with reset on, so the
			// handler clears the list before appending.
			beginHttpTask(index, mTab.dataInfos[index].pageIndex, true);
		} else {	
			updateTitleViewState();
		}
	}
	
	/**
	 * Called before opening a person page; passes true to each list's releaseBitmap.
	 */
	public void releaseAllBitmap(){
		for (int i = 0; i < mTab.dataInfos.length; ++i) {
			mTab.dataInfos[i].listView.releaseBitmap(true);
		}
	}
	
	/**
	 * An nIndex of -1 means the current tab, and an nPageIndex of -1 means the page after the last
	 * one appended: a stored pageIndex of 3 requests page 4. Only tab 0 issues a request. The
	 * handler carries the tab, page and reset flag so that the reply lands in the right place.
	 */
	public void beginHttpTask(int nIndex, int nPageIndex, boolean resetContext) {
		if (nIndex == -1) {
			nIndex = mTab.curSel;
		}
		if (nIndex < 0 || nIndex >= mTab.dataInfos.length)
			return;		
		if (nPageIndex == -1)
			nPageIndex = mTab.dataInfos[nIndex].pageIndex + 1;
		
		if (nIndex == 0){
			int listNum = 20;
			// Every page asks for 19 entries instead of 20 when adding is allowed, because
			// fillMediaList puts an "添加" cell in front of the first. That way the first screen still
			// shows 20 cells, and each later page starts where the one before ended.
			if(canAdd){
				listNum = 19;
			}
			XTask.GetTravalList(userId, nPageIndex, listNum, new TaskHandler(nIndex, nPageIndex, resetContext), null);
		}
		
		// Redraws at once so that a refreshFlag the caller just set shows the loading state while
		// the request runs.
		updateTitleViewState();
	}

	/**
	 * Rebuilds the title bar from mTab on every call. One tab gives a plain title and several tabs
	 * give selectable items. The load indicator follows the current tab's refreshFlag.
	 */
	public void updateTitleViewState() {
		mTitleBar.resetItem();
		
		mTitleBar.setButtonTexts(mTab.leftStr, true, mTab.rightStr);
		
		if (mTab.dataInfos.length == 1)
			mTitleBar.setTitle(mTab.dataInfos[0].title);
		else {
			for (int i = 0; i < mTab.dataInfos.length; ++i)
				mTitleBar.addItem(mTab.dataInfos[i].title);
		}			
		
		mTitleBar.setLoadState(mTab.dataInfos[mTab.curSel].refreshFlag);
		mTitleBar.setCurSel(mTab.curSel);
		
		mTitleBar.postInvalidate();
	}
	
	/**
	 * One handler is made per request. It keeps the request's tab, page and reset choice for the
	 * reply.
	 */
	class TaskHandler extends Handler {
		int titleIndex;
		boolean resetContext;
		int pageIndex;
		
		boolean isCurView(int titleIndex) { return titleIndex == mTab.curSel;}
		
		public TaskHandler(int nIndex, int nPageIndex, boolean bContext) {
			titleIndex = nIndex;
			resetContext = bContext;
			pageIndex = nPageIndex;			
		}
		
		@Override
		public void handleMessage(Message msg) {					
			// Flags are cleared and the title bar is redrawn before the result is checked, so a
			// failed request also ends the loading state.
			mTab.dataInfos[titleIndex].refreshFlag = false;
			mTab.dataInfos[titleIndex].loadMoreFlag = false;
			
			XListView listView = getListView(titleIndex);
			if (listView != null)
				listView.setLoadingState(false);
			
			updateTitleViewState();
			
			XTask.XTaskData taskData = null;
			Bundle data = msg.getData();
			if (data != null) {
				taskData = (XTask.XTaskData) data.getSerializable("result");
			}
			
			// Only a failed load-more, where reset is off, calls resetLastButton; a failed full
			// reload leaves the list unchanged.
			if (taskData == null || taskData.resultData == null) {
				// connection failure
				Toast.makeText (MyTravalPage.this, Util.getErrorMessage(1), Toast.LENGTH_SHORT).show();
				if (!resetContext && listView != null)
					listView.resetLastButton();
				return;
			}
			
			try {
				switch(msg.what) {					
					case XTask.XTASK_ID_GET_TRAVAL: // travel list query
					{
						if (taskData.resultData != null) {
							if (listView != null) {
								// A reset empties the list. For tab 0 it then adds the items from
								// updateUploadDataItem ahead of the fetched rows.
								if (resetContext) {
									listView.resetContent();
									//添加未上传内容
									if (titleIndex == 0){
										XGlobalData.updateUploadDataItem(listView);
									}
								}									
								
								appendViewData(mTab.dataInfos[titleIndex], taskData.resultData, pageIndex);		
							} else {
								return;
							}
						}
					}						
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}			
			
			// The returns inside the switch and the catch skip the base Handler call; other
			// message ids still reach it.
			super.handleMessage(msg);
		}
	}	
	
	/**
	 * Only XCityClassList results change the list; any other type just triggers a redraw. Before
	 * appending, it removes the previous tail: a StaticItem second from the end, if one is there,
	 * and then the last item, which is the earlier load-more button.
	 */
	void appendViewData(BaseItemVectorInfo info, XData.XBaseData resultData, int nPageIndex) {
		if(resultData == null)
		{
			AlertDialog.Builder bd = new AlertDialog.Builder(this);
			bd.setTitle("单选框");
			bd.setNegativeButton("取消", null);
			bd.setMessage("网络连接失败");
			bd.show();
			return;
		}
		XListView listView = info.listView;
		if ( listView == null || resultData == null)
			return;

		try {
			if (resultData.getClass() == XData.XCityClassList.class) {
				Vector<XData.XActivity> mediaList = null;
				Class<?> type = resultData.getClass();
				
				if (type == XData.XCityClassList.class) {
					XData.XCityClassList data1 = (XData.XCityClassList)resultData;
					mediaList = data1.activityList;
				}
				
				if (mediaList == null)
					return;
				
				{
					// The test compares exact classes, so subclasses of StaticItem, and
					// PageFooter, stay in the list.
					BaseItem item = listView.getItem(listView.getItemCount() - 2);
					if (item != null && item.getClass() == StaticItem.class) {
						listView.removeItem(item);
					}
				}
				
				//remove button item
				listView.removeItem(listView.getItemCount() - 1);
				
				//remember current page
				info.pageIndex = nPageIndex;
				
				// pageIndex is stored first, so the next load-more asks for nPageIndex + 1.
				// fillMediaList can insert the add cell into mediaList, and the button text that
				// follows counts that cell. A page is full at 20 entries, or at 19 for later pages
				// when canAdd is set. So page 1 has 19 fetched plus 1 added, which still reads
				// "加载更多...", while page 2 with 12 entries gives "已经加载全部".
				fillMediaList(listView, mediaList, nPageIndex);
				
				//add page item
				listView.addItem(new ButtonItem(listView,
						null,
						mediaList.size() < (canAdd && nPageIndex > 1 ? 19 : 20) ? "已经加载全部" : "加载更多...", 0xFFaaaaaa,
						new ButtonClick(listView)));
			}			
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		listView.postInvalidate();
	}
	
	/**
	 * -1 means the current tab; an index out of range gives null.
	 */
	public BaseItemVectorInfo getDataInfo (int nIndex) {
		if(nIndex == -1){ nIndex = mTab.curSel;}
		if (nIndex < 0 || nIndex >= mTab.dataInfos.length)
			return null;

		return mTab.dataInfos[nIndex];
	}
	
    @Override
    protected void onDestroy()
    {    	
		// Each list's bitmaps are released strongly before the base teardown.
		for (int i = 0; i < mTab.dataInfos.length; ++i) {
			mTab.dataInfos[i].listView.releaseBitmapStrong();
		}
    	
    	super.onDestroy();
    }
	
	/**
	 * Entries are paired into rows by their even index, taking entries i and i+1. For example, 5
	 * entries give rows (0,1), (2,3) and (4), and the last row has one image. An entry with no
	 * imgurl uses mImgCity. A PageFooter follows whenever the vector is not empty.
	 */
	void fillMediaList(XListView listView, Vector<XData.XActivity> mediaList, int nPageIndex) {
		if (mediaList == null)
			return;
		try {
			//添加
			if(nPageIndex == 1 && userId .equals(XGlobalData.uid)){
				XData.XActivity tempTravalInfo = new XData.XActivity();
				tempTravalInfo.name = "添加";
				tempTravalInfo.time = "";
				// This mutates the caller's vector.
				mediaList.insertElementAt(tempTravalInfo, 0);
			}
			for (int i = 0; i < mediaList.size(); ++i) {
				if (i % 2 != 0)
					continue;
				XData.XActivity mediaInfo1 = mediaList.get(i);
				XData.XActivity mediaInfo2 = null;
				if (i + 1 < mediaList.size()) mediaInfo2 = mediaList.get(i + 1);
								
				XImage bmp1 = null;
				if (mediaInfo1.imgurl == null) {
					bmp1 = XGlobalData.mImgCity;
				} else {
					bmp1 = new XImage(mediaInfo1.imgurl, true, true);
				}	
				// When adding is allowed, the first cell of page 1 always shows the add image,
				// whatever URL entry 0 carries. The click listener relies on the same index-0 rule.
				if(i == 0 && nPageIndex == 1 && canAdd){
					bmp1 = XGlobalData.mImageAddTraval;
				}
				
				if (mediaInfo2 != null) {
					XImage bmp2 = null;
					if (mediaInfo2.imgurl == null) {
						bmp2 = XGlobalData.mImgCity;
					} else {
						bmp2 = new XImage(mediaInfo2.imgurl, true, true);
					}
					// Only page 1 rows pass their entry index to the listener. Later pages pass
					// -1, so none of their rows can act as the add cell.
					listView.addItem(new DBImageItem(listView,
							bmp1,
							bmp2,
							mediaInfo1.name, mediaInfo1.time,
							mediaInfo2.name, mediaInfo2.time,					
							new XDBImageItemListener(nPageIndex == 1 ? i : -1, mediaInfo1, mediaInfo2)));	
				} else {
					listView.addItem(new DBImageItem(listView,
							bmp1, null,
							mediaInfo1.name, mediaInfo1.time, null, null,					
							new XDBImageItemListener(nPageIndex == 1 ? i : -1, mediaInfo1, null)));						
				}
			}
			
			if (mediaList.size() > 0)
				listView.addItem(new PageFooter(listView));
		} catch (Exception e) {	
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike getDataInfo, this has no -1 shortcut. It returns null when out of range, and the
	 * handler checks for that.
	 */
	public XListView getListView(int nIndex) {
		if (nIndex < 0 || nIndex >= mTab.dataInfos.length)
			return null;

		return mTab.dataInfos[nIndex].listView;
	}	
	/**
	 * mItemIndex is the row's first entry index on page 1, or -1 elsewhere, and the click index
	 * picks the left (0) or right cell. Only the left cell of row 0, with canAdd set, opens
	 * CreateTravalPage. Any other tap sends that entry's name and id to TravalMediaPage, along
	 * with canAdd as 1 or 0.
	 */
	class XDBImageItemListener extends DBImageItemListener {
		int mItemIndex = -1;
		XData.XActivity mActivity1;
		XData.XActivity mActivity2;
		
		public XDBImageItemListener(int index, XData.XActivity activity1, XData.XActivity activity2) { 
			mItemIndex= index; mActivity1 = activity1; mActivity2 = activity2; }
		public void onDBImageItemClick(DBImageItem item, int index) {
			if(mItemIndex == 0 && index == 0 && canAdd){
				MainActivity.main.startNewPageForResult(MyTravalPage.this, CreateTravalPage.class,REQUEST_CODE_TRAVAL, null);
			}else{
				if(index == 0){
					Bundle bundle = new Bundle();
					bundle.putString("classname", mActivity1.name);
					bundle.putString("tid", mActivity1.id);
					bundle.putInt("mytravalfalg", canAdd ? 1 : 0);
					MainActivity.main.startNewPageForResult(MyTravalPage.this, TravalMediaPage.class, REQUEST_CODE_DELTRAVAL, bundle);
				}else{
					Bundle bundle = new Bundle();
					bundle.putString("classname", mActivity2.name);
					bundle.putString("tid", mActivity2.id);
					bundle.putInt("mytravalfalg", canAdd ? 1 : 0);
					MainActivity.main.startNewPageForResult(MyTravalPage.this, TravalMediaPage.class,REQUEST_CODE_DELTRAVAL, bundle);
				}
			}
		}		
	}
	
	/**
	 * Releases the list bitmaps, then opens PersonPage for the media's uid.
	 */
	class TitleItemClickListener extends TitleItemListener {
		XData.XDataMedia mMedia;
		TitleItemClickListener(XData.XDataMedia media) {
			mMedia = media;
		}
		public void OnClick(TitleItem item) {
			//跳到个人主页去
			releaseAllBitmap();
			Bundle b = new Bundle();
			b.putString("uid", mMedia.uid);
			MainActivity.main.startNewPage(MyTravalPage.this, PersonPage.class, b);			
		}
	}	
	
	/**
	 * The load-state check ignores taps while a request is pending. A tap asks for the current
	 * tab's next page without clearing the list.
	 */
	class ButtonClick extends ButtonItemListener {
		XListView mlistview = null;

		public ButtonClick(XListView listview) {	
			mlistview = listview;
		}
		
		public void onClick(ButtonItem item) {
			if (!item.getLoadState()) {
				item.setLoadState(true);

				BaseItemVectorInfo info = getDataInfo(-1);
				if (info != null) {	
					info.loadMoreFlag = true;
					beginHttpTask(-1, -1, false);					
				}
			}
		}
	}	
	/**
	 * The create page reports through "flag" and the detail page through "success"; missing data
	 * or extras count as false. When the value is true, tab 0 reloads from page 1 with reset. Only
	 * the detail branch sets refreshFlag, so only that branch shows the loading indicator.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_CODE_TRAVAL){
			Bundle bundleResult = new Bundle();
			if(data != null){
				bundleResult = data.getExtras();
			}
			Boolean refreshFlag = false;
			if(bundleResult != null){
				refreshFlag = bundleResult.getBoolean("flag");
			}
			if(refreshFlag){
				//刷新游迹列表
				mTab.dataInfos[0].hasDownloadedFirst = true;
				mTab.dataInfos[0].loadMoreFlag = true;				
				beginHttpTask(0, 1, true);	
			}
		}else if (requestCode == REQUEST_CODE_DELTRAVAL){
			Bundle bundleResult = null;
			if(data != null){
				bundleResult = data.getExtras();
			}
			Boolean successFlag = false;
			if(bundleResult !=null){
				successFlag = bundleResult.getBoolean("success");
			}
			if(successFlag){
				//刷新游迹列表
				mTab.dataInfos[0].hasDownloadedFirst = true;
				mTab.dataInfos[0].loadMoreFlag = true;
				mTab.dataInfos[0].refreshFlag = true;
				beginHttpTask(0, 1, true);
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * -1 is the left button, which closes the page, and -2 is the right button, which reloads page
	 * 1 with the indicator. Tab indices of 0 and above do nothing here.
	 */
	public void OnTitleBarItemClicked(int index) {		
		// left button
		if (index == -1) {
			MainActivity.main.finishPage(MyTravalPage.this);
		}
		
		// right button
		if (index == -2) {
			mTab.dataInfos[0].hasDownloadedFirst = true;
			mTab.dataInfos[0].loadMoreFlag = true;
			mTab.dataInfos[0].refreshFlag = true;
			beginHttpTask(0, 1, true);
		}
	}	
}
