/*
 * Do-nothing base for rows drawn by XListView. It stores the parent list, the row's top and its
 * height; every draw, pointer, image and release hook does nothing and returns false or null.
 * Subclasses override only the hooks they need.
 */
package com.milelix.ui.item;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.milelix.image.XImage;
import com.milelix.ui.control.XListView;
import com.milelix.util.BooleanContainer;

public class BaseItem implements IBaseItem{
	
	/**
	 * Stays 0 until a subclass sets it during a calculate pass of onDraw.
	 */
	int mHeight = 0;
	int mTop = 0;
	XListView mParent = null;
	boolean mIsSelected = false;
	
	public BaseItem(XListView parent){
		mParent = parent;
	}
	
	public void setTop(int top){
		mTop = top;
	}
	
	public int getTop(){
		return mTop;
	}
	
	public void onDraw(Canvas cvs, Rect itemRect, Rect parentRect, boolean calculate, BooleanContainer needRedraw, BaseItem prevItem, BaseItem nextItem) {
		
	}
	
	public boolean OnPointerPressed(float x, float y){
		return false;
	}
	
	public boolean OnPointerDragged(float x, float y){
		return false;
	}
	public boolean OnPointerReleased(float x, float y){
		return false;
	}
	public int getHeight(){
		return mHeight;
	}
	
	public String findUndownloadImageUrl(XListView.ImgIndexValue indexValue){
		return null;
	}

	@Override
	public boolean setImage(XImage img, int subIndex, XImage.xImgAnimationFilter filter) {
		return false;
	}
	public void releaseBitmap(boolean bShown){
		
	}
}
