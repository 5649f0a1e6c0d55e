/*
 * Draws a list row of two side-by-side images, each with a translucent caption strip showing a
 * title and a time. The calculate pass of onDraw fixes the row at 115 px; the paint pass fits and
 * centres each image in its half and records those halves in mRect1 and mRect2. The pointer
 * methods use the same rects: a press picks a half, a drag over 10 px cancels it, and a release
 * inside the pressed half reports index 0 or 1 to the DBImageItemListener. releaseBitmap frees
 * both images once the row is off screen.
 */
package com.milelix.ui.item;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.milelix.image.XImage;
import com.milelix.ui.control.XListView;
import com.milelix.ui.item.listener.DBImageItemListener;
import com.milelix.util.BooleanContainer;
import com.milelix.util.Util;

public class DBImageItem extends BaseItem {

	
	XImage mImage1 = null;
	XImage mImage2 = null;
	String	mTitle,mTime; 
	String  mTitle1,mTime1; 
	Rect mRect1 = new Rect(), mRect2 = new Rect();
	DBImageItemListener mListener = null;
	/**
	 * Counts the first paint, so that a single extra redraw is requested after the row first
	 * appears.
	 */
	int redrawCount = 0;
	
	public DBImageItem(XListView parent, XImage img1, XImage img2, String title, String time, String title1, String time1, DBImageItemListener listener) {
		super(parent);
		mImage1 = img1;
		mImage2 = img2;
		mTitle = title;
		mTime = time;
		mTitle1 = title1;
		mTime1 = time1;
		mListener = listener;
	}
	
	@Override
	public void onDraw(Canvas cvs, Rect itemRect, Rect parentRect,
			boolean calculate, BooleanContainer needRedraw, BaseItem prevItem,
			BaseItem nextItem) {
		super.onDraw(cvs, itemRect, parentRect, calculate, needRedraw, prevItem,
				nextItem);
		
		int tbMargin = 2, lrMargin = 4, midDis = 4;
		
		// Each image gets half the width left after the margins and the gap. A row 320 wide gives
		// (320-8-4)/2 = 154.
		int imgWidth = (itemRect.width()-lrMargin*2-midDis)/2;
		// Read before the calculate branch sets mHeight. It is only used in the paint pass, where
		// 115 - 4 = 111.
		int imgHeight = mHeight - tbMargin*2;
		if(calculate){
			mHeight = 115;
			itemRect.bottom = itemRect.top + mHeight;
		}else{
			Rect newRect;
			if(mImage1!=null){
				// Asks for a square bitmap of the slot width scaled by the screen rate.
				int ex = (int)(imgWidth*Util.SYS_SCREEN_RATE);
				mImage1.setExpectWidthHeight(ex, ex);
				// The left edge starts at lrMargin from x = 0, not from itemRect.left.
				mRect1.set(lrMargin, itemRect.top+tbMargin, lrMargin+imgWidth, itemRect.top+tbMargin+imgHeight);
				newRect = Util.getFitImageRect(mImage1,mRect1.width(), mRect1.height(), true);
				int l,t;
				// Centres the fitted image inside its slot; the clip below trims any part outside
				// the slot.
				l = mRect1.left + (mRect1.width()-newRect.width())/2;
				t = mRect1.top + (mRect1.height()-newRect.height())/2;
				newRect.set(l,t,l+newRect.width(),t+newRect.height());
				cvs.save();
				cvs.clipRect(mRect1);
				mImage1.Draw(cvs, newRect, 0,needRedraw);
				cvs.restore();
				newRect.set(mRect1);
				// The caption covers the bottom 30 px of the image slot.
				newRect.top = newRect.bottom-30;
				drawText(cvs, newRect, mTitle, mTime);
			}
			
			if(mImage2!=null){
				int ex = (int)(imgWidth*Util.SYS_SCREEN_RATE);
				mImage2.setExpectWidthHeight(ex, ex);
				// Positioned after mRect1.right, so the second slot depends on mRect1 as set by
				// the first block.
				mRect2.set(mRect1.right+lrMargin, itemRect.top+tbMargin, mRect1.right+lrMargin+imgWidth, itemRect.top+tbMargin+imgHeight);
				newRect = Util.getFitImageRect(mImage2,mRect2.width(), mRect2.height(), true);
				int l,t;
				l = mRect2.left + (mRect1.width()-newRect.width())/2;
				t = mRect2.top + (mRect1.height()-newRect.height())/2;
				newRect.set(l,t,l+newRect.width(),t+newRect.height());
				cvs.save();
				cvs.clipRect(mRect2);
				mImage2.Draw(cvs, newRect, 0,needRedraw);
				cvs.restore();
				newRect.set(mRect2);
				newRect.top = newRect.bottom-30;
				drawText(cvs, newRect, mTitle1, mTime1);
			}
			// Requests exactly one redraw after the first paint; later paints rely on Draw setting
			// needRedraw.
			if(redrawCount==0){
				needRedraw.value = true;
				redrawCount++;
			}
			
		}
	}
	
