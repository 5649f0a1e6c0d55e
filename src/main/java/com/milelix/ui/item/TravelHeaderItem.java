/*
 * Draws a header for an entry: a 44-pixel avatar at the top left, a title and a nickname stacked
 * beside it, a time label at the right of the nickname line, and detail text underneath. In
 * calculate mode it measures the detail text and sets mHeight to that height plus the avatar and
 * three 5-pixel margins. In draw mode it paints into that rect and stores the avatar rect in
 * mHeaderRect. A press and a release both inside that rect call the listener's
 * onTravelHeaderClick.
 */
package com.milelix.ui.item;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.milelix.image.XImage;
import com.milelix.ui.control.XListView;
import com.milelix.ui.item.listener.TravelHeaderItemListener;
import com.milelix.util.BooleanContainer;
import com.milelix.util.Util;

public class TravelHeaderItem extends BaseItem {
	/**
	 * Empty until the avatar has been drawn, so taps before that, or with no avatar, never hit it.
	 */
	Rect mHeaderRect = new Rect();;
	TravelHeaderItemListener mListener = null;
	boolean pressedHeader = false;
	
	XImage mHeaderImage;
	String mTitle;
	String mDetail;
	String mNickName;
	String mTime;
    public TravelHeaderItem(XListView parent, 
    		  XImage headerImage, 
    		  String title, 
    		  String detail,
    		  String nickName,
    		  String time,
    		  TravelHeaderItemListener listener) {
        super(parent);
        mHeaderImage = headerImage;
        if (mHeaderImage != null) {
        	mHeaderImage.setExpectWidthHeight((int) (44 * Util.SYS_SCREEN_RATE), (int) (44 * Util.SYS_SCREEN_RATE));
        }
        mTitle = title;
        mDetail = detail;
        mNickName = nickName;
        mDetail = detail;
        mTime = time;
        mListener = listener;
    }
	
    public void onDraw(Canvas cvs,
			           Rect itemRect, 
			           Rect parentRect, 
			           boolean calculate, 
			           BooleanContainer needRedraw,
			           BaseItem prevItem,
			           BaseItem nextItem) 
    {
    	super.onDraw(cvs, itemRect, parentRect, calculate, needRedraw, prevItem, nextItem);
    	int margin = 5;
    	final int imgSize = 44;
    	if (calculate) {
    		int detailHeight = 0;
    		if (mDetail != null) {
    		    Rect tmpRect = new Rect();
    			tmpRect.set(itemRect);
    		    // DrawXText is called with no paint, and the height of the adjusted tmpRect is
    		    // taken as the detail height.
    		    Util.DrawXText(cvs, null, mDetail, tmpRect, 1040, 1.0f);
    		    detailHeight = tmpRect.height();
    		}
    		int i = imgSize + margin;
    		i = 49 + margin;
    		// For example, detail text 30 tall gives 5 + 44 + 5 + 30 + 5 = 89; with no detail the
    		// row is 59.
    		mHeight = margin + imgSize + margin + detailHeight + margin;
            itemRect.bottom = itemRect.top + mHeight;
    	}
    	else {
    		Rect tmpRect = new Rect();
    		if (mHeaderImage != null) {
    			// The avatar's x is the margin alone, not offset by itemRect.left, while its y
    			// follows itemRect.top.
    			tmpRect.set(margin, itemRect.top + margin, margin + imgSize, itemRect.top + margin + imgSize);
    		    mHeaderImage.Draw(cvs, tmpRect, 0, needRedraw);
    		    mHeaderRect.set(tmpRect);
    		}
    		
    		Paint paint = new Paint();
    		paint.setAntiAlias(true);
    		
    		int timeWidth = 40;
    		
    		paint.setTextSize(14);
    		paint.setColor(0xFFAAAAAA);
    		int i;
    		if (mTitle != null) {
    		    i = margin + imgSize;
    			// The title takes the upper half of the avatar height, starting 54 px in, which is
    			// 49 plus the margin.
    			tmpRect.set(49 + margin, itemRect.top + margin, itemRect.width() - margin,itemRect.top + margin + imgSize / 2);
    			Util.DrawXText(cvs, paint, mTitle, tmpRect, 32804, 1.0f);
    		}
    		
    		//draw nickname
    		if (mNickName != null) {
    			paint.setTextSize(12);
    			i = margin + imgSize;
    			// The nickname takes the lower half and stops timeWidth plus margin short of the
    			// right edge, leaving room for the time label drawn after it.
    			tmpRect.set(49 + margin, itemRect.top + margin + imgSize / 2, itemRect.width() - timeWidth - margin, itemRect.top + margin + imgSize);
    			Util.DrawXText(cvs, paint, mNickName, tmpRect, 32804, 1.0f);
    		}
    		
    		// draw time
    		if (mTime != null) {
    			// Size and color set here stay on the shared paint, which is why the detail block
    			// sets both again before drawing.
    			paint.setTextSize(10);
    			paint.setColor(0xFF999999);
    			tmpRect.set(itemRect.width() - timeWidth - margin, itemRect.top + margin + imgSize / 2, itemRect.width(), itemRect.top + margin + imgSize);
    			Util.DrawXText(cvs, paint, mTime, tmpRect, 32804, 1.0f);
    		}
    		
    		
    		if (mDetail != null) {
    			paint.setTextSize(14);
    			paint.setColor(0xFFAAAAAA);
    			// The detail text fills from below the avatar down to itemRect.bottom, the height
    			// set in calculate mode.
    			tmpRect.set(margin, itemRect.top + margin + imgSize, itemRect.width(), itemRect.bottom);
    		    Util.DrawXText(cvs, paint, mDetail, tmpRect, 32804, 1.0f);
    		}
    	}
    }
    
    @Override
    public boolean OnPointerPressed(float x, float y) {
    	if (mHeaderRect.contains((int)x,(int)y)) {
    		pressedHeader = true;
    	}
    	return super.OnPointerPressed(x, y);
    }
    
    @Override
    public boolean OnPointerReleased(float x, float y) {
    	// The click fires only when both the press and the release fall inside the avatar.
    	if (pressedHeader) {
    		if (mHeaderRect.contains((int)x,(int)y)) {
    			if (mListener != null) {
    				mListener.onTravelHeaderClick(this);
    			}
    		}
    	}
    	
    	pressedHeader = false;
    	return super.OnPointerReleased(x, y);
    }
    
    @Override
	public void releaseBitmap(boolean bShown) {
		// Unlike TitleItem, this class calls the base release whether or not the item is shown.
		if (!bShown && mHeaderImage != null) {
			mHeaderImage.ReleaseBitmap();
		}
		super.releaseBitmap(bShown);
	}
}
