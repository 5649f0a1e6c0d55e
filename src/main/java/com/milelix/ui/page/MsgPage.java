/*
 * Shows a two-tab page of photo feeds, each tab backed by its own XListView that fills in pages of
 * results from the server. mTab holds the state for both tabs: the selected index, plus, per tab,
 * the last loaded page, whether the first load has run, and the loading flags. When a tab is first
 * shown, beginHttpTask starts a request through XTask with a TaskHandler that remembers the tab
 * and page. The handler clears the loading flags, refreshes the title bar and appends the new
 * items through appendViewData and fillMediaList.
 */
package com.milelix.ui.page;

import android.app.AlertDialog;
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
import com.milelix.ui.item.BaseItem;
import com.milelix.ui.item.ButtonItem;
import com.milelix.ui.item.CommentItem;
import com.milelix.ui.item.ImageBookItem;
import com.milelix.ui.item.ImgListItem;
import com.milelix.ui.item.PageFooter;
import com.milelix.ui.item.StaticItem;
import com.milelix.ui.item.TitleItem;
import com.milelix.ui.item.listener.ButtonItemListener;
import com.milelix.ui.item.listener.ImgListItemListener;
import com.milelix.ui.item.listener.TitleItemListener;
import com.milelix.util.Util;

import java.util.Vector;

public class MsgPage extends Page implements ITitleBarListener {
	protected int mCurTabIndex = 0;
	protected XTitleBarView mTitleBar;

	/**
	 * Page-wide tab state: curSel indexes dataInfos, and leftStr/rightStr are the title bar button
	 * texts.
	 */
	class TabInfo {
		public int curSel = 0;
		public String leftStr = "";
		public String rightStr = "";
		public BaseItemVectorInfo[] dataInfos = null;
	}

	protected TabInfo mTab;

	/**
	 * Per-tab state: hasDownloadedFirst makes showListView start only one automatic load,
	 * refreshFlag drives the title bar load indicator, loadMoreFlag hides the right button while a
	 * request is pending, and pageIndex is the last page that returned items, starting at 1.
	 */
	public class BaseItemVectorInfo {
		public String title = "";
		public boolean hasDownloadedFirst = false;
		public boolean refreshFlag = false;
		public boolean loadMoreFlag = false;
		XListView listView = null;
		int pageIndex = 1;
	}

	@Override
	public void OnRightSoft() {
		// Closes this page through MainActivity.main, the same action as the left title button.
		MainActivity.main.finishPage(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The list area is the display height minus Util.SYS_TASK_BAR_HEIGHT and the 44px title
		// bar; for example, an 800px display with a 25px task bar gives lists 731px tall placed at
		// y=44.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		int ScreenHeight = metric.heightPixels;
		ScreenHeight -= Util.SYS_TASK_BAR_HEIGHT;

		int TopBarHeight = 44;

		mTitleBar = new XTitleBarView(this, this);

		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.MATCH_PARENT, TopBarHeight, 0, 0);

		mAbsLayout.addView(mTitleBar, params);

		// Both list views share this rectangle and overlap; showListView picks the visible one by
		// toggling visibility.
		AbsoluteLayout.LayoutParams params2 = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.MATCH_PARENT, ScreenHeight - TopBarHeight,
				0, TopBarHeight);

		// mTab must be fully built before showListView and updateTitleViewState, which index into
		// dataInfos.
		mTab = new TabInfo();

		mTab.leftStr = "返回";
		mTab.rightStr = "";
		mTab.dataInfos = new BaseItemVectorInfo[2];
		mTab.dataInfos[0] = new BaseItemVectorInfo();
		mTab.dataInfos[0].title = "横向";
		mTab.dataInfos[0].listView = new XListView(this);
		mAbsLayout.addView(mTab.dataInfos[0].listView, params2);
		mTab.dataInfos[1] = new BaseItemVectorInfo();
		mTab.dataInfos[1].title = "纵向";
		mTab.dataInfos[1].listView = new XListView(this);
		mAbsLayout.addView(mTab.dataInfos[1].listView, params2);

