/*
 * Bottom bar of image buttons over a stretched background. Type 0 shows option, camera and foot
 * images at left, center and right; type 1 shows only a center plus image. onDraw places each
 * image at its native size and records its bounds. A press and a release inside the same recorded
 * rect call the matching IBottomViewListener method.
 */
package com.milelix.ui.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.milelix.image.XImage;

public class XBottomView extends XBaseView {
	/**
	 * 0 draws all three items and 1 only the center one; any other value draws just the
	 * background. It is read on each draw, so a change shows after the next invalidate.
	 */
	public int type;	
	
	IBottomViewListener mListener = null;

	public XBottomView(Context context, IBottomViewListener listener) {
		super(context);
		mListener = listener;
		
		bkImage = new XImage();
		bkImage.LoadAssetsImage("n_bottom_bk@2x.png", context);	
			
		leftImage = new XImage();
		leftImage.LoadAssetsImage("n_option@2x.png", context);	
		
		centerImage = new XImage();
		centerImage.LoadAssetsImage("n_camera@2x.png", context);	
		
		centerImage1 = new XImage();
		centerImage1.LoadAssetsImage("n_plus@2x.png", context);	
		
		leftImage1 = new XImage();
		leftImage1.LoadAssetsImage("back@2x.png", context);
		
		rightImage = new XImage();
		rightImage.LoadAssetsImage("n_foot@2x.png", context);	
		
		setBackgroundColor(0xFF412C1E);
	}
	
	private XImage bkImage;
	private XImage leftImage;
	private XImage centerImage;
	private XImage centerImage1;
	private XImage leftImage1;
	private XImage rightImage;
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rc = getClientRect();
		
		// The background fills the whole bar.
		bkImage.Draw(canvas, rc, 0, null);
		
		//draw left image
		XImage lImage = null;
		XImage rImage = null;
		XImage cImage = null;
		
		if (type == 0){
			lImage = leftImage;
			cImage = centerImage;
			rImage = rightImage;
		}else if (type == 1){
			lImage = null;
			cImage = centerImage1;
			rImage = null;
		}
		Rect rcDest = new Rect();
		if (lImage != null)
		{
			// Flush left and centred vertically, e.g. a bar 98 high with an 80 px image gives top
			// 9 and bottom 89.
			rcDest.set(0, (rc.height()-lImage.getHeight())/2, lImage.getWidth(), (rc.height()-lImage.getHeight())/2+lImage.getHeight());
			lImage.Draw(canvas, rcDest, 0, null);
			// Hit rects come from the last draw, so they are empty until the first draw and no tap
			// matches.
			leftRect.set(rcDest);
		}
		//draw center image
		if (cImage != null)
		{
			// Centred on both axes, using the image's own width and height.
			rcDest.set((rc.width()-cImage.getWidth())/2, (rc.height()-cImage.getHeight())/2, (rc.width()-cImage.getWidth())/2+cImage.getWidth(), (rc.height()-cImage.getHeight())/2+cImage.getHeight());
			cImage.Draw(canvas, rcDest, 0, null);
			centerRect.set(rcDest);
		}
		//draw right image
		if (rImage != null) {
			// Flush against the right edge and centred vertically.
			rcDest.set(rc.width()-rImage.getWidth(), (rc.height()-rImage.getHeight())/2, rc.width(), (rc.height()-rImage.getHeight())/2+rImage.getHeight());
			rImage.Draw(canvas, rcDest, 0, null);
			rightRect.set(rcDest);
		}
	}
	
	/**
	 * -1 means no item; 0, 1 and 2 are left, center and right.
	 */
	private int pressIndex = -1;
	private Rect leftRect = new Rect();
	private Rect centerRect = new Rect();
	private Rect rightRect = new Rect();

	@Override
	public boolean OnPointerDragged(float x, float y) {
		return super.OnPointerDragged(x, y);
	}

	@Override
	public boolean OnPointerPressed(float x, float y) {
		// Reset on every press, so a press outside all three rects cancels any earlier one.
		pressIndex = -1;
		
		if (leftRect.contains((int)x, (int)y)){
			pressIndex = 0;
		}else if (centerRect.contains((int)x, (int)y)){
			pressIndex = 1;
		}else if (rightRect.contains((int)x, (int)y)){
			pressIndex = 2;
		}
		return true;
	}

	@Override
	public boolean OnPointerReleased(float x, float y) {
		// A click fires only when the release lands in the same rect as the press, so sliding off
		// an item cancels it.
		if (mListener != null) 
		{
			if (pressIndex == 0 && leftRect.contains((int)x, (int)y))
				mListener.OnLeftItemClicked(this);
			
			if (pressIndex == 1 && centerRect.contains((int)x, (int)y))
				mListener.OnCenterItemClicked(this);
			
			if (pressIndex == 2 && rightRect.contains((int)x, (int)y))
				mListener.OnRightItemClicked(this);
		}		
		return true;
	}
}
