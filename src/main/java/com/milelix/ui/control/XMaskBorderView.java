/*
 * Draws a square framing overlay: a white one-pixel outline as wide as the view, vertically
 * centred then shifted by topOffsert, with half-transparent black over the areas above and below
 * it. getBorderRect returns the square from the latest draw, and touches are never consumed.
 */
package com.milelix.ui.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

public class XMaskBorderView extends XBaseView {
	Rect borderRect = new Rect();
	int topOffsert = 0;
	
	public XMaskBorderView(Context context) {
		super(context);
	}

	public Rect getBorderRect(){
		return borderRect;
	}
	
	public void setTopOffset(int yOffset){
		topOffsert = yOffset;
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect client = this.getClientRect();
		Rect tmpRect = new Rect(client);
		
		int size = client.width();
		
		// For a 400x800 client the square spans y 200 to 600 before the offset.
		borderRect.set(client.left,
				(client.height() - size)/2 + topOffsert,
				client.right,
				(client.height() - size)/2 + size + topOffsert);
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setARGB(255, 255, 255, 255);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.STROKE);
		
		canvas.drawRect(borderRect, paint);
		
		tmpRect.bottom = borderRect.top;
		paint.setARGB(128, 0, 0, 0);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawRect(tmpRect, paint);
		
		
		tmpRect.set(client);
		tmpRect.top = borderRect.bottom;
		canvas.drawRect(tmpRect, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		return false;
	}

}
