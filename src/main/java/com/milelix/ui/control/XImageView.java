/*
 * Shows one XImage inside a pannable, pinch-zoomable area whose position and size are held in the
 * inherited memory rectangle read and written through getMemRect and setMemRect. onTouchEvent
 * passes one-finger gestures to the inherited pointer handlers and, during a two-finger pinch,
 * rescales that rectangle about its own centre. Each onDraw fits the image into the rectangle,
 * draws it inset by the content margin and, while no finger is down, animates the rectangle back
 * between the initial fitted width and twice that width. Redraws come from postInvalidate and from
 * the needRedraw flag handed to the base class.
 */
package com.milelix.ui.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.FloatMath;
import android.view.MotionEvent;

import com.milelix.image.XImage;
import com.milelix.util.BooleanContainer;
import com.milelix.util.Util;

public class XImageView extends XScrollView {

	static final int NONE = 0;

	static final int DRAG = 1;

	static final int ZOOM = 2;

	int mode = NONE;

	PointF start = new PointF();

	PointF mid = new PointF();

	/**
	 * Finger spacing when the second finger went down; the pinch scale is the current spacing
	 * divided by this.
	 */
	float oldDist = 1f;
	/**
	 * Snapshot of the memory rectangle at drag start; the pinch below scales from mOldImgRectZoom
	 * instead of the live rectangle, so successive move events do not compound the scale.
	 */
	Rect mOldImgRectDrag = new Rect();
	Rect mOldImgRectZoom = new Rect();

	int size;
	
	XImage mImage = null;
	
	/**
	 * Target of the snap-back animation, or null when none is running; a pinch move clears it.
	 */
	Rect mDstImgBoundRect = null;
	
	int mAngle = 0;
	
	/**
	 * Width-to-height ratio seen at the last draw; -1 makes the next drawMain refit the image and
	 * reset mInitImgRect.
	 */
	float mImageWHRate=-1;
	
	/**
	 * Fitted rectangle recorded when the ratio last changed; snap-back keeps the zoomed width
	 * between one and two times its width.
	 */
	Rect mInitImgRect = new Rect(); 
	
	Rect mImageRect = new Rect();
	
	int mImgContentMargin = 10;

	// 1: shrinking back to twice the initial size, 2: growing back to the initial size, 3: no snap-back
	int type = 3;

