/*
 * Shows a user as a list row: a header image on the left, the nickname with the username beneath
 * it, and an optional one-title XButton on the right. The button is drawn only when it has a title
 * and XGlobalData.sRegistFlag is set. A press highlights the button. A release within 10px of the
 * press fires onButtonClick or onHeaderClick, depending on which rectangle was hit. releaseBitmap
 * frees the header bitmap only when the row is not shown.
 */
package com.milelix.ui.item;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.milelix.image.XImage;
import com.milelix.ui.control.XListView;
import com.milelix.ui.item.listener.UserItemListener;
import com.milelix.util.BooleanContainer;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

public class UserItem extends BaseItem
{
	UserItemListener mListener = null;
	private String mNickName = "";
	private String mUserName = "";
	private XImage mImgHeader = null;
	private XButton xBtn = null;
	private Rect mHeaderRect = new Rect();
	public UserItem(XListView parent, String nickName, String userName, 
			String btnTitle, int bkClr, XImage img, 
			UserItemListener listener)
	{
		super(parent);
		mNickName = nickName;
		mUserName = userName;
		mImgHeader = img;
		if(mImgHeader != null)
		{
			// The expected header size scales 60 by the screen rate; for example, a rate of 1.5
			// gives 90.
			int w = (int) (Util.SYS_SCREEN_RATE * 60);
			mImgHeader.setExpectWidthHeight(w, w);
		}
		xBtn = new XButton(parent.getContext(), 
				XGlobalData.sBtnImgLeft, XGlobalData.sBtnImgCenter, XGlobalData.sBtnImgright, 
				XGlobalData.sBtnImgLeftSel, XGlobalData.sBtnImgCenterSel, 
				XGlobalData.sBtnImgrightSel, Color.WHITE);
		xBtn.enableBkColor(bkClr);
		xBtn.setBkRoundRadius(0);
		xBtn.setDrawBackground(false);
		// With a null title the button has no items, and the item-count check in onDraw keeps it
		// hidden.
		if(btnTitle != null)
			xBtn.addItem(btnTitle);
		mListener = listener;
		
		// Remembers the global UI color at construction so onDraw can tell whether the button
		// still uses it.
		mOldUIColor = XGlobalData.sUIColor;
	}
	public UserItemListener getListener()
	{
		return mListener;
	}
	public void setButtonState(String btnTitle, int bkClr)
	{
		// Replaces the single title, so the button always has at most one item.
		xBtn.resetItem();
		xBtn.addItem(btnTitle);
		xBtn.enableBkColor(bkClr);
	}
	
