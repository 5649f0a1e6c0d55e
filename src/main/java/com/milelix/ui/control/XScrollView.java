/*
 * Scrolls a content rectangle (the mem rect) inside the view by drag and fling, with fading scroll
 * bars and an elastic return when content passes its edges. Pointer callbacks move
 * mMemTop/mMemLeft relative to where the press began and keep the last two positions to derive
 * fling speed on release. drawScrollBarAndProcessRedraw is the per-frame step: it paints the bars,
 * runs one animation step per enabled axis, and posts scrTask 13 ms later when any step sets
 * needRedraw. onDraw here draws nothing.
 */
package com.milelix.ui.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;

import com.milelix.util.BooleanContainer;
import com.milelix.util.XGlobalData;

public class XScrollView extends XBaseView {

	public XScrollView(Context context) {
		super(context);
	}
	
	/**
	 * Top/left move while scrolling; width/height give the content size.
	 */
	public void setMemRect(Rect rect){
		mMemTop = rect.top;
		mMemLeft = rect.left;
		mMemWidth = rect.width();
		mMemHeight = rect.height();
	}
	
	/**
	 * Returns a new Rect, so editing it does not move the content.
	 */
	public Rect getMemRect(){
		return new Rect(mMemLeft, mMemTop, mMemLeft + mMemWidth, mMemTop + mMemHeight);
	}
	
	/**
	 * A zero right or bottom edge is replaced by the view width or height on the next frame.
	 */
	public void setEdgeRect(Rect edgeRect){
		mLeftEdge = edgeRect.left;
		mRightEdge = edgeRect.right;
		mTopEdge = edgeRect.top;
		mBottomEdge = edgeRect.bottom;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
	}
	
	/**
	 * Reset to 255 on motion and multiplied by 0.8 with int truncation each frame a bar draws,
	 * e.g. 255, 204, 163.
	 */
	int scrolBarAlpha = 255;
	
	InvalidateTask scrTask = new InvalidateTask();
	private Handler handler = new Handler();
	boolean mPointPressed = false;
	float mPointPressX = 0;
	float mPointPressY = 0;
	int mPointPressTop = 0;
	int mPointPressLeft = 0;
	
	// 纵向滚动条限制值
	int mTopEdge = 0;
	int mBottomEdge = 0;
	// 进行动态调整时使用
	int scrollDisV = 0;
	int mMemHeight = 0;
	int mMemTop = 0;
	int mMemWidth = 0;
	int mMemLeft = 0;
	float mSpeedV = 0.f;
	/**
	 * Previous and latest pointer Y; their difference at release sets fling speed.
	 */
	float [] yValues = new float[2];
	
	// 横向滚动条基准位置,未被按下起作用
	int mLeftEdge = 0;
	int mRightEdge = 0;
	// 进行动态调整时使用
	int scrollDisH = 0;
	float mSpeedH = 0.f;
	float [] xValues = new float[2];
	
	/**
	 * A press fills both slots with the same value, so a tap without a drag yields zero speed.
	 */
	private void addYValues(float v, boolean bPressed){
		yValues[0] = (bPressed == true ? v : yValues[1]);
		yValues[1] = v;
	}
	
	private void addXValues(float v, boolean bPressed){
		xValues[0] = (bPressed == true ? v : xValues[1]);
		xValues[1] = v;
	}
	
	@Override
	public boolean OnPointerPressed(float x, float y) {
		mSpeedV = 0;
		mPointPressed = true;
		mPointPressY = y;
		// Drags offset from the top/left captured here instead of accumulating per move.
		mPointPressTop = mMemTop;
		
		mSpeedH = 0;
		mPointPressX = x;
		mPointPressLeft = mMemLeft;
		
		addYValues(y, true);
		addXValues(x, true);
		
		return super.OnPointerPressed(x, y);
	}

	@Override
	public boolean OnPointerDragged(float x, float y) {
		addYValues(y, false);
		addXValues(x, false);
		
		float dis = y - mPointPressY;
		if(mEnableYScrolBar){
			// Example: pressed at y=100 with top -50, dragging to y=160 sets top to 10.
			mMemTop = mPointPressTop + (int)dis;
		}
		
		dis = x - mPointPressX;
		if(mEnableXScrolBar){
			mMemLeft = mPointPressLeft + (int)dis;
		}
		
		return super.OnPointerDragged(x, y);
	}

	@Override
	public boolean OnPointerReleased(float x, float y) {
		mPointPressed = false;
		
		// Only the last move step counts: one over 20 px flings at a twentieth of it, e.g. a 60 px
		// step gives speed 3.
		if(Math.abs(yValues[1] - yValues[0]) > 20 && mEnableYScrolBar){
			mSpeedV =  (yValues[1] - yValues[0]) / 20;
		}
		
		if(Math.abs(xValues[1] - xValues[0]) > 20 && mEnableXScrolBar){
			mSpeedH =  (xValues[1] - xValues[0]) / 20;
		}
		
		
		return super.OnPointerReleased(x, y);
	}
	
