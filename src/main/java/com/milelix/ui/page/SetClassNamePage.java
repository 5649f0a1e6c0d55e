/*
 * A page for entering a single tag name and submitting it. onCreate builds a title bar, then a
 * list holding a text input item and an add button, and reads province and city from the intent
 * extras. Pressing the button reads the input, rejects an empty value with a dialog, and otherwise
 * starts XTask.setClassName with a TaskHandler for the reply. On success the handler returns the
 * name to the caller through setResult and closes the page; on failure it shows a toast. The
 * button's load state serves as a busy flag across these steps.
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
import android.view.ViewGroup;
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

public class SetClassNamePage extends Page {

	protected XTitleBarView mTitleBar;
	protected XListView mListView;
	protected XXTEditText mEditView;

	/**
	 * Captured when the button is pressed and read again by the handler on success, so the name
	 * returned to the caller is the one that was submitted.
	 */
	String mClassName = "";
	OptionItem mClassNameItem;
	ButtonItem mButtonItem;
	/**
	 * Both default to empty and are replaced from the intent extras when a bundle exists;
	 * Bundle.getString yields null for an absent key, so either can become null.
	 */
	String mProvince = "";
	String mCity = "";

	@Override
	public void OnRightSoft() {
		MainActivity.main.finishPage(this);
	}

	@Override
	protected void onDestroy() {
		if (null != mListView) {
			mListView.releaseBitmapStrong();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The usable height leaves out the system bar; the list takes the rest of it below the
		// fixed 44-pixel title bar.
		int height = dm.heightPixels - Util.SYS_TASK_BAR_HEIGHT;
		
		int titleBarHeight = 44;
		mTitleBar = new XTitleBarView(this,
				new ITitleBarClickerListener());
		mTitleBar.setButtonTexts("返回", true, "");
		mTitleBar.setTitle("自定义标签");
		mTitleBar.postInvalidate();
		AbsoluteLayout.LayoutParams lpTitleBar = new AbsoluteLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, titleBarHeight, 0, 0);
		mAbsLayout.addView(mTitleBar, lpTitleBar);
		
		mListView = new XListView(this);
		AbsoluteLayout.LayoutParams lpListView = new AbsoluteLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				height - titleBarHeight, 0, titleBarHeight);
		mAbsLayout.addView(mListView, lpListView);

		mListView.setBackgroundColor(Util.uiColorLight());

		// Kept hidden and never added to the layout; it is only passed to the input item below.
		mEditView = new XXTEditText(this);
		mEditView.setVisibility(View.GONE);
		
		mListView.addItem(new WhiteSpaceItem(mListView, 20, 0));
		
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			mProvince = bundle.getString("province");
			mCity = bundle.getString("city");			
		}
		
		mClassNameItem = new OptionItem(mListView, mEditView,
				OptionItem.enOptionItemType.OIT_INPUT, null,
				"标签名:", "", "",
				false, null, null);
		mListView.addItem(mClassNameItem);
		
		mListView.addItem(new WhiteSpaceItem(mListView, 20, 0));

		mButtonItem = new ButtonItem(mListView, null, "添加", 0xffaaaaaa,
				new ButtonClick());
		mListView.addItem(mButtonItem);
	}
	
	/**
	 * The dialog's single button clears the add button's load state, which re-enables submitting
	 * after the empty-name warning.
	 */
	private void showDialog(String mess) {
		new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage(mess)
			.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mButtonItem.setLoadState(false);
				}
			})
			.show();
	}
	
	class ButtonClick extends ButtonItemListener {

		@Override
		public void onClick(ButtonItem item) {
			// While the load state is set, further clicks do nothing, so a second request cannot
			// start while one is pending or the warning is open.
			if (!item.getLoadState()) {
				item.setLoadState(true); 
				mClassName = mClassNameItem.getValue();
			
				// No task is started for an empty name; the load state stays set until the
				// dialog's button clears it.
				if (mClassName.equals("")) {
					showDialog("标签名不能为空！");
				} else {
					XTask.setClassName(mProvince, mCity, mClassName, 
							new TaskHandler(), null);	
				}		
			}
		}
	}

	class ITitleBarClickerListener implements ITitleBarListener {

		@Override
		public void OnTitleBarItemClicked(int index) {
			MainActivity.main.finishPage(SetClassNamePage.this);
		}
	}

	class TaskHandler extends Handler {

		/**
		 * Handler's no-argument constructor binds to the looper of the thread that creates it.
		 */
		public TaskHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {

			XTask.XTaskData taskData = null;
			// A missing bundle, a missing "result" entry or a null resultData all lead to the
			// generic error branch.
			Bundle b = msg.getData();
			if (b != null) {
				taskData = (XTask.XTaskData) b.getSerializable("result");
			}
			if (null != taskData && null != taskData.resultData) {
				switch (msg.what) {
				case XTask.XTASK_ID_SET_CLASSNAME:
					XData.ClassCode data = (XData.ClassCode) taskData.resultData;
					// A result of 0 counts as success: the submitted name goes back with setclass
					// true, under GetClassPage.REQUEST_CLASS_NAME as the result code.
					if (data.result == 0) {
						Intent intent = new Intent();
						Bundle b1 = new Bundle();
						b1.putBoolean("setclass", true);
						b1.putString("classname", mClassName);
						intent.putExtras(b1);
						setResult(GetClassPage.REQUEST_CLASS_NAME, intent);
						MainActivity.main.finishPage(SetClassNamePage.this);
					} else {
						// Any nonzero result clears the busy flag so the user can retry.
						if (mButtonItem.getLoadState())
							mButtonItem.setLoadState(false);
						Toast.makeText(SetClassNamePage.this, "设置标签失败，请再试！", Toast.LENGTH_SHORT).show();
					}
					break;
				}
				// A message id not handled above reaches only the base handler, and the load state
				// is left unchanged.
				super.handleMessage(msg);
			} else {
				if (mButtonItem.getLoadState())
					mButtonItem.setLoadState(false);
				Toast.makeText(SetClassNamePage.this, Util.getErrorMessage(1), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
