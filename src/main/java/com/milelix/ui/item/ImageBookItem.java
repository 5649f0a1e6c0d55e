/*
 * Shows a set of XImages as a square item that the user flips through horizontally with a 3D
 * page-turn effect. Drag events turn finger movement into a turn angle in `degree`. onDraw renders
 * the current image and the neighbour being turned toward at that angle. Once the finger is up,
 * onDraw eases the angle back to 0 or on to ±180, and reaching ±180 moves the selection. A press
 * released without moving more than 10 px opens ImageGalleryPage at the current image. Bitmaps far
 * from the selection are released and near neighbours are reloaded ahead of a drag.
 */
package com.milelix.ui.item;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;

import com.milelix.activity.MainActivity;
import com.milelix.image.XImage;
import com.milelix.ui.control.XListView;
import com.milelix.ui.item.listener.ImageBookItemListener;
import com.milelix.ui.page.ImageGalleryPage;
import com.milelix.ui.page.Page;
import com.milelix.util.BooleanContainer;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

import java.util.Vector;

public class ImageBookItem extends BaseItem
{
	ImageBookItemListener mListener;
	
	public ImageBookItem(XListView parent, ImageBookItemListener listener)
	{
		super(parent);
		mListener = listener;
	}
	
	int mCurSel;
	Vector<XImage> mImageList;
	
	{
		mCurSel = 0;
		mImageList = new Vector<XImage>();
	}
	
	Rect mImgRect = null;
	
	public void addImageItem(XImage xImg)
	{
		if( xImg != null )
		{
			// The requested size is a square of the scaled screen width, capped at 640; for
			// example, width 1080 at rate 1.0 gives 640 x 640.
			int nW = (int) ( Util.SYS_SCREEN_WIDTH * Util.SYS_SCREEN_RATE );
			
			if( nW > 640 )
				nW = 640;			

			xImg.setExpectWidthHeight( nW , nW );			
			mImageList.add( xImg );
		}
	}
	
	/**
	 * Needs a non-empty list, since Vector.get throws on an out-of-range index.
	 */
	public XImage getCurImage()
	{
		return mImageList.get( mCurSel );
	}
	