		// Shows tab 0 and starts its first page load; curSel is still 0, so the title bar
		// selection matches.
		showListView(0);
		updateTitleViewState();
	}

	/**
	 * Passing -1 means the current tab, and any out-of-range index is ignored. The method hides
	 * every list and then shows the chosen one.
	 */
	void showListView(int titleIndex) {
		if (titleIndex == -1) {
			titleIndex = mTab.curSel;
		}

		if (titleIndex < 0 || titleIndex >= mTab.dataInfos.length)
			return;

		for (int i = 0; i < mTab.dataInfos.length; i++) {
			BaseItemVectorInfo info = mTab.dataInfos[i];
			info.listView.setVisibility(View.GONE);
		}

		mTab.dataInfos[titleIndex].listView.setVisibility(View.VISIBLE);
		
		// loadMoreFlag is set before the request so that the updateTitleViewState call inside
		// beginHttpTask hides the right button until TaskHandler clears the flag.
		if(mTab.dataInfos[titleIndex].hasDownloadedFirst == false) {
			mTab.dataInfos[titleIndex].hasDownloadedFirst = true;
			mTab.dataInfos[titleIndex].loadMoreFlag = true;
			beginHttpTask(titleIndex, mTab.dataInfos[titleIndex].pageIndex,
					true);
		} else {
			updateTitleViewState();
		}
	}

	@Override
	public void releaseAllBitmap() {
		// Asks each tab's list to release its bitmaps with releaseBitmap(true).
		for(int i=0;i<mTab.dataInfos.length;i++){
			mTab.dataInfos[i].listView.releaseBitmap(true);
		}
	}
	
	/**
	 * A titleIndex of -1 means the current tab, and a pageIndex of -1 means the page after the
	 * stored one; for example, a stored pageIndex of 3 requests page 4. Each request asks for 20
	 * items, the same size appendViewData compares against. The TaskHandler keeps the tab, page
	 * and isHead, so the reply reaches the tab that asked even if the user switches tabs
	 * meanwhile.
	 */
	public void beginHttpTask(int titleIndex, int pageIndex, boolean isHead) {
		if (titleIndex == -1) {
			titleIndex = mTab.curSel;
		}

		if (titleIndex < 0 || titleIndex >= mTab.dataInfos.length)
			return;

		if (pageIndex == -1) {
			pageIndex = mTab.dataInfos[titleIndex].pageIndex + 1;
		}

		if (titleIndex == 1) {
			XTask.msgPhoto(pageIndex, 20, new TaskHandler(titleIndex,
					pageIndex, isHead), null);
		} else if (titleIndex == 0) {
			XTask.msgLandPhoto(pageIndex, 20, new TaskHandler(titleIndex,
					pageIndex, isHead), null);
		}

		updateTitleViewState();
	}

	/**
	 * Rebuilds the title bar on every call: it is reset, the buttons are set, and then either one
	 * plain title is shown for a single tab or one selectable item is added per tab. The right
	 * button and load state then follow the current tab's flags.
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

		mTitleBar.setRightButtonVisible(!(mTab.dataInfos[mTab.curSel].loadMoreFlag));
		mTitleBar.setLoadState(mTab.dataInfos[mTab.curSel].refreshFlag);
		mTitleBar.setCurSel(mTab.curSel);
		mTitleBar.postInvalidate();
	}

	@Override
	public void OnTitleBarItemClicked(int index) {
		// -1: left button, -2: title; non-negative values select a tab
		if (index == -1) {
			MainActivity.main.finishPage(this);
		} else if (index >= 0) {
			mTab.curSel = index;
			showListView(mTab.curSel);
			updateTitleViewState();
		}
	}

	public XListView getListView(int titleIndex) {
		// Returns null for indexes outside dataInfos, which TaskHandler checks before touching the
		// list.
		if (titleIndex < 0 || titleIndex >= mTab.dataInfos.length)
			return null;
		return mTab.dataInfos[titleIndex].listView;
	}

	/**
	 * Handles the footer button added after each batch. getLoadState stops repeat clicks while a
	 * request is pending, and isHead=false keeps the existing items so the next page is appended.
	 */
	class ButtonClick extends ButtonItemListener {
		@Override
		public void onClick(ButtonItem item) {
			if (item.getLoadState() == false) {
				item.setLoadState(true);

				BaseItemVectorInfo info = getDataInfo(-1);

				if (info != null) {
					info.loadMoreFlag = true;
					beginHttpTask(-1, -1, false);
				}
			}
		}
	}

	/**
	 * For media-list data, the trailing footer button and any placeholder StaticItem are replaced;
	 * for photo-main data, only the trailing button is replaced. A new footer button is then
	 * added.
	 */
	void appendViewData(BaseItemVectorInfo vectorInfo, XData.XBaseData data, int pageIndex) {
		if (data == null) {
			AlertDialog.Builder bd = new AlertDialog.Builder(MsgPage.this);
			bd.setTitle("单选框");
			bd.setNegativeButton("取消", null);
			bd.setMessage("网络连接失败");
			bd.show();
		} else {
			XListView listView = vectorInfo.listView;

			if (listView != null) {

				// The do/while(false) loop lets break skip to the end; the return at the null
				// media list also skips postInvalidate.
				do {
					if (data == null)
						break;
					if (data.getClass() == XData.XDataMediaListCount.class) {
						Vector<XData.XDataMedia> lstMedias = null;

						if (data.getClass() == XData.XDataMediaListCount.class) {
							XData.XDataMediaListCount d = (XData.XDataMediaListCount) data;
							lstMedias = d.mediaList;
						}

						if (lstMedias == null) {
							return;
						}

						// The item at count-2 is read before anything is removed, because a
						// placeholder sits just before the button. After the placeholder is
						// removed, the button is still last, so the next removal takes it.
						BaseItem preT = listView.getItem(listView
								.getItemCount() - 2);
						if (preT != null
								&& preT.getClass() == StaticItem.class) {
							listView.removeItem(preT);
						}

						listView.removeItem(listView
								.getItemCount() - 1);

						// A placeholder is added only when the first page is empty. pageIndex
						// advances only when items arrived, so after an empty page 3 with a stored
						// value of 2, the next load more asks for page 3 again.
						if (lstMedias.size() == 0 && pageIndex == 1) {
							listView.addItem(new StaticItem(listView, "目前还没有最新图片", 10,
									10, 10, 10, StaticItem.AlignType.center));
						} else {
							if (lstMedias.size() > 0) {
								vectorInfo.pageIndex = pageIndex;
							}
							fillMediaList(listView, lstMedias);
						}

						// A batch of fewer than 20 items gets the all-loaded text; a full batch
						// gets the load-more text.
						listView.addItem(new ButtonItem(listView, null, (lstMedias.size() < 20 ? "已经加载全部"
								: "加载更多..."), 0xffaaaaaa, new ButtonClick()));
					} else if (data.getClass() == XData.XDataPhotoMain.class) {
						listView.removeItem(listView.getItemCount() - 1);

						XData.XDataPhotoMain d = (XData.XDataPhotoMain) data;
						if (d.lstImages.size() > 0) {
							vectorInfo.pageIndex = pageIndex;
							// The whole batch goes into one ImgListItem. Its listener is given tab
							// 1, so finishing the image download clears tab 1's refreshFlag.
							ImgListItem imgListItem = new ImgListItem(
									listView, d.lstImages,
									new ImgListItemClickListener(d, 1));

							listView.addItem(imgListItem);
							imgListItem.RedownloadImages();
						}
						listView.addItem(new ButtonItem(listView, null, (d.lstImages.size() < 20 ? "已经加载全部"
								: "加载更多..."), 0xffaaaaaa, new ButtonClick()));
					}
					listView.postInvalidate();
				} while (false);
			}
		}
	}

	class ImgListItemClickListener extends ImgListItemListener {

		ImgListItemClickListener(XData.XDataPhotoMain data, int titleIndex) {
			mData = data;
			this.titleIndex = titleIndex;
		}

		@Override
		public void OnClick(ImgListItem listItem, int ImageIndex) {
			// Opens MediaPage with the pid of the tapped image at ImageIndex in this batch.
			Bundle bundle = new Bundle();
			bundle.putString("pid", mData.lstImages.get(ImageIndex).pid);
			MainActivity.main.startNewPage(MsgPage.this, MediaPage.class,
					bundle);
		}

		@Override
		public void OnImageRedownloadCompleted(ImgListItem listItem) {
			mTab.dataInfos[titleIndex].refreshFlag = false;
			updateTitleViewState();
		}

		XData.XDataPhotoMain mData;
		int titleIndex;
	}

	void fillMediaList(XListView listView, Vector<XData.XDataMedia> medias) {
		if (medias != null) {
			try {
				// Lets the list trim old content before the new batch is added.
				listView.removeSecondPageIfBigThenMaxPageNum();

				// Each media adds a TitleItem (avatar only when strHeaderUrl is set), then an
				// ImageBookItem holding picUrl followed by every entry in picUrls, then a
				// CommentItem. Any exception stops the batch with only a stack trace, and items
				// already added stay in the list.
				for (int i = 0; i < medias.size(); i++) {
					XData.XDataMedia data = medias.get(i);

					listView.addItem(new TitleItem(listView,
							(data.strHeaderUrl == null ? null : new XImage(
									data.strHeaderUrl, true, true)),
							data.nickName, data.time, data.address, data.dis,
							new TitleItemClickListener(data)));

					ImageBookItem book = new ImageBookItem(listView, null);

					book
							.addImageItem((data.picUrl == null ? null
									: new XImage(data.picUrl, true, true)));

					for (int j = 0; j < data.picUrls.size(); j++) {
						book
								.addImageItem((data.picUrls.get(j) == null ? null
										: new XImage(data.picUrls.get(j), true,
												true)));
					}

					listView.addItem(book);
					listView.addItem(new CommentItem(listView, data, true, null));
				}
				// A PageFooter marks the end of each non-empty batch.
				if (medias.size() > 0) {
					listView.addItem(new PageFooter(listView));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class TitleItemClickListener extends TitleItemListener {

		TitleItemClickListener(XData.XDataMedia media) {
			mMedia = media;
		}

		@Override
		public void OnClick(TitleItem titleItem) {
			// Bitmaps of both tabs are released before PersonPage opens with the poster's uid.
			releaseAllBitmap();
			
			Bundle bundle = new Bundle();
			bundle.putString("uid", mMedia.uid);
			MainActivity.main.startNewPage(MsgPage.this, PersonPage.class,
					bundle);
		}

		XData.XDataMedia mMedia;
	}

	/**
	 * Each request gets its own handler, and the constructor arguments fix which tab and page the
	 * reply belongs to.
	 */
	class TaskHandler extends Handler {
		int titleIndex;
		int pageIndex;
		boolean isHead;

		public TaskHandler(int titleIndex, int pageIndex, boolean isHead) {
			this.titleIndex = titleIndex;
			this.isHead = isHead;
			this.pageIndex = pageIndex;
		}

		boolean isCurView(int titleIndex) {
			if (titleIndex == mTab.curSel) {
				return true;
			}

			return false;
		}

		@Override
		public void handleMessage(Message msg) {
			// 1、更新Loading状态
			mTab.dataInfos[titleIndex].refreshFlag = false;
			mTab.dataInfos[titleIndex].loadMoreFlag = false;

			XListView listView = getListView(titleIndex);
			if (listView != null) {
				listView.setLoadingState(false);
			}

			updateTitleViewState();

			// 2、得到数据

			XTask.XTaskData taskData = null;

			Bundle b = msg.getData();
			if (b != null) {
				// The result arrives in the message Bundle under "result" as a serialized
				// XTask.XTaskData; a missing result shows a toast built from
				// Util.getErrorMessage(1).
				taskData = (XTask.XTaskData) b.getSerializable("result");
			}

			if (taskData == null || taskData.resultData == null) {
				Toast.makeText(MsgPage.this, Util.getErrorMessage(1),
						Toast.LENGTH_SHORT).show();
			} else {
				// 3、填充列表

				try {
					switch (msg.what) {
					case XTask.XTASK_ID_MSG_PHOTO:
						data: {
							if (taskData == null || taskData.resultData == null) {
								break data;
							}

							if (listView != null) {
								// A head request drops the old items before the first page is
								// added, so a reload does not duplicate the feed.
								if (isHead) {
									// 先把旧的删掉
									listView.resetContent();
								}

								appendViewData(
										mTab.dataInfos[titleIndex],	taskData.resultData, pageIndex);
							} else {
								return;
							}
						}
						break;
					case XTask.XTASK_ID_MSG_LANDSCAPE:
						photo: {
							if (taskData == null || taskData.resultData == null) {
								break photo;
							}

							if (listView != null) {
								if (isHead) {
									// 先把旧的删掉
									listView.resetContent();
								}

								appendViewData(
										mTab.dataInfos[titleIndex],
										taskData.resultData,
										pageIndex);
							} else {
								return;
							}
						}
						break;
					default:
						break;
					}
				} catch (Exception e) {
					// A failure while filling the list is only printed, and super.handleMessage is
					// skipped.
					e.printStackTrace();
					return;
				}

				super.handleMessage(msg);
			}
		}
	}

	public BaseItemVectorInfo getDataInfo(int titleIndex) {
		// A titleIndex of -1 means the current tab; null is returned for out-of-range indexes, and
		// ButtonClick checks for null.
		if (titleIndex == -1) {
			titleIndex = mTab.curSel;
		}

		if (titleIndex < 0 || titleIndex >= mTab.dataInfos.length)
			return null;

		return mTab.dataInfos[titleIndex];
	}

	@Override
	protected void onDestroy() {
		// Each list's bitmaps are released with releaseBitmapStrong before the base class tears
		// down the page.
		for(int i=0;i<mTab.dataInfos.length;i++){
			mTab.dataInfos[i].listView.releaseBitmapStrong();
		}
		super.onDestroy();
	}
}
