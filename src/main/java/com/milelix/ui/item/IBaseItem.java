/*
 * Contract between XListView and its rows. onDraw is called with calculate true to set the row
 * height into itemRect, and with calculate false to paint. The pointer methods handle press, drag
 * and release. The image methods let a row report and receive its images, and releaseBitmap tells
 * a row whether it is still shown, so it can free bitmaps when it is not.
 */
package com.milelix.ui.item;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.milelix.image.XImage;
import com.milelix.ui.control.XListView;
import com.milelix.util.BooleanContainer;

public interface IBaseItem {

	public void onDraw(Canvas cvs, Rect itemRect, Rect parentRect, boolean calculate, BooleanContainer needRedraw, BaseItem prevItem, BaseItem nextItem);
	public boolean OnPointerPressed(float x, float y);

	public boolean OnPointerDragged(float x, float y);
	public boolean OnPointerReleased(float x, float y);
	
	public String findUndownloadImageUrl(XListView.ImgIndexValue indexValue);
	public boolean setImage(XImage img, int subIndex, XImage.xImgAnimationFilter filter);
	public void releaseBitmap(boolean bShown);
}