	@Override
    public void onDraw( Canvas cvs, Rect itemRect, Rect frameRect, boolean bCalOnly, BooleanContainer needRedraw, BaseItem prev, BaseItem next )
    {
		super.onDraw( cvs, itemRect, frameRect, bCalOnly, needRedraw, prev, next );		

		// In the measuring pass the height is set to the width, so the item is square.
		if(bCalOnly)
		{
			mHeight	= itemRect.width();
			itemRect.bottom	= itemRect.top + mHeight;
		}
		else
		{
		    Paint paint = new Paint();
		    
		    paint.setAntiAlias( true );
		    paint.setColor( 0xFF393939 );				

		    int margin = 0;
		    
		    frameRect = new Rect( itemRect );
		    frameRect.top += margin;
		    frameRect.bottom -= margin;
		    
		    frameRect.left += margin;
		    frameRect.right -= margin;
		    
		    paint.setColor( 0xffaaaaaa );
		    
			// A negative angle turns back toward the previous image, and a positive one turns
			// forward toward the next; the neighbour is null past either end.
			if( degree < 0 )
			{
				draw3DImages(cvs, mCurSel - 1 < 0 ? null : mImageList.get( mCurSel - 1 ), mCurSel < 0 || mCurSel >= mImageList.size() ? null : mImageList.get( mCurSel ), frameRect, degree, needRedraw, paint);
			}
			else if( degree > 0 )
			{
				draw3DImages(cvs, mCurSel + 1 >= mImageList.size() ? null : mImageList.get( mCurSel + 1 ), mCurSel < 0 || mCurSel >= mImageList.size() ? null : mImageList.get( mCurSel ), frameRect, degree, needRedraw, paint);
			}
			else if( degree == 0 )
			{
				if( mCurSel >= 0 && mCurSel < mImageList.size() )
				{
					if( mImageList.size() == 1 )
						mImageList.get( mCurSel ).Draw3DImage( cvs, frameRect, degree, fitMethod, needRedraw, "" );
					else
						mImageList.get( mCurSel ).Draw3DImage( cvs, frameRect, degree, fitMethod, needRedraw, "" + (mCurSel + 1) + "/" + mImageList.size() );
					
					// The drag hint pulses between alpha 128 and 255, stepping at most every 50
					// ms. From 255 it goes 229, 206, 185, 166, 149, 134, 120, is clamped to 128,
					// and the rate flips to 1.1 so it grows again. Setting needRedraw keeps the
					// pulse animating.
					if( mImageList.size() > 1 && tipAlpha > 0 )
					{
						long nowTime = SystemClock.uptimeMillis();
						
						if( tipAlpha >= 128 && tipAlpha <= 255 && nowTime - prevTime > 50 )
						{
							tipAlpha = (int)(tipAlpha * tipAlphaRate);
							prevTime = nowTime;
						}
						
						if( tipAlpha < 128 )
						{
							tipAlphaRate = 1.1f;
							tipAlpha = 128;
						}
						
						if( tipAlpha > 255 )
						{
							tipAlphaRate = 0.9f;
							tipAlpha = 255;
						}
						
						paint.setAlpha( tipAlpha );
						
						int nIconWidth = 41;
						int nIconHeight = 24;
						
						Rect tmp = null;
						
						// On the last image the 41x24 hint sits at x=10 on the left; otherwise it
						// sits 10 px inside the right edge. Either way it is centred vertically.
						if( mCurSel == mImageList.size() - 1 )
						{
							tmp = new Rect();
							tmp.left	= 10;
							tmp.right	= tmp.left + nIconWidth;
							
							tmp.top		= frameRect.top + ( frameRect.height() - nIconHeight ) / 2;
							tmp.bottom	= tmp.top + nIconHeight;
							
							XGlobalData.sImgDragTip1.Draw( cvs, tmp, 0.0f, paint, needRedraw );
						}							
						else
						{
							tmp = new Rect();
							tmp.left	= frameRect.right - 10 - nIconWidth;
							tmp.right	= tmp.left + nIconWidth;
							
							tmp.top		= frameRect.top + ( frameRect.height() - nIconHeight ) / 2;
							tmp.bottom	= tmp.top + nIconHeight;
							
							XGlobalData.sImgDragTip.Draw( cvs, tmp, 0.0f, paint, needRedraw );
						}
						paint.setAlpha( 255 );
						needRedraw.value = true;
					}					
				}
			}
			
			// Runs only after release. From 50 degrees up to 180, the gap to 180 shrinks by 0.6
			// each frame: 100, 132, 152, 164, 171, 175, 178, 179, 180. Hitting 180 resets to 0 and
			// advances. Below 50 degrees the angle decays to 0: 40, 24, 14, 8, 4, 2, 1, 0.
			if( degree != 0 && !mPointPressed && !mPointerDown )
			{
				int degreeEdge = 50;
				
				float rate = 0.6f;
				
				if( degree >= degreeEdge && degree <= 180 )
				{
					degree = 180 - (int)( (180 - degree) * rate );
					
					if( degree == 180 )
					{
						degree = 0;
						PlusCurSel( 1 );
					}
				}
				else if( degree > 0 && degree < degreeEdge )
					degree = (int)( degree * rate );
				
				if( degree >= -180 && degree <= -degreeEdge )
				{
					// This mirrors the positive case; for example, -100 becomes (int)(80*0.6) -
					// 180 = -132.
					degree = (int)( (degree + 180) * rate ) - 180;
					
					if( degree == -180 )
					{
						degree = 0;
						PlusCurSel( -1 );
					}
				}
				else if( degree > -degreeEdge && degree < 0 )
					degree = (int)( degree * rate );
				needRedraw.value = true;
			}
		}
    }

	/**
	 * Whichever image faces front is painted last. Past 90 degrees the current image is drawn
	 * first and the neighbour over it. The neighbour gets the supplementary angle with the
	 * opposite sign: 120 gives -60, and -120 gives 60. Labels are 1-based, and the neighbour's
	 * label is offset by ±1.
	 */
	void draw3DImages( Canvas cvs, XImage imgBk, XImage imgFore, Rect frameRect, int degree, BooleanContainer needRedraw, Paint paint )
	{
		int nBkIndex = 0;
		int nForeInex = 0;
		
		if( degree < 0 )
			nBkIndex = -1;
		else
			nBkIndex = 1;
			
		if( Math.abs( degree ) > 90 )
		{
			if( imgFore != null )
				imgFore.Draw3DImage( cvs, frameRect, degree, fitMethod, needRedraw, "" + (mCurSel + 1 + nForeInex) + "/" + mImageList.size() );
			
			if( imgBk != null )
				imgBk.Draw3DImage( cvs, frameRect, degree < 0 ? ( 180 - Math.abs( degree ) ) : -(180 - Math.abs( degree )), fitMethod, needRedraw, "" + (mCurSel + 1 + nBkIndex) + "/" + mImageList.size() );
		}
		else
		{
			if( imgBk != null )
				imgBk.Draw3DImage( cvs, frameRect, degree < 0 ? ( 180 - Math.abs( degree ) ) : -(180 - Math.abs( degree )), fitMethod, needRedraw, "" + (mCurSel + 1 + nBkIndex) + "/" + mImageList.size() );
			
			if( imgFore != null )
				imgFore.Draw3DImage( cvs, frameRect, degree, fitMethod, needRedraw, "" + (mCurSel + 1 + nForeInex) + "/" + mImageList.size() );			
		}
    }
	
	int fitMethod = 1;
	
