/*
 * Pages through a list of images, showing the current one through the XImageView base with partial
 * previews of its neighbours to the left and right. The first draw selects mDefaultIndex.
 * setImages swaps the current image and neighbour references and frees bitmaps more than two
 * positions away. On release, a neighbour preview dragged more than 100 pixels into view becomes
 * the current image. A tap without a drag either hits a return button that closes the page or an
 * option button that opens a dialog to save the image or set it as wallpaper.
 */
package com.milelix.ui.control;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.Toast;

import com.milelix.activity.MainActivity;
import com.milelix.image.XImage;
import com.milelix.ui.dialog.XListDialog;
import com.milelix.ui.dialog.XListDialogListener;
import com.milelix.ui.item.XButton;
import com.milelix.ui.page.Page;
import com.milelix.util.BooleanContainer;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

import java.io.IOException;
import java.util.ArrayList;

public class XImageListView extends XImageView {
	ArrayList<XImage> mImgList = new ArrayList<XImage>();
	/**
	 * Where each neighbour preview was last drawn; setImages nulls these when the layout changes,
	 * and drawLRImages rebuilds them.
	 */
	Rect		mLeftImgRect = new Rect();
	Rect		mRightImgRect = new Rect();
	XImage		mLeftImage = null;
	XImage		mRightImage = null;
	XButton		xbtnLeft = null;
	XButton		xbtnRight = null;
	/**
	 * Image shown on the first draw; setDefultIndex must be called before that draw to take
	 * effect.
	 */
	int			mDefaultIndex = 0;
	/**
	 * True from a press until the pointer moves more than 10 pixels on either axis; only then does
	 * a release act as a button tap.
	 */
	boolean		mPressed = false;
	/**
	 * -1 until the first onDraw, which loads mDefaultIndex.
	 */
	int			mCurImgIndex = -1;
	static XImage xbtnImageOption = new XImage();
	ProgressDialog	mProgress = null;

	/**
	 * Tags attached to the option dialog's entries and read back in ListDilaogListener.
	 */
	public enum oprationType{
		OTT_RETURN,
		OTT_SAVE,
		OTT_SET_WALLPAPER
	};
	
	public XImageListView( Context ctx ){
		super( ctx );
		xbtnLeft = new XButton( getContext(), XGlobalData.xbtnImagesRet[0], 
			XGlobalData.xbtnImagesRet[1], XGlobalData.xbtnImagesRet[2],
			XGlobalData.xbtnImagesRetSel[0], XGlobalData.xbtnImagesRetSel[1],
			XGlobalData.xbtnImagesRetSel[2], -1 );

		xbtnLeft.addItem( "返回" );

		xbtnRight = new XButton( getContext(), XGlobalData.xbtnImages[0], 
			XGlobalData.xbtnImages[1], XGlobalData.xbtnImages[2],
			XGlobalData.xbtnImagesSel[0], XGlobalData.xbtnImagesSel[1],
			XGlobalData.xbtnImagesSel[2], -1 );

		xbtnRight.addItem( XGlobalData.xbtnImageOption );
	}

	public void addImage( XImage img ){
		mImgList.add( img );
	}
	
	public int getItemCount(){ return mImgList.size(); }	
	public void	setDefultIndex( int index ){ mDefaultIndex = index; }

	/**
	 * Frees bitmaps of images more than disWidthSel positions from mCurImgIndex; e.g. index 5 and
	 * width 2 keep 3..7. setImages calls this before the caller updates mCurImgIndex, so the
	 * window centers on the old index, which still covers the new image and its neighbours.
	 */
	private void releaseOtherBitmap( int disWidthSel ){
		for( int i=0; i<mImgList.size(); i++ ){
			if( i < mCurImgIndex-disWidthSel || i > mCurImgIndex+disWidthSel ){
				mImgList.get( i ).ReleaseBitmap();
			}
		}
	}

