/*
 * Base view that turns touch events into the IControl pointer callbacks. Its own handlers return
 * false and do nothing, so subclasses override them. onTouchEvent ignores every touch while
 * userInterectEnabled is false and hands touches to View when useWebViewEnabled is true. Otherwise
 * it dispatches DOWN, MOVE and UP, reports the event as consumed, and ignores what the callbacks
 * return. getClientRect gives the view's bounds at the origin, and InvalidateTask lets a Handler
 * ask for a redraw.
 */
package com.milelix.ui.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class XBaseView extends View implements IControl {
	
	public boolean userInterectEnabled = true;
	public boolean useWebViewEnabled = false; 
	
	public XBaseView(Context context) {
		super(context);
	}
	public XBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public XBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public boolean OnPointerPressed(float x, float y) {
		return false;
	}
	public boolean OnPointerDragged(float x, float y) {
		return false;
	}
	public boolean OnPointerReleased(float x, float y) {
		return false;
	}
	
	public void releaseBitmap(boolean erasing) {
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
	}
	
	
	public Rect getClientRect() {
		return new Rect(0, 0, getWidth(), getHeight());
	}
	
	/**
	 * Posting an instance to a Handler requests a redraw from any thread.
	 */
	public final class InvalidateTask implements Runnable {
		public void run() {
			postInvalidate();
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (userInterectEnabled == false) {
			return false;
		}
		if (useWebViewEnabled) {
			return super.onTouchEvent(event);
		}
		
		boolean ret = true;
		
		// A redraw is requested for every handled event, so subclasses need not invalidate after a
		// touch.
		postInvalidate();
		
		float x, y;
		int action;
		
		// getAction is not masked, so secondary-pointer actions and CANCEL reach the default
		// branch and trigger no callback.
		action = event.getAction();
		
		x = event.getX();
		y = event.getY();
		
		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
		{
			OnPointerPressed(x, y);
			break;
		}
		case MotionEvent.ACTION_MOVE:
		{
			OnPointerDragged(x, y);
			break;
		}
		case MotionEvent.ACTION_UP:
		{
			OnPointerReleased(x, y);
			break;
		}
		default:{
			ret = true;
		}
		}
		return ret;
	}
}
