/*
 * Single-label button drawn by an XButton built from the shared XGlobalData button images. A press
 * on the label selects it for the highlighted look. A release clears the selection and calls
 * onClicked only when the finger moved less than 10 px on both axes and ended on the label.
 */
package com.milelix.ui.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.milelix.ui.item.XButton;
import com.milelix.util.XGlobalData;

public class XButtonView extends XBaseView {
	
	XButton  xBtn = null;
	XButtonViewListener mListener = null;
	
	public XButtonView(Context context, int bkClr, String strTitle, XButtonViewListener listener) {
		super(context); 
		
		xBtn = new XButton(getContext(), XGlobalData.xbtnImages[0], XGlobalData.xbtnImages[1], XGlobalData.xbtnImages[2],
				XGlobalData.xbtnImagesSel[0], XGlobalData.xbtnImagesSel[1], XGlobalData.xbtnImagesSel[2], -1);
		
		xBtn.enableBkColor(bkClr);
		mListener = listener;
		
		xBtn.addItem(strTitle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Rect rc = getClientRect();
		
		int lrMargin = 10;
		
		int btnW = 0;
		// The height is half the selected center image's height, and the button is inset 10 px on
		// each side and centred vertically. E.g. a 320 x 60 view with an 88 px image gives 300 x
		// 44 at top 8.
		int btnH = XGlobalData.sBtnImgCenterSel.getHeight() / 2;
		btnW =  rc.width() - lrMargin*2;
		
		xBtn.drawBody(canvas, new Rect(lrMargin, (rc.height()-btnH)/2, lrMargin+btnW, (rc.height()-btnH)/2+btnH));
	}

	/**
	 * Press position, used on release to tell a tap from a drag.
	 */
	float oldx, oldy;
	
	@Override
	public boolean OnPointerPressed(float x, float y) {
		oldx = x;
		oldy = y;
		
		if (xBtn.getItemRect(0).contains((int)x, (int)y)) {
			xBtn.setCurSel(0);
		}
		postInvalidate();
		return super.OnPointerPressed(x, y);
	}

	@Override
	public boolean OnPointerReleased(float x, float y) {
		xBtn.setCurSel(-1);
		// Movement of 10 px or more on either axis counts as a drag, and no click fires.
		if (Math.abs(oldx-x) < 10 && Math.abs(oldy-y) < 10)
		{
			if (xBtn.getItemRect(0).contains((int)x, (int)y)) {
				if (mListener != null) {
					mListener.onClicked(this);
				}
			}
		}
		postInvalidate();
		return super.OnPointerReleased(x, y);
	}
}
