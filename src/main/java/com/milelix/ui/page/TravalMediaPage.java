/*
 * Shows the photos posted to one travel record (the "tid" extra) as a paged list under a title
 * bar. When the "mytravalfalg" extra is 1, it also adds a bottom bar that opens the camera page,
 * and the right title button then opens a menu that can delete the record. onCreate builds the
 * layout and calls showListView, which starts the first XTask.getTravalPhoto request through
 * beginHttpTask. Each reply reaches a TaskHandler, which clears the loading flags and passes the
 * data to appendViewData and fillMediaList to add list items. Load-more, pull-up and title-button
 * refreshes all go through beginHttpTask and share the paging and loading state kept in mTab's
 * single BaseItemVectorInfo.
 */
package com.milelix.ui.page;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.milelix.ui.control.IBottomViewListener;
import com.milelix.ui.control.ITitleBarListener;
import com.milelix.ui.control.XBottomView;
import com.milelix.ui.control.XListView;
import com.milelix.ui.control.XListViewListener;
import com.milelix.ui.control.XTitleBarView;
import com.milelix.ui.dialog.XListDialog;
import com.milelix.ui.dialog.XListDialogListener;
import com.milelix.ui.item.BaseItem;
import com.milelix.ui.item.ButtonItem;
import com.milelix.ui.item.CommentItem;
import com.milelix.ui.item.ImageBookItem;
import com.milelix.ui.item.PageFooter;
import com.milelix.ui.item.StaticItem;
import com.milelix.ui.item.TitleItem;
import com.milelix.ui.item.TravelHeaderItem;
import com.milelix.ui.item.listener.ButtonItemListener;
import com.milelix.ui.item.listener.TitleItemListener;
import com.milelix.ui.item.listener.TravelHeaderItemListener;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

import java.util.Vector;

public class TravalMediaPage extends Page implements ITitleBarListener {

	protected String mClassName;
	protected String mTid;
	public TabInfo mTab;
	protected XTitleBarView mTitleBar;

	protected int mCurTabIndex = 0;
	/**
	 * Read from the "mytravalfalg" extra. A value of 1 adds the bottom bar and, together with
	 * EXTEND_VERSION 3, switches the right title button from refresh to an options menu.
	 */
	protected int mMyTravalFlag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 获取设备屏幕相关参数
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The list fills the screen below the title bar, and the bottom bar sits at deviceHeight -
		// 44. For example, a 800px screen with a 40px status bar gives deviceHeight 760, a list
		// height of 716 and a bottom bar at y 716.
		int deviceHeight = dm.heightPixels - Util.SYS_TASK_BAR_HEIGHT; // 减去系统状态栏的高度
		int titleBarHeight = 44;
		int bottomHeight = 44;

		// 创建标题栏
		mTitleBar = new XTitleBarView(this, this);
		AbsoluteLayout.LayoutParams titleParams = new AbsoluteLayout.LayoutParams(
			-1, titleBarHeight, 0, 0);
		mAbsLayout.addView(mTitleBar, titleParams);

		// 创建列表
		AbsoluteLayout.LayoutParams listParams = null;
		listParams = new AbsoluteLayout.LayoutParams(-1, deviceHeight
			- titleBarHeight, 0, titleBarHeight);

		mClassName = null;

