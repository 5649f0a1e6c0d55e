/*
 * Provides a password-recovery form: a title bar whose buttons close the page, an e-mail input and
 * a submit button. A submit reads the e-mail, shows a dialog when it is empty, and otherwise calls
 * XTask.findPasswd with a TaskHandler that shows a toast and closes the page on success or a
 * dialog on failure. The submit button's load state acts as a busy flag: clicks are ignored while
 * it is set, and it is cleared by the handler on any reply or by the dialog.
 */
package com.milelix.ui.page;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.milelix.ui.item.listener.ButtonItemListener;
import com.milelix.util.Util;

public class FindPwdPage extends Page{
	protected XTitleBarView mTitleBar;
	protected XListView mListView;
	/**
	 * Hidden editor passed to the e-mail input item; onCreate does not add it to the layout.
	 */
	protected XXTEditText mEditView;
	ButtonItem mButtonItem;
	
	OptionItem mEmailItem;
	String mEmail;
	
	/**
	 * Closes the page, the same as the title bar buttons.
	 */
	public void OnRightSoft()
	{
		MainActivity.main.finishPage(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mEmail = "";
        //计算高度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The list sits below a 44-pixel title bar and gets the display height minus
        // Util.SYS_TASK_BAR_HEIGHT minus 44.
        int screenhight = (dm.heightPixels - Util.SYS_TASK_BAR_HEIGHT);
        int titlehight = 44;
        
        mTitleBar = new XTitleBarView(this, new ITitleBarClickerListener());
        mTitleBar.setButtonTexts("返回", true, "");
        
        mTitleBar.setTitle("找回密码");
        mTitleBar.postInvalidate();
        AbsoluteLayout.LayoutParams title_al = new AbsoluteLayout.LayoutParams(LayoutParams.FILL_PARENT, titlehight, 0, 0);
        mAbsLayout.addView(mTitleBar, title_al);
        
        mListView = new XListView(this);
        AbsoluteLayout.LayoutParams listview_al = new AbsoluteLayout.LayoutParams(LayoutParams.FILL_PARENT, screenhight - titlehight, 0, titlehight);
        mAbsLayout.addView(mListView, listview_al);   
        mListView.setBackgroundColor(Util.uiColorLight());
        
        mEditView = new XXTEditText(this);
        mEditView.setVisibility(View.GONE);
        
        mListView.addItem(new WhiteSpaceItem(mListView, 20, 0));
        
        mEmailItem = new OptionItem(mListView, mEditView, OptionItem.enOptionItemType.OIT_INPUT,
				   null, "邮箱:", "个人资料的邮箱", "", false, null, null);
        mListView.addItem(mEmailItem);
        
        mListView.addItem(new WhiteSpaceItem(mListView, 20, 0));
        
        mButtonItem = new ButtonItem(mListView, null, "提交", -5592406, new ButtonClick());
        mListView.addItem(mButtonItem);
 	}
	
	class ITitleBarClickerListener implements ITitleBarListener
    {
		 /**
		  * The index is not checked, so any title bar click finishes the page.
		  */
		 public void OnTitleBarItemClicked(int index) 
		 {
			 MainActivity.main.finishPage(FindPwdPage.this);
		 }
    }
	
	class ButtonClick extends ButtonItemListener
	{
		public void onClick(final ButtonItem item)
		{
			// A click while the button is loading does nothing, which keeps a second findPasswd
			// request from starting before the first reply.
			if(item.getLoadState() == false)
			{
				// This is set before validation, so the empty-email path has to clear it;
				// showDialog's button or cancelling its dialog does that.
				item.setLoadState(true);
				
		    	mEmail = mEmailItem.getValue();
				String msg = "";
				
				if(mEmail.equals(""))
				{
					msg = "邮箱名不能为空！";
					showDialog(msg);
				}
				else
				{
					XTask.findPasswd(mEmail, new TaskHandler(), null);
				}
			}
		}
	}
	
	class TaskHandler extends Handler
	{
		public TaskHandler()
		{	
		}
		
		public void handleMessage(Message msg) { 
			// Cleared first so the button works again whatever the outcome, including the error
			// toast path.
			mButtonItem.setLoadState(false);
			
			XTask.XTaskData taskData = null;
			Bundle b = msg.getData();
			if(b != null)
			{
				taskData = (XTask.XTaskData)b.getSerializable("result");
			}
			if(taskData == null || taskData.resultData == null)
			{
				Toast.makeText(FindPwdPage.this, Util.getErrorMessage(1), Toast.LENGTH_SHORT).show();
			}
			else
			{
				switch(msg.what)
				{
				case XTask.XTASK_ID_FIND_PASSWD:
				{
					XData.XGoodResult data = (XData.XGoodResult)taskData.resultData;
					// A result of 0 means the mail was sent; any other value shows the retry
					// dialog and leaves the page open.
					if(data.result != 0)
					{
						showDialog("发送失败，请重新提交！");
					}
					else
					{
						Toast.makeText(FindPwdPage.this, "发送成功,请查收邮件.", Toast.LENGTH_SHORT).show();
						MainActivity.main.finishPage(FindPwdPage.this);					
					}
				}
				break;
				}
	
				// Reached only when a result was present; an error reply returns after the toast
				// without calling super.
				super.handleMessage(msg); 
			}
		} 
	}
	
	/**
	 * Shared by the empty-email check and the server failure reply; in the failure case the
	 * handler has already cleared the load state, so the reset here sets it false a second time.
	 */
	private void showDialog(String mess)
	{
		new AlertDialog.Builder(FindPwdPage.this).setTitle("提示").setMessage(mess)
		   .setOnCancelListener(new DialogInterface.OnCancelListener() {
		    public void onCancel(DialogInterface dialog) {
		    	mButtonItem.setLoadState(false);
		    }
		 })
		   .setNegativeButton("确定", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	mButtonItem.setLoadState(false);
		    }
		 }).show();
	}
}
