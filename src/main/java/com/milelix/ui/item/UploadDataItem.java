/*
 * Shows one pending media upload as a list row with a thumbnail, a status line, a spinner or retry
 * icon, and a delete icon. When it is built with upload data, the constructor starts the upload
 * through XTask.uploadMedia and passes the item's own handler, which later receives the result. On
 * success the handler removes the row and its data from XGlobalData.sUploadDataList and starts a
 * reload of either mediaPage or the main page. On failure it switches the row to the retry icon.
 * onDraw records the retry and delete rectangles, and OnPointerReleased hit-tests a tap against
 * those rectangles, so the buttons only respond after the row has been drawn once.
 */
package com.milelix.ui.item;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.milelix.activity.MainActivity;
import com.milelix.data.XData;
import com.milelix.image.XImage;
import com.milelix.task.XTask;
import com.milelix.ui.control.XListView;
import com.milelix.ui.item.listener.UploadDataItemListener;
import com.milelix.ui.page.ActiveMediaPage;
import com.milelix.ui.page.MainPage;
import com.milelix.ui.page.Page;
import com.milelix.ui.page.TravalMediaPage;
import com.milelix.util.BooleanContainer;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

public class UploadDataItem extends BaseItem
{
	UploadDataItemListener mListener = null;
	private String mStateStr = "";
	private XImage mImgThumb = null;
	/**
	 * Filled in by onDraw. It stays an empty Rect until the retry icon is first drawn, and
	 * contains() on an empty Rect is false, so a tap there does nothing before that.
	 */
	private Rect mRefreshRect = new Rect();
	private Rect mDeleteRect = new Rect();
	/**
	 * Chooses between the spinner and the retry icon in onDraw, and blocks a second upload from
	 * the retry tap while a request is running.
	 */
	private boolean mIsUploading = false;
	/**
	 * Frame index into XGlobalData.imgSLoad. It advances once per drawn frame while uploading and
	 * wraps after 11, so it cycles through 0 to 11.
	 */
	private int loadIndex = 0;
	XTask.UploadMediaData mMediaData = null;
	/**
	 * Shared by every instance. The first constructed item loads all three images together, and
	 * the null check on imgRefresh keeps later items from loading them again.
	 */
	static XImage imgRefresh = null;
	static XImage imgDelete = null;
	static XImage imgBK = null;
	/**
	 * A successful upload reloads this page if it is an ActiveMediaPage or TravalMediaPage; when
	 * it is null, the main page is reloaded instead.
	 */
	public Page mediaPage = null;
	public UploadDataItem(XListView parent, String strState, XImage img, XTask.UploadMediaData data, UploadDataItemListener listener)
	{
		super(parent);
		mMediaData = data;
		mStateStr = strState;
		mImgThumb = img;
		mListener = listener;
		if(imgRefresh == null)
		{
			imgRefresh = new XImage();
			imgDelete = new XImage();
			imgBK = new XImage();
			imgRefresh.LoadAssetsImage("re_upload.png", mParent.getContext());
			imgDelete.LoadAssetsImage("upload_close.png", mParent.getContext());
			imgBK.LoadAssetsImage("upload_item_bk.png", mParent.getContext());
		}
		// The upload starts as soon as the item is created; the result comes back through handler.
		if(mMediaData != null)
		{
			XTask.uploadMedia(mMediaData, handler, null);
			mIsUploading = true;
		}
		
	}
	public void setUploading(boolean value)
	{
		mIsUploading = value;
	}
	public void setText(String strText)
	{
		mStateStr = strText;
	}
	/**
	 * Created during field initialisation, so it binds to the Looper of the thread that builds the
	 * item, and handleMessage runs on that thread.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Bundle b = msg.getData();
			XTask.XTaskData taskData = null;
			if(b != null)
			{
				taskData = (XTask.XTaskData) b.getSerializable("result");
			}
			// A missing bundle, result or result data counts as a failure: the spinner stops, the
			// status text changes, and the parent is redrawn so the retry icon appears.
			if(taskData == null || taskData.resultData == null)
			{
				Log.d("tag","taskData is null");
				setUploading(false);
				mStateStr = "上传失败";
				mParent.postInvalidate();
				return;
			}
			switch (msg.what)
			{
				// upload media result
				case XTask.XTASK_ID_UPLOAD_MEDIA:
				{
					if(taskData.resultData != null)
					{
						XData.XGoodResult res = (XData.XGoodResult) taskData.resultData;
						// Only 0 and -1 are handled. Any other result leaves mIsUploading true, so
						// the spinner keeps animating.
						if(res.result == 0)
						{
							mStateStr = "上传成功";
							// The row is taken out of both the list view and the global upload
							// list, so it is not rebuilt later.
							mParent.removeItem(UploadDataItem.this);
							XGlobalData.sUploadDataList.remove(mMediaData);
							if(mediaPage != null)
							{
								// Exact class comparison, so a subclass of either page type
								// matches neither branch and gets no reload.
								if(mediaPage.getClass() == ActiveMediaPage.class)
								{
									ActiveMediaPage aMediaPage = (ActiveMediaPage) mediaPage;
									// Clears the first tab's pid and flags it as refreshing before
									// beginHttpTask(0, 1, true) starts the request.
									aMediaPage.mTab.dataInfos[0].pid = "";
									aMediaPage.mTab.dataInfos[0].refreshFlag = true;
									aMediaPage.beginHttpTask(0, 1, true);
								}
								else if(mediaPage.getClass() == TravalMediaPage.class)
								{
									TravalMediaPage aMediaPage = (TravalMediaPage) mediaPage;
									aMediaPage.mTab.dataInfos[0].pid = "";
									aMediaPage.mTab.dataInfos[0].refreshFlag = true;
									aMediaPage.beginHttpTask(0, 1, true);
								}
							}
							else
							{
								MainPage mp = MainActivity.main.getMainPage();
								if(mp != null)
								{
									MainPage.BaseItemVectorInfo info = mp.getDataInfo(7, 0);
									// Skipped while that data set is already loading more or
									// refreshing, so a second request never overlaps a running
									// one.
									if(!info.loadMoreFlag && !info.refreshFlag)
									{
										info.pid = "";
										info.refreshFlag = true;
										mp.updateTitleViewState();
										mp.beginHttpTask(7, 0, 1, true);
									}
								}
							}
						}
						else if(res.result == -1)
						{
							setUploading(false);
							mStateStr = "上传失败";
							mParent.postInvalidate();
						}
					}
				}break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	public void onDraw(Canvas cvs, Rect itemRect, Rect parentRect, 
			boolean calculate, BooleanContainer needRedraw,BaseItem prevItem,
			BaseItem nextItem)
	{
		super.onDraw(cvs, itemRect, parentRect, calculate, needRedraw,prevItem,nextItem);
		if(calculate)
		{
			// Fixed row height. The draw pass below derives its layout from it: a thumbnail of 48
			// - 8 = 40 and buttons centred at (48 - 27) / 2 = 10 from the top.
			mHeight = 48;
			itemRect.bottom = itemRect.top + mHeight;
		}
		else 
		{
			Rect tmpRect = new Rect();
			
			imgBK.Draw(cvs, itemRect, 0, null);
			// The top shadow is drawn only on the first row of a run of consecutive
			// UploadDataItems, and the bottom shadow only on the last, so the run looks like one
			// block.
			if(prevItem == null || prevItem.getClass() != UploadDataItem.class)
			{
				tmpRect.set(itemRect.left, itemRect.top, itemRect.right, itemRect.top + 
						XGlobalData.sShaderTop.getHeight());
				XGlobalData.sShaderTop.Draw(cvs, tmpRect, 0, null);
			}
			if(nextItem == null || nextItem.getClass() != UploadDataItem.class)
			{
				tmpRect.set(itemRect.left, itemRect.bottom - 
						XGlobalData.sShaderBottom.getHeight(), itemRect.right, itemRect.bottom);
				XGlobalData.sShaderBottom.Draw(cvs, tmpRect, 0, null);
			}
			//图片
			int left = 10, right = 10;
			int top = itemRect.top + 4;
			int imgWidth = mHeight - 8;
			int btnWidth = 27, btnHeight = 27;
			
			if(mImgThumb != null)
			{
				tmpRect.set(left, top, left + imgWidth, top + imgWidth);
				mImgThumb.Draw(cvs, tmpRect, 0, null);
				left = tmpRect.right + 10;
			}
			
			// The text rect starts with zero height. The recentering below uses tmpRect's height
			// after this first call; for example, a height of 18 gives a top of itemRect.top + (48
			// - 18) / 2 = itemRect.top + 15.
			tmpRect.set(left, top, itemRect.right - right - btnWidth, top);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setTextSize(15);
			paint.setColor(Color.WHITE);
			Util.DrawXText(cvs, paint, mStateStr, tmpRect, 
					1056, 
					1.0F);
			tmpRect.set(tmpRect.left, itemRect.top + (mHeight - tmpRect.height()) / 2, 
					tmpRect.right, itemRect.top + (mHeight - tmpRect.height()) / 2 + tmpRect.height());
			Util.DrawXText(cvs, paint, mStateStr, tmpRect, 
					32, 
					1.0F);
			
			tmpRect.set(itemRect);
			// Slot for the spinner or retry icon, 27 wide and placed 10 left of the delete slot:
			// it spans right - 74 to right - 47.
			tmpRect.left = tmpRect.right - (right + btnWidth + 10 + 27);
			tmpRect.right -= right + btnWidth + 10;
			tmpRect.top = itemRect.top + (itemRect.height() - btnHeight) / 2;
			tmpRect.bottom = tmpRect.top + btnHeight;
			if(mIsUploading)
			{
				int iconWidth = 25, iconHeight = 25;
				XImage img = XGlobalData.imgSLoad[loadIndex];
				// The 25x25 frame is centred inside the 27x27 slot, offset by (27 - 25) / 2 = 1 on
				// each axis.
				img.Draw(cvs, new Rect(tmpRect.left + (tmpRect.width() - iconWidth) / 2, 
						tmpRect.top + (tmpRect.height() - iconHeight) / 2, 
						tmpRect.left + (tmpRect.width() - iconWidth) / 2 + iconWidth, 
						tmpRect.top + (tmpRect.height() - iconHeight) / 2 + iconHeight), 0, null);
				loadIndex ++;
				if(loadIndex > 11)
					loadIndex = 0;
				// Asks for another frame so the spinner keeps turning while the upload runs.
				if(!needRedraw.value)
					needRedraw.value = true;
			}
			else
			{
				imgRefresh.Draw(cvs, tmpRect, 0, null);
				// Updated only while the retry icon is shown. During an upload the rect keeps its
				// earlier value, but the !mIsUploading check on release ignores taps then.
				mRefreshRect.set(tmpRect);
			}
			
			tmpRect.set(itemRect);
			// The delete slot spans right - 37 to right - 10.
			tmpRect.left = tmpRect.right - (right + btnWidth);
			tmpRect.right -= right;
			tmpRect.top = itemRect.top + (itemRect.height() - btnHeight) / 2;
			tmpRect.bottom = tmpRect.top + btnHeight;
			
			imgDelete.Draw(cvs, tmpRect, 0, null);
			mDeleteRect.set(tmpRect);
		}
	}
	
	/**
	 * Press position, used to tell a tap from a drag.
	 */
	float oldx, oldy;
	boolean mPressed = false;
	@Override
	public boolean OnPointerPressed(float x, float y)
	{
		oldx = x;
		oldy = y;
		mPressed = true;
		return super.OnPointerPressed(x, y);
	}
	@Override
	public boolean OnPointerDragged(float x, float y)
	{
		// Moving 10 or more pixels on either axis cancels the tap until the next press.
		if(Math.abs(oldx - x) < 10 && Math.abs(oldy - y) < 10)
		{
			
		}
		else 
		{
			mPressed = false;
		}
		return super.OnPointerDragged(x, y);
	}
	
	@Override
	public boolean OnPointerReleased(float x, float y)
	{
		if(mPressed)
		{
			if(mRefreshRect.contains((int)x, (int)y))
			{
				// Retry only restarts the upload when data exists and no request is running.
				if(mMediaData != null && !mIsUploading)
				{
					XTask.uploadMedia(mMediaData, handler, null);
					mIsUploading = true;
				}
			}
			else if(mDeleteRect.contains((int)x, (int)y))
			{
				// Delete drops the row and its data from the global list in the same way as a
				// successful upload, but triggers no page reload.
				mParent.removeItem(this);
				XGlobalData.sUploadDataList.remove(mMediaData);
			}
		}
		return super.OnPointerReleased(x, y);
	}
}
