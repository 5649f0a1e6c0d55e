/*
 * A spacer row with a fixed height. The measuring pass sets its bottom from the constructor
 * height. The drawing pass fills it with the given color unless that color's alpha byte is zero.
 */
package com.milelix.ui.item;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.milelix.ui.control.XListView;
import com.milelix.util.BooleanContainer;

public class WhiteSpaceItem extends BaseItem{
	/**
	 * Color in ARGB form; its top byte decides whether anything is drawn.
	 */
	private int bkclr = 0;
	public WhiteSpaceItem(XListView parent, int height, int bkClr)
	{
		super(parent);
		mHeight = height;
		bkclr = bkClr;
	}
	@Override
	public void onDraw(Canvas cvs, Rect itemRect, Rect parentRect, 
			boolean calculate, BooleanContainer needRedraw, BaseItem prevItem,
			BaseItem nextItem)
	{
		super.onDraw(cvs, itemRect, parentRect, calculate, needRedraw, prevItem, nextItem);
		if(calculate)
		{
			itemRect.bottom = itemRect.top + mHeight;
		}
		// only fill when the color is not fully transparent
		else if((bkclr & 0xff000000) != 0)
		{
			Paint paint = new Paint();
			paint.setColor(bkclr);
			cvs.drawRect(itemRect, paint);
		}
	}
}
