/*
 * Renders one row of a message list: an optional avatar, a title, content and time text, and,
 * depending on the item type, reply and delete buttons or a right arrow. onDraw runs in two modes:
 * a calculate pass that lays the text into the cached title, content and time rects and sets the
 * item height, and a draw pass that reuses those rect heights, so measuring has to happen before
 * the first real draw. A press records its position and starts a highlight overlay. The release
 * then decides whether it was a tap and calls the listener method that matches the type and the
 * rect that was hit.
 */
package com.milelix.ui.item;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.milelix.image.XImage;
import com.milelix.ui.control.XListView;
import com.milelix.ui.item.listener.MailItemListener;
import com.milelix.util.BooleanContainer;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

public class MailItem extends BaseItem {
	public enum enMsgItemType {
		MIT_MAIL, // 消息头像 + 文本信息内容 + 回复按钮 + 删除按钮
		MIT_MSG, // 消息头像 + 文本信息内容 + 箭头图标
		MIT_NOTIFY, // 文本内容
		MIT_COMMENT, // 文本内容 + 文字删除按钮,
	}

	/**
	 * The avatar is asked for a square 60 scaled by the screen rate, e.g. a rate of 1.5 gives
	 * 90x90. The colour string is captured now so onDraw can later find it inside the title and
	 * content.
	 */
	public MailItem(XListView parent, enMsgItemType type, XImage img, String strTitle, String strContent, String strTime, MailItemListener listener) {
		super(parent);
		mType = type;
		mTitle = strTitle;
		mContent = strContent;
		mTimeStr = strTime;
		mImgHeader = img;
		if (mImgHeader != null) {
			int w = (int) (Util.SYS_SCREEN_RATE * 60);
			mImgHeader.setExpectWidthHeight(w, w);
		}
		xBtnFeedBack = new XButton(parent.getContext(), XGlobalData.sBtnImgLeft, XGlobalData.sBtnImgCenter, XGlobalData.sBtnImgright, XGlobalData.sBtnImgLeftSel, XGlobalData.sBtnImgCenterSel,
		        XGlobalData.sBtnImgrightSel, -1);
		xBtnFeedBack.enableBkColor(0xff48a648);
		xBtnFeedBack.addItem("回复");
		xBtnDelete = new XButton(parent.getContext(), XGlobalData.sBtnImgLeft, XGlobalData.sBtnImgCenter, XGlobalData.sBtnImgright, XGlobalData.sBtnImgLeftSel, XGlobalData.sBtnImgCenterSel,
		        XGlobalData.sBtnImgrightSel, -1);
		xBtnDelete.enableBkColor(0xff48a648);
		xBtnDelete.addItem("删除");
		mListener = listener;
		mOldColorStr = Util.uiColorToHexString();

	}

	/**
	 * The loading state lives on the delete button, so reading and writing it both go through that
	 * button.
	 */
	public void setLoadingState(boolean value) {
		xBtnDelete.setLoadState(value);
	}

	public boolean getLoadingState() {
		return xBtnDelete.getLoadState();
	}

	MailItemListener mListener = null;

	private String mTitle = null;
	private String mContent = null;
	private String mTimeStr = null;
	private XImage mImgHeader = null;

	private XButton xBtnFeedBack = null;
	private XButton xBtnDelete = null;

	private Rect mThumbRect = new Rect();
	private Rect mTitleRect = new Rect();
	private Rect mContentRect = new Rect();
	private Rect mTimeRect = new Rect();

	enMsgItemType mType = enMsgItemType.MIT_MSG;
	private String mOldColorStr = "";

