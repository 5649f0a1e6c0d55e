/*
 * Shows a paged, scrollable list of media for one category id taken from the launching intent,
 * under a title bar with a back button and a mode-toggle button. Two list modes share one page
 * counter and one TaskHandler class: mode 0 fetches with sysMedialist and renders image-book and
 * comment rows through fillMedia, and mode 1 fetches with getLandSysMeidaList and renders one
 * ImgListItem grid per page. Each request asks for page mCurPageIndex + 1 with 20 entries, and the
 * handler advances the counter only when a non-empty page arrives. The handler either replaces or
 * appends list content, depending on its reset flag. The title bar's load state blocks a second
 * pull-to-refresh or mode switch while a request is pending.
 */
package com.milelix.ui.page;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import com.milelix.activity.MainActivity;
import com.milelix.data.XData;
import com.milelix.image.XImage;
import com.milelix.task.XTask;
import com.milelix.ui.control.ITitleBarListener;
import com.milelix.ui.control.XListView;
import com.milelix.ui.control.XListViewListener;
import com.milelix.ui.control.XTitleBarView;
import com.milelix.ui.item.BaseItem;
import com.milelix.ui.item.ButtonItem;
import com.milelix.ui.item.CommentItem;
import com.milelix.ui.item.ImageBookItem;
import com.milelix.ui.item.ImgListItem;
import com.milelix.ui.item.PageFooter;
import com.milelix.ui.item.StaticItem;
import com.milelix.ui.item.listener.ButtonItemListener;
import com.milelix.ui.item.listener.ImgListItemListener;
import com.milelix.util.Util;

import java.util.Vector;

public class ImageListPage extends Page {
    /**
     * Number of pages loaded in the current mode; every request uses it plus one as the page
     * number, so zero means page 1 comes next.
     */
    protected int mCurPageIndex = 0;
    protected XTitleBarView mTitleBar;
    protected XListView mListView;
    protected String clsid;
	String mTitle;
	/**
	 * Right-button label that updateTitleViewState reapplies; it flips together with type on each
	 * mode switch.
	 */
	String mRightStr="横向";
	/**
	 * 0 selects the sysMedialist mode and 1 the getLandSysMeidaList mode; read by pull-to-refresh
	 * and flipped by the right title button.
	 */
	int type = 0;
	
    protected void onDestroy() {
        // Releases bitmaps held by the list's items before the activity goes away.
        if (mListView != null)
            mListView.releaseBitmapStrong();
        super.onDestroy();
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The usable height excludes the system task bar height constant from Util.
        int screenHeight = metrics.heightPixels - Util.SYS_TASK_BAR_HEIGHT;
        int titleBarHeight = 44;
        
		Bundle bundle = getIntent().getExtras(); 
		// Without extras, clsid stays null, so no first request is started and the more-button
		// listeners send nothing.
		if(null!=bundle){
			clsid = bundle.getString("clsid");
			mTitle= bundle.getString("title");
		}
		
        mTitleBar = new XTitleBarView(this, new ITitleBarClickerListener());
        mTitleBar.setButtonTexts("返回", true, "横向");
        if(null!=mTitle)mTitleBar.setTitle(mTitle);
        // Hidden until the first response arrives; the handler makes it visible again.
        mTitleBar.setRightButtonVisible(false);
        AbsoluteLayout.LayoutParams titlebarlp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT, titleBarHeight, 0, 0);
        mAbsLayout.addView(mTitleBar, titlebarlp);
        
