/*
 * Lets the user pick a tag from a paged server list and returns it to the caller, or opens
 * SetClassNamePage to create a custom tag. onCreate builds the title bar and list, shows a
 * progress dialog and sends the first request. Each reply arrives in TaskHandler, which updates
 * the paging cursor (mCurPageIndex, mTime) and hands the data to fillMedia. fillMedia adds one row
 * per tag and a trailing button whose ButtonClick sends the next request. Picking a tag, or a
 * successful custom-tag result in onActivityResult, sets the result under
 * UploadPage.REQUEST_CODE_CLASS and finishes the page.
 */
package com.milelix.ui.page;

import android.app.ProgressDialog;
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
import com.milelix.ui.control.XXTEditText;
import com.milelix.ui.item.ButtonItem;
import com.milelix.ui.item.OptionItem;
import com.milelix.ui.item.WhiteSpaceItem;
import com.milelix.ui.item.listener.ButtonItemListener;
import com.milelix.ui.item.listener.OptionItemListener;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

public class GetClassPage extends Page 
{
	/**
	 * Request code used to start SetClassNamePage; onActivityResult only acts on replies carrying
	 * this code.
	 */
	static int REQUEST_CLASS_NAME = 1980;

	protected XTitleBarView mTitleBar = null;
	protected XListView mListView = null;
	protected XXTEditText mEditView = null;
	/**
	 * mCity and mProvince come from the opening intent's extras and are passed on to
	 * SetClassNamePage; they stay empty when no extras were given.
	 */
	String mCity = "";
	String mProvince = "";
	/**
	 * Page number sent with the next request; it goes up by one only after a reply that held at
	 * least one tag.
	 */
	protected int mCurPageIndex = 1;
	/**
	 * True while the next reply is treated as the first page, so fillMedia clears the list and
	 * rebuilds its header. ButtonClick sets it to false, so later replies append and TaskHandler
	 * drops the old trailing button.
	 */
	Boolean mFlag = true;
	/**
	 * Kept as a field so fillMedia can re-add the same custom-tag row after resetContent empties
	 * the list.
	 */
	OptionItem mItem;
	/**
	 * Paging cursor sent with each request, set to the time of the last tag in the latest
	 * non-empty reply.
	 */
	private String mTime = "";
	
	/**
	 * Shown in onCreate; every reply, good or failed, dismisses it.
	 */
	ProgressDialog dialog = null;
	
	class ITitleBarClickerListener implements ITitleBarListener
	{
		public void OnTitleBarItemClicked(int index) {
			MainActivity.main.finishPage(GetClassPage.this);
		}
	}
	
