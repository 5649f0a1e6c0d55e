/*
 * Builds an about screen with a title bar across the top and a list filling the rest of the usable
 * height, then requests about info through XTask. The reply arrives in TaskHandler, which either
 * shows an error toast or adds the returned text to the list. Both the title bar and the right
 * soft key close the page through MainActivity.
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
import com.milelix.task.XTask;
import com.milelix.ui.control.ITitleBarListener;
import com.milelix.ui.control.XListView;
import com.milelix.ui.control.XTitleBarView;
import com.milelix.ui.item.StaticItem;
import com.milelix.util.Util;

public class AboutPage extends Page {
	protected XTitleBarView mTitleBar;
	protected XListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Usable height excludes the system bar. For example, with an 800 px display and a 25 px
		// bar, the list is 775 - 44 = 731 px tall and starts at y = 44.
		int appHeight = dm.heightPixels - Util.SYS_TASK_BAR_HEIGHT;
		int titleBarHeight = 44;
		mTitleBar = new XTitleBarView(this, new ITitleBarClickerListener());
		mTitleBar.setButtonTexts("返回", true, "");
		
		mAbsLayout.addView(mTitleBar, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT, titleBarHeight, 0, 0));
		mTitleBar.setTitle("关于图兜");
		mTitleBar.postInvalidate();
		
		mListView = new XListView(this);
		
		mAbsLayout.addView(mListView, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT, appHeight-titleBarHeight, 0, titleBarHeight));
		mListView.setBackgroundColor(Util.uiColorLight());
		
	    // The result is posted back to a new TaskHandler, so the list is only filled once the task
	    // replies.
	    XTask.aboutInfo(new TaskHandler(), null);
	}
	

    class ITitleBarClickerListener implements ITitleBarListener{
    	@Override
    	public void OnTitleBarItemClicked(int index) {
    		// The clicked index is ignored, so any title bar item closes the page.
    		MainActivity.main.finishPage(AboutPage.this);
    	}
    }

    @Override
    public void OnRightSoft() {
    	MainActivity.main.finishPage(this);
    }
	class TaskHandler extends Handler
	{
		public TaskHandler()
		{
		}
		@Override
		public void handleMessage(Message msg)
		{
			Bundle data = msg.getData();
			String errMsg = null;
			XTask.XTaskData taskData = null;
			if (data != null)
				taskData = (XTask.XTaskData)data.getSerializable("result");
			
			// A missing bundle, result or result data shows the generic error and returns before
			// the switch. No item is added in that case.
			if (taskData == null || taskData.resultData == null)
			{
				errMsg = Util.getErrorMessage(1);
				Toast.makeText(AboutPage.this, errMsg, Toast.LENGTH_SHORT).show();
				return;
			}
			switch (msg.what)
			{
				// about info result
				case XTask.XTASK_ID_ABOUT_INFO:
				{
					XData.XDataAbout about= (XData.XDataAbout)taskData.resultData;
					StaticItem staticItem;
					// Empty content adds nothing, leaving the list blank.
					if (!about.content.equals(""))
					{	//简介
						staticItem = new StaticItem(mListView, about.content, 10, 10, 10, 10, StaticItem.AlignType.left);
						staticItem.setTextSize(14);
						mListView.addItem(staticItem);
					}
					break;
				}
				default:
					break;
			}
			super.handleMessage(msg);			
		}
	}
}
