/*
 * Shows two tabs of photos, landscape (index 0) and portrait (index 1), each with its own
 * XListView and BaseItemVectorInfo state, loaded 20 at a time. Switching tabs through the title
 * bar calls showListView, which downloads a tab's first page the first time it is shown.
 * beginHttpTask sends the request with a TaskHandler that remembers the tab, page and whether to
 * reset the list. The handler clears the loading flags, redraws the title bar and passes the
 * result to appendViewData, which swaps the trailing load-more button for new rows and a new
 * button. updateTitleViewState rebuilds the title bar from the per-tab flags after each change.
 */
package com.milelix.ui.page;

import android.app.AlertDialog;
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
import com.milelix.ui.item.CommentItem;
import com.milelix.ui.item.ImageBookItem;
import com.milelix.ui.item.ImgListItem;
import com.milelix.ui.item.PageFooter;
import com.milelix.ui.item.TitleItem;
import com.milelix.ui.item.listener.ButtonItemListener;
import com.milelix.ui.item.listener.ImgListItemListener;
import com.milelix.ui.item.listener.TitleItemListener;
import com.milelix.util.Util;

import java.util.Vector;

public class GoodPhotoPage extends Page  implements ITitleBarListener
{
	/**
	 * Per-tab state: the list view, how far it has paged, and flags that drive the title bar.
	 */
	public class BaseItemVectorInfo
	{
		public String title = "";
		/**
		 * Also set back to false by TaskHandler when a first-page request fails, so the next
		 * showListView retries it.
		 */
		public boolean hasDownloadedFirst = false;			//标志是否已经下载过第一页数据
		/**
		 * While true the title bar shows its loading state; cleared when a reply arrives or images
		 * finish downloading.
		 */
		public boolean refreshFlag = false;
		/**
		 * While true the title bar's right button is hidden; set when a request starts and cleared
		 * when its reply arrives.
		 */
		public boolean loadMoreFlag = false;
		XListView listView = null;
		/**
		 * Last page that returned data; a load-more request asks for this value plus one.
		 */
		int pageIndex = 1;
	}

	class TabInfo
	{
		/**
		 * Index of the visible tab, used wherever a method is given -1 as the tab index.
		 */
		public int curSel = 0;
		public String leftStr = "";
		public String rightStr = "";
		public BaseItemVectorInfo[] dataInfos = null;
	}

	protected XTitleBarView mTitleBar = null;
	
	protected TabInfo mTab = null;
	protected int mCurTabIndex = 0;
	

