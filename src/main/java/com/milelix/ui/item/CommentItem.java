/*
 * Draws one feed entry's text block under a media item and turns taps on its parts into page
 * changes, dialogs and background XTask requests. The parts are an optional travel-title button,
 * the title or content text, a zanCount row, a row that opens every comment, the listed comments
 * and an optional row of three buttons. onDraw runs in two modes: with calculate set it measures
 * each block and fixes the item height; without it, it draws at those sizes and records where each
 * tappable area landed. OnPointerReleased hit-tests those recorded rects, and the dialog listeners
 * and onDismiss start requests. TaskHandler applies each result to mMediaData and asks the parent
 * list to re-measure and redraw, while save, share and wallpaper reach into the list item just
 * before this one for its current image.
 */
package com.milelix.ui.item;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.milelix.activity.MainActivity;
import com.milelix.data.XData;
import com.milelix.image.XImage;
import com.milelix.task.XTask;
import com.milelix.ui.control.XListView;
import com.milelix.ui.dialog.XEditDialog;
import com.milelix.ui.dialog.XListDialog;
import com.milelix.ui.dialog.XListDialogListener;
import com.milelix.ui.item.listener.CommentItemListener;
import com.milelix.ui.page.CommentListPage;
import com.milelix.ui.page.Page;
import com.milelix.ui.page.PersonPage;
import com.milelix.ui.page.SetBlogsPage;
import com.milelix.ui.page.TravalMediaPage;
import com.milelix.ui.page.UserListPage;
import com.milelix.util.BooleanContainer;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Acts as the dismiss listener of its own edit dialogs, so onDismiss below receives every comment,
 * report and reply dialog this item opens.
 */
public class CommentItem extends BaseItem implements DialogInterface.OnDismissListener
{
	private static final int THUMB_SIZE = 150;//发送到微信时图片的大小
	/**
	 * Shared by every CommentItem; the constructor loads all six from assets the first time imgZan
	 * is still null, and later items reuse the same images.
	 */
	static XImage imgZan = null;
	static XImage imgComment = null;
	static XImage imgBtnZan = null;
	static XImage imgBtnZanSel = null;
	static XImage imgBtnComment = null;
	static XImage imgBtnMore = null;
	/**
	 * Latest pointer position, reset to 0 on release and read by isCurPointInRect.
	 */
	float curX;
	float curY;
	/**
	 * Where the current press started; drags are measured against it to tell a tap from a scroll.
	 */
	float oldX;
	float oldY;
	CommentItemListener mListener = null;
	XData.XDataMedia mMediaData = null;
	/**
	 * Set only by the constructor; when false the three button rects are never set, so they stay
	 * empty and no tap can match them.
	 */
	boolean hasButtons = true;
	/**
	 * Together with mPressed and XGlobalData.sRegistFlag, gates every tap action in
	 * OnPointerReleased.
	 */
	boolean mEnabled = true;
	
	/**
	 * Measured in the calculate pass and reused as the text box size when drawing; its height is
	 * also the offset used when measuring the rows below.
	 */
	Rect titleRect = new Rect();
	/**
	 * Hit areas written by onDraw and read by OnPointerReleased; the draw pass overwrites each
	 * with its on-screen position.
	 */
	Rect rcZan = new Rect();
	Rect rcAllComment = new Rect();
	/**
	 * One rect per entry of mMediaData.commItemList, rebuilt on each calculate pass; the draw pass
	 * reads it by the same index, so the list must not change between a calculate pass and the
	 * next draw.
	 */
	ArrayList<Rect> commentRect = new ArrayList<Rect>();
	
	Rect rcBtnZan = new Rect();
	Rect rcBtnComment = new Rect();
	Rect rcBtnMore = new Rect();
	/**
	 * Nickname of the comment row last tapped, used as the reply prefix in onDismiss; mReplyUid is
	 * that comment's uid, set when the reply entry is chosen.
	 */
	String mNickName = "";
	String mReplyUid = "";
	
	/**
	 * Stays empty until the travel button is drawn, so items without a travelTitle never match it.
	 */
	Rect rcBtnTravel = new Rect();

	public void setEnable(boolean enable) {
		mEnabled = enable;
	}

	/**
	 * Passed to CommentItemListener.onClick to tell which area was tapped; only CICT_COMM carries
	 * an index, the rest pass -1.
	 */
	public enum clickType {
		CICT_ZAN,
		CICT_SHOW_ALL_COMM,
		CICT_COMM,
		CICT_ZANBTN,
		CICT_COMMBTN,
		CICT_MORE
	};
	
	/**
	 * Stored as item data in the XListDialog menus; the listeners cast that data back and branch
	 * on it.
	 */
	public enum oprationType {
		OTT_DELETE,
		OTT_SHARE,
		OTT_COMMENT_MNGR,
		OTT_REPORT,
		OTT_RETURN,
		OTT_SAVE,
		OTT_SET_WALLPAPER,
		OTT_RECOMMEND_USER,
		OTT_COMMEND_PHOTO,
		OTT_SMS,
		OTT_COMMENT,
		OTT_LOOK_PICTURE,
		OTT_SHARE_WECHAT
	};
	
	/**
	 * Stored as the data of each XEditDialog so the shared onDismiss knows which request to send.
	 */
	enum enDismissType {
		comment,
		report,
		reply
	}
	
