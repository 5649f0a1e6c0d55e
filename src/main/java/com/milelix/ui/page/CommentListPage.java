/*
 * Shows the comments on one item, identified by the pid extra, 20 per page. It lets the user
 * reply, open a commenter's personal page or, when the Editabled extra is set, delete comments.
 * Requests go out with mTaskHandler, and their results come back to onHttpTaskCompleted keyed by
 * task id, where list pages are appended or the list is rebuilt and deleted rows are removed.
 * mPageIndex counts loaded pages, and each request asks for page mPageIndex + 1. Choosing a reply
 * in an item's dialog stores the target's id and nickname in fields that onDismiss later reads to
 * build the reply.
 */
package com.milelix.ui.page;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import com.milelix.activity.MainActivity;
import com.milelix.data.XData;
import com.milelix.image.XImage;
import com.milelix.task.XTask;
import com.milelix.ui.control.ITitleBarListener;
import com.milelix.ui.control.XListView;
import com.milelix.ui.control.XTitleBarView;
import com.milelix.ui.dialog.XEditDialog;
import com.milelix.ui.dialog.XListDialog;
import com.milelix.ui.dialog.XListDialogListener;
import com.milelix.ui.item.ButtonItem;
import com.milelix.ui.item.MailItem;
import com.milelix.ui.item.listener.ButtonItemListener;
import com.milelix.ui.item.listener.MailItemListener;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

import java.util.Vector;

/**
 * 留言列表
 * */
