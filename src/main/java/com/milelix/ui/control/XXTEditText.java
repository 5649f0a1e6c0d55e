/*
 * EditText that paints an opaque white background over its visible area before its normal drawing.
 */
package com.milelix.ui.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.EditText;

public class XXTEditText extends EditText {

	public XXTEditText(Context context) {
		super(context);
	}
	
	@Override
	public void draw(Canvas canvas) {
		Rect rect = new Rect();
		// Offset by getScrollX so the fill follows the visible region as the text scrolls.
		rect.set(this.getScrollX(), 0, this.getScrollX()+this.getWidth(), this.getHeight());
		
		Paint paint = new Paint();
		paint.setColor(0xffffffff);
		canvas.drawRect(rect, paint);
		super.draw(canvas);
	}
}