	@Override
	public void OnRightSoft() {
		MainActivity.main.finishPage(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screen_height = dm.heightPixels - Util.SYS_TASK_BAR_HEIGHT;

        int title_height = 44;
		mTitleBar = new XTitleBarView(this, this);		
		AbsoluteLayout.LayoutParams layoutParams1 = new AbsoluteLayout.LayoutParams(-1, title_height, 0, 0 );
		mAbsLayout.addView(mTitleBar, layoutParams1);
		
		
		// Both list views get the same area below the title bar; showListView keeps only one
		// visible.
		AbsoluteLayout.LayoutParams layoutParams3 = new AbsoluteLayout.LayoutParams(-1, screen_height - title_height, 0, title_height );

		mTab = new TabInfo();
		mTab.leftStr = "返回";
		mTab.rightStr = "";
		// Tab order matters: beginHttpTask sends index 0 to the landscape request and index 1 to
		// the portrait one.
		mTab.dataInfos = new BaseItemVectorInfo[2];
		mTab.dataInfos[0] = new BaseItemVectorInfo();
		mTab.dataInfos[0].title = "横向";
		mTab.dataInfos[0].listView = new XListView(this);
		mAbsLayout.addView(mTab.dataInfos[0].listView, layoutParams3);
		
		mTab.dataInfos[1] = new BaseItemVectorInfo();
		mTab.dataInfos[1].title = "纵向";
		mTab.dataInfos[1].listView = new XListView(this);
		mAbsLayout.addView(mTab.dataInfos[1].listView, layoutParams3);

		showListView(0);
		updateTitleViewState();
		
	}

	void showListView(int titleIndex)
	{
		// -1 means the current tab; any other out-of-range index is ignored.
		if ( titleIndex == -1 )
			titleIndex = mTab.curSel;

		if ( titleIndex < 0 || titleIndex >= mTab.dataInfos.length )
			return;

		for ( int j = 0; j < mTab.dataInfos.length; ++j)
		{
			BaseItemVectorInfo info = mTab.dataInfos[j];
			info.listView.setVisibility(View.GONE);
		}

		mTab.dataInfos[titleIndex].listView.setVisibility(View.VISIBLE);

		// hasDownloadedFirst is set before the request, so switching tabs back and forth never
		// repeats a first download that is pending or done.
		if ( !mTab.dataInfos[titleIndex].hasDownloadedFirst )
		{
			mTab.dataInfos[titleIndex].hasDownloadedFirst = true;
			mTab.dataInfos[titleIndex].loadMoreFlag = true;
			beginHttpTask(titleIndex, mTab.dataInfos[titleIndex].pageIndex, true );
		}
		else
		{
			updateTitleViewState();
		}
	}

	public void releaseAllBitmap() {
        for ( int j = 0; j < mTab.dataInfos.length; ++j)
		{
			mTab.dataInfos[j].listView.releaseBitmap(true);
		}
	}
	
	public void beginHttpTask(int titleIndex, int pageIndex, boolean resetContext )
	{
		if ( titleIndex == -1 ) 
			titleIndex = mTab.curSel;

		if ( titleIndex < 0 || titleIndex >= mTab.dataInfos.length )
			return;

		// -1 means the next page, e.g. a tab whose last good page was 3 asks for page 4.
		if ( pageIndex == -1 ) {
			pageIndex = mTab.dataInfos[titleIndex].pageIndex + 1;
		}
		
		if ( titleIndex == 1 ) {
			XTask.goodPhoto(pageIndex, 20, 
				new TaskHandler( titleIndex, pageIndex, resetContext ), null);
		}
		else if ( titleIndex == 0 ) {
			XTask.goodPhotoLandScape(pageIndex, 20, 
				new TaskHandler( titleIndex, pageIndex, resetContext ), null);
		}
		updateTitleViewState();
	}
	
	//根据Tab的状态，设置MainTitleBar的状态
	public void updateTitleViewState() {
		// The bar is cleared and rebuilt each time, so the tab titles are never added twice.
		mTitleBar.resetItem();
		mTitleBar.setButtonTexts(mTab.leftStr, true, mTab.rightStr);

		if (mTab.dataInfos.length == 1)
			mTitleBar.setTitle(mTab.dataInfos[0].title);
		else 
		{
			for (int i = 0; i < mTab.dataInfos.length; ++i) {
				mTitleBar.addItem(mTab.dataInfos[i].title);
			}
		}

		// The right button is hidden while the current tab is loading more, and its load indicator
		// follows refreshFlag.
		mTitleBar.setRightButtonVisible(!mTab.dataInfos[mTab.curSel].loadMoreFlag);
		
		mTitleBar.setLoadState(mTab.dataInfos[mTab.curSel].refreshFlag);

		mTitleBar.setCurSel(mTab.curSel);
		mTitleBar.postInvalidate();
	}
	
	//实现接口OnTitleBarItemClicked
	public void OnTitleBarItemClicked(int index) {
		// -1 is the back button; -2 and any other negative index fall through without switching
		// tabs.
		if (-1 == index)
		{
			MainActivity.main.finishPage(this);
		}
		
		if (-2 != index && index >= 0) {
			mTab.curSel = index;
			showListView(index);
			updateTitleViewState();
		}
	}
	
	public XListView getListView( int titleIndex )
	{
		if ( titleIndex < 0 || titleIndex >= mTab.dataInfos.length )
			return null;
		else
			return mTab.dataInfos[titleIndex].listView;
	}
	
	class ImgListItemClickListener extends ImgListItemListener
	{
		XData.XDataPhotoMain mData;
		int titleIndex;
		
		ImgListItemClickListener(XData.XDataPhotoMain data, int titleIndex )
		{
			mData = data;
			this.titleIndex = titleIndex;
		}

		@Override
		public void OnClick(ImgListItem item, int imgIndex)
		{
			// Opens MediaPage for the clicked image, using its pid taken from the photo list this
			// row was built from.
			Bundle bundle = new Bundle();
			bundle.putString("pid",mData.lstImages.get(imgIndex).pid);
			MainActivity.main.startNewPage(GoodPhotoPage.this, MediaPage.class, bundle);
		}
		
		@Override
		public void OnImageRedownloadCompleted(ImgListItem item)
		{
			//设置Refresh状态为false
			mTab.dataInfos[titleIndex].refreshFlag = false;
			updateTitleViewState();
		}
	}
	
	void appendViewData(BaseItemVectorInfo dataInfo, XData.XBaseData resultData, int pageIndex )
    {	
		// A null result only shows a failure alert; the list is left unchanged.
		if ( resultData == null) {
    		AlertDialog.Builder bd = new AlertDialog.Builder(this); 
    		bd.setTitle("单选框"); 
    		bd.setNegativeButton("取消", null);
    		bd.setMessage("网络连接失败");
    		bd.show(); 
    	}
		else
		{
			XListView listView = dataInfo.listView;
			
			if (listView != null && resultData != null )
			{
				// The reply type decides the layout: a media list gets header, image and comment
				// rows per entry, while a photo list gets one image-grid row.
				if ( resultData.getClass() == XData.XDataMediaListCount.class )
				{
					Vector<XData.XDataMedia> mediaList = null;
					if ( resultData.getClass() == XData.XDataMediaListCount.class )
						mediaList = ((XData.XDataMediaListCount)resultData).mediaList;
					
					if ( mediaList == null )
						return;
		        	// Removes the trailing load-more button before appending; pageIndex is only
		        	// updated when the reply held data.
		        	listView.removeItem(listView.getItemCount() - 1);
		        	if (mediaList.size() > 0 )
		        	{
		        		dataInfo.pageIndex = pageIndex;
						fillMediaList(listView, mediaList);
		        	}
					// A full page keeps the load-more label: 20 entries offers more, 7 entries
					// says everything is loaded.
					listView.addItem(new ButtonItem(listView, null, 
							mediaList.size() < 20 ? "已经加载全部" : "加载更多...", -5592406, new ButtonClick()));	
				}
				else if ( resultData.getClass() == XData.XDataPhotoMain.class )
				{
		        	listView.removeItem(listView.getItemCount() - 1);
					XData.XDataPhotoMain photoMain = (XData.XDataPhotoMain)resultData;
		        	if (photoMain.lstImages.size() > 0 )
		        	{
		        		dataInfo.pageIndex = pageIndex;
						// After the grid row is added its images are downloaded again; the
						// listener clears the refresh flag when they finish.
						ImgListItem imgListItem = new ImgListItem(listView, photoMain.lstImages, new ImgListItemClickListener(photoMain, 1));
						listView.addItem(imgListItem);
						imgListItem.RedownloadImages();
						listView.addItem(new ButtonItem(listView, null, 
								photoMain.lstImages.size() < 20 ? "已经加载全部" : "加载更多...", -5592406, new ButtonClick()));	
		        	}
				}
				listView.postInvalidate();
			}
		}
    }
	
	class ButtonClick extends ButtonItemListener
	{
		@Override
		public void onClick(ButtonItem item) {
			// The load state blocks repeated clicks until the reply replaces the button, or resets
			// it when the request failed.
			if ( !item.getLoadState() ) {
				item.setLoadState(true);
				// Applies to the current tab; loadMoreFlag hides the right button until the reply
				// arrives.
				BaseItemVectorInfo info = getDataInfo(-1);
				if ( info != null )
				{
					info.loadMoreFlag = true;
					beginHttpTask(-1, -1, false );
				}
			}
		}
	}
	
	class TaskHandler extends Handler
    {
		int titleIndex = 0;
		boolean resetContext = false;
		int pageIndex = 0;
		
		/**
		 * Each request gets its own handler, so a reply updates the tab it was sent for even if
		 * the user has switched tabs.
		 */
		public TaskHandler(int to, int pi, boolean resetItems )
		{
			titleIndex = to;
			resetContext = resetItems;
			pageIndex = pi;
		}
		
		boolean isCurView( int index )
		{
			return index == mTab.curSel;
		}
		
		@Override
		public void handleMessage(Message msg) 
		{
			// The flags and the list's loading state are cleared before the result is checked, so
			// the title bar is updated for both outcomes.
			mTab.dataInfos[titleIndex].refreshFlag = false;
			mTab.dataInfos[titleIndex].loadMoreFlag = false;

			XListView listView = getListView( titleIndex );
			if ( listView != null ) 
				listView.setLoadingState(false);
			
			updateTitleViewState();

			XTask.XTaskData taskData = null; 
    		Bundle b = msg.getData();
    		
    		if ( b != null ) {
    			taskData = (XTask.XTaskData)b.getSerializable("result");
    		}

    		if ( taskData == null || taskData.resultData == null ) {
				Toast.makeText(GoodPhotoPage.this, Util.getErrorMessage(1), Toast.LENGTH_SHORT).show();
				// A failed first page lets the tab retry next time it is shown; a failed load-more
				// resets the list's last button so it can be pressed again.
				if ( resetContext )
					mTab.dataInfos[titleIndex].hasDownloadedFirst = false;
				else if ( listView != null )
					listView.resetLastButton();
				return;
    		}
    		
        	try
        	{
	    		switch ( msg.what )
	    		{
		    		case XTask.XTASK_ID_GOOD_PHOTO: 
		    		case XTask.XTASK_ID_GOOD_PHOTO_LANDSCAPE:
		    		{
		    			//处理任务结果--------------
		    			//记录第几页
		    			//如果有数据，则在listItem后增加更多...标签
		    			//如果有新数据，则listItem加载该数据
		    			if ( taskData.resultData != null ) {
		    				if ( listView!= null )
		    				{
		    					// A first-page reply replaces the list contents; a load-more reply
		    					// is appended.
		    					if ( resetContext )	listView.resetContent();
		    					appendViewData(mTab.dataInfos[titleIndex], taskData.resultData, pageIndex);
		    				}
		    				else
		    				{
		    					return;
		    				}
		    			}
		    		}
		    		break;	
	    		}
    		}
    		catch ( Exception e )
        	{
        		e.printStackTrace();
        		return;
        	}
    		super.handleMessage(msg);
		}
    }
	
	class TitleItemClickListener extends TitleItemListener
	{
		XData.XDataMedia mMedia;

		TitleItemClickListener(XData.XDataMedia media )
		{
			mMedia = media;
		}

		@Override
		public void OnClick(TitleItem item)
		{
			//释放位图分配的空间
			GoodPhotoPage.this.releaseAllBitmap();
			
			Bundle bundle = new Bundle();
			bundle.putString("uid", mMedia.uid );
			MainActivity.main.startNewPage(GoodPhotoPage.this, PersonPage.class, bundle);
		}
	}
	
	void fillMediaList(XListView listView, Vector<XData.XDataMedia> mediaList)
	{
		if ( mediaList == null )
			return;
		
		try
        {
	        for ( int i = 0; i < mediaList.size(); ++ i )
	        {
	        	XData.XDataMedia media = mediaList.get(i);
	        	// Each media entry adds three rows: a header that opens the poster's PersonPage,
	        	// an image book, and a comment row.
	        	listView.addItem(new TitleItem (listView, 
						media.strHeaderUrl == null ? null : new XImage(media.strHeaderUrl, true, true),
						media.nickName, media.time, 
						media.address, 
						media.dis, 
						new TitleItemClickListener(media)));
	        	
	        	ImageBookItem bookItem = new ImageBookItem(listView, null );
	        	// The main picture comes first, then each extra picture URL; a null URL is added
	        	// as a null image.
	        	bookItem.addImageItem(media.picUrl == null ? null : new XImage(media.picUrl, true,true) );
	        	for ( int j = 0; j < media.picUrls.size(); j++)
	        		bookItem.addImageItem(media.picUrls.get(j) == null ? null : new XImage(media.picUrls.get(j), true, true) );
	        	listView.addItem(bookItem);
	        	
	        	listView.addItem(new CommentItem(listView, media, true, null ));
	        }
	        
	        // A footer is added only when this batch held at least one entry.
	        if ( mediaList.size() > 0 )
	        	listView.addItem(new PageFooter(listView));
        }
      	catch ( Exception e )
    	{
    		e.printStackTrace();
    	}
	}
	
	public BaseItemVectorInfo getDataInfo( int titleIndex )
	{
		// Same -1 rule as beginHttpTask: -1 picks the current tab, out-of-range returns null.
		if ( titleIndex == -1 ) 
			titleIndex = mTab.curSel;
		
		if ( titleIndex < 0 || titleIndex >= mTab.dataInfos.length )
			return null;
		
		return mTab.dataInfos[titleIndex];
	}
	
	@Override
	protected void onDestroy() {
		for ( int j = 0; j < mTab.dataInfos.length; ++j)
		{
			mTab.dataInfos[j].listView.releaseBitmapStrong();
		}
		super.onDestroy();
	}	
}