	/**
	 * When calculate is true nothing visible is painted; the rects and mHeight are only set up,
	 * and the later draw passes rely on them.
	 */
	@Override
	public void onDraw(Canvas cvs, Rect itemRect, Rect parentRect, boolean calculate, BooleanContainer needRedraw, BaseItem prevItem, BaseItem nextItem) {
		super.onDraw(cvs, itemRect, parentRect, calculate, needRedraw, prevItem, nextItem);
		// 校正字体颜色
		String newClrStr = Util.uiColorToHexString();
		// The title and content carry the UI colour as hex text, so when the theme colour changes
		// every copy of the old text is swapped for the new one. mOldColorStr is then updated so
		// the swap happens once per change.
		if (!mOldColorStr.equals(newClrStr)) {
			if (mTitle != null) {
				mTitle = mTitle.replace(mOldColorStr, newClrStr);
			}
			if (mContent != null) {
				mContent = mContent.replace(mOldColorStr, newClrStr);
			}
			mOldColorStr = newClrStr;
		}
		final Rect tmpRect = new Rect();
		final int iconWidth = 12;
		final int iconHeight = 18;
		int btnWidth = 72;
		int btnHeight = 30;
		final int margin = 10;
		final int padding = 2;
		final int miniHeight = 70;

		int left = padding;
		int top = itemRect.top + padding;

		int contentHeight = miniHeight - padding * 2;
		// 消息项右侧为箭头图标，通知项右侧不留按钮位置
		if (mType == enMsgItemType.MIT_MSG) {
			btnWidth = iconWidth;
			btnHeight = iconHeight;
		} else if (mType == enMsgItemType.MIT_NOTIFY) {
			btnWidth = 0;
			btnHeight = 0;
		}
		if (calculate) {
			// 图标
			if (mImgHeader != null) {
				mThumbRect.set(left, top, left + 66, top + 66);
				left = mThumbRect.right + 10;
			}
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			// 标题
			if (mTitle != null) {
				// Each text rect starts with zero height; mHeight is later read from the height
				// these rects have after DrawXText.
				mTitleRect.set(left, top, itemRect.right - margin - btnWidth, top);
				paint.setTextSize(16);
				Util.DrawXText(cvs, paint, mTitle, mTitleRect, 1024, 1.0f);
			}
			// 内容
			if (mContent != null) {
				paint.setTextSize(14);
				mContentRect.set(left, top, itemRect.right - margin - btnWidth, top);
				Util.DrawXText(cvs, paint, mContent, mContentRect, 1024, 1.0f);

			}
			// 时间
			if (mTimeStr != null) {
				paint.setTextSize(12);
				mTimeRect.set(left, top, itemRect.right - margin - btnWidth, top);
				Util.DrawXText(cvs, paint, mTimeStr, mTimeRect, 1024, 1.0f);
			}
			top += padding + padding;
			// For example, a title of 20, content of 18 and time of 14 give 56, which is raised to
			// the 70 minimum.
			mHeight = mTitleRect.height() + 4 + mContentRect.height() + mTimeRect.height();
			if (mHeight < miniHeight) {
				mHeight = miniHeight;
			}
			itemRect.bottom = itemRect.top + mHeight;
		} else {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			// Item蒙层
			if (alpha > 0 && mType == enMsgItemType.MIT_MSG) {
				paint.setColor(XGlobalData.sUIColor);
				paint.setShadowLayer(1.0f, 0, 0, 0xffffffff);
				if (!mPointPressed) {
					alpha *= 0.50f;
					paint.setAlpha(alpha);
					needRedraw.value = true;
				}
				cvs.drawRect(itemRect, paint);
			}
			paint.setAlpha(255);
			paint.setColor(0xffaaaaaa);
			// 图标
			if (mImgHeader != null) {
				tmpRect.set(left, top, left + 66, top + 66);
				// The fitted image is centred inside the 66x66 box, and the clip stops any
				// overflow from spilling outside it.
				Rect newRect = Util.getFitImageRect(mImgHeader, tmpRect.width(), tmpRect.height(), true);
				newRect.offset(tmpRect.left + (tmpRect.width() - newRect.width()) / 2, tmpRect.top + (tmpRect.height() - newRect.height()) / 2);
				cvs.save();
				cvs.clipRect(tmpRect);
				mImgHeader.Draw(cvs, newRect, 0, needRedraw);
				cvs.restore();
				left = tmpRect.right + 10;
				mThumbRect.set(tmpRect);
			}
			// 标题
			if (mTitle != null) {
				// The height comes from the calculate pass, and top advances so content and time
				// stack below the title.
				tmpRect.set(left, top, itemRect.right - margin - btnWidth, top + mTitleRect.height());
				paint.setTextSize(14);
				Util.DrawXText(cvs, paint, mTitle, tmpRect, 0, 1.0f);
				top += tmpRect.height();
			}
			// 内容
			if (mContent != null) {
				paint.setTextSize(12);
				tmpRect.set(left, top, itemRect.right - margin - btnWidth, top + mContentRect.height());
				Util.DrawXText(cvs, paint, mContent, tmpRect, 0, 1.0f);
				top += tmpRect.height();

			}
			paint.setShadowLayer(0, 0, 0, 0xffffffff);
			// 时间
			if (mTimeStr != null) {
				paint.setTextSize(10);
				paint.setColor(0xffaaaaaa);
				tmpRect.set(left, top, itemRect.right - margin - btnWidth, top + mTimeRect.height());
				Util.DrawXText(cvs, paint, mTimeStr, tmpRect, 0, 1.0f);
				top += tmpRect.height();
			}
			if (mType == enMsgItemType.MIT_MAIL) {
				// 回复按钮
				if (xBtnFeedBack != null) {
					tmpRect.set(itemRect);
					// With btnWidth 72 and margin 10, the button spans from right-72 to right-10,
					// which is 62 wide.
					tmpRect.left = tmpRect.right - (btnWidth + margin - 10);
					tmpRect.right -= margin;
					tmpRect.top = itemRect.top + padding;
					tmpRect.bottom = tmpRect.top + btnHeight;
					xBtnFeedBack.drawBody(cvs, tmpRect);
				}
				// 删除按钮
				if (xBtnDelete != null) {
					// The delete button reuses the reply button's rect and sits 2px below it.
					tmpRect.top = tmpRect.bottom + padding;
					tmpRect.bottom = tmpRect.top + btnHeight;
					xBtnDelete.drawBody(cvs, tmpRect);
				}
			} else if (mType == enMsgItemType.MIT_COMMENT) {
				// only delete button
				if (xBtnDelete != null) {
					tmpRect.set(itemRect);
					tmpRect.left = tmpRect.right - (btnWidth + margin - 10);
					tmpRect.right -= margin;
					// A comment row has only the delete button, centred vertically in the item.
					tmpRect.top = itemRect.top + (itemRect.height() - btnHeight) / 2;
					tmpRect.bottom = tmpRect.top + btnHeight;
					xBtnDelete.drawBody(cvs, tmpRect);
				}
			}
			else if (mType == enMsgItemType.MIT_MSG) {
				tmpRect.set(itemRect);
				// The arrow box is 12 wide (right-22 to right-10) and 18 tall, centred vertically.
				tmpRect.left = tmpRect.right - (margin + btnWidth);
				tmpRect.right -= margin;
				tmpRect.top = itemRect.top + (itemRect.height() - iconHeight) / 2;
				tmpRect.bottom = tmpRect.top + btnHeight;
				XGlobalData.sRightArrow.Draw(cvs, tmpRect, 0, null);
			}
			drawDotLine(cvs, itemRect.left, itemRect.bottom, itemRect.right, paint);
		}
	}