	@Override
	protected void onDraw( Canvas canvas ){
		// Images are read only on the first draw, so every image added before then is available.
		if( mCurImgIndex == -1 ){
			mCurImgIndex = mDefaultIndex;
			setImages( mCurImgIndex );
		}
		Rect client = getClientRect(), memRect = getMemRect();
		BooleanContainer redraw = new BooleanContainer( false );
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor( Color.BLACK );
		
		super.drawMain( canvas, paint, redraw );
		
		// Neighbour previews are drawn only when the current image comes within 20 pixels of
		// filling the client in at least one dimension.
		if( memRect.width() >= client.width() - 20 || memRect.height() >= client.height() - 20 ){
			// x is the content's horizontal shift, and the second test overrides the first:
			// previews follow a left edge inside the client, or shift left by the right-edge gap;
			// e.g. client right 480 and content right 400 give x = -80.
			int x = 0;
			if( memRect.left > 0 && memRect.left < client.right ){
				x = memRect.left;
			}
			if( memRect.right > 0 && memRect.right < client.right ){
				x = memRect.right - client.right;
			}
			
			drawLRImages( canvas, x, client );
		}
		
		//按钮
		Rect topItemRect = new Rect( client ), bodyRect;
		// Buttons sit in a 44-pixel strip at the top and are centered vertically using the default
		// button image's height.
		topItemRect.bottom = topItemRect.top + 44;
		int imgH = XGlobalData.xbtnImages[0].getHeight();
		bodyRect = new Rect();

		if( null != xbtnLeft ){

			// The left button spans x 10 to imgH+10 for an image item, or 10 to 66 for text.
			bodyRect.set( 10, 
				(topItemRect.height()-imgH)/2, xbtnLeft.isImageItem( 0 ) ? imgH + 10 : 66,
				(topItemRect.height()-imgH)/2+imgH );

			xbtnLeft.drawBody( canvas, bodyRect );
		}

		imgH = XGlobalData.xbtnImages[0].getHeight();

		if( null != xbtnRight ){

			// The right button sits 10 pixels from the right edge: imgH wide for an image item, 57
			// for text.
			if( xbtnRight.isImageItem( 0 ) ){
				bodyRect.set( topItemRect.right-10 - imgH,
					(topItemRect.height()-imgH)/2,
					topItemRect.right-10,
					(topItemRect.height()-imgH)/2+imgH );
			}
			else{
				bodyRect.set( topItemRect.right-10 - 57,
					(topItemRect.height()-imgH)/2,
					topItemRect.right-10,
					(topItemRect.height()-imgH)/2+imgH );
			}

			xbtnRight.drawBody( canvas, bodyRect );
		}
		
		super.drawScrollBarAndProcessRedraw( canvas, paint, redraw );
	}
	
	/**
	 * Returns true only if index is in range and not already shown. When a neighbour becomes
	 * current, its preview rect becomes the content rect so the image stays where it was shown.
	 * The old content rect becomes the opposite preview rect, and the remaining preview rect is
	 * nulled for drawLRImages to recompute.
	 */
	boolean setImages( int index ){
		boolean bChanged = false;
		
		if( index >= 0 && index < mImgList.size() ){
			XImage leftImage = null, rightImage = null;
			XImage img = mImgList.get( index );
			if( img != mImage ){
				bChanged = true;
				if( index-1 >= 0 )
					leftImage = mImgList.get( index-1 );
				if( index+1 < mImgList.size() )
					rightImage = mImgList.get( index+1 );
				
				if( img == mLeftImage ){
					mRightImgRect = getMemRect();
					setImage( img );
					setMemRect( mLeftImgRect );
					mLeftImgRect = null;
				}
				else if( img == mRightImage ){
					mLeftImgRect = getMemRect();
					setImage( img );
					setMemRect( mRightImgRect );
					mRightImgRect = null;
				}
				else{
					setImage( img );
					mLeftImgRect = null;
					mRightImgRect = null;
				}
				
				mLeftImage = leftImage;
				mRightImage = rightImage;

				//释放非邻居图片的bitmap
				releaseOtherBitmap( 2 );
			}
		}
		
		return bChanged;
	}
	
	/**
	 * Places each neighbour in a client-sized slot just past the left or right edge, shifted by
	 * xOff, then fits, centers and draws it inset 10 pixels. E.g. with client width 480 and xOff
	 * -80, the left slot spans -560..-80 and the right 400..880, so 80 pixels of the right
	 * neighbour show.
	 */
	void drawLRImages( Canvas cvs, int xOff, Rect client ){
		final int MARGIN = 10;
		Rect leftBound = new Rect();
		leftBound.set( xOff-client.width(), 0, xOff, client.height() );
		
		Rect rightBound = new Rect();
		rightBound.set( client.width()+xOff, 0, client.width()*2+xOff, client.height() );
		
		// A nulled rect starts as the whole slot and is replaced by the fitted rect below when
		// that neighbour exists.
		if( mLeftImgRect == null ){
			mLeftImgRect = new Rect();
			mLeftImgRect.set( leftBound );
		}
		if( mRightImgRect == null ){
			mRightImgRect = new Rect();
			mRightImgRect.set( rightBound );
		}

		if( mLeftImage != null ){
			// releaseOtherBitmap may have freed this bitmap, so it is reloaded before drawing.
			mLeftImage.ReloadBitmapIfBitmapHasRecycled();
			Rect tmpRect = Util.getFitImageRect( mLeftImage, leftBound.width(),
				leftBound.height(), false );

			tmpRect.offset( leftBound.left + (leftBound.width()-tmpRect.width())/2, 
				leftBound.top + (leftBound.height() - tmpRect.height())/2 );
			
			Rect imgRect = new Rect( tmpRect );
			Util.growRect( imgRect, -MARGIN, -MARGIN, -MARGIN, -MARGIN );
			mLeftImage.Draw( cvs, imgRect, 0, null );
			
			// Stores the fitted rect without the margin; OnPointerReleased compares its edges with
			// the client to decide on paging.
			mLeftImgRect.set( tmpRect );
		}
		
		if( mRightImage != null ){
			mRightImage.ReloadBitmapIfBitmapHasRecycled();
			Rect tmpRect = Util.getFitImageRect( mRightImage, rightBound.width(),
				rightBound.height(), false );

			tmpRect.offset( rightBound.left + (rightBound.width()-tmpRect.width())/2,
				rightBound.top + (rightBound.height() - tmpRect.height())/2 );
			
			Rect imgRect = new Rect( tmpRect );
			Util.growRect( imgRect, -MARGIN, -MARGIN, -MARGIN, -MARGIN );
			mRightImage.Draw( cvs, imgRect, 0, null );
			
			mRightImgRect.set( tmpRect );
		}
	}
	
