package com.milelix.ui.page;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import java.util.Vector;

import com.milelix.activity.MainActivity;
import com.milelix.data.XData;
import com.milelix.image.XImage;
import com.milelix.task.XTask;
import com.milelix.ui.control.ITitleBarListener;
import com.milelix.ui.control.XListView;
import com.milelix.ui.control.XTitleBarView;
import com.milelix.ui.item.ButtonItem;
import com.milelix.ui.item.UserItem;
import com.milelix.ui.item.listener.ButtonItemListener;
import com.milelix.ui.item.listener.UserItemListener;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

/**
 * Users of one kind, by "type": 1 fans of "uid", 2 whom "uid" follows, 3 who praised media "pid",
 * 4 recommended users, 5 the same after registration with "完成" on to MainPage, 6 friends found
 * from the address book, 7 and 8 friends of the first and second linked account. Types 1, 2, 3, 7
 * and 8 come 20 a page.
 */
public class UserListPage extends Page {
	static final String[] sTitles = { "", "粉丝", "关注", "说赞", "推荐用户", "推荐用户", "通讯录好友", "腾讯微博好友", "开心网好友" };
	protected XTitleBarView mTitleBar;
	protected XListView mListView;
	protected int mCurPageIndex = 1;
	int mType;
	String mUid;
	String mPid;
	boolean mMore = false; // 还有下一页

