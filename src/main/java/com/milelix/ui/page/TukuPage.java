/*
 * Shows a list of image-library categories below a title bar. onCreate builds the layout, shows a
 * progress dialog that cannot be cancelled, and starts an asynchronous category request through
 * XTask with a TaskHandler. When the result message arrives, the handler closes the dialog and
 * then shows either an error toast or one option row per category. Tapping a row opens
 * ImageListPage with that category's id and title. The back button on the title bar and the right
 * soft key both close the page.
 */
package com.milelix.ui.page;

import android.app.ProgressDialog;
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
import com.milelix.ui.item.OptionItem;
import com.milelix.ui.item.StaticItem;
import com.milelix.ui.item.WhiteSpaceItem;
import com.milelix.ui.item.listener.OptionItemListener;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

import java.util.Vector;

public class TukuPage extends Page {
	protected XTitleBarView mTitleBar;
	protected XListView mListView;

	protected int mCurPageIndex = 1;

	protected XXTEditText mEditView;
	
	Boolean mFlag = true;


	/**
	 * Right soft key does the same as the title-bar back button: it removes this page through
	 * MainActivity.
	 */
	public void OnRightSoft() {
		MainActivity.main.finishPage(this);
	}

	/**
	 * Created in onCreate and closed in TaskHandler, so it stays on screen until the category
	 * request answers.
	 */
	ProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The list fills the screen height minus the system bar and the 44-pixel title bar. For
		// example, with heightPixels 800 and a bar constant of 25, the list is 800 - 25 - 44 = 731
		// pixels tall.
		int screenHeight = dm.heightPixels - Util.SYS_TASK_BAR_HEIGHT;

		int topHeight = 44;
		mTitleBar = new XTitleBarView(this, new ITitleBarClickerListener());
		mTitleBar.setButtonTexts("返回", true, "");
		mTitleBar.setTitle("请选择图库分类");
		mTitleBar.postInvalidate();
		AbsoluteLayout.LayoutParams alp = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.FILL_PARENT, topHeight, 0, 0);
		mAbsLayout.addView(mTitleBar, alp);

		mListView = new XListView(this);
		alp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT,
				screenHeight - topHeight, 0, topHeight);
		mAbsLayout.addView(mListView, alp);
		mListView.setBackgroundColor(Util.uiColorLight());

		mEditView = new XXTEditText(this);
		mEditView.setVisibility(View.GONE);

		mListView.addItem(new WhiteSpaceItem(mListView, 10, 0));

		// Indeterminate and not cancelable, so the user cannot close it by hand; only
		// handleMessage dismisses it.
		dialog = ProgressDialog.show(this, "提示", "分类中...", true, false);
		// request category list
		XTask.catCodeMoreList(new TaskHandler(), null);
		
	}


	class ITitleBarClickerListener implements ITitleBarListener {
		/**
		 * Every button index closes the page, because the only text set is the left back button.
		 */
		public void OnTitleBarItemClicked(int index) {
			MainActivity.main.finishPage(TukuPage.this);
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

			// Closed before the result is checked, so the dialog also goes away when the request
			// fails.
			if (dialog != null) {
				dialog.dismiss();
			}

			// If the bundle or result is missing, a toast shows error message 1 and the list keeps
			// only its leading white-space row.
			if (taskData == null || taskData.resultData == null) {
				Toast.makeText(TukuPage.this,
						Util.getErrorMessage(1),
						Toast.LENGTH_SHORT).show();
				return;
			}

			try {
				switch (msg.what) {
				// Only the category-list id is handled; other ids go straight on to
				// super.handleMessage.
				case XTask.XTASK_ID_CATCODE_MORELIST:
					mListView.setBackgroundColor(Util.uiColorLight());

					XData.XDataClasses data = (XData.XDataClasses) taskData.resultData;
					Vector<XData.XDataClass> tempList = data.classList;
					// A null list adds nothing, and an empty list adds one centered placeholder
					// row instead of options.
					if (tempList != null) {
						if (tempList.size() == 0) {
							mListView
									.addItem(new StaticItem(
											mListView, "目前还没有图库类别", 10, 10, 10,
											10,
											StaticItem.AlignType.center));
						} else {
							mListView.addItem(new WhiteSpaceItem(mListView, 10,
									0));
							for (int i = 0; i < tempList.size(); i++) {
								XData.XDataClass oneclass = tempList.get(i);
								OptionItem item = null;
								// Rows without an image URL use the shared XGlobalData.mImgCity
								// image. Each row gets its own listener that holds this category's
								// clsid and title.
								item = new OptionItem(
										mListView,
										null,
										OptionItem.enOptionItemType.OIT_NORMAL,
										oneclass.imgurl == null ? XGlobalData.mImgCity
												: new XImage(
														oneclass.imgurl,
														true, true),
										oneclass.title, "", "", true,
										null, new OptionItemClicked(
												oneclass.clsid,
												oneclass.title));
								mListView.addItem(item);
							}
						}
					}
					mListView.postInvalidate();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Only onItemClicked acts; clicks on the header, edit field and button are ignored.
	 */
	class OptionItemClicked extends OptionItemListener {
		private String clsId;
		private String title;

		public OptionItemClicked(String clsId, String title) {
			this.clsId = clsId;
			this.title = title;
		}

		@Override
		public void onHeaderClicked(OptionItem item) {
		}

		@Override
		public void onEditClicked(OptionItem item) {
		}

		@Override
		public void onButtonClicked(OptionItem item) {

		}

		@Override
		public void onItemClicked(OptionItem item) {
			Bundle bundle = new Bundle();
			bundle.putString("clsid", clsId);
			bundle.putString("title", title);
			// ImageListPage reads the category from the bundle keys "clsid" and "title".
			MainActivity.main.startNewPage(TukuPage.this, ImageListPage.class,
					bundle);
		}
	}

}
