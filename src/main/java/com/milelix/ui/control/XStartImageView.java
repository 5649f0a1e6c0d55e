/*
 * Draws a start screen: a grey fill, imgCenter centred above imgBottom, imgBottom across the
 * bottom, and imgLogo ending 90 px above the bottom edge. The first draw stores the top of the
 * window's visible frame in Util.SYS_TASK_BAR_HEIGHT. onTouchEvent routes touches to the pointer
 * callbacks, and a press in a 90x40 area at the top centre of imgBottom marks the view pressed and
 * notifies the listener. The image fields are public and set from outside; imgCenter's block also
 * reads imgBottom's height.
 */
package com.milelix.ui.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.milelix.image.XImage;
import com.milelix.util.Util;

public class XStartImageView extends XBaseView {

	public XImage imgCenter;
	public XImage imgBottom;
	public XImage imgLogo;
	Rect startRect = new Rect();
	IStartImageViewListener mListener = null;
	boolean pressed = false;
	
	public XStartImageView(Context context, IStartImageViewListener listener) {
		super(context);
		this.mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
	
		// 初始化并获取系统任务条高度
		if(Util.SYS_TASK_BAR_HEIGHT == 0){
			Rect taskBarRect = new Rect();
			this.getWindowVisibleDisplayFrame(taskBarRect);
			Util.SYS_TASK_BAR_HEIGHT = taskBarRect.top;
		}
		
		Rect client = this.getClientRect();
	
		Paint paint = new Paint();
		paint.setColor(0xFF919191);
		canvas.drawRect(client, paint);
		
		if(imgCenter != null){
			int bottomHeight = imgBottom.getHeight();
			Rect rect = new Rect();
			rect.set(client);
			// imgCenter is centred in the area above the bottom image, measured from 0 rather than
			// client.left/top.
			rect.bottom -= bottomHeight;
			rect.set( (rect.width() - imgCenter.getWidth())/2, 
					(rect.height() - imgCenter.getHeight())/2,
					(rect.width() - imgCenter.getWidth())/2 + imgCenter.getWidth(),
					(rect.height() - imgCenter.getHeight())/2 + imgCenter.getHeight());
			imgCenter.Draw(canvas, rect, 0.f, null);
		}
		
		if(imgBottom != null){
			int bottomHeight = imgBottom.getHeight();
			Rect rect = new Rect();
			rect.set(client);
			rect.top = rect.bottom - bottomHeight;
			imgBottom.Draw(canvas, rect, 0.f, null);
			
			startRect.set(rect);

			int width = 90;
			int height = 40;
			// A 480 px wide view gives x 195 to 285.
			startRect.set((rect.width() - width)/2, rect.top, (rect.width() - width)/2 + width, rect.top + height );
		}
		
		if(imgLogo != null){
			// Logo bottom sits 80 + 10 = 90 px above the client bottom.
			int bottomHeight = 80;
			Rect rect = new Rect();
			rect.set(client);
			rect.top = rect.bottom - bottomHeight - imgLogo.getHeight() - 10;
			rect.bottom = rect.top + imgLogo.getHeight();
			rect.left    = (client.width() - imgLogo.getWidth())/2;
			rect.right = rect.left + imgLogo.getWidth();
			imgLogo.Draw(canvas, rect, 0.f, null);
		}
	}
	
    /**
     * Recycles the centre and bottom bitmaps unless already recycled, then calls the base release;
     * imgLogo is not recycled here.
     */
    @Override
    public void releaseBitmap(boolean f_imgOnly) {
    	if(imgCenter.getBitmap() != null && imgCenter.getBitmap().isRecycled() == false){
    		imgCenter.getBitmap().recycle();
    	}
    
    	if(imgBottom.getBitmap() != null && imgBottom.getBitmap().isRecycled() == false){
    		imgBottom.getBitmap().recycle();
    	}
    	
    	super.releaseBitmap(f_imgOnly);    	
    }
	
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean retCode = true;
		// Interaction off: not consumed; web-view mode: default handling; otherwise each event
		// forces a redraw and maps to a pointer callback.
		if(userInterectEnabled == false){
			retCode = false;
		}else if(useWebViewEnabled){
			retCode =  super.onTouchEvent(event);
		}else{
			this.postInvalidate();
			
			float x = event.getX();
			float y = event.getY();
	
			
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				retCode = this.OnPointerPressed(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				retCode = this.OnPointerDragged(x, y);
				break;
			case MotionEvent.ACTION_UP:
				retCode = this.OnPointerReleased(x, y);
				break;
			// Other actions, such as ACTION_CANCEL, still return true.
			default:
				break;
			}
		}
		
		return retCode;
	}
    
	@Override
	public boolean OnPointerReleased(float x, float y) {
		return super.OnPointerReleased(x, y);
	}

	@Override
	public boolean OnPointerPressed(float x, float y) {
		// Hit-tests the rectangle from the latest draw; before any draw it is empty and matches
		// nothing.
		if(startRect.contains((int)x, (int)y)){
			pressed = true;
			if(mListener != null){
				mListener.OnStartImageViewStartClicked(this);
			}
		}
		// False even on a hit, so onTouchEvent returns false for ACTION_DOWN and Android delivers
		// no later events of that gesture.
		return false;
	}

	
}