        mListView = new XListView(this);
        // Despite its name, w is a height: the screen height minus the 44 px title bar, with the
        // list placed directly below at y = 44.
        int w = screenHeight - titleBarHeight;
        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT, w, 0, titleBarHeight);
        mListView.setListener(mHotImageListener);
        mAbsLayout.addView(mListView, lp);
        
        // start task
        if(clsid!=null)
        	XTask.sysMedialist(mCurPageIndex + 1, 20, clsid, new TaskHandler(true), null);
    }
    
    /**
     * The right soft key closes the page, the same as the left title button.
     */
    public void OnRightSoft(){
    	MainActivity.main.finishPage(this);
    }
    
    /**
     * Fed into the title bar's load state by updateTitleViewState; the handler clears it on every
     * response.
     */
    public boolean refreshFlag = false;
    XListViewListener mHotImageListener = new XListViewListener()
    {
        public void onRefreshUpRelease(XListView listView)
        {
            if (!IsLoadingState())
            {
                // Pull-to-refresh restarts from the first page of the current mode, and its
                // resetting handler replaces the list instead of appending.
                mCurPageIndex = 0;
                if (type==0){
	                mTitleBar.setLoadState(true);
	            	XTask.sysMedialist(mCurPageIndex + 1, 20, clsid, new TaskHandler(true), null);
                }else{
	                mTitleBar.setLoadState(true);
	            	XTask.getLandSysMeidaList(clsid,mCurPageIndex + 1, 20, new TaskHandler(true),null);
                }
            }
        }

        public boolean IsLoadingState()
        {
            return mTitleBar.getLoadState();
        }
    };

    class ITitleBarClickerListener implements ITitleBarListener
    {
        public void OnTitleBarItemClicked(int buttonId)
        {
            // -1: left button, -2: right button
            if (buttonId == -1)
                MainActivity.main.finishPage(ImageListPage.this);
            else if (buttonId == -2)
            {
                if (!mTitleBar.getLoadState())
                {
                    // Example: with index 3, the index drops to 2, so page 3 of the other mode is
                    // requested, and a success moves it back to 3. On failure, the handler
                    // restores 3 from mRestoreIndex. With index 0, it stays 0 and page 1 is
                    // requested.
                    int restoreIndex = mCurPageIndex;
                    if (mCurPageIndex > 0)
                        mCurPageIndex--;
                    TaskHandler switchHandler = new TaskHandler(true);
                    switchHandler.mRestoreIndex = restoreIndex;
                    if(type==0){
                    	type = 1;
                    	mRightStr="纵向";
		            	mTitleBar.setLoadState(true);
		            	XTask.getLandSysMeidaList(clsid,mCurPageIndex + 1, 20, switchHandler,null);
                    }else{
                    	type = 0;
                    	mRightStr="横向";
		                mTitleBar.setLoadState(true);
		            	XTask.sysMedialist(mCurPageIndex + 1, 20, clsid, switchHandler, null);
                    }
                }
            }
        }
    }
    
	@SuppressWarnings("unchecked")
	public void fillMedia(XListView listView, Vector<XData.XDataMedia> mediaList)
	{
		// A null list leaves the view untouched; an empty list still re-adds the more button with
		// its all-loaded text.
		if(mediaList==null )return;
		try{
			listView.removeSecondPageIfBigThenMaxPageNum();
			// The shared more button is taken out here and re-added after the new rows, so it
			// always stays last.
			listView.removeItem(mMoreButton);
			for(int i=0; i < mediaList.size(); i++)
			{
				XData.XDataMedia media = mediaList.get(i);
				ImageBookItem imageItem = new ImageBookItem(listView, null);
				// Each media entry becomes one ImageBookItem holding picUrl first and then picUrls
				// in order, with null URLs added as null images, followed by a CommentItem for the
				// same entry.
				imageItem.addImageItem((media.picUrl == null) ? null : new XImage(media.picUrl, true, true));
				for (int r =0; r < media.picUrls.size(); r++){
					imageItem.addImageItem((media.picUrls.get(r) == null) ? null: new XImage(media.picUrls.get(r), true, true));
				}
				
				listView.addItem(imageItem);
				listView.addItem(new CommentItem(listView, media, true, null));
			}
			
		    // The footer is added only after a non-empty page.
		    if (mediaList.size() > 0)
		    {
		        PageFooter footer = new PageFooter(listView);
		        listView.addItem(footer);
		    }
		    
		    // A single ButtonItem is created lazily on the first fill and reused for every later
		    // page.
		    if (mMoreButton == null)
		    	mMoreButton = new ButtonItem(listView, null, "", -5592406, new ButtonClick());
		    mMoreButton.setText(null, mediaList.size() == 0 ? "已经加载全部" : "加载更多...");
		    listView.addItem(mMoreButton);
		    
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

    class ButtonClick extends ButtonItemListener
    {
        public void onClick(ButtonItem buttonItem)
        {
            // The button's own load state stops repeated taps from sending duplicate requests
            // until the handler clears it.
            if (!buttonItem.getLoadState())
            {
                buttonItem.setLoadState(true);
                // start task reset
                if(clsid!=null){
		        	// This always asks for the mode-0 list, with a non-resetting handler, so the
		        	// new rows are appended.
		        	XTask.sysMedialist(mCurPageIndex + 1, 20, clsid, new TaskHandler(false), null);
                }
            }
        }
    }

    public void updateTitleViewState() {
        // The title bar is rebuilt from the page's fields after every response and after the grid
        // images finish redownloading.
        mTitleBar.resetItem();
        mTitleBar.setButtonTexts("返回", true, mRightStr);
        if(null!=mTitle)mTitleBar.setTitle(mTitle);
        mTitleBar.setLoadState(refreshFlag);
        mTitleBar.postInvalidate();
    }
    
    ButtonItem mMoreButton = null;
    class TaskHandler extends Handler {
    	/**
    	 * When true, the handler clears the list before adding the result.
    	 */
    	boolean mResetContent = false;
    	/**
    	 * The page index to put back if the request fails; -1 means none, and only the mode switch
    	 * sets it.
    	 */
    	int mRestoreIndex = -1;
        public TaskHandler(boolean resetContent) {
        	mResetContent = resetContent;
        }
        public void handleMessage(Message msgHandler)
        {
        	// Loading indicators are cleared before the result is checked, so a failed or empty
        	// response still stops the spinners and re-enables the shared button. A landscape
        	// button whose request failed is reset below.
        	refreshFlag = false;
            mTitleBar.setLoadState(false);
            mTitleBar.setRightButtonVisible(true);
            if(mMoreButton!=null) {
                mMoreButton.setLoadState(false);
            }

            if (mListView != null) {
                mListView.setLoadingState(false);
                mListView.EndRefreshUp();
            }

            updateTitleViewState();
            XTask.XTaskData taskData = null;
            Bundle bundle = msgHandler.getData();
            // The result is read as the Serializable stored under "result" in the message's data
            // bundle.
            if (bundle != null) taskData = (XTask.XTaskData)bundle.getSerializable("result");
            if (taskData == null || taskData.resultData == null) {
                if (mRestoreIndex >= 0) mCurPageIndex = mRestoreIndex;
                if (taskData != null && taskData.extData instanceof ButtonItem) ((ButtonItem)taskData.extData).setLoadState(false);
                Toast.makeText(ImageListPage.this, Util.getErrorMessage(1), Toast.LENGTH_SHORT).show();
                Log.d("tag", "taskData is null");
                return;
            }
            
            try {
                switch (msgHandler.what)
			    {
			    case XTask.XTASK_ID_SYSMEDIA_LIST:
			    	XData.XDataMediaListCount mediaList = (XData.XDataMediaListCount)taskData.resultData;
			    	if(mediaList != null){
			    		// A non-empty page advances the index and drops any trailing ButtonItem,
			    		// so only the button added by fillMedia ends the list.
			    		if (mediaList.mediaList.size() > 0)
			    		{
							mCurPageIndex++;
							if (mListView.getItemCount() > 0)
							{
								BaseItem item = mListView.getItem(mListView.getItemCount()-1);
								if (item.getClass() == ButtonItem.class)
									mListView.removeItem(item);
							}
			    		}
			            if(mResetContent)
			            	mListView.resetContent();
			            // fillMedia also runs for an empty page, which switches the button to its
			            // all-loaded text.
			            fillMedia(mListView, mediaList.mediaList);
			    	}
			        break;
			    case XTask.XTASK_ID_LANDSYSMEDIA_LIST:
			        /* 显示media list UI */
					if (mListView != null) {
						if(taskData.resultData != null && taskData.resultData.getClass() == XData.XDataPhotoMain.class){
				            if(mResetContent)
				            	mListView.resetContent();
	
							// The landscape layout expects the list to end with a status item and
							// a button. The second-to-last item is removed only when it is a
							// StaticItem placeholder, and the last one is removed regardless of
							// its type.
							BaseItem lastitem = mListView.getItem(mListView.getItemCount() - 2);
							if (lastitem != null && lastitem.getClass() == StaticItem.class) {
								mListView.removeItem(lastitem);
							}
							mListView.removeItem(mListView.getItemCount() - 1);
							// A non-empty page advances the index and adds one grid item plus a
							// footer. An empty page adds a placeholder instead, which the next
							// landscape response removes.
							if (((XData.XDataPhotoMain) taskData.resultData).lstImages.size() > 0) {
								mCurPageIndex++;
	
								mListView.removeSecondPageIfBigThenMaxPageNum();
								
								ImgListItem item = new ImgListItem(mListView,
										((XData.XDataPhotoMain) taskData.resultData).lstImages,
										new ImgListItemClickListener(
												(XData.XDataPhotoMain) taskData.resultData));
	
								mListView.addItem(item);
								
								// Completion of these downloads reaches
								// OnImageRedownloadCompleted, which refreshes the title bar.
								item.RedownloadImages();
	
								mListView.addItem(new PageFooter(mListView));
							} else {
								mListView.addItem(new StaticItem(mListView, "目前还没有图片", 10,10, 10, 10, StaticItem.AlignType.center));
							}
	
							// Each landscape response adds a fresh ButtonItem wired to
							// LandButtonClick rather than reusing mMoreButton.
							mListView.addItem(new ButtonItem(mListView,null,((XData.XDataPhotoMain) taskData.resultData).lstImages.size() == 0? "已经加载全部": "加载更多...",
											-5592406,new LandButtonClick()));
						}
						mListView.postInvalidate();
						break;
					}
					// With no list view, the handler returns here and skips super.handleMessage.
					return;
			    }
			    // This is reached after either case breaks and for any unrecognized message id.
			    super.handleMessage(msgHandler);
            }catch (Exception e) {
            	e.printStackTrace();
            }
        }
    }
    
	class LandButtonClick extends ButtonItemListener
	{
	    public void onClick(ButtonItem buttonItem)
	    {
	        if (!buttonItem.getLoadState())
	        {
	            buttonItem.setLoadState(true);
	            // start task reset
			  if(clsid!=null){
				// Passing the button as extData lets the handler clear this particular button's
				// load state when the request fails.
				XTask.getLandSysMeidaList(clsid,mCurPageIndex + 1, 20, new TaskHandler(false),buttonItem);
			  }
	        }
	    }
	}
	
	class ImgListItemClickListener extends ImgListItemListener
	{
		/**
		 * The page data this grid was built from; click indexes refer to its lstImages.
		 */
		XData.XDataPhotoMain mData;
		ImgListItemClickListener(XData.XDataPhotoMain data)
		{
			mData = data;
		}
		
	    public void OnClick(ImgListItem imgListItem, int imgIndex){
	    	//打开大图
	    	Bundle b = new Bundle();
	    	// Opens MediaPage with the clicked image's pid and a type of 1.
	    	b.putString("pid", mData.lstImages.get(imgIndex).pid);
	    	b.putInt("type", 1);
	    	MainActivity.main.startNewPage(ImageListPage.this, MediaPage.class, b);
	    }

	    public void OnImageRedownloadCompleted(ImgListItem imgListItem)
	    {
	        updateTitleViewState();
	    }
	}
}
