/*
 * Draws one text row with a press highlight and reports a tap to its listener. Layout fixes the
 * row at 40px, drawing fills the row while pressed, and a separator line is drawn only when the
 * next item has exactly this class. A vertical drag over 30px cancels the press so release does
 * not click.
 */
package com.milelix.ui.item;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.milelix.ui.control.XListView;
import com.milelix.ui.item.listener.ListItemListener;
import com.milelix.util.BooleanContainer;
import com.milelix.util.Util;

public class ListItem extends BaseItem {

	ListItemListener mListener;

	public ListItem(XListView parent, String strText, ListItemListener listener) {
		super(parent);
		mListener = listener;
		this.strText = strText;
	}

	@Override
	public void onDraw(Canvas cvs, Rect rect, Rect parent_rect,
			boolean bCalLayout, BooleanContainer needRedraw,
			BaseItem prevChild, BaseItem nextChild) {
		super.onDraw(cvs, rect, parent_rect, bCalLayout, needRedraw, prevChild,
				nextChild);
		if (bCalLayout) {
			mHeight = 40;
			rect.bottom = rect.top + mHeight;
		} else {
			Rect client = rect;
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setTextSize(20);
			paint.setColor(0xff005994);
			if (mPressed) {
				// client aliases rect, so the top is shifted one pixel for the fill and then
				// restored before later drawing uses rect.
				client.top++;
				cvs.drawRect(client, paint);
				client.top--;
			}
			paint.setColor(0xffffffff);
			paint.setShadowLayer(1, 0, 0, 0xff000000);
			Util.DrawXText(cvs, paint, strText, client, 37, 1.0f);
			// Exact class comparison, so a subclass of ListItem next to this one gets no
			// separator.
			if (nextChild != null && getClass() == nextChild.getClass()) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(1);
				paint.setColor(0x80BBBBBB);
				cvs.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, paint);
			}
		}
	}

	boolean mPressed = false;

	@Override
	public boolean OnPointerPressed(float x, float y) {
		mPressed = true;
		oldY = y;
		return super.OnPointerPressed(x, y);
	}

	float oldY = 0;

	@Override
	public boolean OnPointerDragged(float x, float y) {
		if (Math.abs(y - oldY) > 30) {
			mPressed = false;
		}
		return super.OnPointerDragged(x, y);
	}

	@Override
	public boolean OnPointerReleased(float x, float y) {
		if (mPressed && mListener != null) {
			mListener.onItemClicked(this);
		}
		// Press state is cleared on every release, clicked or not.
		mPressed = false;
		return super.OnPointerReleased(x, y);
	}

	private String strText;
}