	/**
	 * Draws a dotted line from 1px segments placed every 2px, and leaves the paint in STROKE
	 * style.
	 */
	void drawDotLine(Canvas cvs, float x1, float y, float x2, Paint paint) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xffaaaaaa);
		paint.setStrokeWidth(0.5f);
		while (x1 < x2) {
			cvs.drawLine(x1, y, x1 + 1f, y, paint);
			x1 += 2;
		}
	}

	/**
	 * The press position is kept so the release can tell a tap from a drag.
	 */
	float oldx, oldy;
	int alpha = 0;
	boolean mPointPressed = false;

	@Override
	public boolean OnPointerPressed(float x, float y) {
		alpha = 255;
		mPointPressed = true;

		oldx = x;
		oldy = y;
		// 回复按钮传入点击事件
		if (xBtnFeedBack.getItemRect(0).contains((int) x, (int) y)) {
			xBtnFeedBack.setCurSel(0);
		}
		// 删除按钮传入点击事件
		if (xBtnDelete.getItemRect(0).contains((int) x, (int) y)) {
			xBtnDelete.setCurSel(0);
		}

		return super.OnPointerPressed(x, y);
	}

	@Override
	public boolean OnPointerReleased(float x, float y) {
		mPointPressed = false;
		// 回复按钮传入点击事件
		xBtnFeedBack.setCurSel(-1);
		// 删除按钮传入点击事件
		xBtnDelete.setCurSel(-1);

		// It counts as a tap only if the pointer moved less than 10px on each axis, e.g. (100,50)
		// to (108,55) is a tap but (100,50) to (112,50) is not.
		if (Math.abs(oldx - x) < 10 && Math.abs(oldy - y) < 10) {
			if (mType == enMsgItemType.MIT_MSG) {
				if (mListener != null) {
					mListener.onClicked(this);
				}
			} else if (mType == enMsgItemType.MIT_MAIL || mType == enMsgItemType.MIT_COMMENT) {
				// 回复按钮传入点击事件
				if (xBtnFeedBack.getItemRect(0).contains((int) x, (int) y)) {
					if (mListener != null) {
						mListener.onFeedBackClicked(this);
					}
				}
				// 删除按钮传入点击事件
				else if (xBtnDelete.getItemRect(0).contains((int) x, (int) y)) {
					if (mListener != null) {
						mListener.onDeleteClicked(this);
					}
				} else if (mThumbRect.contains((int) x, (int) y)) {
					if (mListener != null) {
						mListener.onThumbClicked(this);
					}
				}
			}
		}
		return super.OnPointerReleased(x, y);
	}

	@Override
	public void releaseBitmap(boolean bShown) {
		// The avatar bitmap is freed only when the row is not shown, and the base release is
		// skipped while it is visible.
		if (!bShown) {
			// 释放小图标
			if (mImgHeader != null) {
				mImgHeader.ReleaseBitmap();
			}
			super.releaseBitmap(bShown);
		}
	}
}