	/**
	 * media is read without null checks in onDraw and in every handler, so it must not be null;
	 * TaskHandler changes its counts and comment list in place.
	 */
	public CommentItem(
			XListView parent,
			XData.XDataMedia media,
			boolean hasButtons,
			CommentItemListener listerner) {
		super(parent);
		mMediaData = media;
		mListener = listerner;
		this.hasButtons = hasButtons;
		if (imgZan == null) {
			imgZan = new XImage();
			imgComment = new XImage();
			imgBtnZan = new XImage();
			imgBtnZanSel = new XImage();
			imgBtnComment = new XImage();
			imgBtnMore = new XImage();
			imgZan.LoadAssetsImage("zhan.png", parent.getContext());
			imgComment.LoadAssetsImage("comment.png", parent.getContext());
			
			imgBtnZan.LoadAssetsImage("zhan_btn@2x.png", parent.getContext());
			imgBtnZanSel.LoadAssetsImage("zhan_btn_sel@2x.png", parent.getContext());
			imgBtnComment.LoadAssetsImage("comment_btn@2x.png", parent.getContext());
			imgBtnMore.LoadAssetsImage("more_btn@2x.png", parent.getContext());
		}
	}
	
	/**
	 * Measuring and drawing share one walk down the item: tmpTop starts at itemRect.top and each
	 * shown block adds its height plus a gap. A calculate call must come before a plain draw,
	 * since drawing takes text sizes from titleRect, rcZan, rcAllComment and commentRect; only the
	 * calculate pass writes mHeight and itemRect.bottom.
	 */
	@Override
	public void onDraw(Canvas cvs, Rect itemRect, Rect parentRect,
			boolean calculate,
			BooleanContainer needRedraw,
			BaseItem prevItme,
			BaseItem nextItem) {
		super.onDraw(cvs, itemRect, parentRect, calculate, needRedraw,
				prevItme, nextItem);
		Rect tmpRect = new Rect();
		Paint paint = new Paint();
		paint.setColor(0xff999999);
		paint.setTextSize(14);
		paint.setAntiAlias(true);
		int tmpTop = itemRect.top;
		int zanHeight = 15;
		int zanWidth = 17;
		int commentHeight = 14;
		int commentWidth = 15;
		int btnHeight = 24;
		int zanBtnWidth = 51;
		int commWidth = 51;
		int moreWidth = 51;
		int margin = 5;
		// The travel button adds the same height in both passes: the left cap image height plus a
		// 5 px gap above and below, so a 30 px image adds 40.
		if (mMediaData.travelTitle != null && mMediaData.travelTitle.length() > 0) {
			if (calculate) {
				tmpTop += XGlobalData.sbtnImageTravelLeft.getHeight() + margin + margin;
			}
			else {//绘制图片
				// The left and right caps keep their own widths at the inset edges and the center
				// image stretches between them; the text goes in that center rect, which is kept
				// as the tap area.
				Rect btnRect = new Rect(itemRect);
				btnRect.left += margin;
				btnRect.right -= margin;
				btnRect.top += margin;
				tmpRect.set(btnRect.left, btnRect.top,
						btnRect.left + XGlobalData.sbtnImageTravelLeft.getWidth(),
						btnRect.top + XGlobalData.sbtnImageTravelLeft.getHeight());
				XGlobalData.sbtnImageTravelLeft.Draw(cvs, tmpRect, 0, null);
				tmpRect.set(btnRect.right - XGlobalData.sbtnImageTravelRight.getWidth(),
						btnRect.top,
						btnRect.right,
						btnRect.top + XGlobalData.sbtnImageTravelRight.getHeight());
				XGlobalData.sbtnImageTravelRight.Draw(cvs, tmpRect, 0, null);
				tmpRect.set(btnRect.left + XGlobalData.sbtnImageTravelLeft.getWidth(),
						btnRect.top,
						btnRect.right - XGlobalData.sbtnImageTravelRight.getWidth(),
						btnRect.top + XGlobalData.sbtnImageTravelCenter.getHeight());
				XGlobalData.sbtnImageTravelCenter.Draw(cvs, tmpRect, 0, null);
				paint.setTextSize(14);
				String str = "游迹:"+ mMediaData.travelTitle;
				Util.DrawXText(cvs, paint, str, tmpRect, 32805, 1);
				rcBtnTravel.set(tmpRect);//保存按钮的区域
				tmpTop += XGlobalData.sbtnImageTravelLeft.getHeight() + margin + margin;
			}
		}
		
		paint.setTextSize(14);
		// When both are set, mediacontent wins because it is checked second.
		String content = null;
		if (mMediaData.title != null && mMediaData.title.length() > 0)
			content = mMediaData.title;
		if (mMediaData.mediacontent != null && mMediaData.mediacontent.length() > 0)
			content = mMediaData.mediacontent;
		if (content != null) {
			// Only this pass lays the text into titleRect; its height after Util.DrawXText
			// advances tmpTop, and the draw pass reuses its width and height at the current
			// tmpTop.
			if (calculate) {
				titleRect.set(itemRect);
				titleRect.left += 5;
				titleRect.right -= 5;
				Util.DrawXText(cvs, paint, content, titleRect, 1024, 1);
				tmpTop += titleRect.height() + 5;
			}
			else {
				tmpRect.set(itemRect.left + 5, tmpTop,
						itemRect.left + 5 + titleRect.width(), tmpTop + titleRect.height());
				Util.DrawXText(cvs, paint, content, tmpRect, 0, 1);
				tmpTop += tmpRect.height() + 5;
			}
		}
		
		String str;
		if (mMediaData.zanCount > 0) {
			str = new StringBuilder().append(mMediaData.zanCount).append(" 说赞").toString();
			if (calculate) {
				rcZan.set(itemRect);
				// The vertical offset matters only while measuring; the draw pass keeps just the
				// width and height and moves the rect to tmpTop.
				rcZan.offset(0, titleRect.height());
				rcZan.left += 5 + zanWidth + 3;
				rcZan.right -= 5;
				Util.DrawXText(cvs, paint, str, rcZan, 1024, 1);
				tmpTop += rcZan.height() + 5;
			}
			else {
				// The icon sits 4 px below the text top, and the text starts 3 px right of it, at
				// left + 5 + 17 + 3 = left + 25.
				tmpRect.set(itemRect.left + 5, tmpTop + 4,
							itemRect.left + 5 + zanWidth, tmpTop + 4 + zanHeight);
				imgZan.Draw(cvs, tmpRect, 0, null);
				
				paint.setColor(0xffeeeeee);
				int left = itemRect.left + 5 + zanWidth + 3;
				tmpRect.set(left, tmpTop, left + rcZan.width(), tmpTop + rcZan.height());
				Util.DrawXText(cvs, paint, str, tmpRect, 0, 1);
				rcZan.set(tmpRect);
				
				drawSelectState(cvs, tmpRect, paint);
				
				tmpTop += tmpRect.height() + 5;
			}
		}
		
		// Clearing rcZan when zanCount is 0 or less stops a stale rect from catching taps and
		// makes its height 0 in the offsets summed below.
		if (mMediaData.zanCount <= 0) {
			rcZan.setEmpty();
		}
		// This row, which opens CommentListPage, appears only above 5 comments: with 8 it shows,
		// with 5 it does not.
		if (mMediaData.pingLunCount > 5) {
			str = "查看所有" + mMediaData.pingLunCount + "条留言";
			if (calculate) {
				rcAllComment.set(itemRect);
				rcAllComment.offset(0, titleRect.height() + rcZan.height());
				rcAllComment.left += 5 + commentWidth + 3;
				rcAllComment.right -= 5;
				Util.DrawXText(cvs, paint, str, rcAllComment, 1024, 1);
				tmpTop += rcAllComment.height() + 5;
			}
			else {
				tmpRect.set(itemRect.left + 5, tmpTop + 4,
							itemRect.left + 5 + commentWidth, tmpTop + 4 + commentHeight);
				imgComment.Draw(cvs, tmpRect, 0, null);
				
				paint.setColor(0xff888888);
				int left = itemRect.left + 5 + commentWidth + 3;
				tmpRect.set(left, tmpTop, left + rcAllComment.width(), tmpTop + rcAllComment.height());
				Util.DrawXText(cvs, paint, str, tmpRect, 0, 1);
				rcAllComment.set(tmpRect);
				
				drawSelectState(cvs, tmpRect, paint);
				
				tmpTop += tmpRect.height() + 5;
			}
		}
		
		// Lines are laid out for every entry of commItemList, which need not equal pingLunCount.
		if (mMediaData.pingLunCount > 0) {
			if (calculate) {
				tmpRect.set( itemRect);
				tmpRect.offset(0, titleRect.height() + rcZan.height() + rcAllComment.height());
				tmpRect.left += 5 + commentWidth + 3;
				tmpRect.right -= 5;
				commentRect.clear();
				for (int i = 0; i < mMediaData.commItemList.size(); i++) {
					Rect newRect = new Rect(tmpRect);
					XData.XDataCommentItem comment = mMediaData.commItemList.get(i);
					String str1 = new StringBuilder(String.valueOf(Util.uiColorToHexString()))
							.append(comment.commNick)
							.append("  \\FC:ABABAB")
							.append(comment.commContent).toString();
					Util.DrawXText(cvs, paint, str1, newRect, 1024, 1);
					commentRect.add(newRect);
					
					tmpTop += (newRect.height() + 3);
				}
			}
			else {
				// With more than 5 comments the comment icon already sits on the row above, so
				// here it is drawn only for 5 or fewer.
				if (mMediaData.pingLunCount <= 5) {
					tmpRect.set(itemRect.left + 5, tmpTop + 4,
							itemRect.left + 5 + commentWidth, tmpTop + 4 + commentHeight);
					imgComment.Draw(cvs, tmpRect, 0, null);
				}
				
				int left = itemRect.left + 5 + commentWidth + 3;
				for (int i = 0; i < mMediaData.commItemList.size(); i++) {
					XData.XDataCommentItem comment = mMediaData.commItemList.get(i);
					String str1 = new StringBuilder(String.valueOf(Util.uiColorToHexString()))
							.append(comment.commNick)
							.append("  \\FC:ABABAB")
							.append(comment.commContent).toString();
					// commentRect.get(i) relies on the list not having grown since the last
					// calculate pass; TaskHandler sets the parent's calc flag whenever it changes
					// the list.
					tmpRect.set(left, tmpTop, left + commentRect.get(i).width(),
							tmpTop + commentRect.get(i).height());
					Util.DrawXText(cvs, paint, str1, tmpRect, 0, 1);
					commentRect.get(i).set(tmpRect);
					
					drawSelectState(cvs, tmpRect, paint);
					
					tmpTop += (tmpRect.height() + 3);
				}
				
			}
		}
		
		// The button rects are set in both passes. With itemRect.left at 0, zan spans 5 to 56 and
		// comment 61 to 112, while more is 51 wide and ends 10 px before the right edge; the row
		// adds 10 + 24 + 5 = 39 px.
		if (hasButtons) {//如果有这三个按钮
			tmpTop += 10;
			
			rcBtnZan.set(itemRect.left + 5, tmpTop,
					itemRect.left + 5 + zanBtnWidth, tmpTop + btnHeight);
			rcBtnComment.set(rcBtnZan.right + 5, tmpTop,
					rcBtnZan.right + 5 + commWidth, tmpTop + btnHeight);
			rcBtnMore.set(itemRect.right - 10 - moreWidth, tmpTop,
					itemRect.right - 10, tmpTop + btnHeight);
			
			// While a praise request is pending, the zan button shows a spinner over a fill in the
			// current paint color instead of its image.
			if(mIsPraising) {
				cvs.drawRect(rcBtnZan, paint);//rcBtnZan区域填充底色
				drawLoadingState(cvs, rcBtnZan);//在rcBtnZan上绘制加载动画
			}
			else {
				if (mMediaData.zhanFlag) {
					imgBtnZanSel.Draw(cvs, rcBtnZan, 0, null);
				}
				else {
					imgBtnZan.Draw(cvs, rcBtnZan, 0, null);
				}
				
				drawSelectState(cvs, rcBtnZan, paint);
			}
			
			imgBtnComment.Draw(cvs, rcBtnComment, 0, null);
			drawSelectState(cvs, rcBtnComment, paint);
			
			imgBtnMore.Draw(cvs, rcBtnMore, 0, null);
			drawSelectState(cvs, rcBtnMore, paint);
			
			tmpTop += btnHeight + 5;
		}
		
		// mHeight covers every block from the top, trailing gaps included.
		if (calculate) {
			mHeight = tmpTop - itemRect.top;
			itemRect.bottom = itemRect.top + mHeight;
		}
	}