public class CommentListPage extends Page implements DialogInterface.OnDismissListener,
		ITitleBarListener {
	/** 内容列表 */
	protected XListView mListView = null;
	/** 标题栏 */
	protected XTitleBarView mTitleBar = null;
	/** 管理员权限 */
	boolean mMngrEnabled = false;
	///@{添加评论成功后需要的数据
	String mPid;//父ID，即评论的ID
	/**
	 * Zero means nothing is loaded yet; a list reply received while it is zero replaces the list
	 * contents.
	 */
	int mPageIndex = 0; //评论的页数
	/**
	 * Written only by the OnCommentListDlgListener constructor and read by onDismiss, so these
	 * fields refer to the last comment whose option dialog was opened.
	 */
	private String mUserid = "";//回复对象的ID
	private String mNickname = "";//回复对象的昵称
	///@}

	/** 释放当前页面资源 */
	@Override
	protected void onDestroy() {
		if (mListView != null)
			mListView.releaseBitmapStrong();
		super.onDestroy();
	}

	/** 创建页面 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取屏幕尺寸
		DisplayMetrics d = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(d);
		int sysHeight = d.heightPixels - Util.SYS_TASK_BAR_HEIGHT;
		// 标题栏高度
		int titleHeight = 44;
		// 创建标题
		mTitleBar = new XTitleBarView(this, this);
		mTitleBar.setButtonTexts("返回", true, "刷新");
		AbsoluteLayout.LayoutParams titleBarParams = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.FILL_PARENT, titleHeight, 0, 0);
		mAbsLayout.addView(mTitleBar, titleBarParams);
		// 创建列表
		mListView = new XListView(this);
		int listHeight = sysHeight - titleHeight;
		AbsoluteLayout.LayoutParams listParams = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.FILL_PARENT, listHeight, 0,
				titleHeight);
		mAbsLayout.addView(mListView, listParams);
		// 获取评论列表
		Bundle b = getBundle();
		if (b != null) {
			mPid = b.getString("pid");
			// Missing keys leave mPid null and mMngrEnabled false. With no pid, no request is made
			// and the list stays empty.
			mMngrEnabled = b.getBoolean("Editabled");
		}
		if (mPid != null) {
			// 读取留言列表
			mTitleBar.setLoadState(true);
			XTask.articleCommentList(mPid, mPageIndex + 1, 20, mTaskHandler,
					null);
		}
	}

	/** 任务处理 */
	public void onHttpTaskCompleted(int task, XTask.XTaskData data) {
		mTitleBar.setLoadState(false);
		// The right button is hidden while a delete is pending, so it is restored here whatever
		// the result.
		mTitleBar.setRightButtonVisible(true);
		mListView.setLoadingState(false);
		if (data == null || data.resultData == null) {
			Log.d("tag", "taskData is null");
			Toast.makeText(this,
					Util.getErrorMessage(1), Toast.LENGTH_LONG).show();
			// For a load-more request the button was passed as the extra data, so its spinner is
			// cleared here to allow a retry.
			if (data != null && data.extData instanceof ButtonItem)
				((ButtonItem) data.extData).setLoadState(false);
			return;
		}
		try {
			// 读取评论列表
			if (task == XTask.XTASK_ID_ARTICLE_COMMENT_LIST) {
				XData.XDataCommentList listData = (XData.XDataCommentList) data.resultData;
				Vector<XData.XDataCommentItem> list = listData.commentList;
				if (mPageIndex == 0)
					mListView.resetContent();
				// 移除加载更多按钮
				mListView.removeItem(mListView.getItemCount() - 1);
				if (list != null) {
					String strHead = "browser/getuserphoto.jsp?";
					for (int i = 0; i < list.size(); i++) {
						XData.XDataCommentItem item = list.get(i);
						// 加载头像
						String picUrl = XGlobalData.service + strHead + "sid="
								+ XGlobalData.sid + "&" + "ver="
								+ XGlobalData.ver + "&" + "uid=" + item.uid
								+ "&" + "cid=" + XGlobalData.cid + "&" + "vid="
								+ XGlobalData.vid;
						mListView.addItem(new MailItem(mListView,
								mMngrEnabled ? MailItem.enMsgItemType.MIT_COMMENT
										: MailItem.enMsgItemType.MIT_MSG,
								new XImage(picUrl, true, true,
										XGlobalData.mImgSmile.getBitmap()),
								item.commNick, item.commContent, item.time, new MainItemClickedListener(
										item.tid, item.uid, item.commNick)));
					}
				}
				// 最后加载更多按钮
				if (list != null && list.size() > 0)
					mPageIndex++;
				// A full page of 20 means more may follow: 20 rows give "load more", while 7 rows
				// or none give "all loaded". Both buttons use ButtonClick, so either sends a
				// request for page mPageIndex + 1.
				if (list != null && list.size() >= 20) {
					ButtonItem addMoreItem = new ButtonItem(mListView, null,
							"加载更多...", -5592406,
							new ButtonClick());
					mListView.addItem(addMoreItem);
				} else {
					ButtonItem addMoreItem = new ButtonItem(mListView, null,
							"已经加载全部", -5592406,
							new ButtonClick());
					mListView.addItem(addMoreItem);
				}
				return;
			}
			// 删除留言
			if (task == XTask.XTASK_ID_DELETE_ARTICLECOMMENT) {
				// onDeleteClicked passed the row as extra data, so the deleted comment's row is
				// removed directly.
				MailItem item = (MailItem) data.extData;
				mListView.removeItem(item);
				mListView.postInvalidate();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 对话框关闭 */
	public void onDismiss(DialogInterface dialog) {
		XEditDialog dlg = (XEditDialog) dialog;
		// Only a return code of 1 sends a reply, and empty text is ignored.
		if (dlg.getReturnCode() == 1) {
			MainPage.enDismissType type = (MainPage.enDismissType) dlg.getData();
			String strInfo = dlg.getValue();
			if (strInfo.length() == 0)
				return;
			// 留言本
			if (type == MainPage.enDismissType.reply) {
				// The reply is prefixed with the target's nickname: nickname Tom and text hi give
				// "回复@Tom:hi".
				String reply = "回复@"+ mNickname + ":" +strInfo;
				XTask.articleComment(reply, mPid, mTaskHandler, reply, mUserid);
			}
		}
	}

	/** 返回上一级 */
	public void OnRightSoft() {
		super.OnRightSoft();
		MainActivity.main.finishPage(this);
	}

	/** 标题文字按钮单击事件 */
	public void OnTitleBarItemClicked(int lindex) {
		if (lindex == -1) {
			// 返回
			MainActivity.main.finishPage(this);
			return;
		}
		// 刷新按钮
		if (lindex == -2) {
			// 任务还未完成，不需要新开任务
			if (mTitleBar.getLoadState() || mPid == null)
				return;
			// 读取留言列表
			mTitleBar.setLoadState(true);
			// Refresh is ignored while the title bar shows loading or when there is no pid.
			// Resetting to zero makes the reply rebuild the list from the first page.
			mPageIndex = 0;
			XTask.articleCommentList(mPid, mPageIndex + 1, 20, mTaskHandler,
					null);
		}
	}

	class MainItemClickedListener extends MailItemListener {
		String mTid = null;
		String mUid = null;
		String mNickName = null;

		MainItemClickedListener(String tid, String uid,String nickName) {
			mTid = tid;
			mUid = uid;
			mNickName = nickName;
		}

		public void onClicked(MailItem item) {
			if (mUid != null) {
				// 点击item弹出选项框
				mListView.releaseBitmap(true);
				XListDialog dlg = new XListDialog(CommentListPage.this);
				dlg.setListener(new OnCommentListDlgListener(dlg,mUid, mNickName));
				dlg.addItem("回复留言", MainPage.oprationType.OTT_COMMENT);
				dlg.addItem("Ta的空间", MainPage.oprationType.OTT_LOOK_PICTURE);
				dlg.addItem("返回", MainPage.oprationType.OTT_RETURN);		
				dlg.show();
			}
		}

		public void onDeleteClicked(MailItem item) {
			if (mTid != null) {
				mTitleBar.setRightButtonVisible(false);
				item.setLoadingState(true);
				// The right button stays hidden until onHttpTaskCompleted restores it. The row is
				// passed along so the result can remove it.
				XTask.deleteArticleComment(mTid, mTaskHandler, item);
			}
		}
		
		public void onFeedBackClicked(MailItem item) {
			
		}
		
		public void onThumbClicked(MailItem item) {
			if( mUid != null ) {
				mListView.releaseBitmap(true);
				Bundle bundle = new Bundle();
				bundle.putString("uid", mUid);
				MainActivity.main.startNewPage(CommentListPage.this,PersonPage.class,bundle);
			}
		}
	}

	// 加载更多
	class ButtonClick extends ButtonItemListener {
		public void onClick(ButtonItem item) {
			// Ignores clicks while this button's request is pending.
			if (item.getLoadState())
				return;
			item.setLoadState(true);
			XTask
					.articleCommentList(mPid, mPageIndex + 1, 20, mTaskHandler,
							item);
		}
	}
	
	///点击item弹出回复留言，个人空间选项
	class OnCommentListDlgListener extends XListDialogListener {
		XListDialog mDlg = null;

		OnCommentListDlgListener(XListDialog dlg,String userid, String nickname) {
			mDlg = dlg;
			// These assignments set the page's reply-target fields, not fields of this listener,
			// so onDismiss can read them after the edit dialog closes.
			mUserid = userid;
			mNickname = nickname;
		}

		public void onItemSelected(XListDialog dialog, int select, Object data) {
			MainPage.oprationType type = (MainPage.oprationType) data;
			if (type == MainPage.oprationType.OTT_COMMENT) {
				// 关闭对话框
				mDlg.dismiss();
				if (mPid != null) {
					// The reply type is passed as dialog data and checked again in onDismiss, and
					// the page itself is the dismiss listener.
					XEditDialog dlg = new XEditDialog(CommentListPage.this,"回复留言", MainPage.enDismissType.reply);
					dlg.setOnDismissListener(CommentListPage.this);
					dlg.show();
				}
				return;
			} else if (type == MainPage.oprationType.OTT_LOOK_PICTURE) {
				mDlg.dismiss();
				Bundle bundle = new Bundle();
				bundle.putString("uid", mUserid);
				MainActivity.main.startNewPage(CommentListPage.this,PersonPage.class,bundle);
				return;
			} else if (type == MainPage.oprationType.OTT_RETURN) {
				mDlg.dismiss();
				return;
			}
		}
	}

}
