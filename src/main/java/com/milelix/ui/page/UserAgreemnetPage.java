/*
 * Shows the user agreement as text in a scrolling list below a title bar. onCreate builds the
 * layout and starts an asynchronous XTask request. TaskHandler then adds the returned text as one
 * left-aligned row, or shows an error toast when no result arrives. The title-bar back button and
 * the right soft key both close the page.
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

public class UserAgreemnetPage extends Page {
	protected XTitleBarView mTitleBar;
	protected XListView mListView;

	public void OnRightSoft() {
		MainActivity.main.finishPage(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Same layout sizing as the other pages: the list height is the screen height minus the
		// system bar and the 44-pixel title bar.
		int screenHeight = dm.heightPixels - Util.SYS_TASK_BAR_HEIGHT;

		int topHeight = 44;
		mTitleBar = new XTitleBarView(this, new ITitleBarClickerListener());
		mTitleBar.setButtonTexts("返回", true, "");
		AbsoluteLayout.LayoutParams alp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT, topHeight, 0, 0);
		mAbsLayout.addView(mTitleBar, alp);
		mTitleBar.setTitle("图兜用户协议");
		mTitleBar.postInvalidate();

		mListView = new XListView(this);
		alp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT, screenHeight - topHeight, 0, topHeight);
		mAbsLayout.addView(mListView, alp);
		mListView.setBackgroundColor(Util.uiColorLight());
		
		// No progress dialog is shown; the list stays empty until TaskHandler receives the result.
		XTask.agreeMent(new TaskHandler(), null);
		
	}

	class ITitleBarClickerListener implements ITitleBarListener {
		public void OnTitleBarItemClicked(int index) {
			MainActivity.main.finishPage(UserAgreemnetPage.this);
		}
	}

	class TaskHandler extends Handler {
		public TaskHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			XTask.XTaskData taskData = null;
			Bundle b = msg.getData();
			if (b != null)
				taskData = (XTask.XTaskData) b.getSerializable("result");

			// A missing bundle or result shows error message 1 and leaves the list empty.
			if (taskData == null || taskData.resultData == null) {
				Toast.makeText(UserAgreemnetPage.this, Util.getErrorMessage(1), Toast.LENGTH_SHORT).show();
				return;
			}

			switch (msg.what) {
			// Only the agreement id is handled; other ids pass to super.handleMessage.
			case XTask.XTASK_ID_AGREEMENT_INFO:
				XData.XDataAbout data = (XData.XDataAbout)taskData.resultData;
				// Empty content adds no row, so the page stays blank without any message.
				if (!data.content.equals("")) {
					StaticItem item = new StaticItem(mListView, data.content, 10, 10, 10, 10, StaticItem.AlignType.left);
					// Size 14 is set here, after construction and before the row is added to the
					// list.
					item.setTextSize(14);
					mListView.addItem(item);
				}
				break;
			}
			super.handleMessage(msg);
		}
	}
}