	public void OnRightSoft(){
		MainActivity.main.finishPage(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		mUid = b.getString("uid");
		mType = b.getInt("type");
		mPid = b.getString("pid");

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels - Util.SYS_TASK_BAR_HEIGHT;
		int tbHeight = 44;
		mTitleBar = new XTitleBarView(this, new ITitleBarClickerListener());
		mTitleBar.setButtonTexts("返回", true, mType == 5 ? "完成" : "");
		mTitleBar.setTitle(sTitles[mType]);
		mTitleBar.postInvalidate();
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.FILL_PARENT, tbHeight, 0, 0);
		mAbsLayout.addView(mTitleBar, lp);
		mListView = new XListView(this);
		lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT,
				screenHeight - tbHeight, 0, tbHeight);
		mAbsLayout.addView(mListView, lp);
		loadPage();
	}

	// 请求下一页用户
	private void loadPage() {
		TaskHandler h = new TaskHandler();
		switch (mType) {
		case 1:
			XTask.personalFensiList(mUid, mCurPageIndex, 20, h, null);
			break;
		case 2:
			XTask.personalGuanZhuList(mUid, mCurPageIndex, 20, h, null);
			break;
		case 3:
			XTask.articlePraiseList(mPid, mCurPageIndex, 20, h, null);
			break;
		case 6:
			XTask.GetContactFriend(getContactString(), h, null);
			break;
		case 7:
			XTask.GetQQweiboContactFriend(mCurPageIndex, 20, h, null);
			break;
		case 8:
			XTask.GetKXContactFriend(mCurPageIndex, 20, h, null);
			break;
		default:
			XTask.reCommendUser(h, null);
		}
	}

	/**
	 * Builds the address-book request: every phone number of the contacts.
	 */
	private String getContactString() {
		String xml = "";

		xml += "<xxtd>";
		Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		if (c != null) {
			while (c.moveToNext())
				xml += "<phone><![CDATA[" + c.getString(0) + "]]>" + "</phone>";
			c.close();
		}
		xml += "</xxtd>";
		return xml;
	}

	// 对用户列表进行填充
	public void fillMedia(Vector<XData.XDataUser> users) {
		// 去掉上一页末尾的按钮
		if (mListView.getItemCount() > 0)
			mListView.removeItem(mListView.getItemCount() - 1);

		for (int i = 0; i < users.size(); i++) {
			XData.XDataUser user = users.get(i);
			UserItem item = new UserItem(mListView,
					user.nickName,
					"",
					XGlobalData.uid.equals(user.userId) ? null : user.guanZhu ? "关注中" : "关注", // 本人隐藏关注
					user.guanZhu ? Color.LTGRAY : XGlobalData.sUIColor,
					user.headerUrl == null ? XGlobalData.mImgSmile :
						new XImage(user.headerUrl, true, true, XGlobalData.mImgSmile.getBitmap()),
					new UserClickItemListener(user));
			item.getButton().setBoldText(false);
			item.getButton().setTitleColor(user.guanZhu ? XGlobalData.sUIColor : Color.WHITE);
			mListView.addItem(item);
		}

		mMore = users.size() >= 20 && mType != 4 && mType != 5 && mType != 6;
		mListView.addItem(new ButtonItem(mListView, null, mMore ? "加载更多..." : "已经加载全部",
				0xFFAAAAAA, new ButtonClick()));
	}

	@Override
	protected void onDestroy() {
		if (mListView != null) {
			mListView.releaseBitmapStrong();
		}
		super.onDestroy();
	}

	// 处理异步请求到的数据
	class TaskHandler extends Handler {

		@Override
		public void handleMessage(android.os.Message msg) {
			XTask.XTaskData result = null;
			Bundle b = msg.getData();
			if (b != null) {
				result = (XTask.XTaskData) b.getSerializable("result");
			}
			mListView.setLoadingState(false);
			if (result == null || result.resultData == null) {
				Toast.makeText(UserListPage.this, Util.getErrorMessage(1),
						Toast.LENGTH_SHORT).show();
				if (result != null && result.extData instanceof UserItem)
					((UserItem) result.extData).setLoadingState(false);
				else
					mListView.resetLastButton();
			} else if (msg.what == XTask.XTASK_ID_RECORD_GOOD_FRIEND) { // 关注用户
				XData.XDataResult dr = (XData.XDataResult) result.resultData;
				UserItem it = (UserItem) result.extData;
				it.setLoadingState(false);
				if (dr.result.trim().compareTo("0") == 0) {
					UserClickItemListener listener = (UserClickItemListener) it.getListener();
					listener.mUser.guanZhu = !listener.mUser.guanZhu;
					boolean gz = listener.mUser.guanZhu;
					it.setButtonState(gz ? "关注中" : "关注", gz ? Color.LTGRAY : 0xFF00B627);
					it.getButton().setTitleColor(gz ? Color.DKGRAY : Color.WHITE);
				}
			} else { // 用户列表
				mCurPageIndex++;
				fillMedia(result.resultData instanceof XData.XDataUserCountList
						? ((XData.XDataUserCountList) result.resultData).userList
						: ((XData.XDataUserList) result.resultData).userList);
			}
			mListView.postInvalidate();
		}
	}

	// 标题栏：左键返回，类型 5 的右键“完成”进入主界面
	class ITitleBarClickerListener implements ITitleBarListener {

		@Override
		public void OnTitleBarItemClicked(int index) {
			if (index == -2) {
				MainActivity.main.finishAllPage();
				MainActivity.main.startNewPage(UserListPage.this, MainPage.class, null);
			} else
				MainActivity.main.finishPage(UserListPage.this);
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
			if (mUser.userId != null) {
				item.setLoadingState(true);
				// 1 为关注，2 为取消关注
				XTask.careUser(mUser.userId, !mUser.guanZhu ? 1 : 2, new TaskHandler(), item);
			}
		}

		@Override
		public void onHeaderClick(UserItem item) {
			Bundle bundle = new Bundle();
			bundle.putString("uid", mUser.userId);
			MainActivity.main.startNewPage(UserListPage.this, PersonPage.class, bundle);
		}
	}

	// 加载更多
	class ButtonClick extends ButtonItemListener {

		@Override
		public void onClick(ButtonItem item) {
			if (mMore && !item.getLoadState()) {
				item.setLoadState(true);
				loadPage();
			}
		}
	}
}
