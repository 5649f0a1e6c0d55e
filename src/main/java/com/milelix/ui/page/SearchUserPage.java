/*
 * Runs a user-search screen in which a search input row sits at the top of a list, matching users
 * are shown as rows below it, and a footer button loads further pages. Both the search button and
 * the footer button build an XML request with a page size of 20 and send it through
 * XTask.searchUser. TaskHandler receives each reply in handleMessage and passes user lists to
 * fillMedia. The shared fields mSearchFlag and mCurPageIndex decide whether a reply replaces the
 * list or is appended, and which page is requested next. A row's follow button calls
 * XTask.careUser, and the handler flips that user's follow flag when the reply result is "0".
 */
package com.milelix.ui.page;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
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
import com.milelix.ui.item.UserItem;
import com.milelix.ui.item.WhiteSpaceItem;
import com.milelix.ui.item.listener.ButtonItemListener;
import com.milelix.ui.item.listener.OptionItemListener;
import com.milelix.ui.item.listener.UserItemListener;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

public class SearchUserPage extends Page {
	protected XTitleBarView mTitleBar;

	protected XXTEditText mEditView; // 输入昵称或用户名输入框
	OptionItem mItem; // 搜索输入项

	private XImage m_ImgIcon = null;
	protected XListView mListView;
	/**
	 * 1-based page number for the next request. Each new search resets it to 1, and the handler
	 * advances it only when a reply holds at least one user.
	 */
	protected int mCurPageIndex = 1;
	String mUsername = ""; // 获得输入框里的用户名
	/**
	 * True for a fresh search, whose results replace the list. False while another page is
	 * loading, whose results are appended after the old footer is removed.
	 */
	Boolean mSearchFlag= true;
	ProgressDialog dialog =null;
	public void OnRightSoft(){
    	MainActivity.main.finishPage(this);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The list fills the screen height minus the task bar and the 44-pixel title bar, and is
		// placed directly under the title bar.
		int screenHeight = dm.heightPixels - Util.SYS_TASK_BAR_HEIGHT;

		int tbHeight = 44;
		mTitleBar = new XTitleBarView(this, new ITitleBarClickerListener());
		mTitleBar.setButtonTexts("返回", true, "");
		mTitleBar.setTitle("搜索用户");
		mTitleBar.postInvalidate();
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.FILL_PARENT, tbHeight, 0, 0);
		mAbsLayout.addView(mTitleBar, lp);
		mListView = new XListView(this);
		lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT,
				screenHeight - tbHeight, 0, tbHeight);
		mAbsLayout.addView(mListView, lp);

		// 输入项列表
		mListView.addItem(new WhiteSpaceItem(mListView, 10, 0));

		mEditView = new XXTEditText(this);
		mEditView.setVisibility(View.GONE);

		m_ImgIcon = new XImage();
		m_ImgIcon.LoadAssetsImage("search.png", this);
		mListView.addItem(new WhiteSpaceItem(mListView, 10, 0));

		mItem = new OptionItem(mListView, mEditView,
				OptionItem.enOptionItemType.OIT_INPUT, m_ImgIcon, "", "输入昵称或用户名", "",
				true, "搜索", new OptionSearchItemListener());

		// 添加到列表里面去
		mListView.addItem(mItem);
	}

	/**
	 * For page 2 and size 20 this yields
	 * <xxtd><username>…</username><pageindex><![CDATA[2]]></pageindex><pagenum><![CDATA[20]]></pagenum></xxtd>,
	 * with the username taken from mUsername.
	 */
	private String getPostString(int pageindex, int pagenum) {
		String xml = "";

		xml += "<xxtd>";
		// 拆分 CDATA 结束符，防止用户名破坏 XML 结构
		xml += "<username><![CDATA[" + mUsername.replace("]]>", "]]]]><![CDATA[>") + "]]>" + "</username>";
		xml += "<pageindex><![CDATA[" + pageindex + "]]>" + "</pageindex>";
		xml += "<pagenum><![CDATA[" + pagenum + "]]>" + "</pagenum>";
		xml += "</xxtd>";
		return xml;
	}

	// 对用户列表进行填充
	public void fillMedia(XListView listView, XData.XDataUserList data) {
		if (data == null)
			return;

		// A fresh search clears every row, then re-adds a spacer and the search row so the input
		// stays at the top.
		if (mSearchFlag) {
			mListView.resetContent();
			mListView.addItem(new WhiteSpaceItem(mListView, 10, 0));

			mListView.addItem(mItem);
		}

		// This return comes after the reset, so a reply with no list still clears the old results
		// but adds no footer button.
		if (data.userList == null)
			return;

		for (int i = 0; i < data.userList.size(); i++) {
			XData.XDataUser user = data.userList.get(i);
			// Users missing a user name or nickname are skipped, yet they still count toward the
			// size check for the footer below.
			if (user.userName == null || user.nickName == null) {
				continue;
			}

			// 填充用户状态列表
			UserItem item = new UserItem(listView,
					user.nickName,
					user.userName,
					user.guanZhu ? "关注中" : "关注",
					user.guanZhu ? Color.LTGRAY : XGlobalData.sUIColor,
					user.headerUrl == null ? XGlobalData.mImgSmile :
						new XImage(user.headerUrl, true, true, XGlobalData.mImgSmile.getBitmap()),
					new UserClickItemListener(user));
			item.getButton().setBoldText(false);
			item.getButton().setTitleColor(user.guanZhu ? XGlobalData.sUIColor : Color.WHITE);
			// 填充列表项
			listView.addItem(item);
		}

		// A full page suggests more may exist. With 20 users the footer reads "load more", and
		// with 7 it reads "all loaded".
		ButtonItem it = new ButtonItem(listView, null, (data.userList.size() < 20 ? "已经加载全部"
				: "加载更多..."), 0xFFAAAAAA, new ButtonClick());
		listView.addItem(it);
	}

	// 提示用户填写用户名的对话框
	private void showDialog(String mess) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage(mess)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
                     }
                 }).show();
    }

	@Override
	protected void onDestroy() {
		// Bitmaps held by the list rows are released before the page's own teardown.
		if (mListView != null) {
			mListView.releaseBitmapStrong();
		}
		super.onDestroy();
	}

	// 处理异步请求到的数据
	class TaskHandler extends Handler {

		private ButtonItem mLoadItem;
		private UserItem mUserItem;

		public TaskHandler() {
		}

		public TaskHandler(ButtonItem loadItem) {
			mLoadItem = loadItem;
		}

		public TaskHandler(UserItem userItem) {
			mUserItem = userItem;
		}

		@Override
		public void handleMessage(android.os.Message msg) {

			XTask.XTaskData result = null;
			Bundle b = msg.getData();
			if (b != null) {
				result = (XTask.XTaskData) b
						.getSerializable("result");
			}
			// The progress dialog is dismissed on every reply, success or failure, so a search
			// never leaves it open.
			if(dialog!=null){
				dialog.dismiss();
			}
			// On failure, an error toast is shown and the load or loading state is cleared, so the
			// footer or follow button can be pressed again.
			if (result == null || result.resultData == null) {
				Toast.makeText(SearchUserPage.this,
						Util.getErrorMessage(1),
						Toast.LENGTH_SHORT).show();
				if (mLoadItem != null) {
					mLoadItem.setLoadState(false);
				}
				if (mUserItem != null) {
					mUserItem.setLoadingState(false);
				}
			} else {
				switch (msg.what) {
				case XTask.XTASK_ID_SEARCH_USER_POST: // 用户列表
					// When paging, the last row is the previous footer button. Removing it lets
					// the new rows follow the earlier ones, and fillMedia then adds a fresh footer
					// at the end.
					if (!mSearchFlag) {
						int curItemCount = mListView.getItemCount();
						if (curItemCount > 0) {
							mListView.removeItem(curItemCount - 1);
						}
					}

					// 获取到数据
					XData.XDataUserList data = (XData.XDataUserList) result.resultData;
					// Only a non-empty page advances the index, so "load more" after an empty page
					// asks for the same page again.
					if (data.userList.size() > 0) // 当搜索到用户时
					{
						mCurPageIndex++;
					}

					// 在列表中添加数据
					fillMedia(mListView, data);

					// 刷新用户列表
					mListView.postInvalidate();
					break;

				case XTask.XTASK_ID_RECORD_GOOD_FRIEND: // 关注用户：
					XData.XDataResult dr = (XData.XDataResult) result.resultData;
					// The row reaches this handler through the task's extra data, which
					// onButtonClick supplied as the last argument to careUser.
					UserItem it = (UserItem) result.extData;
					it.setLoadingState(false);
					// A result of "0" means the change was accepted, and only then is the local
					// follow flag toggled. A followed user shows a grey button, and an unfollowed
					// one shows a green button.
					if (dr.result.trim().compareTo("0") == 0) {
						// 关注信息发布成功
						UserClickItemListener listener = (UserClickItemListener) it.getListener();
						listener.mUser.guanZhu = !listener.mUser.guanZhu;
						boolean gz = listener.mUser.guanZhu;
						it.setButtonState(gz ? "关注中" : "关注",
								gz ? Color.LTGRAY : 0xFF00B627);
						it.getButton().setTitleColor(gz ? Color.DKGRAY : Color.WHITE);
						mListView.postInvalidate();
					}

					break;
				}
				super.handleMessage(msg);
			}
		}
	}

	// 主界面的标题栏中按钮的监听器
	class ITitleBarClickerListener implements ITitleBarListener {

		@Override
		public void OnTitleBarItemClicked(int index) {
			MainActivity.main.finishPage(SearchUserPage.this);
		}

	}

	// 用户列表中按钮的监听器
	class UserClickItemListener extends UserItemListener {
		private XData.XDataUser mUser;

		UserClickItemListener(XData.XDataUser user) {
			mUser = user;
		}

		@Override
		public void onButtonClick(UserItem item) {
			item.setLoadingState(true);
			// The loading state set above is cleared by the handler on failure or in the follow
			// case.
			if (mUser.userId != null) {
				// 1 为关注，2 为取消关注
				XTask.careUser(mUser.userId, !mUser.guanZhu ? 1
						: 2, new TaskHandler(item), item);
			}
		}

		@Override
		public void onHeaderClick(UserItem item) {
			// The user's profile page opens with the uid only while XGlobalData.sRegistFlag is
			// set.
			if (XGlobalData.sRegistFlag){
				Bundle bundle = new Bundle();
				bundle.putString("uid", mUser.userId);
				MainActivity.main.startNewPage(SearchUserPage.this, PersonPage.class, bundle);
			}
		}
	}

	// 搜索条项中按钮的监听器
	class OptionSearchItemListener extends OptionItemListener {

		@Override
		public void onItemClicked(OptionItem item) {
		}

		@Override
		public void onEditClicked(OptionItem item) {

		}

		@Override
		public void onHeaderClicked(OptionItem item) {

		}

		@Override
		public void onButtonClicked(OptionItem item) {
			// 单击搜索按钮
			mUsername = item.getValue(); //获取用户名
			// 用户名为空时提示输入，否则开始搜索
			if (mUsername.equals("")) {
				showDialog("请输入用户名！");
			} 
			else {
				// A new search always starts again from page 1 and marks the reply as a
				// replacement for the current list.
				mSearchFlag = true;
				mCurPageIndex=1;
				String postdata = getPostString(mCurPageIndex, 20);
				XTask.searchUser(postdata, new TaskHandler(), null);
				// The dialog is indeterminate and cannot be cancelled, so it stays up until the
				// handler dismisses it.
				dialog = ProgressDialog.show(SearchUserPage.this, "提示",
						"搜索中...", true, false);

			}
		}

	}

	// 该用户列表对应的Button的监听器
	class ButtonClick extends ButtonItemListener {

		@Override
		public void onClick(ButtonItem item) {
			// The load state blocks repeated requests while one is pending. A failed reply clears
			// it, and a successful one replaces this footer with a new one.
			if (!item.getLoadState()) {
				item.setLoadState(true);
				if (!mUsername.equals("")) {
					mSearchFlag = false;
					// Uses the username from the last search and the page index already advanced
					// by the previous non-empty reply.
					String postdata = getPostString(mCurPageIndex, 20);
					XTask.searchUser(postdata, new TaskHandler(item), null);
				}
				
			}
		}
	}
}
