/*
 * Shows a page with two tabs, each holding a list of partner entries fetched page by page through
 * XTask.getParner with a page size of 50 and a category of 0 or 1. Title bar clicks switch tabs,
 * close the page or refresh the current tab. The footer button of a list requests the next page.
 * Each request carries a TaskHandler that rebuilds or extends that tab's list and footer when the
 * result arrives. mTab.curSel and the per-tab flags and page counters are shared by the handlers,
 * the title bar and the loaders, so onCreate must build mTab before the first showListView or
 * updateTitleViewState.
 */
package com.milelix.ui.page;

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
import com.milelix.ui.item.ButtonItem;
import com.milelix.ui.item.MailItem;
import com.milelix.ui.item.TitleItem;
import com.milelix.ui.item.listener.ButtonItemListener;
import com.milelix.ui.item.listener.MailItemListener;
import com.milelix.ui.item.listener.TitleItemListener;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

public class OptionMoreAppPage extends Page implements ITitleBarListener{
	/**
	 * Per-tab state; pageIndex is the last page that returned entries and starts at 1, so the
	 * first download asks for page 1.
	 */
	public class BaseItemVectorInfo
	{
		public String title="";
		public boolean hasDownloadedFirst=false;
		/**
		 * Drives the title bar loading indicator for a refresh.
		 */
		public boolean refreshFlag=false;
		/**
		 * While set on the current tab, updateTitleViewState hides the right title bar button.
		 */
		public boolean loadMoreFlag=false;
		XListView listView=null;
		int pageIndex=1;
	}
	
	class TabInfo
	{
		public int curSel=0;
		public String leftStr="";
		public String rightStr="";
		public BaseItemVectorInfo[] dataInfos=null;
	}
	

	
	/**
	 * Footer button handler; the load-state guard stops repeated taps from sending duplicate
	 * requests, and the -1 arguments mean current tab and next page.
	 */
	class ButtonClick extends ButtonItemListener{      
 	   @Override
 	   public void onClick(ButtonItem self) {
 		if(!self.getLoadState())
 		{
 			self.setLoadState(true);
 			BaseItemVectorInfo dataInfo = getDataInfo(-1);
 			if(dataInfo != null)
 			{
 				dataInfo.loadMoreFlag = true;
 				beginHttpTask(-1, -1, false);
 			}
 		}
 	   }
	}
	
	protected XTitleBarView mTitleBar;
	protected TabInfo mTab;
	protected int mCurTabIndex=0;

	/**
	 * Holds the tab, page and reset choice from request time, so a late response still updates the
	 * tab that asked even if another is now shown.
	 */
	class TaskHandler extends Handler
	{
		int titleIndex=0;
		boolean resetContext=false;
		int pageIndex=0;
		
		public TaskHandler(int title, int pageIndex,boolean resetContext)
		{
			this.titleIndex=title;
			this.resetContext=resetContext;
			this.pageIndex=pageIndex;
		}
		
		boolean isCurView(int curTitle)
		{
			return curTitle==mTab.curSel;
		}
		
		@Override
		public void handleMessage(Message msg) {

			// Flags are cleared before the result is checked, so the title bar is restored on
			// failure too.
			mTab.dataInfos[titleIndex].refreshFlag=false;
			mTab.dataInfos[titleIndex].loadMoreFlag=false;
			XListView listView = getListView(titleIndex);
			if(listView!=null)listView.setLoadingState(false);
			updateTitleViewState();
			
			XTask.XTaskData res=null;
			Bundle b=msg.getData();
			if(b!=null)res=(XTask.XTaskData) b.getSerializable("result");
			if(res==null||res.resultData==null)
			{
				Toast.makeText(OptionMoreAppPage.this, Util.getErrorMessage(1), Toast.LENGTH_SHORT).show();
				// When appending, the last item is taken to be the footer, whose load state was
				// set by the tap; swapping in a fresh footer lets the user retry.
				if(!resetContext&&listView!=null&&listView.getItemCount()>0)
				{
					listView.removeItem(listView.getItemCount() - 1);
					listView.addItem(new ButtonItem(listView, null, "加载更多...", 0xffaaaaaa, new ButtonClick()));
				}
				return;
			}
			
			try
			{
				switch(msg.what)
				{
				case XTask.XTASK_ID_GETPARNERCLASS:
					if(res.resultData!=null)
					{
						if(listView!=null)
						{
							// A refresh or first load clears the list; the last item is then
							// removed because it is the old footer.
							if(resetContext)listView.resetContent();
							int count = listView.getItemCount();
							if(count > 0)
							{
							   listView.removeItem(count - 1);
							}
							
							XData.XDataParner data = (XData.XDataParner) res.resultData;
							if(data.parner!=null)
							{
								// The page counter advances only when entries arrive. For example,
								// with pageIndex 1 a load-more asks for page 2; if page 2 is
								// empty, pageIndex stays 1 and the next tap asks for page 2 again.
								if(data.parner.size()>0)mTab.dataInfos[titleIndex].pageIndex=pageIndex;
								for(int i=0;i<data.parner.size();i++)
								{
									XData.XDataParnerClass mc = data.parner.get(i);
									listView.addItem(new MailItem(listView,
											  MailItem.enMsgItemType.MIT_MSG,
											  mc.logurl==null?XGlobalData.mImgSmile:new XImage(mc.logurl, true, true), 
											  mc.name, 
											  mc.introduce, "", new MultiMailItemClickedListener(mc))
											 ); 
								}
								// A full page of 50 keeps the load-more label, while 37 entries
								// get the other label; both footers keep a ButtonClick handler.
								listView.addItem(new ButtonItem(listView, null, (data.parner.size() < 50 ) ? "已经加载全部" : "加载更多...", 0xffaaaaaa, new ButtonClick()));
								break;
							}
						}
						// Reached when the list or the entry vector is null; it skips
						// super.handleMessage.
						return;
					}
					break;
				default:
					break;
				}// end switch
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}			
			super.handleMessage(msg);	

		}
	}
	
	
	class MultiMailItemClickedListener extends MailItemListener{