	int tipAlpha = 255;
	float tipAlphaRate = 0.9f;
	long prevTime = 0l;
	
	/**
	 * Also releases every bitmap more than two positions from the new selection; at selection 5,
	 * only indices 3 to 7 keep theirs.
	 */
	private void PlusCurSel( int nDis )
	{
		mCurSel += nDis;
		releaseOtherBitmap( 2 );
	}
	
	float mOldY = 0;
	float mOldX = 0;
	boolean mHScrol = false;
	boolean mPointerDown = false;
	boolean mPointPressed = false;
	
	/**
	 * Out-of-range indices are ignored, so callers may pass neighbours past either end.
	 */
	private void loadImage( int nIndex )
	{
		if( nIndex >= 0 && nIndex < mImageList.size() )
			mImageList.get( nIndex ).ReloadBitmapIfBitmapHasRecycled();
	}
	
	@Override
    public boolean OnPointerPressed( float x, float y )
    {
		mHScrol = false;
		
		// Saving the current angle lets a drag resume a partly turned page instead of restarting
		// from 0.
		oldDegree	= degree;
		
		mOldY = y;
		
		mOldX = x;
		
		mPointPressed = true;
		
		mPointerDown = true;
		
	    return super.OnPointerPressed( x, y );
    }
	
	int degree = 0;
	int oldDegree = 0;
	
	@Override
    public boolean OnPointerDragged( float x, float y )
    {
		boolean result = false;
		
		// Moving over 10 px in either axis cancels the tap. Horizontal mode starts once x movement
		// exceeds y movement by 20 px and then stays on for the rest of the gesture.
		if( Math.abs( x - mOldX ) > 10 || Math.abs( y - mOldY ) > 10 )
			mPointPressed = false;
		
		if( Math.abs( x - mOldX ) > Math.abs( y - mOldY ) + 20 && !mHScrol )
			mHScrol = true;
		
		if( mHScrol && mPointerDown )
		{
			if( x - mOldX < 0 )
			{
				// Dragging left turns forward, so the next two images are reloaded before they
				// show.
				loadImage( mCurSel + 1 );
				loadImage( mCurSel + 2 );
			}
			else if( x - mOldX > 0 )
			{
				loadImage( mCurSel - 1 );
				loadImage( mCurSel - 2 );
			}
			
			// pixels of horizontal drag per degree of page turn
			float rate = 1.7777778f;
			// The angle is the horizontal travel divided by rate; dragging 160 px left from 0
			// gives 90 degrees.
			degree = oldDegree + (int)( ( mOldX - x ) / rate );
			
			// Clamping to 45 at either end keeps the angle below the 50-degree edge used in
			// onDraw, so release always eases back to 0 there.
			if( mCurSel == 0 && degree < -45 )
				degree = -45;
			
			if( mCurSel == mImageList.size() - 1 && degree > 45 )
				degree = 45;
			
			// Passing 180 mid-drag completes the turn at once. The drag origin moves to the
			// current x so further movement starts a fresh turn.
			if( degree > 180 )
			{
				degree = 0;
				oldDegree	= degree;
				
				PlusCurSel( 1 );
				
				mOldX = x;
			}
			
			if( degree < -180 )
			{
				degree = 0;
				oldDegree	= degree;
				
				PlusCurSel( -1 );
				
				mOldX = x;
			}
			
			result = true;
		}
		else
			result = super.OnPointerDragged( x, y );
		
		return result;
    }
	
	@Override
    public boolean OnPointerReleased( float x, float y )
    {
		mPointerDown = false;
		
		if( mPointPressed )
		{
			// The gallery page reads its start index and image list from these static fields.
			ImageGalleryPage.sDefaultIndex	= mCurSel;
			ImageGalleryPage.sImgListParam	= mImageList;
			MainActivity.main.startNewPage( ( Page )mParent.getContext(), ImageGalleryPage.class, null );
			
			mPointPressed = false;
		}
			
    	// A release while the page is mid-turn is consumed here, so the base item doesn't handle
    	// it.
    	return degree != 0 ? true :super.OnPointerReleased( x, y );
    }
	
	private void releaseOtherBitmap( int nRange )
	{
		for( int i = 0; i < mImageList.size(); i++ )
		{
			if( i < mCurSel - nRange || i > mCurSel + nRange )
				mImageList.get( i ).ReleaseBitmap();
		}
	}
	
	@Override
    public void releaseBitmap( boolean bShown )
    {
		// A shown item keeps only the current image's bitmap; a hidden one releases all of them.
		for( int i = 0; i < mImageList.size(); i++ )
		{
			if( bShown )
			{
				if( mCurSel != i )
					mImageList.get( i ).ReleaseBitmap();
			}
			else
				mImageList.get( i ).ReleaseBitmap();				
		}
		
	    super.releaseBitmap( bShown );
    }
}