	protected boolean mDrawXScrolBar = true;
	protected boolean mDrawYScrolBar = true;
	protected boolean mEnableXScrolBar = true;
	protected boolean mEnableYScrolBar = true;
	protected void drawScrollBarAndProcessRedraw(Canvas canvas, Paint paint, BooleanContainer needRedraw){
		
		// Zero edges count as unset and default to the view size.
		if(mRightEdge == 0){
			mRightEdge = getWidth();
		}
		
		if(mBottomEdge == 0){
			mBottomEdge = getHeight();
		}
		
		Rect client = getClientRect();
		paint.setAntiAlias(true);
		
		if(mDrawYScrolBar && mEnableYScrolBar){
			drawVScrollBar(canvas, client, paint, needRedraw);
		}
		
		if(mDrawXScrolBar && mEnableXScrolBar){
			drawHScrollBar(canvas, client, paint, needRedraw);
		}
		
		// Animation steps run even when bars are hidden, so bounce and fling still work.
		if(mEnableYScrolBar){
			processYRedraw(canvas, client, needRedraw);
		}
		
		if(mEnableXScrolBar){
			processXRedraw(canvas, client, needRedraw);
		}
		
		// Keeps bars fully opaque while the pointer is down.
		if(mPointPressed){
			scrolBarAlpha = 255;
		}
		
		// invalidate
		if(needRedraw.value){
			handler.postDelayed(scrTask, 13);
		}
	}

	private void processXRedraw(Canvas canvas, Rect client, BooleanContainer needRedraw) {
		// Bounce and fling only run with the pointer up and no programmatic scroll pending.
		if(mPointPressed == false && scrollDisV == 0 && scrollDisH == 0){
			int memWidth = mMemWidth;
			int memLeft = mMemLeft;
			// Narrower content is treated as view-wide and shifted so the bounce centres it, e.g.
			// 200 px in a 400 px view with edges 0..400 settles at left 100.
			if(mMemWidth < client.width()){
				memWidth = client.width();
				mSpeedH = 0;
				memLeft -= (client.width() - mMemWidth) / 2;
			}
			
			// Past the left edge, move back a sixth of the overshoot per frame, at least 1 px,
			// e.g. 60 moves 10, then 50 moves 8.
			if(memLeft - mLeftEdge > 0){
				
				scrolBarAlpha = 255;
				mSpeedH = 0;
				int dis = (memLeft - mLeftEdge) / 6;
				if(dis < 1) dis  = 1;
				mMemLeft -= dis;
				
				needRedraw.value = true;
			}else if(memLeft + memWidth < mRightEdge){
				
				scrolBarAlpha = 255;
				mSpeedH = 0;
				int dis = (mRightEdge - memLeft - memWidth)/ 6;
				if(dis < 1) dis  = 1;
				mMemLeft += dis;
				
				needRedraw.value = true;
			}else if(Math.abs(mSpeedH) > 0.01f){
				scrolBarAlpha = 255;
				mSpeedH *= 0.85;
				mMemLeft += mSpeedH * 20;
				
				needRedraw.value = true;
			}
		}
		
		// Moves 40% of the remainder per frame; truncation ends it, e.g. 10 moves 4, 6 moves 3, 3
		// moves 2, 1 moves 1.
		if(Math.abs(scrollDisH) > 0){
			int old = scrollDisH;
			scrollDisH *= 0.6f;
			mMemLeft += old - scrollDisH;
			
			needRedraw.value = true;
		}
	}

	/**
	 * Same steps as processXRedraw on the vertical axis, using mMemTop, mMemHeight, mTopEdge,
	 * mBottomEdge and mSpeedV.
	 */
	private void processYRedraw(Canvas canvas, Rect client,
			BooleanContainer needRedraw) {
		
		if(mPointPressed == false && scrollDisV == 0 && scrollDisH == 0){
			int memHeight = mMemHeight;
			int memTop = mMemTop;
			if(mMemHeight < client.height()){
				memHeight = client.height();
				mSpeedV = 0;
				memTop -= (client.height() - mMemHeight) / 2;
			}
			
			if(memTop - mTopEdge > 0){
				
				scrolBarAlpha = 255;
				mSpeedV = 0;
				int dis = (memTop - mTopEdge) / 6;
				if(dis < 1) dis  = 1;
				mMemTop -= dis;
				
				needRedraw.value = true;
			}else if(memTop + memHeight < mBottomEdge){
				
				scrolBarAlpha = 255;
				mSpeedV = 0;
				int dis = (mBottomEdge - memTop - memHeight)/ 6;
				if(dis < 1) dis  = 1;
				mMemTop += dis;
				
				needRedraw.value = true;
			}else if(Math.abs(mSpeedV) > 0.01f){
				scrolBarAlpha = 255;
				mSpeedV *= 0.85;
				mMemTop += mSpeedV * 20;
				
				needRedraw.value = true;
			}
		}
		
		if(Math.abs(scrollDisV) > 0){
			int old = scrollDisV;
			scrollDisV *= 0.6f;
			mMemTop += old - scrollDisV;
			
			needRedraw.value = true;
		}
	}