		XData.XDataParnerClass mMsgData=null;
		
		public MultiMailItemClickedListener(XData.XDataParnerClass mc){
			mMsgData = mc;
		}

		@Override
		public void onClicked(MailItem self) {
			if(mMsgData!=null&&mMsgData.partnerurl!=null)
			{
				try
				{
					// Failures to open the browser are ignored.
					MainActivity.main.startBrowser(OptionMoreAppPage.this, mMsgData.partnerurl);
				}
				catch(Exception e)
				{
				}
			}
		}

		@Override
		public void onThumbClicked(MailItem self) {
			
		}

		@Override
		public void onDeleteClicked(MailItem self) {
			
		}

		@Override
		public void onFeedBackClicked(MailItem self) {
			
		}
	}
	
	class TitleItemClickListener extends TitleItemListener{

		XData.XDataMedia mMedia;
		
		TitleItemClickListener(XData.XDataMedia media){
			mMedia = media;
		}

		/**
		 * Bitmaps of both lists are released before PersonPage opens with the media uid.
		 */
		@Override
		public void OnClick(TitleItem self) {
			releaseAllBitmap();
			Bundle bundle =new Bundle();
			bundle.putString("uid", mMedia.uid);
			MainActivity.main.startNewPage(OptionMoreAppPage.this, PersonPage.class, bundle);
		}
	}
	
	
	public void OnRightSoft()
	{
		MainActivity.main.finishPage(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Usable height excludes the system task bar; the lists fill it below the 44-pixel title
		// bar.
		int curShowHeight = metrics.heightPixels - Util.SYS_TASK_BAR_HEIGHT;
		int titleHeight = 44;
		
		mTitleBar = new XTitleBarView(this,this);
		mTitleBar.setItemWidth(85);
		mTitleBar.setRightButtonVisible(true);
		
		AbsoluteLayout.LayoutParams lpt = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.FILL_PARENT,
				titleHeight,
				0, 0
		);
		mAbsLayout.addView(mTitleBar, lpt);
	
		AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(
			AbsoluteLayout.LayoutParams.FILL_PARENT
			,curShowHeight-titleHeight
			,0 ,titleHeight);
		
		mTab =new TabInfo();
		mTab.leftStr = "返回";
		mTab.rightStr= "刷新";
		mTab.dataInfos = new BaseItemVectorInfo[2];
		mTab.dataInfos[0] = new BaseItemVectorInfo();
		mTab.dataInfos[0].title = "最新推荐";
		mTab.dataInfos[0].listView = new XListView(this);
		// Both lists share one layout rectangle, so visibility alone decides which one shows.
		mAbsLayout.addView(mTab.dataInfos[0].listView, lp1);
		
		
		mTab.dataInfos[1] = new BaseItemVectorInfo();
		mTab.dataInfos[1].title = "装机必备";
		mTab.dataInfos[1].listView = new XListView(this);
		mAbsLayout.addView(mTab.dataInfos[1].listView, lp1);
		
		
		// curSel defaults to 0, so this shows tab 0 and starts its first download.
		showListView(0);
		updateTitleViewState();
	    
	}
	
	

