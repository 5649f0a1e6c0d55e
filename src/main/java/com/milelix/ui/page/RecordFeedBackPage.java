/*
 * Shows a feedback form: a title bar with a back button, then a list holding a greeting text, one
 * input row and a send button. Sending reads the input, wraps it in a small XML document and
 * passes it to XTask.recordFeedBack along with a local TaskHandler, which turns the reply into a
 * success or failure dialog. The send button's load state blocks a second send until a dialog is
 * dismissed or an empty reply arrives.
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
import com.milelix.ui.item.BaseItem;
import com.milelix.ui.item.ButtonItem;
import com.milelix.ui.item.OptionItem;
import com.milelix.ui.item.StaticItem;
import com.milelix.ui.item.WhiteSpaceItem;
import com.milelix.ui.item.listener.ButtonItemListener;
import com.milelix.util.Util;

public class RecordFeedBackPage extends Page {
	protected XTitleBarView mTitleBar;
	protected XListView mListView;
	protected XXTEditText mEditView;
	
	String mFeedInfo = "";
	String mBuf = "";
	OptionItem mFeedItem;
	ButtonItem mButtonItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base onCreate has already created mAbsLayout and set it as the content view, and the
		// views below are added to it.
		super.onCreate(savedInstanceState);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Usable height excludes the system bar; the list takes all of it below the 44-pixel
		// title. For example, 800 usable pixels give a 756-pixel list starting at y = 44.
		int PHO_SCR_HEI = dm.heightPixels - Util.SYS_TASK_BAR_HEIGHT;
		int h = 44;

		// 加标题栏。
		mTitleBar = new XTitleBarView(this, new ITitleBarClickerListener());
		mTitleBar.setButtonTexts("返回", true, "");
		mTitleBar.setTitle("意见反馈");
		mTitleBar.postInvalidate();

		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, h, 0, 0);
		mAbsLayout.addView(mTitleBar, params);

		// 加ListView
		mListView = new XListView(this);

		params = new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				PHO_SCR_HEI - h, 0, h);

		mAbsLayout.addView(mListView, params);
		mListView.setBackgroundColor(Util.uiColorLight());

		// create list view.
		BaseItem item1 = new StaticItem(mListView, "你好，欢迎您提出宝贵的意见和建议，对于可行性建议，我们将给予礼物奖励！",
				10, 10, 10, 10, StaticItem.AlignType.center);
		mListView.addItem(item1);

		mEditView = new XXTEditText(this);
		// Hidden editor handed to the input row; the text that gets sent comes from that row's
		// getValue.
		mEditView.setVisibility(View.GONE);

		mFeedItem = new OptionItem(mListView, mEditView,
				OptionItem.enOptionItemType.OIT_INPUT, null, "", "意见", "", false,
				null, null);
		mListView.addItem(mFeedItem);
		
		mListView.addItem(new WhiteSpaceItem(mListView, 20, 0));
		mButtonItem = new ButtonItem(mListView, null, "发送", 0xffaaaaaa,
				new ButtonClick());
		mListView.addItem(mButtonItem);
	}

	@Override
	public void OnRightSoft() {
		// Back key closes the page through MainActivity.main.finishPage, the same way the title
		// bar button does.
		MainActivity.main.finishPage(this);
	}

	class ITitleBarClickerListener implements ITitleBarListener {
		/**
		 * Any title bar button closes the page, because the id is not checked.
		 */
		public void OnTitleBarItemClicked(int id) {
			MainActivity.main.finishPage(RecordFeedBackPage.this);
		}
	}
	
	class ButtonClick extends ButtonItemListener
	{
		@Override
		public void onClick(ButtonItem item) 
		{
			// The load state blocks a second send while one is pending. The OK button of
			// showDialog sets it back to false, including after the empty-text warning, and so
			// does a reply with no result or no payload.
			if (!item.getLoadState())
			{
				item.setLoadState(true);
				
				mFeedInfo = mFeedItem.getValue();
				
				if(mFeedInfo.equals(""))
				{
					showDialog("请填写内容后发送！");
				}
				else
				{
					mBuf = getPostString();
					// A fresh handler is made for each send; it is this class's TaskHandler, which
					// shadows Page.TaskHandler, so the reply is handled here and
					// onHttpTaskCompleted is not called.
					XTask.recordFeedBack(mBuf, new TaskHandler(), null);
				}
				
			}	
		}
		
	}

	private void showDialog(String mess)
	{
		// Used both for the empty-text warning and for the send result.
		new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage(mess)
		.setNegativeButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				mButtonItem.setLoadState(false);
			}

		})
		.show();
	}
	
	private String getPostString()
	{
		String str = "";
		str += "<feedback>";
		// a "]]>" in the text would close the CDATA section early
		str += "<content><![CDATA[" + mFeedInfo.replace("]]>", "]]]]><![CDATA[>") + "]]>" + "</content>";
		str += "</feedback>";
		return str;
	}
	
	class TaskHandler extends Handler
	{
		public TaskHandler()
		{

		}

		@Override
		public void handleMessage(Message msg)
		{
			XTask.XTaskData result = null;
			Bundle data = msg.getData();
			if (data != null)
				result = (XTask.XTaskData) data.getSerializable("result");

			// With no result or no payload, the generic error message 1 is shown and the button is
			// usable again.
			if (result != null && result.resultData != null)
			{
				switch (msg.what)
				{
					case XTask.XTASK_ID_RECORDFEED_BACK:
						XData.XGoodResult goodd = (XData.XGoodResult)result.resultData;
						
						// A result of -1 is reported as a failure and any other value as success;
						// either dialog re-enables the button when it is dismissed.
						if(goodd.result == -1)
						{
							showDialog("发送失败，请重新发送！");
						}
						else
						{
							showDialog("发送成功！");
						}
						break;


					default:
						break;
				}
				super.handleMessage(msg);
			} else
			{
				Toast.makeText(RecordFeedBackPage.this,
						Util.getErrorMessage(1),
						Toast.LENGTH_SHORT).show();
				mButtonItem.setLoadState(false);
			}
		}
	}
	
}