	class OptionClassItemListener extends OptionItemListener
	{
		@Override
		public void onItemClicked(OptionItem item) {
			Bundle bundle = new Bundle();
			bundle.putString("province", mProvince);
			bundle.putString("city", mCity);
			MainActivity.main.startNewPageForResult(GetClassPage.this, SetClassNamePage.class, REQUEST_CLASS_NAME, bundle);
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
	
	class ActiveItemClickedListener extends OptionItemListener
	{
		XData.XActivity mMsgData;

		public ActiveItemClickedListener(XData.XActivity msgData)
		{
			mMsgData = msgData;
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
			if ( mMsgData != null ) {
				Intent intent = new Intent();  
	            Bundle bundle = new Bundle();    
	            bundle.putString("classid", mMsgData.id);
	            bundle.putString("classname", mMsgData.name);
	            intent.putExtras(bundle);
	            setResult(UploadPage.REQUEST_CODE_CLASS, intent);
	            MainActivity.main.finishPage(GetClassPage.this);
			}
		}
	}
	
	@Override
	public void OnRightSoft() {
		MainActivity.main.finishPage(this);
	}

	@Override
	protected void onDestroy() {
		// Strongly releases the list's bitmaps before the page is destroyed.
		if ( mListView != null )
			mListView.releaseBitmapStrong();
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Usable height excludes the system bar; for example, 800 pixels minus a 25-pixel bar
        // leaves 775, and the list below the 44-pixel title gets 731.
        int screen_height = dm.heightPixels - Util.SYS_TASK_BAR_HEIGHT;
        int title_height = 44;
		mTitleBar = new XTitleBarView(this, new ITitleBarClickerListener());
		mTitleBar.setButtonTexts("返回", true, "");
		mTitleBar.setTitle("选择标签");
		mTitleBar.postInvalidate();
		AbsoluteLayout.LayoutParams layoutParams1 = new AbsoluteLayout.LayoutParams(-1, title_height, 0, 0 );
		mAbsLayout.addView(mTitleBar, layoutParams1);
        // List框
        mListView = new XListView(this);
		AbsoluteLayout.LayoutParams layoutParams3 = new AbsoluteLayout.LayoutParams(-1, screen_height - title_height, 0, title_height );
        mAbsLayout.addView(mListView, layoutParams3);
        mListView.setBackgroundColor(Util.uiColorLight());
        
        mEditView = new XXTEditText(this);
        mEditView.setVisibility(View.GONE);
        
        mListView.addItem(new WhiteSpaceItem(mListView, 10, 0));
		// The list starts with a spacer and the custom-tag row, so something can be chosen even
		// before the first reply arrives.
		mItem = new OptionItem(mListView, null, OptionItem.enOptionItemType.OIT_NORMAL, null, "自定义标签", "", "", true, null,
				new OptionClassItemListener());		
		mListView.addItem(mItem);
        
		// The dialog is indeterminate and not cancelable, so the user waits until TaskHandler
		// dismisses it.
		dialog = ProgressDialog.show(this, "提示", "获取标签中...", true, false);
		Bundle bundle = this.getIntent().getExtras();
		if ( bundle != null ) {
			mProvince = bundle.getString("province");
			mCity = bundle.getString("city");
		}
		// First request: empty time cursor, page 1, 10 tags, and no button attached to the reply.
		XTask.allClassShow(mTime, mCurPageIndex, 10, new TaskHandler(), null);
	}
	
	class ButtonClick extends ButtonItemListener
	{
		@Override
		public void onClick(ButtonItem item) {
			// The load state blocks repeated clicks while a request is pending. The button is
			// replaced after each successful reply, so a fresh button starts idle, and reset after
			// a failed one.
			if ( !item.getLoadState() ) {
				item.setLoadState(true);
				mFlag = false;
				XTask.allClassShow(mTime, mCurPageIndex, 10, new TaskHandler(), item);
			}
		}
	}

	/**
	 * Built on the UI thread in onCreate and onClick, so handleMessage runs there and can touch
	 * views.
	 */
	class TaskHandler extends Handler {
		public TaskHandler()
		{
		}
		@Override
		public void handleMessage(Message msg) {
    		XTask.XTaskData taskData = null; 
    		Bundle b = msg.getData();
    		if ( b != null ) {
    			taskData = (XTask.XTaskData)b.getSerializable("result");
    		}
    		
    		if ( dialog != null )
				dialog.dismiss();
    		
    		// A missing bundle or result counts as a failure. The error toast is shown, and if the
    		// request came from the load-more button that button is reset so it can be pressed
    		// again.
    		if ( taskData == null || taskData.resultData == null ) {
    			Toast.makeText(GetClassPage.this, Util.getErrorMessage(1), Toast.LENGTH_SHORT).show();
    			if ( taskData != null && taskData.extData instanceof ButtonItem )
    				((ButtonItem)taskData.extData).setLoadState(false);
        		return;
    		}
    		
    		switch ( msg.what )
    		{
    		    case XTask.XTASK_ID_GETAllSHOWCLASSLIST:
    		    {
    		    	// For a load-more reply the last list item is the old button; it is removed
    		    	// here, and fillMedia appends a new one.
    		    	if ( !mFlag ) {
    			    	int count = mListView.getItemCount();
    			    	if ( count > 0 )
    					mListView.removeItem(count - 1);
    		    	}
    		    	
    		    	XData.XCityClassList activityData = (XData.XCityClassList)taskData.resultData;
    		    	// An empty reply leaves the page and cursor unchanged, so pressing the button
    		    	// again asks for the same page.
    		    	if ( activityData.activityList.size() > 0 ) {
    		    		mCurPageIndex++;
    		    		mTime = activityData.activityList.get(activityData.activityList.size() - 1).time;
    		    	}
    		    	fillMedia(mListView, activityData);
    				mListView.postInvalidate();
    		    }
    		    break;  	    		
    		}
		super.handleMessage(msg);
		}
	}
	
	public void fillMedia(XListView listView, XData.XCityClassList data ) 
	{
		if ( data == null )
			return;
		// On the first page the list is rebuilt as spacer, custom-tag row, spacer, before the tags
		// are appended.
		if ( mFlag ) {
			mListView.resetContent();
			mListView.addItem(new WhiteSpaceItem(mListView, 10, 0));
			mListView.addItem(mItem);
			mListView.addItem(new WhiteSpaceItem(mListView, 10, 0));
		}
		try
		{
			OptionItem optionItem = null;
			if ( data.activityList != null )
			{
				for ( int i = 0; i < data.activityList.size(); ++i ) {
					XData.XActivity mMsgData = data.activityList.get(i);
					// Tags without a name get no row.
					if ( mMsgData.name != null ) {
						// Uses the shared default image when the tag has no image URL.
						XImage img = mMsgData.imgurl==null ? XGlobalData.mImgSmile:new XImage(mMsgData.imgurl, true, true) ;
						optionItem = new OptionItem(listView, null, 
							OptionItem.enOptionItemType.OIT_NORMAL, 
							img, mMsgData.name, "", "", true, null,
							new ActiveItemClickedListener(mMsgData));
		        		listView.addItem(optionItem);
					}
				}
				// The button says everything is loaded only when this reply held no tags; any
				// non-empty reply, even with fewer than 10 tags, offers to load more.
				listView.addItem(new ButtonItem(listView, null, 
						data.activityList.size()==0 ? "已经加载全部" : "加载更多...", -5592406, new ButtonClick() ));
			}
		} catch (Exception e ) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent or missing extras leave flag false, so the page stays open.
		if ( requestCode == REQUEST_CLASS_NAME  ) {
			Bundle b = new Bundle();
			Boolean flag = false;
			String className = "";
			if ( data != null )
				b = data.getExtras();
			if ( b != null ) {
				flag =b.getBoolean("setclass");
				className = b.getString("classname");
			}
			// Only the tag name is returned here, with no class id, under the same result code as
			// a picked tag.
			if ( flag ) {
				Toast.makeText(GetClassPage.this, "标签建立成功！", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();  
		        Bundle bundle = new Bundle();    
		        bundle.putString("classname", className);
		        intent.putExtras(bundle);
		        setResult(UploadPage.REQUEST_CODE_CLASS, intent);
		        MainActivity.main.finishPage(GetClassPage.this);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