	/**
	 * -1 means the current tab; an out-of-range index does nothing.
	 */
	void showListView(int index)
	{
		if(index==-1)index= mTab.curSel;
		if(index>=0&&index<mTab.dataInfos.length)
		{
			for(int i=0;i<mTab.dataInfos.length;i++)
			{
				BaseItemVectorInfo bi = mTab.dataInfos[i];
				bi.listView.setVisibility(View.GONE);
			}
			mTab.dataInfos[index].listView.setVisibility(View.VISIBLE);
			if(!mTab.dataInfos[index].hasDownloadedFirst)
			{
				// Marked before the request, so reselecting a tab never refetches, even after a
				// failed first load.
				mTab.dataInfos[index].hasDownloadedFirst=true;
				mTab.dataInfos[index].loadMoreFlag=true;
				beginHttpTask(index, mTab.dataInfos[index].pageIndex, true); //系统默认第一次为下载新的
			}
			else {
				// Only here, because beginHttpTask already refreshes the title bar.
				updateTitleViewState();
			}
		}
	}
	
	public void releaseAllBitmap()
	{
		for(int i = 0; i < mTab.dataInfos.length; i++)
		{
			XListView listView = mTab.dataInfos[i].listView;
			listView.releaseBitmap(true);
		}
	}
	
	/**
	 * pageIndex -1 means the stored page plus one. Only tabs 0 and 1 send a request, using that
	 * tab index as the category; the title bar is refreshed either way.
	 */
	public void beginHttpTask(int index,int pageIndex,boolean resetContext)
	{
		if(index==-1)index= mTab.curSel;
		if(index>=0&&index<mTab.dataInfos.length)
		{
			if(pageIndex == -1)
			{
				pageIndex=mTab.dataInfos[index].pageIndex+1;
			}
			if(index==0) XTask.getParner(pageIndex,50, 0,new TaskHandler(index,pageIndex, resetContext), null);
			else if(index==1)XTask.getParner(pageIndex,50, 1,new TaskHandler(index,pageIndex, resetContext), null);

			updateTitleViewState();
		}
	}
	
	
	/**
	 * Rebuilds the title bar from scratch on every call; with only one tab it shows a plain title
	 * instead of tab items.
	 */
	public void updateTitleViewState()
	{
 
		mTitleBar.resetItem();;
		mTitleBar.setButtonTexts(mTab.leftStr, true, mTab.rightStr);
		if(mTab.dataInfos.length==1)
		{
			mTitleBar.setTitle(mTab.dataInfos[0].title);
		}
		else{
			for(int i=0;i<mTab.dataInfos.length;i++)
				mTitleBar.addItem(mTab.dataInfos[i].title);
		}
		mTitleBar.setRightButtonVisible(!mTab.dataInfos[mTab.curSel].loadMoreFlag);
		mTitleBar.setLoadState(mTab.dataInfos[mTab.curSel].refreshFlag);
		mTitleBar.setCurSel(mTab.curSel);
		mTitleBar.postInvalidate();
	}
	
	@Override
	public void OnTitleBarItemClicked(int index) {
		// -1 closes the page, -2 reloads the current tab from page 1 with a reset, and 0 or more
		// selects a tab.
		if(index==-1)
			MainActivity.main.finishPage(OptionMoreAppPage.this);
		if(index==-2)
		{
			mTab.dataInfos[mTab.curSel].refreshFlag=true;	
			beginHttpTask(mTab.curSel, 1, true);
		}
		else if(index>=0)
		{
			// curSel is set first so the title bar update inside showListView reflects the new
			// tab.
			mTab.curSel=index;
			showListView(index);			
			updateTitleViewState();
		}
	}

	/**
	 * Unlike getDataInfo, -1 is not mapped to the current tab and yields null.
	 */
	public XListView getListView(int index)
	{
		return  index>=0&&index<mTab.dataInfos.length ? mTab.dataInfos[index].listView :null;
	}
	
	public BaseItemVectorInfo getDataInfo(int index)
	{
		if(index==-1)index= mTab.curSel;
		if(index>=0&&index<mTab.dataInfos.length)return mTab.dataInfos[index];
		return null;
	}

	/**
	 * Releases each list's bitmaps before the base class tears down.
	 */
	@Override
	protected void onDestroy() {
		for(int i = 0; i < mTab.dataInfos.length; i++)
		{
			XListView listView = mTab.dataInfos[i].listView;
			listView.releaseBitmapStrong();
		}
		super.onDestroy();
	}
}
