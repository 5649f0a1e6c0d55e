/*
 * Draws one XImage over a white, 44-pixel-high list row and reports a click to its listener on
 * release. setImage swaps in a new image through an animation filter. releaseBitmap frees the
 * bitmap only when the row is not shown.
 */
package com.milelix.ui.item;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.milelix.image.XImage;
import com.milelix.ui.control.XListView;
import com.milelix.ui.item.listener.ImageItemListener;
import com.milelix.util.BooleanContainer;

public class ImageItem extends BaseItem
{
	XImage mImage = null;
	ImageItemListener mListener;
	
	public ImageItem( XListView parent, XImage img, ImageItemListener listener )
	{
		super(parent);
		
		mListener	= listener;
		mImage		= img;
	}
	
	Rect mImgRect = null;
	
	@Override
    public void onDraw( Canvas cvs, Rect itemRect, Rect frameRect, boolean bCalOnly, BooleanContainer needRedraw, BaseItem prev, BaseItem next )
    {
		super.onDraw( cvs, itemRect, frameRect, bCalOnly, needRedraw, prev, next );		

		if(bCalOnly)
		{
			mHeight	= 44;
			itemRect.bottom	= itemRect.top + mHeight;
		}
		else
		{
			Paint paint = new Paint();
			paint.setColor( 0xFFFFFFFF );
			
			cvs.drawRect( itemRect, paint );

			int margin = 0;
			
			// The frame is a copy of the item rect, so insetting it by margin leaves itemRect
			// unchanged for the caller.
			frameRect = new Rect( itemRect );
			frameRect.top += margin;
			frameRect.bottom -= margin;
			
			frameRect.left += margin;
			frameRect.right -= margin;
			
			if( mImage != null )
				mImage.Draw( cvs, frameRect, 0.0f, needRedraw );
		}
    }
	
	float mOldY = 0;
	float mOldX = 0;
	
	@Override
    public boolean OnPointerPressed( float x, float y )
    {
		mOldY = y;
		mOldX = x;
		
	    return super.OnPointerPressed( x, y );
    }
	
	@Override
    public boolean OnPointerDragged( float x, float y )
    {
	    return super.OnPointerDragged( x, y );
    }
	
	@Override
    public boolean OnPointerReleased( float x, float y )
    {		
		// Only vertical movement under 10 px is checked, so a horizontal slide still counts as a
		// click.
		if( Math.abs( y - mOldY ) < 10 )
		{
			if( mListener != null )
				mListener.OnClick( this, mListener.getData() );
		}		
		
	    return super.OnPointerReleased( x, y );
    }

	@Override
	public boolean setImage(XImage img, int subIndex, XImage.xImgAnimationFilter fiter )
	{
		boolean bres = false;
		
		// A non-null image is animated into the existing mImage, which must already be set; null
		// falls back to the base behaviour.
		if( img != null )
		{
			mImage.setNewImageWidthAnimation( img, fiter );
			bres = true;
		}
		else
			bres = super.setImage( img, subIndex, fiter );
		
		return bres;
	}
	
	@Override
    public void releaseBitmap( boolean bShown )
    {
		// A row still on screen keeps its bitmap; nothing is released, including by the base
		// class.
		if( !bShown )
		{
			if( mImage != null )
				mImage.ReleaseBitmap();

			super.releaseBitmap( bShown );
		}
    }
}