	/**
	 * Index into XGlobalData.imgSLoad, cycling from 0 to 11; prevTime holds the uptime of the last
	 * frame change.
	 */
	protected int loadIndex = 0;
	long prevTime = 0;
	
	/**
	 * Centers a 25x25 frame in dst: in the 51x24 zan button it starts (51-25)/2 = 13 px in and
	 * (24-25)/2 = 0 px down, as Java integer division rounds toward zero. The frame advances only
	 * on a draw more than 100 ms after the last change, and wraps from 12 back to 0.
	 */
	void drawLoadingState(Canvas cvs, Rect dst) {
		int imgW = 25;
		int imgH = 25;

		XGlobalData.imgSLoad[loadIndex].Draw(cvs,
				new Rect(dst.left + (dst.width() - imgW)/2,
						dst.top + (dst.height() - imgH)/2,
						dst.left + (dst.width() - imgW)/2 + imgW,
						dst.top + (dst.height() - imgH)/2 + imgH),
						0, null);
		
		long curTime = SystemClock.uptimeMillis();
		if (curTime - prevTime > 100) {
			loadIndex += 1;
			prevTime = curTime;
		}
		if (loadIndex > 11) {
			loadIndex = 0;
		}
	}
	
	/**
	 * Tests against the live pointer position, which OnPointerReleased resets to (0,0).
	 */
	boolean isCurPointInRect(Rect rect) {
		return rect.contains((int)curX, (int)curY);
	}
	
