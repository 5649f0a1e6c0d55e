/*
 * Draws a block of text inside configurable margins, with an optional background fill and a dotted
 * separator along the bottom edge. onDraw runs in two modes. With calculate set, it measures the
 * wrapped text through Util.DrawXText and stores the resulting height in mHeight; otherwise it
 * paints into the rect it is given. Before either mode it replaces any occurrence of the
 * previously recorded UI color hex string in the text with the current one, so labels that embed
 * that color follow a change of UI color.
 */
package com.milelix.ui.item;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.milelix.ui.control.XListView;
import com.milelix.util.BooleanContainer;
import com.milelix.util.Util;

public class StaticItem extends BaseItem {
	String mText = "";
	int mLeftMargin = 0;
	int mRightMargin = 0;
	int mTopMargin = 0;
	int mBottomMargin = 0;
	boolean mShowLine = false;
	int     mBkColor  = 0;
	/**
	 * Hex string of the UI color last substituted into mText; it starts as the color current at
	 * construction and is compared on every draw.
	 */
	String  mOldColorStr = "";
	
	public static enum AlignType {
		left, right, center
	};
	AlignType align;
	
	
	public StaticItem(XListView parent, 
			          String strText, 
			          int leftMargin,
			          int rightMargin,
			          int topMargin,
			          int bottomMargin,
			          AlignType align) {
		super(parent);
		mText = strText;
		mLeftMargin = leftMargin;
		mRightMargin = rightMargin;
		mTopMargin = topMargin;
		mBottomMargin = bottomMargin;
		this.align = align;
		mOldColorStr = Util.uiColorToHexString();
	}
	
	public void SetValue(String text) {
		mText = text;
	}
	
	public void SetLine(boolean show) {
		mShowLine = show;
	}
	
	private int mTextColor = 0xFF444444;
	public void setTextColor(int clr) {
		mTextColor = clr;
	}
	
	private int mTextSize = 16;
	public void setTextSize(int size) {
		mTextSize = size;
	}
	
	public void setBackgroundColor(int clr) {
		mBkColor = clr;
	}
	
	@Override
	public void onDraw(Canvas cvs, 
			           Rect itemRect, 
			           Rect parentRect, 
			           boolean calculate, 
			           BooleanContainer needRedraw,
			           BaseItem prevItem, 
			           BaseItem nextItem) {
		// replace current ui color in labels
		String newClrStr = Util.uiColorToHexString();
		if (!mOldColorStr.equals(newClrStr)) {
			if (mText != null) {
				mText = mText.replace(mOldColorStr, newClrStr);
			}
			mOldColorStr = newClrStr;
		}
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		
		// Zero means no background, so a color value of 0 passed to setBackgroundColor also skips
		// the fill.
		if (mBkColor != 0) {
			paint.setColor(mBkColor);
			cvs.drawRect(itemRect, paint);
		}
		
		paint.setColor(0xFFEEEEEE);
		paint.setColor(mTextColor);
		paint.setTextSize(mTextSize);
		// The flag stays 0 for left alignment; right and center take the ordinal of the matching
		// Paint.Align value, which DrawXText receives combined with other bits.
		int nFlag = 0;
		 if (align == AlignType.right) {
			 nFlag = Paint.Align.RIGHT.ordinal();
		 }
		 else if (align == AlignType.center) {
			 nFlag = Paint.Align.CENTER.ordinal();
		 }
		 if (calculate) {
			 // calc the size of the text
			 Rect tmpRect = new Rect(itemRect);
			 tmpRect.left += mLeftMargin;
			 tmpRect.right -= mRightMargin;
			 Util.DrawXText(cvs, paint, mText, tmpRect, nFlag | 0x400 | 0x10, 1.0f);
			 // For example, top and bottom margins of 8 and 6 with text measured 40 px tall give
			 // mHeight 54, and itemRect.bottom moves to top + 54 for the list's layout.
			 mHeight = mTopMargin + mBottomMargin + tmpRect.height();
			 itemRect.bottom = itemRect.top + mHeight;
		 }
		 else {
			 // draw the text
			 Rect tmpRect = new Rect(itemRect);
		     tmpRect.top += mTopMargin;
		     tmpRect.left += mLeftMargin;
		     tmpRect.right -= mRightMargin;
		     Util.DrawXText(cvs, paint, mText, tmpRect, nFlag | 0x10, 1.0f);
		     // The dotted line sits on itemRect.bottom, the full item edge, and ignores the side
		     // margins.
		     if (mShowLine) {
		    	 drawDotLine(cvs, itemRect.left, itemRect.bottom, itemRect.right, paint);
		     }
		}
	}
	
	/**
	 * Paints dashes 1 px long every 2 px from x1 while x1 is below x2; for example, x1 0 and x2 5
	 * give dashes starting at 0, 2 and 4. It switches the passed paint to a gray stroke, so it
	 * runs after the text has been drawn.
	 */
	void drawDotLine(Canvas cvs, float x1, float y, float x2, Paint paint) {
		paint.setStyle(Paint.Style.STROKE); 
		paint.setColor(0xFFAAAAAA);
		paint.setStrokeWidth((float) 0.5);
		
        while (x1 < x2) {
        	cvs.drawLine(x1, y, x1 + 1, y, paint);
        	x1 += 2;
        }
	}
}