	private void drawVScrollBar(Canvas cvs, Rect client, Paint paint, BooleanContainer needRedraw){
		// Drawn only while content is taller than the view, or has negative height, and the bar
		// has not faded to 0.
		if((mMemHeight < 0 || mMemHeight > client.height()) && scrolBarAlpha != 0 ){
			int scrollImgW = 7;
			int scrollImgH = 7;

			// Thumb maps the visible slice proportionally: an 800 px client over 1600 px content
			// at top -400 gives scrTop 200 and scrBottom 800 - 400*800/1600 = 600.
			int scrTop =  (0 - mMemTop) * client.height() / mMemHeight; 
			int scrBottom =  client.bottom 
					- (mMemHeight - client.height() - (0 - mMemTop)) * client.height() / mMemHeight; 
			
			int scrWidth = scrollImgW;
			
			int doubleImgHeight = scrollImgH + scrollImgH;
			// Thumb is at least 21 px; shorter thumbs grow equally both ways, then both ends are
			// clamped into the client.
			int miniHeight = scrollImgH + 14;
			if(scrBottom - scrTop < miniHeight){
				int dis = miniHeight - (scrBottom - scrTop);
				scrTop -= dis/2;
				scrBottom += dis/2;
			}
			if(scrTop < 0){
				scrTop = 0;
			}
			if(scrTop > client.bottom - miniHeight){
				scrTop = client.bottom - miniHeight;
			}
			
			if(scrBottom < miniHeight){
				scrBottom = miniHeight;
			}
			if(scrBottom > client.bottom){
				scrBottom = client.bottom;
			}
			
			Rect tmpRect = new Rect(client.right - scrWidth - 3, scrTop, client.right - 3, scrBottom);
			paint.setAlpha(scrolBarAlpha);
			// Int truncation eventually reaches 0, which stops drawing and the redraw request.
			scrolBarAlpha *= 0.8f;
			
			paint.setAntiAlias(true);
			
			// draw top
			Rect imgRect = new Rect(tmpRect);
			imgRect.bottom = imgRect.top + scrollImgH;
			XGlobalData.mImgScrolTop.Draw(cvs, imgRect, 0.f, paint, null);
			
			// draw bottom
			imgRect.set(tmpRect);
			imgRect.top = imgRect.bottom - scrollImgH;
			XGlobalData.mImgScrolBottom.Draw(cvs, imgRect, 0.f, paint, null);
			
			// draw mid
			imgRect.set(tmpRect);
			imgRect.top += scrollImgH;
			imgRect.bottom -= scrollImgH;
			XGlobalData.mImgScrolMid.Draw(cvs, imgRect, 0.f, paint, null);
			
			if(scrolBarAlpha > 0){
				needRedraw.value = true;
			}
		}
		
		
	}
	
	/**
	 * Horizontal counterpart of drawVScrollBar along the bottom edge, with the same 21 px minimum
	 * and fade.
	 */
	private void drawHScrollBar(Canvas cvs, Rect client, Paint paint, BooleanContainer needRedraw){
		if((mMemWidth < 0 || mMemWidth > client.width())
				&& scrolBarAlpha != 0){
			int scrollImgW = 7;
			
			int scrLeft =  (0 - mMemLeft) * client.width() / mMemWidth; 
			int scrRight =  client.right 
					- (mMemWidth - client.width() - (0 - mMemLeft)) * client.width() / mMemWidth; 
			
			int scrWidth = scrollImgW;
			
			int doubleImgWidth = scrollImgW + scrollImgW;
			int miniWidth = scrollImgW + 14;
			if(scrRight - scrLeft < miniWidth){
				int dis = miniWidth - (scrRight - scrLeft);
				scrLeft -= dis/2;
				scrRight += dis / 2;
			}
			if(scrLeft < 0){
				scrLeft = 0;
			}
			if(scrLeft > client.right - miniWidth){
				scrLeft = client.right - miniWidth;
			}
			
			if(scrRight < miniWidth){
				scrRight = miniWidth;
			}
			if(scrRight > client.right){
				scrRight = client.right;
			}
			
			Rect tmpRect = new Rect(scrLeft, client.bottom - scrWidth - 3, scrRight, client.bottom - 3);
			paint.setAlpha(scrolBarAlpha);
			scrolBarAlpha *= 0.8f;
			
			paint.setAntiAlias(true);
			
			// draw left
			Rect imgRect = new Rect(tmpRect);
			imgRect.right = imgRect.left + scrollImgW;
			XGlobalData.mImgScrolLeft.Draw(cvs, imgRect, 0.f, paint, null);
			
			// draw right
			imgRect.set(tmpRect);
			imgRect.left = imgRect.right - scrollImgW;
			XGlobalData.mImgScrolRight.Draw(cvs, imgRect, 0.f, paint, null);
			
			// draw center
			imgRect.set(tmpRect);
			imgRect.left += scrollImgW;
			imgRect.right -= scrollImgW;
			XGlobalData.mImgScrolCenter.Draw(cvs, imgRect, 0.f, paint, null);
			
			if(scrolBarAlpha > 0){
				needRedraw.value = true;
			}
		}
	}
}