	/**
	 * Fills rect with half-transparent blue, outlines it in solid blue, then puts back the paint's
	 * color and FILL style.
	 */
	void drawHalfTransBlack(Canvas cvs, Rect rect, Paint paint) {
		int oldClr = paint.getColor();
		paint.setColor(0x80274CB5);
		cvs.drawRect(rect, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(0xff274CB5);
		cvs.drawRect(rect, paint);
		paint.setColor(oldClr);
		paint.setStyle(Paint.Style.FILL);
	}
	
	void drawSelectState(Canvas cvs, Rect rect, Paint paint) {
	}
	
	/**
	 * mIsPraising is set when a praise request starts and cleared by TaskHandler on any praise
	 * result, so only one runs at a time; mPressed stays true only while the pointer stays within
	 * 10 px of where it went down.
	 */
	boolean mIsPraising = false;
	boolean mPressed = false;
	
	@Override
	public boolean OnPointerPressed(float x, float y) {
		oldX = x;
		oldY = y;
		curX = x;
		curY = y;
		mPressed = true;
		
		return super.OnPointerPressed(x, y);
	}
	
	@Override
	public boolean OnPointerDragged(float x, float y) {
		curX = x;
		curY = y;
		// A move of 10 px or more on either axis cancels the tap: from (100,100), (109,95) keeps
		// it and (110,100) drops it.
		if (!(Math.abs(oldX - x) < 10 && Math.abs(oldY - y) < 10)) {
			mPressed = false;
		}
		
		return super.OnPointerDragged(x, y);
	}
	
	@Override
	public boolean OnPointerReleased(float x, float y) {
		curX = 0;
		curY = 0;
		// Areas are tested in a fixed order and the first match wins; comment rows are tested only
		// when nothing else matched.
		if (mPressed && mEnabled && XGlobalData.sRegistFlag) {//未注册的游客不做任何操作!
			if (rcBtnTravel.contains((int)x, (int)y)) {
				Bundle bundle = new Bundle();
				bundle.putString("tid", mMediaData.trid);
				bundle.putString("classname", mMediaData.travelTitle);
				MainActivity.main.startNewPage((Page)mParent.getContext(), TravalMediaPage.class, bundle);
			}
			else if (rcZan.contains((int)x, (int)y)) {
				Bundle bundle = new Bundle();
				bundle.putString("pid", mMediaData.mediaid);
				bundle.putInt("type", 3);
				MainActivity.main.startNewPage((Page)mParent.getContext(), UserListPage.class, bundle);
				
				if (mListener != null) {
					mListener.onClick(this, clickType.CICT_ZAN, -1);
				}
			}
			else if (rcAllComment.contains((int)x, (int)y)) {
				Bundle bundle = new Bundle();
				bundle.putString("pid", mMediaData.mediaid);
				bundle.putBoolean("Editabled", false);
				MainActivity.main.startNewPage((Page)mParent.getContext(), CommentListPage.class, bundle);
				if (mListener != null) {
					mListener.onClick(this, clickType.CICT_SHOW_ALL_COMM, -1);
				}
			}
			else if (rcBtnZan.contains((int)x, (int)y)) {
				// praiseTag is 1 while zhanFlag is false and 2 once it is set; TaskHandler flips
				// zhanFlag only on success, and a repeat tap while waiting sends nothing but still
				// notifies the listener.
				if (!mIsPraising) {
					mIsPraising = true;
					int praiseTag = 1;
					if (mMediaData.zhanFlag) {
						praiseTag = 2;
					}
					XTask.articlePraise(mMediaData.mediaid, praiseTag, handler, null);
				}
				
				if (mListener != null) {
					mListener.onClick(this, clickType.CICT_ZANBTN, -1);
				}
			}
			else if (rcBtnComment.contains((int)x, (int)y)) {
				// The dialog carries enDismissType.comment, which onDismiss reads back to send the
				// text as a new comment.
				XEditDialog dlg = new XEditDialog(mParent.getContext(), "请输入留言内容", enDismissType.comment);
				dlg.setOnDismissListener(this);
				dlg.show();
				
				if (mListener != null) {
					mListener.onClick(this, clickType.CICT_COMMBTN, -1);
				}
			}
			else if (rcBtnMore.contains((int)x, (int)y)) {
				XListDialog dlg = new XListDialog(mParent.getContext());
				
				// The menu depends on the owner: a null uid gets the share, save and wallpaper
				// entries; the current user's own entry adds delete and comment management;
				// another user's entry adds report, plus delete, comment management and recommend
				// only when EXTEND_VERSION is 3.
				if(mMediaData.uid == null){	
					dlg.setListener(new CommItemMoreDlgListener(dlg));
					
					dlg.addItem("短信给好友", oprationType.OTT_SMS);
					dlg.addItem("分享到微博", oprationType.OTT_SHARE);
					dlg.addItem("分享到微信", oprationType.OTT_SHARE_WECHAT);
					dlg.addItem("保　存", oprationType.OTT_SAVE);
					dlg.addItem("设为桌面", oprationType.OTT_SET_WALLPAPER);
					dlg.addItem("返　回", oprationType.OTT_RETURN);
				}
				else if(mMediaData.uid.compareTo(XGlobalData.uid)==0){
					dlg.setListener(new CommItemMoreDlgListener(dlg));
					
					dlg.addItem("短信给好友", oprationType.OTT_SMS);
					dlg.addItem("分享到微博", oprationType.OTT_SHARE);
					dlg.addItem("分享到微信", oprationType.OTT_SHARE_WECHAT);
					dlg.addItem("删　除", oprationType.OTT_DELETE);
					if(XGlobalData.EXTEND_VERSION == 3){//扩展版本,只有扩展版本才有推荐
						dlg.addItem("推荐文章", oprationType.OTT_COMMEND_PHOTO);
						dlg.addItem("推荐用户", oprationType.OTT_RECOMMEND_USER);
					}
					dlg.addItem("保　存", oprationType.OTT_SAVE);
					dlg.addItem("设为桌面", oprationType.OTT_SET_WALLPAPER);
					dlg.addItem("管理留言", oprationType.OTT_COMMENT_MNGR);
					dlg.addItem("返　回", oprationType.OTT_RETURN);
				}
				else{
					dlg.setListener(new CommItemMoreDlgListener(dlg));
					if(XGlobalData.EXTEND_VERSION == 3){//扩展版本,只有扩展版本才有推荐					
						dlg.addItem("删　除", oprationType.OTT_DELETE);
						dlg.addItem("管理留言", oprationType.OTT_COMMENT_MNGR);
						dlg.addItem("推荐文章", oprationType.OTT_COMMEND_PHOTO);
						dlg.addItem("推荐用户", oprationType.OTT_RECOMMEND_USER);
					}
					dlg.addItem("短信给好友", oprationType.OTT_SMS);
					dlg.addItem("分享到微博", oprationType.OTT_SHARE);
					dlg.addItem("分享到微信", oprationType.OTT_SHARE_WECHAT);
					dlg.addItem("保　存", oprationType.OTT_SAVE);
					dlg.addItem("设为桌面", oprationType.OTT_SET_WALLPAPER);
					dlg.addItem("举　报", oprationType.OTT_REPORT);
					dlg.addItem("返　回", oprationType.OTT_RETURN);
				}
				dlg.show();
				
				if (mListener != null) {
					mListener.onClick(this, clickType.CICT_MORE, -1);
				}
			}
			else {
				// Each matching row opens a menu whose listener holds that comment's uid;
				// mNickName is set at once so a later reply uses this row's name.
				for (int i = 0; i < commentRect.size(); i++) {
					if (commentRect.get(i).contains((int)x, (int)y)) {
						XListDialog dlg = new XListDialog((Page)mParent.getContext());
						dlg.setListener(new OnCommentListDlgListener(dlg, mMediaData.mediaid, mMediaData.commItemList.get(i).uid));
						
						mNickName = mMediaData.commItemList.get(i).commNick;
						dlg.addItem("回复 " +mNickName, oprationType.OTT_COMMENT);
						dlg.addItem("Ta的空间", oprationType.OTT_LOOK_PICTURE);
						dlg.addItem("返回", oprationType.OTT_RETURN);
						dlg.show();
						
						if (mListener != null) {
							mListener.onClick(this, clickType.CICT_COMM, i);
						}
					}
				}
			}
		}
		
		return super.OnPointerReleased(x, y);
	}

	/**
	 * Handles the more-menu: most choices close it first, delete waits for confirmation, and
	 * choices that start an XTask show mProgress, which TaskHandler dismisses when the result
	 * arrives.
	 */
	class CommItemMoreDlgListener extends XListDialogListener {
		XListDialog mDlg = null;
		CommItemMoreDlgListener(XListDialog dlg) {
			mDlg = dlg;
		}
		
		@Override
		public void onItemSelected(XListDialog dialog, int index, Object data) {
			oprationType type = (oprationType)data;
			if (type == oprationType.OTT_DELETE) {
				// The menu stays open until the question is answered; mDeleteListener closes both
				// dialogs on ret 1 and only the question otherwise.
				Util.showQueryDlg(mParent.getContext(),
						"您确定要删除这套图片吗?", "提示", "是", "否", null, mDeleteListener);
			}
			else if(type == oprationType.OTT_COMMEND_PHOTO){
				mDlg.dismiss();
				mProgress = ProgressDialog.show(mParent.getContext(), "提示", "推荐文章", true, false);
				XTask.commendPhoto(mMediaData.mediaid, handler, null);
			}	
			else if(type == oprationType.OTT_RECOMMEND_USER){
				mDlg.dismiss();
				mProgress = ProgressDialog.show(mParent.getContext(), "提示", "推荐用户", true, false);
				XTask.recommendUser(mMediaData.uid, handler, null);
			}	
			else if (type == oprationType.OTT_SMS) {
				mDlg.dismiss();
				Intent sms = new Intent(Intent.ACTION_VIEW);  
				// The link joins XGlobalData.service and the media id and is handed to the system
				// messaging app through a view intent.
				String content = "亲！我在艺术化拍照社区“图兜”分享了照片，点击打开："+XGlobalData.service+"selectmedia.jsp?meid="+mMediaData.mediaid; 
				sms.putExtra("sms_body", content);  
				sms.setType("vnd.android-dir/mms-sms");  
				MainActivity.main.startActivity(sms);
			}
			else if (type == oprationType.OTT_SHARE) {
				mDlg.dismiss();
				// With no blog names configured the user is sent to SetBlogsPage instead and
				// nothing is uploaded.
				if (XGlobalData.sSetBlogNames.size() == 0) {
					MainActivity.main.startNewPage((Page)mParent.getContext(), SetBlogsPage.class, null);
				}
				else {
					mProgress = ProgressDialog.show(mParent.getContext(), "提示", "分享到微博...", true, false);
					XTask.uploadWeibo(mMediaData.mediaid, handler, null);
				}
			}
			else if (type == oprationType.OTT_SHARE_WECHAT) {//分享到微信
				mDlg.dismiss();
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = XGlobalData.service + "selectmedia.jsp?meid="
						+mMediaData.mediaid;
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = webpage;
				// The thumbnail comes from the current image of the item just above, only when its
				// class is exactly ImageBookItem; otherwise the message goes without one. It is
				// scaled to 150x150 whatever its aspect ratio.
				BaseItem item = mParent.getItem(mParent.indexOfItem(CommentItem.this) - 1);//图兜
				if (item != null && item.getClass() == ImageBookItem.class) {
					ImageBookItem bookItem = (ImageBookItem)item;
					XImage img = bookItem.getCurImage();
					if (img != null) {
						Bitmap bmp = Bitmap.createScaledBitmap(img.getBitmap(), THUMB_SIZE, THUMB_SIZE, true);
						msg.setThumbImage(bmp);
					}
				}
				msg.title = "分享一张图兜的照片";
				msg.description = "点击查看！";
				
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The transaction is the current time in milliseconds as text.
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;
				XGlobalData.api.sendReq(req);
			}
			else if (type == oprationType.OTT_SAVE) {
				mDlg.dismiss();
				// Save and wallpaper act only when the previous item is exactly an ImageBookItem;
				// for any other item they do nothing and show no message.
				BaseItem item = mParent.getItem(mParent.indexOfItem(CommentItem.this) - 1);
				if (item != null && item.getClass() == ImageBookItem.class) {//如果是图兜的形式，保存当前的一张图片
					ImageBookItem bookItem = (ImageBookItem)item;
					XImage img = bookItem.getCurImage();
					if (img != null && Util.saveImageToSys(img, "PhotoBag") != null) {//如果图片存到了sd卡上
						Toast.makeText(mParent.getContext(), "图片保存到了SDcard/PhotoBag", Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText(mParent.getContext(), "图片保存失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
			else if (type == oprationType.OTT_COMMENT_MNGR) {
				mDlg.dismiss();
				Bundle bundle = new Bundle();
				bundle.putString("pid", mMediaData.mediaid);
				bundle.putBoolean("Editabled", true);
				MainActivity.main.startNewPage((Page)mParent.getContext(), CommentListPage.class, bundle);
			}
			else if (type == oprationType.OTT_REPORT) {
				mDlg.dismiss();
				XEditDialog dlg = new XEditDialog(mParent.getContext(), "请输入举报原因", enDismissType.report);
				dlg.setOnDismissListener(CommentItem.this);
				dlg.show();
			}
			else if (type == oprationType.OTT_RETURN) {
				mDlg.dismiss();
			}
			else if (type == oprationType.OTT_SET_WALLPAPER) {
				mDlg.dismiss();
				BaseItem item = mParent.getItem(mParent.indexOfItem(CommentItem.this) - 1);
				if (item != null && item.getClass() == ImageBookItem.class) {//如果是图兜的形式，把当前的一张图片设为桌面
					ImageBookItem bookItem = (ImageBookItem)item;
					XImage img = bookItem.getCurImage();
					if (img != null) {
						try {
							MainActivity.main.setWallpaper(img.getBitmap());
							Toast.makeText(mParent.getContext(), "成功设置桌面背景", Toast.LENGTH_SHORT).show();
							
							// Returning here skips the failure toast below, which covers both a
							// null image and an IOException.
							return;
							
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					Toast.makeText(mParent.getContext(), "设置桌面背景失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		Util.OnQueryDlgListener mDeleteListener = new Util.OnQueryDlgListener() {
			@Override
			public void onButtonSelected(DialogInterface dlg, int ret) {
				dlg.dismiss();
				if (ret == 1) {
					mDlg.dismiss();
					mProgress = ProgressDialog.show(mParent.getContext(), "提示", "正在删除...", true, false);
					XTask.deleteArticle(mMediaData.mediaid, handler, null);
				}
			}
		};
	};
	
	/**
	 * Per-comment menu holding the pid and uid captured when the row was tapped; reply copies mUid
	 * into mReplyUid before opening the reply dialog, and the profile entry opens PersonPage for
	 * that uid.
	 */
	class OnCommentListDlgListener extends XListDialogListener {
		XListDialog mDlg = null;
		String mPid = "";
		String mUid = "";
		OnCommentListDlgListener(XListDialog dlg, String pid, String uid) {
			mDlg = dlg;
			mPid = pid;
			mUid = uid;
		}
		
		@Override
		public void onItemSelected(XListDialog dialog, int index, Object data) {
			oprationType type = (oprationType)data;
			if (type == oprationType.OTT_COMMENT) {
				mDlg.dismiss();
				mReplyUid = mUid;
				XEditDialog dlg = new XEditDialog(mParent.getContext(), "回复留言", enDismissType.reply);
				dlg.setOnDismissListener(CommentItem.this);
				dlg.show();
			}
			else if (type == oprationType.OTT_LOOK_PICTURE) {
				mDlg.dismiss();
				Bundle bundle = new Bundle();
				bundle.putString("uid", mUid);
				MainActivity.main.startNewPage((Page)mParent.getContext(), PersonPage.class, bundle);
			}
			else if (type == oprationType.OTT_RETURN) {
				mDlg.dismiss();
			}
		}
	};
	
	/**
	 * Compresses bmp as PNG at quality 100 into memory and returns the bytes; with needRecycle the
	 * bitmap is recycled after compressing, so the caller must not use it afterwards. A failure to
	 * close is only logged.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		
		byte[] result = output.toByteArray();
		try {
			output.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	

	/**
	 * Shared by the comment, report and reply dialogs; nothing is sent unless getReturnCode is 1
	 * and the text is non-empty. The sent text also travels as the task's extra data, which
	 * TaskHandler uses as the new comment's content; a reply to nick with text ok sends the reply
	 * prefix, nick, a colon and ok, along with mReplyUid.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		XEditDialog dlg = (XEditDialog)dialog;
		if (dlg.getReturnCode() == 1) {
			enDismissType disType = (enDismissType)dlg.getData();
			String value = dlg.getValue();
			if (value.length() != 0) {
				if (disType == enDismissType.comment) {
					XTask.articleComment(value, mMediaData.mediaid, handler, value, "");
				}
				else if (disType == enDismissType.report) {
					XTask.reportIllegal(value, mMediaData.mediaid, handler, value);
				}
				else if (disType == enDismissType.reply) {
					String reply = "回复@" + mNickName + ":" + value;
					XTask.articleComment(reply, mMediaData.mediaid, handler, reply, mReplyUid);
				}
			}
		}
	}
	
	ProgressDialog mProgress = null;
	/**
	 * One handler receives every XTask result this item starts; built with the item, it runs
	 * results on the thread that created it.
	 */
	TaskHandler handler = new TaskHandler();
	
	class TaskHandler extends Handler {
		public TaskHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			if (mProgress != null) {
				mProgress.dismiss();
			}
			
			XTask.XTaskData taskData = null;
			Bundle b = msg.getData();
			if(b != null)
				taskData = (XTask.XTaskData)b.getSerializable("result");
					
			// A missing result shows a generic error; for a praise it also clears mIsPraising and
			// redraws so the button works again.
			if(taskData == null || taskData.resultData == null){
				Log.d("tag", "taskData is null");
				Toast.makeText(mParent.getContext(), Util.getErrorMessage(1),  Toast.LENGTH_LONG).show();
				if (msg.what == XTask.XTASK_ID_ARTICLE_PRAISE) {
					mIsPraising = false;
					mParent.postInvalidate();
				}
				return;
			}
			// Ids without a case here get only the progress dismissal and null check above.
			switch (msg.what) {
			case XTask.XTASK_ID_ARTICLE_COMMENT://评论图片结果
				{
					XData.XGoodResult res = ((XData.XGoodResult)taskData.resultData);
					// Comment and report treat only -1 as failure, while praise, weibo, delete and
					// commend treat anything but 0 as failure; on success the comment's result
					// becomes the new item's tid.
					if (res == null || res.result == -1) {
						Toast.makeText(mParent.getContext(), "评论失败", Toast.LENGTH_SHORT).show();
					}
					else {
						XData.XDataCommentItem item = new XData.XDataCommentItem();
						item.tid = new StringBuilder().append(res.result).toString();
						item.commNick = XGlobalData.sNickName;
						item.commContent = (String)taskData.extData;
						item.uid = XGlobalData.uid;
						// Appends the new comment, then trims from the front. A list of 5 grows to
						// 6 and drops back to 5, so the oldest shown comment goes. pingLunCount
						// still counts every comment.
						mMediaData.commItemList.add(mMediaData.commItemList.size(), item);
						if (mMediaData.commItemList.size() > 5) {
							mMediaData.commItemList.remove(0);
						}
						mMediaData.pingLunCount += 1;
						
						mParent.setCalcFlag(true);
						mParent.postInvalidate();
					}
				}
				break;
			case XTask.XTASK_ID_ARTICLE_PRAISE://赞结果
				{
					// Cleared before the result is checked so the spinner stops on failure too.
					mIsPraising = false;
					XData.XGoodResult res = (XData.XGoodResult)taskData.resultData;
					if (res == null || res.result != 0) {
						Toast.makeText(mParent.getContext(), "赞失败", Toast.LENGTH_SHORT).show();
					}
					else {
						// zanCount 4 with zhanFlag false becomes 5 with zhanFlag true; the calc
						// flag makes the next draw re-measure, since the zan row appears or
						// vanishes around 0.
						mMediaData.zhanFlag = !mMediaData.zhanFlag;//取反是否赞
						if (mMediaData.zhanFlag) {
							mMediaData.zanCount += 1;
						}
						else {
							mMediaData.zanCount -= 1;
						}
						
						mParent.setCalcFlag(true);
						mParent.postInvalidate();
					}
				}
				break;
			case XTask.XTASK_ID_REPORT_ILLEGAL://举报结果
				{
					XData.XGoodResult res = (XData.XGoodResult)taskData.resultData;
					if (res == null || res.result == -1) {
						Toast.makeText(mParent.getContext(), "举报失败", Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText(mParent.getContext(), "举报成功!", Toast.LENGTH_SHORT).show();
					}		
				}
				break;
			case XTask.XTASK_ID_UPLOAD_WEIBO://分享到微博结果
				{
					XData.XGoodResult res = (XData.XGoodResult)taskData.resultData;
					if (res == null || res.result != 0) {
						Toast.makeText(mParent.getContext(), "分享失败", Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText(mParent.getContext(), "照片已经分享到微博!", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case XTask.XTASK_ID_DELETE_ARTICLE://删除结果
				{
					XData.XGoodResult res = (XData.XGoodResult)taskData.resultData;
					if (res == null || res.result != 0) {
						Toast.makeText(mParent.getContext(), "删除图片失败", Toast.LENGTH_SHORT).show();
					}
					else {
						// Removes this item and the two above it, highest index first so the lower
						// indices stay valid: at index 7 it removes 7, 6 and 5.
						int commIndex = mParent.indexOfItem(CommentItem.this);
						mParent.removeItem(commIndex);//移除本"留言/赞"项
						mParent.removeItem(commIndex - 1);//移除前面的图片项
						mParent.removeItem(commIndex - 2);
						mParent.postInvalidate();
					}
				}
				break;
			case XTask.XTASK_ID_COMMEND_PHOTO://推荐照片结果
				{
					XData.XGoodResult res = (XData.XGoodResult)taskData.resultData;
					if (res == null || res.result != 0) {
						Toast.makeText(mParent.getContext(), "推荐照片失败", Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText(mParent.getContext(), "照片已经推荐成功!", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			
			super.handleMessage(msg);
		}
	}
}
