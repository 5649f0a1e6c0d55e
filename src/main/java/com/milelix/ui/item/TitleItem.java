/*
 * Draws a 44-pixel header row for an entry: an avatar on the left, a nickname over an address in
 * the middle, and a timer icon with time text plus an optional distance on the right. In calculate
 * mode onDraw only fixes the height; in draw mode it lays out these parts from itemRect and
 * records where the avatar was drawn in mHeaderRect. The pointer handlers use that rect, so a
 * press and a release both inside the avatar call the listener's OnClick, and only while
 * XGlobalData.sRegistFlag is set.
 */
package com.milelix.ui.item;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.milelix.image.XImage;
import com.milelix.ui.control.XListView;
import com.milelix.ui.item.listener.TitleItemListener;
import com.milelix.util.BooleanContainer;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

public class TitleItem extends BaseItem {
	/**
	 * Timer icon shared by every instance; the first constructor call loads it from the assets and
	 * later calls reuse it.
	 */
	static XImage mImgTimer = null;
	
	TitleItemListener mListener = null;
	XImage mHeaderImage = null;
	String mNickName = null;
	String mTimer = null;
	String mAddress = null;
	String mDis = "";       //距离，单位公里
	Rect mHeaderRect = new Rect();
	boolean mPressedInHeader = false;
	public TitleItem(XListView parent, 
			         XImage img,
			         String nickName,
			         String timer,
			         String address,
			         String dis,
			         TitleItemListener listener) 
	{
		super(parent);
		if (img != null) {
			// Asks the avatar for a square of 44 scaled by Util.SYS_SCREEN_RATE.
			int w = (int)(44 * Util.SYS_SCREEN_RATE);
			img.setExpectWidthHeight(w, w);
		}
		mListener = listener;
		mHeaderImage = img;
		mNickName = nickName;
		mTimer = timer;
		mAddress = address;
		mDis = dis;
		if (mImgTimer == null) {
			mImgTimer = new XImage();
			mImgTimer.LoadAssetsImage("timer@2x.png", parent.getContext());
		}
	}
	
	/**
	 * Turns a distance in kilometers into a label. Below 1 km it shows whole meters, so 0.35 gives
	 * 350 with the meter suffix. Otherwise it shows the truncated kilometer count, so 2.7 gives 2
	 * with the within-kilometers suffix.
	 */
	String getDisString(float f) {
		int km = (int)f;
		String s;
		if (km == 0)
		{
			f = f * 1000;
			int m = (int)f;
			s = String.format("%d米", m);
		}
		else
		{
			s = String.format("%d公里内", km);
		}
		return s;
	}
	
