/*
 * Shows a horizontally scrolling strip of image thumbnails with optional titles over a background
 * image, and lets a tap select one. onDraw lays each item out in a column as wide as the client
 * height minus 20 and centers its image there. It stores the drawn image rectangle in the item and
 * reports the total content width to the scroll base. The pointer handlers hit-test against those
 * stored rectangles, so taps only register after a draw. A tap that stays within 10 pixels
 * horizontally asks the listener, and the selection moves only when the listener returns true.
 */
package com.milelix.ui.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.milelix.image.XImage;
import com.milelix.util.BooleanContainer;
import com.milelix.util.Util;

import java.util.ArrayList;

public class XImageListPreview extends XScrollView {

	XImageListPreviewListener mListener = null;
	
	ArrayList< ImgItem > mImgItemList = new ArrayList< ImgItem >();
	/**
	 * Index of the highlighted item; it starts at 0 and changes only when the listener accepts a
	 * tap.
	 */
	int mCurSel = 0;
	
	XImage imgBk = new XImage();
	
	public XImageListPreview( Context ctx, XImageListPreviewListener listener ){
		super( ctx );
		mListener = listener;
		mEnableYScrolBar = false;
		mDrawXScrolBar = false;
		
		imgBk.LoadAssetsImage( "preview_bk.png", getContext() );
	}
	
	/**
	 * rect holds where the image was last drawn and serves as the tap area; it stays empty until
	 * the item is drawn with a non-null image.
	 */
	class ImgItem{
		public String title = null;
		public XImage img = null;
		public Rect rect = new Rect(); 
	}
	
	public void addImage( String title, XImage img ){
		ImgItem item = new ImgItem();
		item.title = title;
		item.img = img;
		mImgItemList.add( item );
	}
	
	public int getCurSel(){ return mCurSel; }

	/**
	 * Recycles each item's bitmap and, if loaded, the background bitmap.
	 */
	public void releaseBitmap(){
		for( int i=0; i<mImgItemList.size(); i++ ){
			mImgItemList.get( i ).img.getBitmap().recycle();
		}
		if( imgBk.getBitmap() != null )
			imgBk.getBitmap().recycle();
	}

	@Override
	protected void onDraw( Canvas canvas ){
		BooleanContainer needRedraw = new BooleanContainer( false );
		Rect client = getClientRect();
		Rect tmpRect = new Rect();
		Rect itemRect = new Rect();
		Paint paint = new Paint();
		paint.setAntiAlias( true );

		//画背景
		this.imgBk.Draw( canvas, client, 0, null );
		
		paint.setShadowLayer( 3, 0, 0, Color.BLACK );
		
		// Columns are itemHeight tall and client.height()-20 wide, shifted by the scroll position;
		// e.g. a 120-pixel-high client gives 100-wide columns, so item 2 starts at x = 200 +
		// mMemLeft.
		int itemXMargin = 0,
			itemYMargin = 0,
			left = mMemLeft,
			top = mMemTop,
			itemHeight = client.height(),
			itemWidth = client.height() - 20,
			txtH = 20;

		for( int i=0; i<mImgItemList.size(); i++ ){
			itemRect.set( i*itemWidth + itemXMargin + left,
				itemYMargin + top, i*itemWidth + itemXMargin + left + itemWidth, 
				itemYMargin + top + itemHeight );
			
			ImgItem item = mImgItemList.get( i );
			if( item.img != null ){
				tmpRect.set( itemRect );
				// Centers the image vertically in the space above the 20-pixel title band; e.g.
				// item height 120 and image height 80 give top = (120-20-80)/2 = 10.
				tmpRect.top = (itemRect.height() - txtH - item.img.getHeight())/2;
				tmpRect.bottom = tmpRect.top + item.img.getHeight();
				
				tmpRect.left = itemRect.left + (itemRect.width() - item.img.getWidth())/2;
				tmpRect.right = tmpRect.left + item.img.getWidth();
				item.img.Draw( canvas, tmpRect, 0, null );
				
				// Saved so the pointer handlers hit-test against where the image actually
				// appeared.
				item.rect.set( tmpRect );
				
				if( i == mCurSel ){
					paint.setStyle( Paint.Style.STROKE );
					paint.setStrokeWidth( 2 );
					paint.setColor( 0x80ffffff );
					// The frame is drawn 2 pixels outside the image, then tmpRect is shrunk back
					// so the title below starts at the image bottom.
					growRect( tmpRect, 2, 2, 2, 2 );
					canvas.drawRoundRect( new RectF( tmpRect), 4, 4, paint);
					growRect( tmpRect, -2, -2, -2, -2 );
					paint.setStrokeWidth( 0 );
				}
			}
			
			if( item.title != null ){
				paint.setTextSize( 13 );
				paint.setColor( 0xffaaaaaa );
				paint.setStyle( Paint.Style.FILL );
				// The title band runs from the image bottom to the item bottom; without an image,
				// tmpRect still holds the previous item's rectangle.
				tmpRect.top = tmpRect.bottom;
				tmpRect.bottom = itemRect.bottom;
				Util.DrawXText( canvas, paint, item.title, tmpRect, 37, 1 );
			}			
		}
		
		// Gives the scroll base the content width that bounds horizontal scrolling; with zero
		// margin this is item count times column width.
		mMemWidth = mImgItemList.size() * itemWidth + itemXMargin*2;
		
		drawScrollBarAndProcessRedraw( canvas, paint, needRedraw );
	}
	
	/**
	 * Moves each edge outward by the given amount; negative values shrink the rectangle.
	 */
	void growRect( Rect rc, int left, int top, int right, int bottom ){
		rc.left -= left;
		rc.right += right;
		rc.top -= top;
		
		rc.bottom += bottom;
	}
	
	/**
	 * mMovedLargeDis is set once a drag strays more than 10 pixels horizontally from mPressedX;
	 * mPressedIndex is the item under the press, or -1.
	 */
	boolean mMovedLargeDis = false;
	float mPressedX = 0;
	int mPressedIndex = -1;
	public boolean OnPointerPressed( float x, float y ){
		mMovedLargeDis = false;
		mPressedX = x;
		// If rectangles overlap, the last matching item wins.
		for( int i=0; i<mImgItemList.size(); i++ ){
			if( mImgItemList.get( i ).rect.contains( (int)x, (int)y ) ){
				mPressedIndex = i;
			}
		}
		return super.OnPointerPressed( x, y );
	}
	
	public boolean OnPointerDragged( float x, float y ){
		if( Math.abs( mPressedX - x ) > 10 ){
			mMovedLargeDis = true;
		}
		return super.OnPointerDragged( x, y );
	}
	
	public boolean OnPointerReleased( float x, float y ){
		// A tap counts only if the pointer never drifted over 10 pixels horizontally and is
		// released still inside the pressed item; tapping the selected item does not call the
		// listener.
		if( !mMovedLargeDis && Math.abs( mPressedX - x ) < 10 ){
			if( mPressedIndex != -1 ){
				if( mListener != null ){
					if( mImgItemList.get( mPressedIndex ).rect.contains( (int)x, (int)y ) ){
						if( mCurSel != mPressedIndex ){
							if( mListener.OnClickItem( mPressedIndex ) ){
								mCurSel = mPressedIndex;
							}
						}
					}
				}
			}
		}
		// Reset so the next press starts with no item unless it lands on one.
		mPressedIndex = -1;
		return super.OnPointerReleased( x, y );
	}
}
