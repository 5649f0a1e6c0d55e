/*
 * Shows one media entry fetched by id: onCreate reads "pid" and "type" from the intent extras and,
 * when a pid is present, starts XTask.showMedia with a TaskHandler. The handler clears the list's
 * loading state, empties the list and rebuilds it through fillMedia. That method adds an optional
 * author header, an image book of the main and extra pictures, and a comment row. Whether the
 * header and comment row respond depends on XGlobalData.sRegistFlag as captured when the page
 * object is constructed. The right title button repeats the request, and leaving or destroying the
 * page calls releaseBitmapStrong on the list.
 */
package com.milelix.ui.page;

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
import com.milelix.ui.item.CommentItem;
import com.milelix.ui.item.ImageBookItem;
import com.milelix.ui.item.TitleItem;
import com.milelix.ui.item.listener.TitleItemListener;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

public class MediaPage extends Page
{
	String mPid;
	/**
	 * Snapshot taken in the constructor; later changes to XGlobalData.sRegistFlag do not reach an
	 * existing page.
	 */
	Boolean mRregistFlag = false;
	
	protected XTitleBarView mTitleBar;
	private XListView		mListView;
	/**
	 * Stays 0 when there are no extras; Bundle.getInt also returns 0 when the "type" key is
	 * absent.
	 */
	int                     mType = 0;
	
	public MediaPage()
	{
		mRregistFlag = XGlobalData.sRegistFlag;
	}
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	

		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int cY = dm.heightPixels;
        
        // E.g. heightPixels 800 with a task bar height of 25 gives cY 775, so the list below the
        // 44-pixel title bar is 731 pixels tall.
        cY -= Util.SYS_TASK_BAR_HEIGHT;
        int h = 44;
        
        mTitleBar = new XTitleBarView(this, new ITitleBarClickerListener());
        mTitleBar.setButtonTexts("\u8fd4\u56de", true, "\u5237\u65b0");
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT, h, 0, 0);
        mAbsLayout.addView(mTitleBar, params);
        
        mListView = new XListView(this);
        AbsoluteLayout.LayoutParams params2 = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT, cY - h, 0, h);
        mAbsLayout.addView(mListView, params2);
        
        Bundle bundle = this.getIntent().getExtras();  
        if(bundle != null)
        {	
        	mPid = bundle.getString("pid");
        	mType= bundle.getInt("type");
        }
        // Without a pid no request is made and the list stays empty; the refresh button checks the
        // same condition.
        if(mPid != null)
        	XTask.showMedia(mType,mPid, new TaskHandler(), null);
	 }
	
	 public void fillMedia(XListView listView, XData.XDataMedia media)
	 {
		 try
		 {
			 if(media == null)
				 return;
			 
			 // Type 1 omits the author header, so the list starts with the image book.
			 if(mType != 1)
			 {
				 // With the flag false the header gets no listener and tapping it does nothing; a
				 // null header url passes no image.
				 TitleItem item = new TitleItem(listView, media.strHeaderUrl == null ? null : 
	    			new XImage(media.strHeaderUrl, true, true), media.nickName, media.time, media.address, media.dis, 
	    			mRregistFlag ? new TitleItemClickListener(media) : null);
				 listView.addItem(item);
			 }

	    	 ImageBookItem bookItem = new ImageBookItem(listView, null);
	    	 // The main picture is added first, then each entry of picUrls in order; a null url
	    	 // adds a null image item rather than being skipped.
	    	 bookItem.addImageItem(media.picUrl == null ? null : new XImage(media.picUrl, true, true));
	    	 
	    	 int i;
	    	 for(i = 0; i < media.picUrls.size(); i++)
	    		 bookItem.addImageItem(media.picUrls.get(i) == null ? null : new XImage(media.picUrls.get(i), true, true));
	    	 listView.addItem(bookItem);
	    	 
	    	 // The same snapshot flag is passed in and also sets whether the comment row is
	    	 // enabled.
	    	 CommentItem ci = new CommentItem(listView, media, mRregistFlag, null);
	    	 ci.setEnable(mRregistFlag);
	    	 listView.addItem(ci);
		 }
		 catch(Exception e)
		 {
			 // Any exception while building rows is printed and swallowed, so rows added before it
			 // stay in the list.
			 e.printStackTrace();
		 }
	 }
	 
	 @Override  
	 public void OnRightSoft()
	 {
		 // Bitmaps are released before the page is finished; onDestroy releases them again.
		 if(mListView != null)
			 mListView.releaseBitmapStrong();
		 MainActivity.main.finishPage(this);
	 }
	 
	 protected void onDestroy() 
	 {
		 if(mListView != null)
			 mListView.releaseBitmapStrong();
		 super.onDestroy(); 
	 }
	 
	 
	 /**
	  * Opens PersonPage for the author by passing the media's uid under "uid"; it is only attached
	  * when the snapshot flag was true.
	  */
	 class TitleItemClickListener extends TitleItemListener
	 {
		 XData.XDataMedia mMedia;
		 
		 TitleItemClickListener(XData.XDataMedia media)
		 {
			 this.mMedia = media; 
		 }
		 
		 public void OnClick(TitleItem item)
		 {
			 Bundle param=new Bundle();
			 param.putString("uid", mMedia.uid);
			 MainActivity.main.startNewPage(MediaPage.this,PersonPage.class,param);
		 }
	 }
	
	class ITitleBarClickerListener implements ITitleBarListener
	{
		/**
		 * Index -1 releases bitmaps and closes the page, index -2 re-requests the same pid and
		 * type; other indexes are ignored.
		 */
		public void OnTitleBarItemClicked(int index) 
		{
			if(index == -1)
			{
		    	if(mListView != null)
		    		mListView.releaseBitmapStrong();
				MainActivity.main.finishPage(MediaPage.this);
			}
			else if(index == -2)
				if(mPid != null)
					XTask.showMedia(mType,mPid, new TaskHandler(), null);
		}
	}
	
	class TaskHandler extends Handler 
    {  
        public TaskHandler() { 
        }
  
        @Override  
        public void handleMessage(Message msg) 
        {  
        	// Cleared before any check, so a failed or empty reply also ends the loading state.
        	mListView.setLoadingState(false);
        	
        	XTask.XTaskData data = null;
            Bundle bundle = msg.getData();  
            if(bundle != null)
            	data = (XTask.XTaskData)bundle.getSerializable("result");
            if(data == null || data.resultData == null)
            {
            	Toast toast = Toast.makeText(MediaPage.this, Util.getErrorMessage(1), Toast.LENGTH_SHORT);
            	toast.show();
            	return;
            }
            
            switch(msg.what)
            {
            case XTask.XTASK_ID_SHOW_MEDIA:
            	XData.XDataMedia media = (XData.XDataMedia)data.resultData;
            	// The list is emptied before filling, so a refresh replaces the rows instead of
            	// appending a second copy.
            	mListView.resetContent();
            	fillMedia(mListView, media);
            	break;
            }
            
            super.handleMessage(msg);  
        }  
    };

}
