/*
 * Builds a form for creating a trip record: a title bar with back and submit buttons above a list
 * with two text inputs separated by spacers. Submit reads both inputs, rejects an empty title with
 * a dialog, serializes the values with the user and service ids into XML and passes it to
 * XTask.addTraval. TaskHandler receives the reply and either reports failure or sets a result
 * Intent and closes the page.
 */
package com.milelix.ui.page;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import com.milelix.activity.MainActivity;
import com.milelix.data.XData;
import com.milelix.task.XTask;
import com.milelix.ui.control.ITitleBarListener;
import com.milelix.ui.control.XListView;
import com.milelix.ui.control.XTitleBarView;
import com.milelix.ui.control.XXTEditText;
import com.milelix.ui.item.ButtonItem;
import com.milelix.ui.item.OptionItem;
import com.milelix.ui.item.WhiteSpaceItem;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

public class CreateTravalPage extends Page{
	protected XTitleBarView mTitleBar;
	protected XListView mListView;
	protected XXTEditText mEditView;
	ButtonItem mButtonItem;
	
	OptionItem mTravalTitleItem;
	OptionItem mTravalContentItem;
	/**
	 * Values read on each submit; onCreate starts them empty and getPostString reads them.
	 */
	String mTravalTitle;
	String mTravalContent;
	
	String mBuf;
	
	public void OnRightSoft()
	{
		MainActivity.main.finishPage(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTravalTitle = "";
		mTravalContent = "";
		mBuf = "";

        //计算高度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The list fills everything below the 44-pixel title bar: its height is the display height
        // minus Util.SYS_TASK_BAR_HEIGHT minus 44, and it is placed at y = 44.
        int screenhight = (dm.heightPixels - Util.SYS_TASK_BAR_HEIGHT);
        int titlehight = 44;
        
        mTitleBar = new XTitleBarView(this, new ITitleBarClickerListener());
        mTitleBar.setButtonTexts("返回", true, "提交");
        
        mTitleBar.setTitle("创建游迹");
        mTitleBar.postInvalidate();
        AbsoluteLayout.LayoutParams title_al = new AbsoluteLayout.LayoutParams(LayoutParams.FILL_PARENT, titlehight, 0, 0);
        mAbsLayout.addView(mTitleBar, title_al);
        
        mListView = new XListView(this);
        AbsoluteLayout.LayoutParams listview_al = new AbsoluteLayout.LayoutParams(LayoutParams.FILL_PARENT, screenhight - titlehight, 0, titlehight);
        mAbsLayout.addView(mListView, listview_al);   
        mListView.setBackgroundColor(Util.uiColorLight());
        
        mListView.addItem(new WhiteSpaceItem(mListView, 20, 0));
        
        // One hidden editor is shared by both input items below instead of each item having its
        // own.
        mEditView = new XXTEditText(this);
        mEditView.setVisibility(View.GONE);
        
        mTravalTitleItem = new OptionItem(mListView, mEditView, OptionItem.enOptionItemType.OIT_INPUT,
				   null, "", "游迹标题", "", false, null, null);
        mListView.addItem(mTravalTitleItem);
        
        mListView.addItem(new WhiteSpaceItem(mListView, 20, 0));
        
        mTravalContentItem = new OptionItem(mListView, mEditView, OptionItem.enOptionItemType.OIT_INPUT,
				   null, "", "游迹说明", "", false, null, null);
        mListView.addItem(mTravalContentItem);
 	}
	
	class ITitleBarClickerListener implements ITitleBarListener
    {
		@Override
    	public void OnTitleBarItemClicked(int index) 
    	{
			// -1: left button, -2: right button
			if(index == -1)
			{
				MainActivity.main.finishPage(CreateTravalPage.this);
			}
			else if(index == -2)
			{
				// The editor is updated before any getValue call; the title check and both reads
				// come after it.
				mListView.updateEditor();
				mTravalTitle = mTravalTitleItem.getValue();
				
				if(mTravalTitle.equals("") == true)
				{
					showDialog("游迹标题不能为空！");
				}
				else
				{
					mTravalContent = mTravalContentItem.getValue();
					
					// Null content becomes an empty string so the replace in getPostString has a
					// string to work on.
					if(mTravalContent == null)
						mTravalContent = "";
					
					mBuf = getPostString();
					// TaskHandler calls setLoadState(false) whenever a message arrives.
					mTitleBar.setLoadState(true);
					XTask.addTraval(mBuf, new TaskHandler(), null);
				}
			}
    	}
    }	
	
	class TaskHandler extends Handler
	{
		public TaskHandler()
		{	
		}
		
		/**
		 * A missing bundle, result or resultData all end in the same error toast, and only
		 * otherwise is msg.what examined; super.handleMessage runs only on that second path.
		 */
		public void handleMessage(android.os.Message msg) { 
			XTask.XTaskData taskData = null;
			Bundle b = msg.getData();
			if(b != null)
			{
				taskData = (XTask.XTaskData)b.getSerializable("result");
			}
			mTitleBar.setLoadState(false);
			if(taskData == null || taskData.resultData == null)
			{
				Toast.makeText(CreateTravalPage.this, Util.getErrorMessage(1), Toast.LENGTH_SHORT).show();
			}
			else
			{
				switch(msg.what)
				{
				case XTask.XTASK_ID_ADD_TRAVAL:
				{
					XData.XTravalResult data = (XData.XTravalResult)taskData.resultData;
					// A tid of exactly "0" means creation failed; any other tid counts as success.
					if(data.tid.compareTo("0") == 0)
					{
						showDialog("建立失败，请提交！");
					}
					else
					{
						Intent intent = new Intent();
    	            	Bundle b1= new Bundle();
    	            	b1.putBoolean("flag", true);
    	            	intent.putExtras(b1);
    	            	// Returns an Intent with flag = true in its extras, using
    	            	// MyTravalPage.REQUEST_CODE_TRAVAL as the result code, before the page
    	            	// finishes.
    	            	CreateTravalPage.this.setResult(MyTravalPage.REQUEST_CODE_TRAVAL, intent);  
						
						MainActivity.main.finishPage(CreateTravalPage.this);					
					}
				}
				break;
				}
	
				super.handleMessage(msg); 
			}
		} 
	}
	
	/**
	 * A single-button notice whose button only closes it; it does not touch the title bar load
	 * state.
	 */
	private void showDialog(String mess)
	{
		new AlertDialog.Builder(this).setTitle("提示").setMessage(mess)
		   .setNegativeButton("确定", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    }
		 }).show();
	}
	
	/**
	 * Builds an index element with uid, servicecode, title and detail children; uid and sid go in
	 * as they are, while title and detail are wrapped in CDATA.
	 */
	private String getPostString()
	{
		String data = "";
		data += "<index>";
		data += "<uid>";
		data += XGlobalData.uid;
		data += "</uid>";
		data += "<servicecode>";
		data += XGlobalData.sid;
		data += "</servicecode>";
		data += "<title>"; 
		data += "<![CDATA[";
		// split any "]]>" so user text cannot close the CDATA section
		data += mTravalTitle.replace("]]>", "]]]]><![CDATA[>");
		data += "]]>";
		data += "</title>";
		data += "<detail>";
		data += "<![CDATA[";
		// Detail gets the same split: for example a]]>b becomes <![CDATA[a]]]]><![CDATA[>b]]>,
		// which a parser reads back as a]]>b.
		data += mTravalContent.replace("]]>", "]]]]><![CDATA[>");
		data += "]]>";
		data += "</detail>";
		data += "</index>";
		return data;
	}

}