	// draws title and time on a translucent strip over the image bottom
	void drawText(Canvas cvs, Rect rect, String title, String time){
		Rect tmpRect = new Rect(rect);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xa0000000);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		cvs.drawRect(tmpRect, paint);
		
		paint.setColor(0xffeeeeee);
		paint.setTextSize(13);
		tmpRect.set(rect);
		
		// With a time, the title uses the top half of the strip and the time the bottom half;
		// without one, the title fills the strip.
		int flag = 0;
		if(time!= null){
			flag = 32;
			tmpRect.bottom = tmpRect.top + tmpRect.height()/2;
		}
		
		if(title!=null){
			flag |= 4 | 0x8000;
			Util.DrawXText(cvs, paint, title, tmpRect, flag, 1.0f);
		}
		
		paint.setColor(0xff999999);
		paint.setTextSize(10);
		tmpRect.set(rect);
		tmpRect.top += tmpRect.height()/2;
		
		if(time!=null)
			Util.DrawXText(cvs, paint, time, tmpRect, 36, 1.0f);
		
	}
	
	int pressedIndex = -1;
	float oldx, oldy;
		
	public boolean OnPointerPressed(float x, float y){
			
			// Reset on every press, so a press outside both images selects nothing. If both rects
			// contained the point, the second check would win.
			pressedIndex = -1;
			oldx = x;
			oldy =  y;
			
			if(mRect1.contains((int)x, (int)y)){
				pressedIndex = 0;
			}
			
			if(mRect2.contains((int)x, (int)y)){
				pressedIndex = 1;
			}
			return super.OnPointerPressed(x, y);
	}
		
	public boolean OnPointerDragged(float x, float y){
			// Moving more than 10 px on either axis cancels the pending tap.
			if(Math.abs(oldx-x) >10 || Math.abs(oldy-y)>10){
				pressedIndex = -1;
			}
			
			return super.OnPointerDragged(x, y);
	}
		
	public boolean OnPointerReleased(float x, float y){
			// The release must land in the same image that was pressed; releasing over the other
			// image reports nothing.
			if(pressedIndex== 0 && mRect1.contains((int)x, (int)y)){
				if(mListener != null){
					mListener.onDBImageItemClick(this, pressedIndex);
				}
			}
			
			if(pressedIndex == 1 && mRect2.contains((int)x, (int)y)){
				if(mListener != null){
					mListener.onDBImageItemClick(this, pressedIndex);
				}
			}
			
			return super.OnPointerReleased(x, y);
	}
	
	public void releaseBitmap(boolean bShown){
		// Bitmaps are freed only when the row is not being shown.
		if(bShown) return;
		if(mImage1!=null) mImage1.ReleaseBitmap();
		if(mImage2!=null) mImage2.ReleaseBitmap();
	}

}