		// Extras are read before mTab is built because the title, the record id and the right
		// button text all depend on them. Without extras mClassName stays null and mTid is never
		// set.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			mClassName = bundle.getString("classname");
			mTid = bundle.getString("tid");
			mMyTravalFlag = bundle.getInt("mytravalfalg");
		}

		// 标题栏下面的主体内容
		mTab = new TabInfo();
		mTab.leftStr = "返回";
		if (mMyTravalFlag == 1
				|| XGlobalData.EXTEND_VERSION == 3) {
			mTab.rightStr = "选项";
		} else {
			mTab.rightStr = "刷新";
		}
		mTab.dataInfos = new BaseItemVectorInfo[1];
		mTab.dataInfos[0] = new BaseItemVectorInfo();
		mTab.dataInfos[0].title = mClassName;
		mTab.dataInfos[0].listView = new XListView(this);
		mTab.dataInfos[0].listView.setListener(listViewListener);
		mAbsLayout.addView(mTab.dataInfos[0].listView, listParams);

		if (mMyTravalFlag == 1) {
			// The 44px bottom space matches bottomHeight, so the last list items are not hidden
			// behind the bottom bar that overlaps the list.
			mTab.dataInfos[0].listView.setBottomSpace(44);
			mBottomView = new XBottomView(this, bottomListner);
			mBottomView.type = 1;
			AbsoluteLayout.LayoutParams bottomLayout = new AbsoluteLayout.LayoutParams(
					-1, bottomHeight, 0, deviceHeight - bottomHeight);
			mAbsLayout.addView(mBottomView, bottomLayout);
		}

		// 显示第一项
		showListView(0);

		// 更新标题栏显示的内容
		updateTitleViewState();

	}

	XListViewListener listViewListener = new XListViewListener() {

		// The refreshFlag guard stops a second pull-up from sending a duplicate request while one
		// is pending. TaskHandler clears the flag when the reply arrives.
		public void onRefreshUpRelease(XListView listView) {

			// 未在刷新时才发起刷新
			if (!mTab.dataInfos[0].refreshFlag) {
				mTab.dataInfos[0].hasDownloadedFirst = true;
				mTab.dataInfos[0].loadMoreFlag = true;
				mTab.dataInfos[0].refreshFlag = true;
				beginHttpTask(0,
						1, true);
			}

		}

		public boolean IsLoadingState() {
			return mTab.dataInfos[0].refreshFlag;
		}
	};

	XBottomView mBottomView;
	IBottomViewListener bottomListner = new IBottomViewListener() {

		boolean extended = false;

		@Override
		public void OnLeftItemClicked(XBottomView toolBar) {
		}

		@Override
		public void OnCenterItemClicked(final XBottomView toolBar) {
			// The camera page receives empty location fields and only the record id. The static
			// UploadPage.gMediaPage link is set before navigating so the upload flow can refer
			// back to this page.
			Bundle bundle = new Bundle();
			bundle.putString("classname", "");
			bundle.putString("city", "");
			bundle.putString("lat", "");
			bundle.putString("lon", "");
			bundle.putString("province", "");
			bundle.putString("area", "");
			bundle.putString("trid", mTid);
			UploadPage.gMediaPage = TravalMediaPage.this;
			MainActivity.main.startNewPage(TravalMediaPage.this,
					CameraPage.class, bundle);
		}

		@Override
		public void OnRightItemClicked(XBottomView toolBar) {
		}
	};
	

	/**
	 * Paging and loading state for one list. pageIndex is the last page shown (starting at 1), and
	 * pid holds the media id of the last item of the latest non-empty page.
	 */
	public class BaseItemVectorInfo {
		public String title = "";
		public String pid = "";
		public boolean hasDownloadedFirst = false;
		public boolean refreshFlag = false; // 是否正在刷新
		public boolean loadMoreFlag = false; // 是否正在加载更多
		XListView listView = null;
		int pageIndex = 1;
	}

	public class TabInfo {
		public int curSel = 0; // 当前选项
		public String leftStr = "";
		public String rightStr = "";
		public BaseItemVectorInfo[] dataInfos = null; // 项集合
	}

	/**
	 * An index of -1 means the current tab. Out-of-range values are ignored. Only the first visit
	 * to a list triggers a download. Later visits only refresh the title bar.
	 */
	void showListView(int index) {
		if (index == -1) {
			index = mTab.curSel;
		}

		if (index < 0 || index >= mTab.dataInfos.length) {
			return;
		}

		for (int i = 0; i < mTab.dataInfos.length; i++) {
			BaseItemVectorInfo info = mTab.dataInfos[i];
			info.listView.setVisibility(View.GONE);
		}

		mTab.dataInfos[index].listView.setVisibility(View.VISIBLE);

		if (!mTab.dataInfos[index].hasDownloadedFirst) {
			mTab.dataInfos[index].hasDownloadedFirst = true;
			mTab.dataInfos[index].loadMoreFlag = true;
			beginHttpTask(index, mTab.dataInfos[index].pageIndex, true);
		} else {
			updateTitleViewState();
		}
	}

	@Override
	public void releaseAllBitmap() {
		for (int i = 0; i < mTab.dataInfos.length; i++) {
			mTab.dataInfos[i].listView.releaseBitmap(true);
		}
	}

	/**
	 * A pageIndex of -1 means the page after the one last shown. For example, with info.pageIndex
	 * 2, the request asks for page 3 with 20 items per page. Only index 0 has a request, and the
	 * title bar is refreshed afterward so its loading state reflects the flags set by the caller.
	 */
	public void beginHttpTask(int index, int pageIndex, boolean resetContext) {
		if (index == -1) {
			index = mTab.curSel;
		}

		if (index < 0 || index >= mTab.dataInfos.length) {
			return;
		}

		if (pageIndex == -1) {
			pageIndex = mTab.dataInfos[index].pageIndex + 1;
		}

		if (index == 0) {
			XTask.getTravalPhoto(pageIndex,
					20, mTid,
					new TaskHandler(index, pageIndex, resetContext), null);
		}

		updateTitleViewState();
	}

	class TaskHandler extends Handler {
		int titleIndex;
		/**
		 * True for a fresh load (first page or refresh), which clears the list before appending.
		 * False for load-more, which appends instead.
		 */
		boolean resetContext; // 是否需要重新分页
		int pageIndex = 1;

		public TaskHandler(int titleIndex, int pageIndex, boolean resetContext) {
			this.titleIndex = titleIndex;
			this.resetContext = resetContext;
			this.pageIndex = pageIndex;
		}

		boolean isCurView(int index) {
			return index == mTab.curSel;
		}

		public void handleMessage(Message msg) {
			// Flags, the progress dialog and the list's loading indicators are reset before the
			// result is checked, so failed replies also stop the spinners.
			mTab.dataInfos[titleIndex].refreshFlag = false;
			mTab.dataInfos[titleIndex].loadMoreFlag = false;
			if (mProgress != null) {
				mProgress.dismiss();
			}
			XListView listView = getListView(titleIndex);
			if (listView != null) {
				listView.setLoadingState(false);
				listView.EndRefreshUp();
			}

			updateTitleViewState();

			Bundle b = msg.getData();
			XTask.XTaskData taskData = null;
			if (b != null) {
				taskData = (XTask.XTaskData) b.getSerializable("result");
			}
			if (taskData == null || taskData.resultData == null) {
				Toast.makeText(TravalMediaPage.this,
						Util.getErrorMessage(1),
						Toast.LENGTH_SHORT).show();
				// On a failed load-more, the trailing button is reset so the user can tap it
				// again. A failed refresh leaves the list untouched.
				if (!resetContext && listView != null) {
					listView.resetLastButton();
				}
				return;
			}

			try {
				switch (msg.what) {
				case XTask.XTASK_ID_GET_TRAVALPHOTO: {
					if (taskData.resultData != null) {
						if (listView != null) {
							// 当重刷时，先清空存储的数据
							if (resetContext) {
								// The list is cleared only after a successful reply, so a failed
								// refresh keeps the old content.
								listView.resetContent();
							}

							appendViewData(mTab.dataInfos[titleIndex],
									taskData.resultData, this.pageIndex);
							// 首项时更新上传数据项 (after the page: appendViewData drops the last item as its button)
							if (resetContext && titleIndex == 0) {
								XGlobalData
										.updateUploadDataItem(listView);
							}
						}
					}
				}
					break;
				case XTask.XTASK_ID_DEL_TRAVAL: {

					XData.XGoodResult res = (XData.XGoodResult) taskData.resultData;
					// A result of 0 means the deletion succeeded. The page then returns a
					// "success" extra to its caller, using MyTravalPage.REQUEST_CODE_DELTRAVAL as
					// the result code, and closes itself.
					if (res != null && res.result == 0) {
						Intent intent = new Intent();

						Bundle bundle = new Bundle();
						bundle.putBoolean("success", true);
						intent.putExtras(bundle);
						setResult(MyTravalPage.REQUEST_CODE_DELTRAVAL, intent);

						MainActivity.main.finishPage(TravalMediaPage.this);
					} else {
						Toast.makeText(TravalMediaPage.this, "删除游迹失败",
								Toast.LENGTH_SHORT).show();
					}
				}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			super.handleMessage(msg);
		}
	}

	/**
	 * Rebuilds the title bar from mTab each time. With one list the title is its text (the
	 * "classname" extra, possibly null). With several lists, each title becomes a selectable item.
	 * The load indicator follows the current list's refreshFlag.
	 */
	public void updateTitleViewState() {

		mTitleBar.resetItem();

		mTitleBar.setButtonTexts(mTab.leftStr, true, mTab.rightStr);
		if (mTab.dataInfos.length == 1) {
			mTitleBar.setTitle(mTab.dataInfos[0].title);
		} else {
			for (int i = 0; i < mTab.dataInfos.length; i++) {
				mTitleBar.addItem(mTab.dataInfos[i].title);
			}
		}
		mTitleBar.setLoadState(mTab.dataInfos[mTab.curSel].refreshFlag);

		mTitleBar.setCurSel(mTab.curSel);
		mTitleBar.postInvalidate();
	}

	void appendViewData(BaseItemVectorInfo info, XData.XBaseData resultData,
			int pageIndex) {

		if (resultData == null) {
			AlertDialog.Builder bd = new AlertDialog.Builder(this);
			bd.setTitle("单选框");
			bd.setNegativeButton("取消", null);
			bd.setMessage("网络连接失败");
			bd.show();
		} else {

			XListView listView = info.listView;
			if (listView == null || resultData == null) {
				return;
			}

			try {
				// Only an exact XDataTravalMediaListCount is handled. Any other result class
				// leaves the list unchanged apart from the final invalidate.
				if (resultData.getClass() == XData.XDataTravalMediaListCount.class) {

					XData.XDataTravalMediaListCount travelData = (XData.XDataTravalMediaListCount) resultData;

					Vector<XData.XDataMedia> mediaList = travelData.mediaList;
					if (mediaList == null) {
						return;
					}
					// 删除无数据项
					BaseItem baseItem = listView.getItem(listView
							.getItemCount() - 2);
					if (baseItem != null
							&& baseItem.getClass() == StaticItem.class) {
						listView.removeItem(baseItem);
					}

					// 删除加载按钮
					listView.removeItem(listView.getItemCount() - 1);

					// 添加游迹提要
					if (pageIndex == 1) {
						String page = "browser/getuserphoto.jsp?";
						String headerUrl = XGlobalData.service + page + "sid="
								+ XGlobalData.sid + "&" + "ver=" + XGlobalData.ver
								+ "&" + "uid=" + travelData.travalmedia.id + "&"
								+ "cid=" + XGlobalData.cid + "&" + "vid="
								+ XGlobalData.vid;
						listView.addItem(new TravelHeaderItem(listView,
								new XImage(headerUrl, true, true,
										XGlobalData.mImgSmile.getBitmap()),
								travelData.travalmedia.title,
								travelData.travalmedia.detail,
								travelData.travalmedia.name,
								travelData.travalmedia.time,
								new XTravelHeaderItemListener(
										travelData.travalmedia.id)));
					}

					// 添加游迹图片列表，如果没有数据，则显示默认项
					if (mediaList.size() == 0 && pageIndex == 1) { // 无数据项
						listView.addItem(new StaticItem(listView,
								"目前还没有最新图片", 10, 10, 10, 10,
								StaticItem.AlignType.center));
					} else {
						info.pageIndex = pageIndex;
						if (mediaList.size() > 0) {
							info.pid = mediaList.get(mediaList.size() - 1).mediaid;
						}
						fillMediaList(listView, mediaList);
					}

					// 添加加载更多
					listView.addItem(new ButtonItem(listView, null,
							(mediaList.size() < 20) ? "已经加载全部"
									: "加载更多...", 0xffAAAAAA, new ButtonClick(
									listView)));
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			listView.postInvalidate();
		}
	}

	/**
	 * Unlike getListView, this maps -1 to the current tab.
	 */
	public BaseItemVectorInfo getDataInfo(int titleIndex) {
		if (titleIndex == -1) {
			titleIndex = mTab.curSel;
		}
		if (titleIndex < 0 || titleIndex >= mTab.dataInfos.length) {
			return null;
		}
		return mTab.dataInfos[titleIndex];

	}

	@Override
	protected void onDestroy() {
		for (int i = 0; i < mTab.dataInfos.length; i++) {
			// Each list's images are released before the activity is torn down.
			mTab.dataInfos[i].listView.releaseBitmapStrong();
		}
		super.onDestroy();
	}

	void fillMediaList(XListView listview, Vector<XData.XDataMedia> mediaList) {
		// 分页
		try {
			if (mediaList == null || (mediaList.size() == 0)) {
				return;
			}
			// This is called once per non-empty page, before that page's items are added.
			listview.removeSecondPageIfBigThenMaxPageNum();
		
			for (int i = 0; i < mediaList.size(); i++) {
				XData.XDataMedia media = mediaList.get(i);
				// Each media entry becomes three rows: a title row with an optional avatar, an
				// image row with picUrl first followed by every entry of picUrls, and a comment
				// row. Null URLs are passed as null images.
				listview.addItem(new TitleItem(listview,
						media.strHeaderUrl == null ? null : new XImage(
								media.strHeaderUrl, true, true), media.nickName,
						media.time, media.address, media.dis,
						new TitleItemClickListener(media)));

				ImageBookItem imgBookItem = new ImageBookItem(listview, null);
				imgBookItem.addImageItem((media.picUrl == null) ? null
						: new XImage(media.picUrl, true, true));

				for (int k = 0; k < media.picUrls.size(); k++) {
					imgBookItem
							.addImageItem((media.picUrls.get(k) == null) ? null
									: new XImage(media.picUrls.get(k), true,
											true));
				}
				listview.addItem(imgBookItem);

				listview.addItem(new CommentItem(listview, media,
						XGlobalData.sRegistFlag, null));

			}

			// A footer follows every non-empty page. If an exception stops filling partway, the
			// items already added remain and no footer is added.
			if (mediaList.size() > 0) {
				listview.addItem(new PageFooter(listview));
			}
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}

	class ButtonClick extends ButtonItemListener {
		XListView mlistview = null;

		public ButtonClick(XListView listview) {
			mlistview = listview;
		}

		@Override
		public void onClick(ButtonItem item) {
			// The button's load state blocks repeated taps until the reply resets it.
			if (!item.getLoadState()) {
				item.setLoadState(true);
				BaseItemVectorInfo info = getDataInfo(-1);
				if (info != null) {
					info.loadMoreFlag = true;
					// Both -1 arguments resolve inside beginHttpTask to the current tab and the
					// next page, without clearing the list.
					beginHttpTask(-1, -1, false);
				}
			}
		}
	}

	public XListView getListView(int index) {
		if (index < 0 || index >= mTab.dataInfos.length) {
			return null;
		}
		return mTab.dataInfos[index].listView;
	}

	class TitleItemClickListener extends TitleItemListener {

		XData.XDataMedia mMedia = null;

		TitleItemClickListener(XData.XDataMedia media) {
			mMedia = media;
		}

		@Override
		public void OnClick(TitleItem item) {
			// Bitmaps are released before opening the profile page of the entry's uploader.
			releaseAllBitmap();
			Bundle bundle = new Bundle();
			bundle.putString("uid", mMedia.uid);
			MainActivity.main.startNewPage(TravalMediaPage.this,
					PersonPage.class, bundle);
		}

	}

	/**
	 * Shown only while a deletion is pending. TaskHandler dismisses it on any reply while it is
	 * non-null.
	 */
	ProgressDialog mProgress = null;

	Util.OnQueryDlgListener mDeleteListener = new Util.OnQueryDlgListener() {

		public void onButtonSelected(DialogInterface dlg, int index) {
			dlg.dismiss();

			// Only button index 1 starts the deletion. The progress dialog is indeterminate and
			// cannot be cancelled, so the page is blocked until the reply arrives. The reply is
			// handled with list 0 and resetContext true.
			if (index == 1) {
				mProgress = ProgressDialog.show(TravalMediaPage.this, "提示",
						"正在删除...", true, false);
				XTask.deleteTraval(mTid, new TaskHandler(0, 1, true), null);
			}
		}
	};

	/**
	 * Tags attached to the options menu rows, and read back in ListDilaogListener to decide the
	 * action.
	 */
	public enum oprationType {
		OTT_RETURN, OTT_DELETE
	}

	class ListDilaogListener extends XListDialogListener {
		@Override
		public void onItemSelected(XListDialog dialog, int index, Object data) {
			oprationType type = (oprationType) data;
			if (type == oprationType.OTT_DELETE) {
				Util.showQueryDlg(TravalMediaPage.this, "您确定要删除此游迹吗?", "提示",
						"是", "否", null, mDeleteListener);
				dialog.dismiss();
			} else if (type == oprationType.OTT_RETURN) {
				dialog.dismiss();
			}
		}
	}

	@Override
	public void OnTitleBarItemClicked(int index) {
		// -1 is the left button and -2 the right button. Both checks run independently.
		if (index == -1) { // 点击左键，关闭当前页面

			MainActivity.main.finishPage(TravalMediaPage.this);
		}

		if (index == -2) { // 点击右键，显示选项菜单或刷新列表
			if (mMyTravalFlag == 1
					|| XGlobalData.EXTEND_VERSION == 3) {
				XListDialog dlg = new XListDialog(this);
				dlg.setListener(new ListDilaogListener());
				dlg.addItem("删  除", oprationType.OTT_DELETE);
				dlg.addItem("取  消", oprationType.OTT_RETURN);
				dlg.show();

			} else {
				// Unlike the pull-up listener, this refresh does not first check refreshFlag, so
				// tapping while a request is pending sends another page-1 request.
				mTab.dataInfos[0].hasDownloadedFirst = true;
				mTab.dataInfos[0].loadMoreFlag = true;
				mTab.dataInfos[0].refreshFlag = true;
				beginHttpTask(0, 1, true);
			}
		}
	}

	@Override
	public void OnRightSoft() {
		MainActivity.main.finishPage(TravalMediaPage.this);
	}

	class XTravelHeaderItemListener extends TravelHeaderItemListener {
		String mUid = null;

		public XTravelHeaderItemListener(String uid) {
			mUid = uid;
		}

		@Override
		public void onTravelHeaderClick(TravelHeaderItem item) {
			// Headers built from a record with a null id do nothing when tapped.
			if (mUid != null) {
				Bundle bundle = new Bundle();
				bundle.putString("uid", mUid);
				MainActivity.main.startNewPage(TravalMediaPage.this,
						PersonPage.class, bundle);
			}
		}

	}

}