	public XImageView(Context context) {
		super(context);
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	
	public void setImage(XImage img)
	{
		img.ReloadBitmapIfBitmapHasRecycled();
		mImage = img;
		mImageWHRate = -1;
	}
	
	public XImage getImage()
	{
		return mImage;
	}
	
	public Rect getImageRect()
	{
		return mImageRect;
	}
	
	public void setImageContentMargin(int margin)
	{
		mImgContentMargin = margin;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Rect memRect = getMemRect();
		float newDist;
		// Before the rectangle exists there is nothing to move, but the event is still consumed.
		if(memRect==null)
		{
			return true;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mOldImgRectDrag.set(memRect);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			OnPointerPressed(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Fingers closer than 10 pixels do not start a pinch, and the mode stays as it was,
			// usually DRAG.
			if (oldDist > 10f) {
				mOldImgRectZoom.set(memRect);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_UP:
			OnPointerReleased(event.getX(), event.getY());
			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				OnPointerDragged(event.getX(), event.getY());
			} else if (mode == ZOOM) {
				mDstImgBoundRect = null;
				newDist = spacing(event);
				if (newDist > 10f) {
					// For example, spacing going from 100 to 150 gives scale 1.5; a 200 by 100
					// snapshot grows 50 on each side horizontally and 25 vertically, so its centre
					// stays put.
					float scale = newDist / oldDist;
					int growDisH = (int) ((mOldImgRectZoom.width() * scale - mOldImgRectZoom
							.width()) / 2f);
					int growDisV = (int) ((mOldImgRectZoom.height() * scale - mOldImgRectZoom
							.height()) / 2f);
					memRect.left = mOldImgRectZoom.left - growDisH;
					memRect.right = mOldImgRectZoom.right + growDisH;
					memRect.top = mOldImgRectZoom.top - growDisV;
					memRect.bottom = mOldImgRectZoom.bottom + growDisV;
					setMemRect(memRect);
				}
				postInvalidate();
			}
			break;
		}
		return true;
	}
	
	@Override
	public void setMemRect(Rect memRect) {
		super.setMemRect(memRect);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		BooleanContainer needRedraw = new BooleanContainer(false);
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		
		drawMain(canvas, paint, needRedraw);
		drawScrollBarAndProcessRedraw(canvas, paint, needRedraw);
	}
	
	void drawMain(Canvas canvas, Paint paint, BooleanContainer needRedraw)
	{
		Rect client = getClientRect();
		
		canvas.drawRect(client, paint);
		
		Rect tmpRect = new Rect();
		Rect memRect = getMemRect();
		
		// Zero width means the rectangle was never set, so it starts as the whole client area.
		if (memRect.width() == 0)
		{
			memRect.set(client);
			setMemRect(memRect);
		}

		if (mImage != null) {
			tmpRect = Util.getFitImageRect(mImage, memRect.width(), memRect
					.height(), false);

			// Centres the fitted image inside the memory rectangle.
			tmpRect
					.offset(
							memRect.left + (memRect.width() - tmpRect.width())
									/ 2, memRect.top
									+ (memRect.height() - tmpRect.height())
									/ 2);

			Rect imgRect = new Rect(tmpRect);
			Util.growRect(imgRect, -mImgContentMargin, -mImgContentMargin,
					-mImgContentMargin, -mImgContentMargin);

			mImage.Draw(canvas, imgRect, mAngle, needRedraw);

			mImageRect.set(imgRect);

			float f;
			if (mImage.getHeight() == 0)
				f = 0;
			else
				f = (float) mImage.getWidth() / mImage.getHeight();

			// A new ratio, as after setImage or on the first draw, snaps the rectangle to the
			// fitted image and makes that the new zoom baseline.
			if (mImageWHRate != f) {
				mImageWHRate = f;
				memRect.set(tmpRect);
				setMemRect(memRect);
				mInitImgRect.set(memRect);
			}

		}

		if (mode == NONE) {
			if (mDstImgBoundRect == null) {
				type = 3;
				// For example, with an initial width of 400 and a current width of 1000, the rate
				// 0.8 gives an 800-wide target scaled about the client centre.
				if (memRect.width() > (mInitImgRect.width() * 2)) {
					type = 1;
					mDstImgBoundRect = new Rect(memRect);
					zoomRectWidthCenter(mDstImgBoundRect, new Point(client
							.centerX(), client.centerY()),
							(float) (mInitImgRect.width() * 2)
									/ (float) memRect.width());
					needRedraw.value = true;
				} else if (memRect.width() < (mInitImgRect.width())) {
					type = 2;
					mDstImgBoundRect = new Rect(memRect);
					zoomRectWidthCenter(mDstImgBoundRect, new Point(client
							.centerX(), client.centerY()),
							(float) (mInitImgRect.width())
									/ (float) memRect.width());
					needRedraw.value = true;
				}
			} else {
				// Each frame moves the rectangle by a fifth of the remaining difference, so the
				// animation slows as it nears the target.
				float disW = ((float) mDstImgBoundRect.width() - (float) memRect
						.width()) / 5f;
				float disH = ((float) mDstImgBoundRect.height() - (float) memRect
						.height()) / 5f;

				if (Math.abs(disW) > 0 || Math.abs(disH) > 0) {
					Util.growRect(memRect, (int) disW, (int) disH, (int) disW,
							(int) disH);
					setMemRect(memRect);
				}

				// Once the step is under a pixel, the size is set exactly to one or two times the
				// initial size to remove rounding drift, and the animation ends.
				if (Math.abs(disW) < 1 && Math.abs(disH) < 1) {
					if (type == 1) {
						memRect.right = memRect.left
								+ mInitImgRect.width() * 2;
						memRect.bottom = memRect.top
								+ mInitImgRect.height() * 2;
						setMemRect(memRect);
					} else if (type == 2) {
						memRect.right = memRect.left + mInitImgRect.width();
						memRect.bottom = memRect.top + mInitImgRect.height();
						setMemRect(memRect);
					}
					mDstImgBoundRect = null;
				}

				// Keeps frames coming until the animation finishes.
				needRedraw.value = true;
			}
		}
	}
	
	/**
	 * Scales each edge's distance from pt by rate; for example, edges 100 and 300 around x 200 at
	 * rate 0.5 become 150 and 250.
	 */
	void zoomRectWidthCenter(Rect rect, Point pt, float rate)
	{
		int left = rect.left - pt.x;
		int top = rect.top - pt.y;
		int right = rect.right - pt.x;
		int bottom = rect.bottom - pt.y;
		
		rect.left = pt.x + (int)((float)left * rate);
		rect.top = pt.y + (int)((float)top * rate);
		rect.right = pt.x + (int)((float)right * rate);
		rect.bottom = pt.y + (int)((float)bottom * rate);
	}
	
	@Override
	public boolean OnPointerPressed(float X,float Y) {
		// The base class handles the scroll state; postInvalidate then shows the new position.
		boolean ret = super.OnPointerPressed(X, Y);
		postInvalidate();
		return ret;
    }
	
	@Override
	public boolean OnPointerDragged(float X,float Y) {
		boolean ret = super.OnPointerDragged(X, Y);
		postInvalidate();
		return ret;
    }
	
	@Override
	public boolean OnPointerReleased(float X,float Y) {
		boolean ret = super.OnPointerReleased(X, Y);
		postInvalidate();
		return ret;
    }
}
