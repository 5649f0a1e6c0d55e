/*
 * Draws a left-hand navigation pad: a background strip, a centred photo-bag image, and eight icon
 * buttons in two columns of four rows at the bottom, each captioned from s_titles. The constructor
 * scales every asset by the same factor and reserves half the summed button heights for the grid.
 * onDraw records each button's on-screen rectangle in btnRects, and OnPointerReleased hit-tests
 * against them, so buttons only respond after a draw. A release right of the pad is reported
 * separately, and a tapped index becomes mCurrentIndex, which gets a dark overlay.
 */
package com.milelix.ui.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.milelix.image.XImage;
import com.milelix.util.Util;

public class XMainPadView extends XBaseView {
	/**
	 * Captions indexed like the image names in the constructor and like btnRects.
	 */
	static String [] s_titles = {
		"我的","设置","标签","酒店/机票","消息","搜索用户","推荐用户","首页"
	};
	XImage bkImage = new XImage();
	XImage []btnImages = new XImage[8];
	Rect []btnRects = new Rect[8];
	XImage imgPhotobag = new XImage();
	float btnsHeight = 0.f;
	IMainPadViewListener mListener = null;
	
	public int leftPadBkImageWidth = 0;
	/**
	 * Index of the darkened button, 0 to 7; starts at index 7.
	 */
	public int mCurrentIndex = 7;
	
	public XMainPadView(Context context, IMainPadViewListener listener, int aLeftPadBkImageWidth) {
		super(context);
		leftPadBkImageWidth = aLeftPadBkImageWidth;
		mListener = listener;
		
		// Scale factor is half the pad width over 261, e.g. a 522 px pad gives 1.0.
		float imgRate = (float)leftPadBkImageWidth/2.f/261.f;
		imgPhotobag.LoadAssetsImage("n_photobag@2x.png", context);
		imgPhotobag.setWHRate(imgRate);
		bkImage.LoadAssetsImage("n_pad_bk@2x.png", context);
		bkImage.setWHRate(imgRate);
		
		String names[] = new String[]{
				"n_mine@2x.png",
				"n_set@2x.png",
				"n_interest@2x.png",
				"n_plane_ticket@2x.png",
				"n_message@2x.png",
				"n_search@2x.png",
				"n_recommand_user@2x.png",
				"n_main_page@2x.png"
		};
		
		for(int i = 0; i < 8; i++){
			btnRects[i] = new Rect();
			btnImages[i] = new XImage();
			btnImages[i].LoadAssetsImage(names[i], context);
			btnImages[i].setWHRate(imgRate);
			btnsHeight += btnImages[i].getHeight();
		}
		
		// Buttons stand in two columns, so half the summed heights equals the grid height when
		// paired buttons match; onDraw places the grid this far above the bottom.
		btnsHeight /= 2;
		
		this.setBackgroundColor(Color.BLACK);
	}
	

	void drawDarkBackground(Canvas canvas, Rect r){
		Paint paint = new Paint();
		paint.setColor(0x30000000);
		canvas.drawRect(r, paint);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Rect client = getClientRect();
		Rect rect = new Rect();
		rect.set(client);
		rect.right = rect.left + leftPadBkImageWidth;
		bkImage.Draw(canvas, rect, 0.f, null);
		
		// Grid top; the area above it is where the photo bag is centred vertically.
		float top = client.height() - btnsHeight;
		rect.set(client);
		rect.bottom = (int)top;
		
		// Centres the photo bag within the background image width and the space above the grid,
		// measured from 0 rather than client.left/top.
		rect.set( 
				(bkImage.getWidth() - imgPhotobag.getWidth())/2,
				(rect.height() - imgPhotobag.getHeight())/2,
				(bkImage.getWidth() - imgPhotobag.getWidth())/2 + imgPhotobag.getWidth(),
				(rect.height() - imgPhotobag.getHeight())/2 + imgPhotobag.getHeight()); 
		
		imgPhotobag.Draw(canvas, rect, 0.f, null);
		
		Paint paint = new Paint();
		paint.setTextSize(14);
		paint.setColor(0xFF968F8B);
		paint.setAntiAlias(true);
		paint.setShadowLayer(1, 0, 1, Color.BLACK);
		paint.setStrokeWidth(1);
		
		
		// Row i pairs button i in the left column with button i+4 on the right, so 0–3 fill the
		// left column and 4–7 the right.
		for(int i = 0; i < 4; i++){
			rect.set(0, (int)top, btnImages[i].getWidth(), (int)top + btnImages[i].getHeight() );
			if(i == mCurrentIndex){
				drawDarkBackground(canvas, rect);
			}
			btnImages[i].Draw(canvas, rect, 0.f, null);
			btnRects[i].set(rect);
			
			// Caption goes in the lower half of the button.
			rect.set(rect.left, rect.top + rect.height()/2, rect.right, rect.bottom);
			Util.DrawXText(canvas, paint, s_titles[i], rect, 37 ,1.f);
			
			rect.set(btnImages[i].getWidth(), (int)top, btnImages[i].getWidth() + btnImages[i+4].getWidth(), (int)top + btnImages[i+4].getHeight());
			if(i+4 == mCurrentIndex){
				drawDarkBackground(canvas, rect);
			}
			btnImages[i+4].Draw(canvas, rect, 0.f, null);
			btnRects[i+4].set(rect);
			
			rect.set(rect.left, rect.top + rect.height()/2, rect.right, rect.bottom);
			Util.DrawXText(canvas, paint, s_titles[i+4], rect, 37 ,1.f);
			
			// Rows advance by the left button's height only.
			top += btnImages[i].getHeight();
		}
		
	}

	@Override
	public boolean OnPointerDragged(float x, float y) {
		return super.OnPointerDragged(x, y);
	}

	@Override
	public boolean OnPointerPressed(float x, float y) {
		return super.OnPointerPressed(x, y);
	}

	@Override
	public boolean OnPointerReleased(float x, float y) {
		boolean retCode = false;
		if(mListener == null){
			retCode = false;
		}else{
			
			// Releases past the pad width skip button hit-testing.
			if(x > leftPadBkImageWidth){
				mListener.OnMainPadRightClicked(this);
				retCode = true;
			}else{
				
				// Every rectangle containing the point fires a click and the last match becomes
				// mCurrentIndex; before any draw all rectangles are empty and match nothing.
				for(int i = 0; i < 8; i++){
					if(btnRects[i].contains((int)x, (int)y)){
						mListener.OnMainPadItemClicked(this, i);
						mCurrentIndex = i;
						postInvalidate();
					}
				}
				
				retCode = super.OnPointerReleased(x, y);
			}
		}
		
		return retCode;
	}

}
