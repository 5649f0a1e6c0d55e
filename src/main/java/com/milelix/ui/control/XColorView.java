/*
 * Colour picker that draws the color_map image as the largest centred square, with a small marker
 * at the picked point. A press inside the square, and any drag after it, samples colours with last
 * false. A release samples again with last true when the press or the release was inside the
 * square. A release with both outside hides the view. Each sample goes to XColorViewListener and
 * moves the marker.
 */
package com.milelix.ui.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.milelix.image.XImage;

public class XColorView extends XBaseView {
	
	XColorViewListener mListener = null;
	
	XImage mColorImage = null;
	
	public XColorView(Context context, XColorViewListener listener) {
		super(context);
		mColorImage = new XImage();
		mColorImage.LoadAssetsImage("color_map.png", context);
		
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rcDest = getClientRect();
		
		// The side is the smaller dimension, e.g. 400 x 300 gives a 300 px square at left 50, top
		// 0.
		int wh = Math.min(rcDest.width(), rcDest.height());
		Rect imgRect = new Rect((rcDest.width()-wh)/2, (rcDest.height()-wh)/2, (rcDest.width()-wh)/2+wh, (rcDest.height()-wh)/2+wh);
		
		mColorImage.Draw(canvas, imgRect, 0, null);
		
		mImageRect.set(imgRect);
		
		Paint pt = new Paint();
		pt.setAntiAlias(true);
		pt.setStrokeWidth(1.5f);
		// White in the lower half and black in the upper half, so the marker stays visible on the
		// map.
		pt.setColor(mCurY > rcDest.height()/2 ? Color.WHITE : Color.BLACK);
		canvas.drawCircle(mCurX, mCurY, 3, pt);
		
	}
	
	/**
	 * Starts at 0, so the marker sits at the top-left corner until the first pick.
	 */
	float mCurX = 0, mCurY = 0;
	Rect mImageRect = new Rect();
	
	@Override
	public boolean OnPointerPressed(float x, float y) {
		pressedInColorArea = false;
		if (mImageRect.contains((int)x, (int)y)) {
			getPixelFromPos(x, y, false);
			pressedInColorArea = true;
		}
		return false;
	}

	@Override
	public boolean OnPointerDragged(float x, float y) {
		if (pressedInColorArea)
		{
			getPixelFromPos(x, y, false);
		}
		return false;
	}

	@Override
	public boolean OnPointerReleased(float x, float y) {
		boolean ret = true;
		// A release inside the square picks even when the press was outside it.
		if (pressedInColorArea || mImageRect.contains((int)x, (int)y)) {
			getPixelFromPos(x, y, true);
			ret = false;
		}else{
			// Hides the view and returns true.
			setVisibility(View.GONE);
		}
		return ret;
	}
	
	boolean pressedInColorArea = false;
	
	private void getPixelFromPos(float x, float y, boolean last) {
		
		// Clamps to the square, so dragging outside pins the marker and the sample to the nearest
		// edge.
		if (x < mImageRect.left)
			x = mImageRect.left;
		if (x > mImageRect.right)
			x = mImageRect.right;
		if (y < mImageRect.top)
			y = mImageRect.top;
		if (y > mImageRect.bottom)
			y = mImageRect.bottom;
		
		mCurX = x;
		mCurY = y;
		
		x -= mImageRect.left;
		y -= mImageRect.top;
		
		// Fractions from 0 to 1 across the square.
		float rateX = x / mImageRect.width();
		float rateY = y / mImageRect.height();
		
		int iw = mColorImage.getWidth();
		int ih = mColorImage.getHeight();
		
		Bitmap bmp = mColorImage.getBitmap();
		
		// Scaling by size minus 1 keeps the index in range at the right and bottom edges. E.g. a
		// 300 px square and a 256 px image map x 150 to pixel (255 x 0.5) = 127.
		int pixel = bmp.getPixel((int)((iw-1)*rateX), (int)((ih-1)*rateY));
		
		if (mListener != null) {
			mListener.OnColorChanged(this, pixel, last);
		}
		
		// Redraws so the marker follows the finger.
		postInvalidate();
	}
	
}
