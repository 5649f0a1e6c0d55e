/*
 * Draws a list row holding one XButton, either with a grey tip text on the left or as a centred
 * button. onDraw first runs with calculate set to fix the row at 40 px, then paints and records
 * where the button landed in mBtnRect. A press inside that rect highlights the button. A release
 * near the press point and inside the button's item rect calls the ButtonItemListener.
 */
package com.milelix.ui.item;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.milelix.ui.control.XListView;
import com.milelix.ui.item.listener.ButtonItemListener;
import com.milelix.util.BooleanContainer;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

public class ButtonItem extends BaseItem 
{
	ButtonItemListener mListener = null;
	XButton xBtn = null;
	String mTipStr = null;
	Rect mBtnRect = new Rect();
	boolean mFlatStyle = true;
	boolean mFullButtonWidth = false;
	/**
	 * Fill colour for the whole row; 0 means no fill. This is separate from the button's own
	 * colour set in the constructor.
	 */
	int mBkColor = 0;
	
	public ButtonItem(XListView parent,String tip, String btnTitle,int bkClr, ButtonItemListener listener) {
		super(parent);
		xBtn = new XButton(parent.getContext(), XGlobalData.sBtnImgLeft,XGlobalData.sBtnImgCenter, XGlobalData.sBtnImgright, XGlobalData.sBtnImgLeftSel,XGlobalData.sBtnImgCenterSel, XGlobalData.sBtnImgrightSel, 0xffffffff);
		xBtn.enableBkColor(bkClr);
		mListener = listener;
		mTipStr = tip;
		xBtn.addItem(btnTitle);
	}
	public void setLoadState(boolean value){
		xBtn.setLoadState(value);
	}
	
	public boolean getLoadState(){
		return xBtn.getLoadState();
	}
	
	public void setFullWidth(boolean value){
		mFullButtonWidth = value;
	}
	
	public boolean getFullWidth(){
		return mFullButtonWidth;
	}
	public void setFlagStyle(boolean value){
		mFlatStyle = value;
	}
	
	public boolean getFlagStyle(){
		return mFlatStyle;
	}
	public void setTipText(String strTipText){
		mTipStr = strTipText;
	}
	public void setText(String strTipText,String btnTitle){
		mTipStr = strTipText;
		xBtn.resetItem();
		xBtn.addItem(btnTitle);
	}
	public void setBkColor(int bkClr){
		mBkColor = bkClr;
	}
	public void setTextColor(int clr){
		xBtn.setTitleColor(clr);
	}
	
	public XButton getButton(){
		return xBtn;
	}
	
	@Override
	public void onDraw(Canvas cvs, Rect itemRect, Rect parentRect,
			boolean calculate, BooleanContainer needRedraw, BaseItem prevItem,
			BaseItem nextItem) {
		super.onDraw(cvs, itemRect, parentRect, calculate, needRedraw, prevItem,
				nextItem);
		if(calculate){
			this.mHeight = 40;
			itemRect.bottom = itemRect.top + mHeight;
		}else{
			
			// Fixed pixel sizes: left text inset, button width and height, and right margin.
			int left=4,btnWidth=50,btnHeight=25,right=10;
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setTextSize(12);
			
			if(mBkColor!=0){
				paint.setColor(mBkColor);
				cvs.drawRect(itemRect, paint);
			}
			
			paint.setColor(0xffffffff);
			Rect tmpRect = new Rect();
			if(mTipStr!=null){
				// tip text on the left, button on the right
				paint.setColor(0xffaaaaaa);
				tmpRect.set(itemRect);
				tmpRect.left += left;
				// The tip gets the width left after the button. On a row from 0 to 320, the text
				// spans 4..250 and the button 250..310.
				tmpRect.right -= (right+btnWidth+10);
				
				Util.DrawXText(cvs, paint, mTipStr, tmpRect, 36, 1.0f);
				tmpRect.set(itemRect);
				tmpRect.left = tmpRect.right - (right+btnWidth+10);
				tmpRect.right -= right;
				// Centres the button vertically: a 40 px row and a 25 px button put its top 7 px
				// below the row top.
				tmpRect.top = itemRect.top+(itemRect.height()-btnHeight)/2;
				tmpRect.bottom = tmpRect.top + btnHeight;
				xBtn.setBoldText(false);
				xBtn.drawBody(cvs, tmpRect);
				mBtnRect.set(tmpRect);
			}else{
				btnWidth = itemRect.width()/3;
				tmpRect.set(itemRect);
				// Measured from x = 0 rather than itemRect.left. A row 300 wide gives a 100 px
				// button spanning 100..200.
				tmpRect.left = (itemRect.width()-btnWidth)/2;
				tmpRect.right = tmpRect.left + btnWidth;
				tmpRect.top = itemRect.top + (itemRect.height()-btnHeight)/2;
				tmpRect.bottom = tmpRect.top + btnHeight;
				if(mFullButtonWidth){
					tmpRect.left = itemRect.left+5;
					tmpRect.right = itemRect.right-5;
				}
				// Flat style changes the XButton itself (no colour, no background, UI title
				// colour), overriding the constructor colour and setTextColor on every later draw.
				if(mFlatStyle){
					xBtn.enableBkColor(0);
					xBtn.setDrawBackground(false);
					xBtn.setTitleColor(XGlobalData.sUIColor);
				}
				xBtn.drawBody(cvs, tmpRect);
				mBtnRect.set(tmpRect);
			}
			
			// Keeps asking for redraws while the button is loading, so its loading state stays
			// animated.
			if(xBtn.getLoadState()) needRedraw.value = true;
		}
	}

	float oldx,oldy;
	public boolean OnPointerPressed(float x, float y){
		
		oldx = x;
		oldy = y;
		if(mBtnRect.contains((int)x, (int)y)){
			// Only a press inside the last drawn button rect highlights it. The press point is
			// always stored for the release check.
			xBtn.setCurSel(0);
		}
		return super.OnPointerPressed(x, y);
	}
	public boolean OnPointerReleased(float x, float y){
		
		// The highlight is cleared on every release, including drags that moved away.
		xBtn.setCurSel(-1);
		// Counts as a tap only if the pointer moved less than 10 px on each axis since the press.
		if(Math.abs(oldx-x)<10 && Math.abs(oldy-y)<10){
			if(xBtn.getItemRect(0).contains((int)x, (int)y)){
				if(mListener != null){
					mListener.onClick(ButtonItem.this);
				}
			}
		}
		return super.OnPointerReleased(x, y);
	}
	
	
}