	@Override
	public void onDraw(
			Canvas cvs, 
			Rect itemRect, 
			Rect parentRect,
			boolean calculate, 
			BooleanContainer needRedraw,
			BaseItem prevItem, 
			BaseItem nextItem) 
	{
		super.onDraw(cvs, itemRect, parentRect, calculate, needRedraw, prevItem, nextItem);
		if (calculate) {
			// Height is fixed at 44 whatever the text; nothing is measured.
			mHeight = 44;
			itemRect.bottom = itemRect.top + mHeight;
		} else {
			//paint the bkgd
			Paint p = new Paint();
			p.setColor(0xD0393939);
			cvs.drawRect(itemRect, p);
			//paint the header image
			Rect tmpRect = new Rect();
			int size = itemRect.height();
			// The avatar square is as tall as the row and drawn at x 0, not relative to
			// itemRect.left.
			int left = 0;
			int top = itemRect.top;
			tmpRect.set(left, top, left + size, top + size);
			if (mHeaderImage != null) {
				Rect imgRect = Util.getFitImageRect(mHeaderImage, size, size, true);
				imgRect.offset(left, top);
				// Clipping to the square stops a fitted image larger than the square from painting
				// over the text.
				cvs.save();
				cvs.clipRect(tmpRect);
				mHeaderImage.Draw(cvs, imgRect, 0, needRedraw);
				cvs.restore();
				// Stores the fitted image rect, not the clip square, as the tap target. If neither
				// the avatar nor the fallback image exists, the previous rect stays, and it is
				// empty if nothing was ever drawn.
				mHeaderRect.set(imgRect);
			}
			else {
				if (XGlobalData.mImgSmile != null) {
					XGlobalData.mImgSmile.Draw(cvs, tmpRect, 0, null);
				    mHeaderRect.set(tmpRect);
				}
			}
			
			
			//paint the text
			
			int timerWidth = 70;
			tmpRect.set(itemRect);
			// The text column starts 52 px in and leaves timerWidth at the right for the timer
			// block; the address always takes its lower half.
			tmpRect.left += 52;
			tmpRect.right -= timerWidth;
			Rect addressRect = new Rect(tmpRect);
			addressRect.top += addressRect.height() / 2;
			// The literal string "null" counts as absent, the same as a null reference.
			if (mAddress != null &&
				!mAddress.equals("null")) 
			{
				// The nickname is limited to the top half only when an address is shown; without
				// one it gets the full row height.
				tmpRect.bottom = tmpRect.top + tmpRect.height() / 2;
				Paint paint = new Paint();
				paint.setTextSize(12);
				paint.setColor(0xFFB1B1B1);
				paint.setAntiAlias(true);
				Util.DrawXText(cvs, paint, mAddress, addressRect, 32804, 1.0f);
			}
			
			
			if (mNickName != null && 
				!mNickName.equals("null")) 
			{
				Paint paint = new Paint();
				paint.setTextSize(14);
				paint.setColor(XGlobalData.sUIColor);
				paint.setAntiAlias(true);
				Util.DrawXText(cvs, paint, mNickName, tmpRect, 32804, 1.0f);
			}
			
			//paint the timer
			left = itemRect.right - timerWidth;
			
			// When a distance is drawn it fills the lower half of the timer column and pushes the
			// timer icon and the time text into the upper half.
			boolean hasDistence = false;
			if (mDis != null &&
				!mDis.equals("")) 
			{
				String dis = "";
				Float flDis = Float.valueOf(mDis);
				if (flDis != null)
				{
				    float fv = flDis;
				    dis = getDisString(fv);
				}
				
				Paint paint = new Paint();
				paint.setTextSize(12);
				paint.setColor(0xFFB1B1B1);
				paint.setAntiAlias(true);
				tmpRect.set(itemRect);
				tmpRect.left = left;
				tmpRect.right = itemRect.right;
				tmpRect.top += tmpRect.height() / 2;
				Util.DrawXText(cvs, paint, dis, tmpRect, 36, 1.0f);
				hasDistence = true;
			}
			
			if (mImgTimer != null) {
				int tw = mImgTimer.getWidth();
				int th = mImgTimer.getHeight();    
				tmpRect.set(itemRect);
				tmpRect.left = left;
				tmpRect.right = tmpRect.left + tw;
				// Centers the icon in the upper half when a distance is shown, otherwise in the
				// whole row; with mHeight 44 and an icon 12 tall, the top is 5 or 16 below
				// itemRect.top.
				tmpRect.top = itemRect.top + (hasDistence ? ((mHeight / 2) - th) / 2 : (mHeight - th) / 2);
				tmpRect.bottom = tmpRect.top + th;
				mImgTimer.Draw(cvs, tmpRect, 0, null);
				// The time text starts 4 px after the icon.
				left += tw + 4;
			}
			
			if (mTimer != null) {
				Paint paint = new Paint();
				paint.setTextSize(12);
				paint.setColor(0xFFB1B1B1);
				paint.setAntiAlias(true);
				tmpRect.set(itemRect);
				tmpRect.left = left;
				if (hasDistence) {
					tmpRect.bottom = tmpRect.top + mHeight / 2;
				}
				Util.DrawXText(cvs, paint, mTimer, tmpRect, 36, 1.0f);
			}
		}
	}
	
	@Override
	public boolean OnPointerPressed(float x, float y) {
		// Only records that the press began on the avatar; the click is decided on release.
		if (mHeaderRect.contains((int)x,(int)y)) {
    		mPressedInHeader = true;
    	}
		return super.OnPointerPressed(x, y);
	}
	
	@Override
    public boolean OnPointerReleased(float x, float y) {
    	if (mHeaderRect.contains((int)x,(int)y) &&
    		mPressedInHeader) {
    		if (XGlobalData.sRegistFlag && mListener != null) {
    			mListener.OnClick(this);
    		}
    	}
    	// Cleared on every release so a later release cannot complete an earlier press.
    	mPressedInHeader = false;
    	return super.OnPointerReleased(x, y);
    }
	
	@Override
	public boolean setImage(XImage img, int subImgIndex, XImage.xImgAnimationFilter filter) {
		// A non-null image replaces the avatar; null is passed on to BaseItem.
		if (img != null) {
			mHeaderImage = img;
			return true;
		}
		else {
			return super.setImage(img, subImgIndex, filter);
		}
	}
	
	@Override
	public void releaseBitmap(boolean bShown) {
		// Bitmaps are released only when the item is not shown, and the base class is called only
		// in that case too.
		if (!bShown) {
			if (mHeaderImage != null) {
				mHeaderImage.ReleaseBitmap();
			}
			super.releaseBitmap(bShown);
		}
	}
}