	public String getText()
	{
		return xBtn.getItemTitle(0);
	}
	public void setLoadingState(boolean value)
	{
		xBtn.setLoadState(value);
	}
	public XButton getButton()
	{
		return xBtn;
	}
	private int mOldUIColor;
	@Override
	public void onDraw(Canvas cvs, Rect itemRect, Rect parentRect, 
			boolean calculate, BooleanContainer needRedraw, BaseItem prevItem, 
			BaseItem nextItem)
	{
		int uiColor = -16012789;
	    
	    // Replaces the remembered color with uiColor: first in the title, otherwise in the
	    // background. The first branch sets mOldUIColor to uiColor, so the background branch only
	    // runs when the title did not match. After either branch runs, neither runs again.
	    if((xBtn.getTitleColor() == mOldUIColor) && mOldUIColor != uiColor)
	    {
	        xBtn.setTitleColor(Color.BLACK);
	        mOldUIColor = uiColor;
	    }
	    
	    if((xBtn.getBkColor() == mOldUIColor) && mOldUIColor != uiColor)
	    {
	        xBtn.enableBkColor(uiColor);
	        mOldUIColor = uiColor;
	    }
		super.onDraw(cvs, itemRect, parentRect, calculate, needRedraw, prevItem, nextItem);
		if(calculate)
		{
			// Fixed height; the header square below is 60 - 4 = 56.
			mHeight = 60;
			itemRect.bottom = itemRect.top + mHeight;
		}
		else
		{
			Rect tmpRect = new Rect();
			int left = 2, right = 10; 
			int top = itemRect.top + 2;
			int imgWidth = mHeight - 4;
			int btnWidth = 50, btnHeight = 25;
			if(mImgHeader != null)
			{
				tmpRect.set(left, top, left + imgWidth, top + imgWidth);
				// Fits the header into the 56x56 square, centred and clipped. mHeaderRect gets the
				// drawn image's own bounds, so a tap on the empty margin of the square does not
				// count as a header click.
				Rect newRect = Util.getFitImageRect(mImgHeader, tmpRect.width(),
						tmpRect.height(), true);
				newRect.offset(tmpRect.left + (tmpRect.width() - newRect.width()) / 2, 
						tmpRect.top + (tmpRect.height() - newRect.height()) / 2);
				
				cvs.save();
				cvs.clipRect(tmpRect);
				mImgHeader.Draw(cvs, newRect, 0, needRedraw);
				mHeaderRect.set(newRect);
				cvs.restore();
				left = tmpRect.right + 10;
			}
			
			//计算文字的位置
			tmpRect.set(left, top, itemRect.right - right - btnWidth, top);
			Paint paint = new Paint();
			paint.setColor(0xFFEEEEEE);
			paint.setAntiAlias(true);
			paint.setTextSize(15);
			Util.DrawXText(cvs, paint, mNickName, tmpRect, 
					33824, 
					1.0F);
			tmpRect.right = itemRect.right - right - btnWidth;
			Util.DrawXText(cvs, paint, mNickName, tmpRect, 
					32800, 
					1.0F);
			paint.setTextSize(12);
			tmpRect.top = tmpRect.bottom;
			paint.setColor(0xFFAAAAAA);
			Util.DrawXText(cvs, paint, mUserName, tmpRect, 
					33824, 
					1.0F);
			Util.DrawXText(cvs, paint, mUserName, tmpRect, 
					32800, 
					1.0F);
			//draw button
			if(xBtn.getItemCount() > 0 && XGlobalData.sRegistFlag)
			{
				tmpRect.set(itemRect);
				// The button is 60 wide, ends 10 from the right edge, and is centred vertically:
				// (60 - 25) / 2 = 17 from the top.
				tmpRect.left = tmpRect.right - (right + btnWidth + 10);
				tmpRect.right -= right;
				tmpRect.top = itemRect.top + (itemRect.height() - btnHeight) / 2;
				tmpRect.bottom = tmpRect.top + btnHeight;
				xBtn.drawBody(cvs, tmpRect);
			}
		}
	}
	float oldx, oldy;
	@Override
	public boolean OnPointerPressed(float x, float y)
	{
		oldx = x;
		oldy = y;
		if(xBtn.getItemRect(0).contains((int)x, (int)y))
		{
			xBtn.setCurSel(0);
		}
		return super.OnPointerPressed(x, y);
	}
	
	@Override
	public boolean OnPointerReleased(float x, float y)
	{
		// The highlight is cleared on every release, even one that turns out to be a drag.
		xBtn.setCurSel(-1);
		// Counts as a tap only when the pointer moved less than 10px on both axes since the press.
		if(Math.abs(oldx - x) < 10 && Math.abs(oldy - y) < 10)
		{
			if(xBtn.getItemRect(0).contains((int)x, (int)y))
			{
				if(mListener != null)
				{
					mListener.onButtonClick(this);
				}
			}
			else if(mHeaderRect.contains((int)x, (int)y))
			{
				if(mListener != null)
				{
					mListener.onHeaderClick(this);
				}
			}
		}
		return super.OnPointerReleased(x, y);
	}
	@Override
	public void releaseBitmap(boolean bShown)
	{
		// While the row is shown, both the header bitmap and the base class's bitmaps are kept.
		if(!bShown)
		{
			if(mImgHeader != null)
			{
				mImgHeader.ReleaseBitmap();
			}
			super.releaseBitmap(bShown);
		}
	}
}