	float oldx, oldy;
	public boolean OnPointerPressed( float x, float y ){
		oldx = x;
		oldy = y;
		mPressed = true;

		return super.OnPointerPressed( x, y );
	}
	
	public boolean OnPointerDragged( float x, float y ){
		if( Math.abs( x - oldx  ) > 10 ||
			Math.abs( y - oldy  ) > 10 ){
			mPressed = false;
		}
		boolean ret;
		Rect client = getClientRect(), memRect = getMemRect();
		
		// When the content is no taller than the client, mEnableYScrolBar is cleared for the base
		// handler call only and set back to true afterwards.
		if( memRect.height() <= client.height() ){
			mEnableYScrolBar = false;
		}
		
		ret = super.OnPointerDragged( x, y );
		
		mEnableYScrolBar = true;
		
		return ret;
	}

	public boolean OnPointerReleased( float x, float y ){
		boolean ret;
		
		Rect client = getClientRect(), memRect = getMemRect();
		// Moves to the next image if the right preview's left edge is more than 100 pixels inside
		// the client's right edge; e.g. client right 480 and preview left 360 give 120. Otherwise
		// it moves back if the left preview's right edge passes x = 100. The index changes only
		// when setImages accepts it, so nothing happens at either end.
		if( mRightImgRect != null && client.right - mRightImgRect.left > 100 ){
			if( setImages( mCurImgIndex + 1 ) ){
				mCurImgIndex++;
			}
		}
		else if( mLeftImgRect != null && mLeftImgRect.right > 100 ){
			if( setImages( mCurImgIndex - 1 ) ){
				mCurImgIndex--;
			}
		}
		
		if( memRect.height() <= client.height() ){
			mEnableYScrolBar = false;
		}
		
		ret = super.OnPointerReleased( x, y );
		mEnableYScrolBar = true;

		// The buttons react only to a tap, since any drag over 10 pixels clears mPressed; hit
		// areas come from item 0 of each button.
		if( mPressed ){
			if( xbtnLeft.getItemRect( 0 ).contains( (int)x, (int)y ) ){
				// This cast requires the view's context to be a Page.
				MainActivity.main.finishPage( (Page)getContext() );
			}
			else if( xbtnRight.getItemRect( 0 ).contains( (int)x, (int)y ) ){
				XListDialog dlg = new XListDialog( getContext() );
				dlg.setListener( new ListDilaogListener() );
				dlg.addItem( "保　存", oprationType.OTT_SAVE );
				dlg.addItem( "设为桌面", oprationType.OTT_SET_WALLPAPER );
				dlg.addItem( "取　消", oprationType.OTT_RETURN );
				dlg.show();
			}
		}

		return ret;
	}

	/**
	 * Acts on the dialog choice using the enum tag stored with each entry; every branch dismisses
	 * the dialog first.
	 */
	class ListDilaogListener extends XListDialogListener {
		public void onItemSelected( XListDialog dialog, int index, Object data ){
			oprationType type = (oprationType)data;
			if( type == oprationType.OTT_SAVE ){
				dialog.dismiss();

				XImage img = mImage;
				if( img != null ){
					// A null path or a missing current image both fall through to the failure
					// toast.
					String path = Util.saveImageToSys( img, "PhotoBag" );
					if( path != null ){
						Toast.makeText( getContext(), "图片保存到了SDcard/PhotoBag", Toast.LENGTH_SHORT ).show();
						return;
					}
				}
				Toast.makeText( getContext(), "图片保存失败", Toast.LENGTH_SHORT).show();
			}
			else if( type == oprationType.OTT_RETURN ){
				dialog.dismiss();
			}
			else if( type == oprationType.OTT_SET_WALLPAPER ){
				dialog.dismiss();
				
				try {
					// On IOException a failure toast is shown and the success toast is skipped.
					MainActivity.main.setWallpaper( mImage.getBitmap() );
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText( getContext(), "设置桌面背景失败", Toast.LENGTH_SHORT ).show();
					return;
				}
				
				Toast.makeText( getContext(), "成功设置桌面背景", Toast.LENGTH_SHORT ).show();
			}
		}
	}
}
