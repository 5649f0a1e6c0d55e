/*
 * Wraps an Android Bitmap with loading, drawing and transition logic. The bitmap comes from app
 * assets, from a local file (decoded by BitmapFactory, or by XXPImage when the file starts with a
 * fixed signature), or from an http: URL. A URL is downloaded on a worker thread into a temp cache
 * file, and the result is applied when LoadImageHandler receives a message on its Looper thread.
 * While that task is pending, Draw shows a placeholder and asks callers to redraw. Draw also runs
 * timed transitions set by setNewImageWidthAnimation, and Replace swaps in the new image partway
 * through. A null bitmap is reloaded from strFile at the start of each draw.
 */
package com.milelix.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.milelix.util.BooleanContainer;
import com.milelix.util.MD5;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.SoftReference;

public class XImage
{
	/**
	 * Records which decoder produced the bitmap: XXP when loadImageInner found the signature at
	 * the start of the file, NORMAL otherwise.
	 */
	enum xImgType
	{
		XXP,
		NORMAL,
	}

	/**
	 * Transition kinds used by Draw. NONE swaps at once in setNewImageWidthAnimation, FADEOUT
	 * fades the old image out and the new one in, and ROLL_X and ROLL_Y flip the image about the
	 * horizontal or vertical axis.
	 */
	public enum xImgAnimationFilter
	{
		NONE,
		ROLL_X,
		ROLL_Y,
		FADEOUT,
	}
	xImgType type = xImgType.NORMAL;
	boolean bAssets = false;//是否是从assets里面读取
	/**
	 * When true, the bitmap is held through soft_bitmap, so the garbage collector may clear it and
	 * the next draw reloads it through ReloadBitmapIfBitmapHasRecycled.
	 */
	boolean bSoftReference = false;

	private Bitmap strong_bitmap = null;
	private SoftReference<Bitmap> soft_bitmap = new SoftReference<Bitmap>(null);

	/**
	 * Every read goes through here so the chosen storage is honoured; with soft references two
	 * calls in a row may return different results.
	 */
	private Bitmap bitmap()//如果需要，加上软弱引用
	{
		return bSoftReference ? soft_bitmap.get(): strong_bitmap;
	}

	private void setBitmap(Bitmap bm)//如果需要，加上软弱引用
	{
		if (bSoftReference)
			soft_bitmap = new SoftReference<Bitmap>(bm);
		else
			strong_bitmap = bm;
	}

	public XImage()
	{
	}

	/**
	 * Stores the bitmap directly and keeps strFile at its initial empty value, so ReleaseBitmap
	 * and ReloadBitmapIfBitmapHasRecycled leave it alone.
	 */
	public XImage(Bitmap bitmap)
	{
		this.strong_bitmap = bitmap;
	}

	/**
	 * The file constructors only record settings; the file is first read when a draw finds the
	 * bitmap null. Only the Context variant loads at once, from assets.
	 */
	public XImage(String _file, boolean _bTransBk, boolean _bLoading)
	{
		construct(_file, _bTransBk, _bLoading, null, null);
	}

	public XImage(String _file, boolean _bTransBk, boolean _bLoading,android.content.Context context)
	{
		construct(_file, _bTransBk, _bLoading, null, context);
	}

	public XImage(String _file, boolean _bTransBk, boolean _bLoading, Bitmap errBitmap)
	{
		construct(_file, _bTransBk, _bLoading, errBitmap, null);
	}

	private void construct(String _file, boolean _bTransBk, boolean _bLoading, Bitmap errBitmap, android.content.Context context)
	{
		strFile = _file;
		transparentBk = _bTransBk;
		loadingIcon = _bLoading;
		errorBitmap = errBitmap;

		if (context != null)
			LoadAssetsImage(_file, context);
	}
	/**
	 * With bInner the whole bitmap is drawn into the rect from Util.getFitImageRect on a
	 * transparent canvas of exactly destWidth by destHeight; otherwise it is stretched to that
	 * size, ignoring aspect. Returns null when there is no bitmap, and the result has no file to
	 * reload from.
	 */
	public XImage getThumbImage(int destWidth, int destHeight, boolean bInner)
	{
		XImage ret = null;
		if (bitmap() != null)
		{
			Bitmap b = null;
			if (bInner)
			{
				Rect srcRect = Util.getFitImageRect(this, destWidth, destHeight, true);

				b = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
				Canvas cvs = new Canvas(b);
				Paint paint = new Paint();
				paint.setFilterBitmap(true);
				paint.setAntiAlias(true);  
				paint.setDither(true);
				cvs.drawBitmap(bitmap(), new Rect(0, 0, bitmap().getWidth(), bitmap().getHeight()), srcRect, paint);
			}
			else
				b = Bitmap.createScaledBitmap(bitmap(), destWidth, destHeight, true);

			if (b == null)
				ret = null;
			else
				ret = new XImage(b);
		}
		return ret;
	}
	/**
	 * A null img is ignored. For any filter other than NONE, img is kept with the start time, and
	 * Draw runs the transition over animTimeCount milliseconds.
	 */
	public void setNewImageWidthAnimation(XImage img, xImgAnimationFilter filter)
	{
		if (img != null)
		{
			anmationFilter = filter;
			if (anmationFilter == xImgAnimationFilter.NONE)
			{
				Replace(img);
				animTmpImage = null;
			}
			else
			{
				animTmpImage = img;
				prevTime = SystemClock.uptimeMillis();
			}
		}
	}
	/**
	 * loadImageInner scales each decoded bitmap to exactly this size when both values are
	 * positive, so this must be set before loading.
	 */
	public void setExpectWidthHeight(int w, int h)
	{
		expectWidth = w;
		expectHeight = h;
	}
	/**
	 * The redraw flag is only ever raised, never cleared, so one container can collect the need
	 * for another frame across several images. It is set while a transition or a load task is
	 * pending.
	 */
	public void Draw(Canvas cvs, int drawX, int drawY, int drawW, int drawH,float angle, BooleanContainer redraw)
	{
		Draw(cvs, new Rect(drawX, drawY, drawW, drawH), angle, new Paint());
		if (redraw != null && redraw.value == false)
			redraw.value = animTmpImage != null || task != null;

		Util.DrawXText(cvs, null, strState, new Rect(drawX, drawY, drawW, drawH), 37, 1.0f);
	}

	public void Draw(Canvas cvs, Rect dst ,float angle, BooleanContainer redraw)
	{
		Draw(cvs, dst, angle, new Paint());
		if (redraw != null && redraw.value == false)
			redraw.value = animTmpImage != null || task != null;
		
		Util.DrawXText(cvs, null, strState, dst, 37, 1.0f);
	}
	
	public void Draw(Canvas cvs, Rect dst , float angle ,Paint paint, BooleanContainer redraw)
	{
		Draw(cvs, dst, angle, paint);
		if (redraw != null && redraw.value == false)
			redraw.value = animTmpImage != null || task != null;
		
		Util.DrawXText(cvs, null, strState, dst, 37, 1.0f);
	}

	/**
	 * Draws the image stretched (imageFitMethod 0) or vertically centred and clipped (1). A
	 * non-zero degree produces a page-turn: an offscreen copy is darkened and rotated about the Y
	 * axis and drawn over half of rect, while the other half shows the flat image.
	 */
	public void Draw3DImage(Canvas cvs,Rect rect,float degree,int imageFitMethod, BooleanContainer redraw, String text)
	{
		ReloadBitmapIfBitmapHasRecycled();

		Bitmap bm = bitmap();
		if (bm != null)
		{
			if (task != null)
			{
				if (loadingIcon)
				{
					final int w = 25;
					final int h = 25;
					XGlobalData.imgSLoad[loadIndex].Draw(cvs, new Rect(rect.left + (rect.width()-w) / 2, rect.top + (rect.height()-h) / 2, rect.left + (rect.width()-w) / 2 + w, rect.top + (rect.height()-h) / 2 + h), 0, new Paint());
					// The loading icon advances at most one frame per draw, and only once 100 ms
					// have passed; it wraps from 11 to 0, giving a 12-frame cycle.
					if ((SystemClock.uptimeMillis() - loadPrevTime) > 100)
					{
						loadPrevTime = SystemClock.uptimeMillis();
						loadIndex++;
					}
	
					if (loadIndex > 11)
					{
						loadIndex = 0;
					}
				}

				redraw.value = true;
			}

			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			paint.setAntiAlias(true);
			paint.setDither(true);

			Rect tmpRect = new Rect(rect);
			boolean bRightToLeft = true;
			if (degree == 0)
			{
				if (imageFitMethod == 0)
				{
					cvs.drawBitmap(bm,new Rect(0, 0, bm.getWidth(),bm.getHeight()), rect, paint);
				}
				else if (imageFitMethod == 1)
				{
					Rect fitRect = Util.getFitImageRect(this, rect.width(), rect.height(), true);
					int h = fitRect.height();
					// Centres vertically: for a rect 300 high and a fit height of 200, top is 50
					// and bottom 250, and then the result is moved by rect's origin.
					fitRect.top = (rect.height() - h) / 2;
					fitRect.bottom = fitRect.top + h;
					fitRect.offset(rect.left, rect.top);
					cvs.save();
					cvs.clipRect(rect);
					cvs.drawBitmap(bm,new Rect(0, 0, bm.getWidth(),bm.getHeight()), fitRect, paint);
					cvs.restore();
				}
				drawInfoText(cvs, rect, text, paint);
	
				paint.setColor(Color.DKGRAY);
				Util.DrawXText(cvs, paint, strState, rect, 37, 1.0f);
			}
			else
			{
				if (degree < 0)
					bRightToLeft = false;
	
				if (degree > 90)
					degree = 90;
	
				if (degree < -90)
					degree = -90;
				
				tmpRect.set(rect);
	
				// Darkness grows with the angle: for degree 45, radio is 0.25 and the black
				// overlay alpha is 63.
				float radio = degree / 180.0f;
				Bitmap bmp = null;
				Canvas c = null;
				Rect fitRect = new Rect();
				fitRect.set(rect);
	
				if (imageFitMethod == 0)
				{
					// A mutable copy lets the overlay and the text be drawn without changing the
					// shared bitmap.
					bmp = bitmap().copy(Bitmap.Config.ARGB_8888, true);
					c = new Canvas(bmp);
				}
				else if (imageFitMethod == 1)
				{
					bmp = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
					c = new Canvas(bmp);
					fitRect = Util.getFitImageRect(this, rect.width(), rect.height(), true);
					int h = fitRect.height();
					fitRect.top = (rect.height() - h) / 2;
					fitRect.bottom = fitRect.top + h;
					c.drawBitmap(bm,new Rect(0, 0, bm.getWidth(),bm.getHeight()), fitRect, paint);
				}
	
				paint.setColor(Color.BLACK);
				paint.setAlpha((int)(Math.abs(radio) * 255));
				Rect r = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
				c.drawRect(r, paint);
				drawInfoText(c, r, text, paint);
				paint.setAlpha(255);
	
				if (bmp != null)
				{
					float tmpx = bmp.getWidth() / 2.0f;
					float tmpy = bmp.getHeight() / 2.0f;
					Matrix mat = new Matrix();
					Camera camera = new Camera();
					camera.save();
					camera.rotateY(-degree);
					camera.getMatrix(mat);
					camera.restore();
					// The pre- and post-translations make the camera rotation turn about the
					// bitmap centre instead of its top-left corner.
					mat.preTranslate(-tmpx, -tmpy);
					mat.postTranslate(tmpx, tmpy);
		
					float sx = rect.width() / (float)bmp.getWidth();
					float sy = rect.height() / (float)bmp.getHeight();
					mat.postScale(sx, sy);
					mat.postTranslate(rect.left, rect.top);
					
					cvs.save();
					// For a positive degree the rotated copy covers the right half and the flat
					// image the left half; a negative degree swaps the halves. The clip is 100 px
					// taller at each end so perspective overflow stays visible.
					if (bRightToLeft)
					{
						tmpRect.left += tmpRect.width() / 2;
						cvs.clipRect(tmpRect.left, rect.top - 100, tmpRect.right, rect.bottom + 100);
						cvs.drawBitmap(bmp, mat, paint);
						cvs.restore();
						tmpRect.set(rect);
						tmpRect.right = tmpRect.left + tmpRect.width() / 2;
						cvs.save();
						cvs.clipRect(tmpRect);
						if (imageFitMethod == 1)
							fitRect.offset(rect.left, rect.top);
						cvs.drawBitmap(bm,new Rect(0, 0, bm.getWidth(),bm.getHeight()), fitRect, paint);
						drawInfoText(cvs, rect, text, paint);
						cvs.restore();
					}
					else
					{
						tmpRect.right = tmpRect.left + tmpRect.width() / 2;
						cvs.clipRect(tmpRect.left, rect.top-100, tmpRect.right, rect.bottom+100);
						cvs.drawBitmap(bmp, mat, paint);
						cvs.restore();
						tmpRect.set(rect);
						tmpRect.left += tmpRect.width() / 2;
						cvs.save();
						cvs.clipRect(tmpRect);
						if (imageFitMethod == 1)
							fitRect.offset(rect.left, rect.top);
						cvs.drawBitmap(bm,new Rect(0, 0, bm.getWidth(),bm.getHeight()), fitRect, paint);
						drawInfoText(cvs, rect, text, paint);
						cvs.restore();
					}
					// The offscreen copy is made on every call and is recycled here.
					bmp.recycle();
				}
			}
		}
	}
	
	/**
	 * Measures the text, then places a box of text width + 10 by height + 4, 12 px in from rect's
	 * top-right corner. For a 60x15 text in rect (0,0,400,300), the box is (318,12,388,31). The
	 * text is drawn white with a black shadow.
	 */
	private void drawInfoText(Canvas cvs, Rect rect, String text, Paint pt)
	{
		Rect tmpRect = new Rect(rect);
		if (text != null)
		{
			final int padding = 5;
			final int pd = 12;
			pt.setTextSize(13.0f);
			// measures the text bounds into tmpRect
			Util.DrawXText(cvs, pt, text, tmpRect, 1061, 1.0f);
			
			int w = tmpRect.width() + padding * 2;
			int h = tmpRect.height() + 4;
			int x = rect.top + pd;
			int y = rect.right - w - pd;
			tmpRect.set(y, x, y + w, x + h);
			
			pt.setColor(Color.BLACK);
			pt.setAlpha(100);
			pt.setColor(Color.WHITE);
			pt.setAlpha(255);
			pt.setShadowLayer(1.0f, 0, 0, Color.BLACK);
			Util.DrawXText(cvs, pt, text, tmpRect, 37, 1.0f);
			// Clears the shadow because callers reuse pt for later drawing.
			pt.setShadowLayer(0, 0, 0, Color.BLACK);
		}
	}
	
	/**
	 * Order of states: a pending task draws only the placeholder, not the bitmap. Next comes a
	 * running transition, then plain drawing. Once a transition filter finishes it returns false,
	 * so that frame falls through to plain drawing of the new bitmap.
	 */
	private void Draw(Canvas cvs, Rect dst , float angle ,Paint paint)
	{
		ReloadBitmapIfBitmapHasRecycled();

		Bitmap bmp = bitmap();
		if (bmp != null)
		{
			if(paint == null)
				paint = new Paint();
			
			paint.setFilterBitmap(true);
			paint.setAntiAlias(true);  
			paint.setDither(true);
			if (task != null)
			{
				if(transparentBk)
				{
					paint.setAntiAlias(true);  
					paint.setColor(0x80444444);
					cvs.drawRoundRect(new RectF(dst), 0, 0, paint);
				}
	
				if (loadingIcon)
				{
					final int w = 25;
					final int h = 25;
					XGlobalData.imgSLoad[loadIndex].Draw(cvs, new Rect(dst.left + (dst.width()-w) / 2, dst.top + (dst.height()-h) / 2, dst.left + (dst.width()-w) / 2 + w, dst.top + (dst.height()-h) / 2 + h), 0, paint);
					if ((SystemClock.uptimeMillis() - loadPrevTime) > 100)
					{
						loadPrevTime = SystemClock.uptimeMillis();
						loadIndex++;
					}
	
					if (loadIndex > 11)
					{
						loadIndex = 0;
					}
				}
			}
			else if (animTmpImage != null)
			{
				boolean bd = false;
				if (anmationFilter == xImgAnimationFilter.FADEOUT)
					bd = DrawFadeoutFilter(cvs, dst, angle);
				else if (anmationFilter == xImgAnimationFilter.ROLL_X || anmationFilter == xImgAnimationFilter.ROLL_Y)
					bd = Draw3DAnimFilter(cvs, dst, angle);

				if (!bd)
				{
					paint.setFilterBitmap(true);
					
					if (angle == 0)
					{
						if (!bmp.isRecycled())
						{
							cvs.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), dst, paint);
						}
					}
					else
						DrawBitmapWidthAngle(cvs, dst, angle, paint);
				}
			}
			else
			{
				paint.setFilterBitmap(true);
				if (angle == 0)
				{
					if (!bmp.isRecycled())
					{
						cvs.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), dst, paint);
					}
				}
				else
					DrawBitmapWidthAngle(cvs, dst, angle, paint);
			}
		}
	}

	/**
	 * Scales the bitmap to dst size, rotates it about dst's centre, then moves it to dst's origin.
	 * Integer halving truncates odd sizes, so for a width of 101 the pivot is at 50.
	 */
	private void DrawBitmapWidthAngle(Canvas cvs, Rect dst, float angle, Paint pt)
	{
		Matrix mat = new Matrix();
		pt.setFilterBitmap(true);
		mat.postScale(dst.width() / (float)bitmap().getWidth(), dst.height() / (float)bitmap().getHeight());
		mat.postTranslate(-dst.width() / 2, -dst.height() / 2);		
		mat.postRotate(angle);
		mat.postTranslate(dst.width() / 2, dst.height() / 2);
		mat.postTranslate(dst.left, dst.top);
		pt.setDither(true);
		cvs.drawBitmap(bitmap(), mat, pt);
	}
	
	/**
	 * Uses rate = elapsed / animTimeCount. Below 0.5 the old image alpha is 255 - a*512 (a=0.25
	 * gives 127). Above 0.5 the new image is swapped in and its alpha is 255 - (1-a)*512 (a=0.75
	 * gives 127). At 1 or more the transition ends and false is returned.
	 */
	private boolean DrawFadeoutFilter(Canvas cvs, Rect dst, float angle)
	{
		boolean ret = true;
		long now = SystemClock.uptimeMillis();
		double rate = (double)(now - prevTime) / (double)animTimeCount;  
		float a = (float)rate;

		if (a <= 0.5f)
		{
			Paint paint = new Paint();
			paint.setAlpha(255-(int)(a * 512));
			paint.setFilterBitmap(true);
			DrawBitmapWidthAngle(cvs, dst, angle, paint);
		}
		else if (a > 0.5f && a < 1.0f)
		{
			if (bitmap() != animTmpImage.bitmap())
				Replace(animTmpImage);

			Paint paint = new Paint();
			paint.setAlpha(255-(int)((1.0f - a) * 512));
			paint.setFilterBitmap(true);
			DrawBitmapWidthAngle(cvs, dst, angle, paint);
		}
		else
		{
			if (bitmap() != animTmpImage.bitmap())
				Replace(animTmpImage);

			ret = false;
			animTmpImage = null;
		}
		return ret;
	}

	/**
	 * Uses degree = rate*180. Up to 90 the old image turns edge-on. Between 90 and 180 the new
	 * image is swapped in and 180 is added, so it turns from 270 back to 360, face-on. Past that
	 * the transition ends and false is returned.
	 */
	private boolean Draw3DAnimFilter(Canvas cvs, Rect dst, float angle)
	{
		boolean ret = true;
		long now = SystemClock.uptimeMillis();
		double rate = (double)(now - prevTime) / (double)animTimeCount;  
		float degree = (float)(rate * 180);

		double tmpAlpha = rate * Math.PI;
		Bitmap bmp = null;
		if (0 < degree && degree <= 90)
		{
			bmp = bitmap();
		}
		else if (90 < degree && degree < 180)
		{		
			degree += 180;

			if (bitmap() != animTmpImage.bitmap())
				Replace(animTmpImage);
			
			bmp = bitmap();
		}
		else
		{
			if (bitmap() != animTmpImage.bitmap())
				Replace(animTmpImage);

			ret = false;
			animTmpImage = null;
		}

		if (bmp != null)
		{
			float tmpx = bmp.getWidth() / 2.0f;
			float tmpy = bmp.getHeight() / 2.0f;
			Matrix mat = new Matrix();
			Camera camera = new Camera();
			camera.save();
			// Pushes the image back by half its size times sin(rate*pi), most at mid-flip: at rate
			// 0.25 that is about 0.71 of half the height, which keeps the turning image from
			// growing too large.
			if (anmationFilter == xImgAnimationFilter.ROLL_X)
				camera.translate(0, 0, (float)(tmpy * Math.sin(tmpAlpha)));
			else if (anmationFilter == xImgAnimationFilter.ROLL_Y)
				camera.translate(0, 0, (float)(tmpx * Math.sin(tmpAlpha)));

			if (anmationFilter == xImgAnimationFilter.ROLL_X)
				camera.rotateX(-degree);
			else if (anmationFilter == xImgAnimationFilter.ROLL_Y)
				camera.rotateY(-degree);
			
			camera.getMatrix(mat);
			camera.restore();
			mat.preTranslate(-tmpx, -tmpy);
			mat.postTranslate(tmpx, tmpy);

			float sx = dst.width() / (float)bmp.getWidth();
			float sy = dst.height() / (float)bmp.getHeight();
			mat.postScale(sx, sy);
			// After the flip, the same angle rotation as DrawBitmapWidthAngle is applied about
			// dst's centre.
			mat.postTranslate(-dst.width() / 2, -dst.height() / 2);		
			mat.postRotate(angle);
			mat.postTranslate(dst.width() / 2, dst.height() / 2);
			mat.postTranslate(dst.left, dst.top);

			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			paint.setAntiAlias(true);
			cvs.drawBitmap(bmp, mat, paint);
		}
		return ret;
	}

	public void setWHRate(float rate)
	{
		imageWH_rate = rate;
	}

	public float getWHRate()
	{
		return imageWH_rate;
	}

	/**
	 * Truncates the scaled size: a 101-pixel bitmap with a rate of 0.5 reports 50; with no bitmap
	 * the result is 0.
	 */
	public int getWidth()
	{
		return bitmap() == null ? 0 : (int)(bitmap().getWidth() * imageWH_rate);
	}

	public int getHeight()
	{
		return bitmap() == null ? 0 : (int)(bitmap().getHeight() * imageWH_rate);
	}

	public float getWidthF()
	{
		return bitmap() == null ? 0 : bitmap().getWidth() * imageWH_rate;
	}

	public float getHeightF()
	{
		return bitmap() == null ? 0 : bitmap().getHeight() * imageWH_rate;
	}

	public Bitmap getBitmap()
	{
		return bitmap();
	}

	public void LoadImage(final String _file)
	{
		LoadImage(_file, null, false);
	}

	public void LoadAssetsImage(String _file, android.content.Context context)
	{
		if (_file.indexOf("@2x") == -1)
			imageWH_rate = 1.0f;
		else
			imageWH_rate = 0.5f;
		LoadImage(_file, context, false);
	}

	/**
	 * Only file-loaded bitmaps are recycled, and only while no task runs; asset bitmaps are kept
	 * because ReloadBitmapIfBitmapHasRecycled skips them.
	 */
	public void ReleaseBitmap()
	{
		Bitmap bitmap = bitmap();
		if (bitmap != null && !bAssets)
		{
			if (strFile != null && strFile != "" && task == null)
			{
				if (!bitmap.isRecycled())
				{
					bitmap.recycle();
					strong_bitmap = null;
					soft_bitmap = null;
				}
			}
		}
	}

	/**
	 * Copies every pixel into an int array of width*height entries and passes it to
	 * XXPImage.function102 with 100, returning that result, or false when there is no bitmap.
	 */
	public boolean saveImage(String file)
	{
		Bitmap bm = bitmap();
		boolean bRet = false;
		if (bm != null)
		{
			int[] color = new int[bm.getWidth() * bm.getHeight()];
			bm.getPixels(color, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
			bRet = XXPImage.function102(file, color, bm.getWidth(), bm.getHeight(), 100);
		}
		return bRet;
	}

	/**
	 * Makes an immutable copy of errorBitmap, or else a 10x10 half-transparent fill, so drawing
	 * code and size getters still have a bitmap.
	 */
	private Bitmap createErrorBitmap()
	{
		Bitmap bmp = null;
		if (errorBitmap != null)
		{
			bmp = errorBitmap.copy(Bitmap.Config.ARGB_8888, false);
		}
		else
		{
			bmp = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bmp);
			int color = 0xFF393939;
			c.drawARGB(128, Color.red(color), Color.green(color), Color.blue(color));
		}
		return bmp;
	}

	/**
	 * Called at the start of every draw; it loads synchronously from strFile when the bitmap is
	 * null, not from assets, and no task is pending.
	 */
	public void ReloadBitmapIfBitmapHasRecycled()
	{		
		Bitmap bitmap = bitmap();
		if (!bAssets && strFile != "" && bitmap == null && task == null)
		{
			LoadImage(strFile, null, true);
		}
	}

	/**
	 * A null path gives the placeholder. A context loads from assets. An http: URL is served from
	 * its cache file when present, or else a download task starts and the method returns early.
	 * Other paths decode synchronously through loadImageInner. strFile changes only on success,
	 * and an empty result leaves the error placeholder.
	 */
	private void LoadImage(String path, android.content.Context context, boolean isForce)
	{
		if (path == null)
		{
			setBitmap(createErrorBitmap());
		}
		else
		{	
			bAssets = false;
			try
			{
				boolean isAsynLoad = false;

				if (context != null)
				{
					InputStream istr = null;
			        Bitmap mBitmap = null;

			        istr=context.getAssets().open(path);
			        mBitmap = BitmapFactory.decodeStream(istr);
			        if (mBitmap != null)
			        {
			        	bAssets = true;
						strFile = path;
			        }
			        setBitmap(mBitmap);
			        istr.close();
				}
				else
				{
					// Only an http: prefix, in any letter case, counts as remote; any other string
					// is opened as a file path.
					boolean bHttpFile = path.toLowerCase().startsWith("http:");
					String tempPath = "";
					if (bHttpFile)
					{
						// remote images are cached under the temp path, named by the MD5 of the url
						tempPath = Util.getTempPath() + "/" + MD5.toMD5(path) + ".dat";

						// An existing cache file is decoded directly and no network access
						// happens.
						File file = new File(tempPath);
						if (!file.exists())
						{
							// A Handler made with no Looper argument binds to the calling thread's
							// Looper, so this call needs a thread with a Looper.
							if (handler == null)
								handler = new LoadImageHandler();

							// A non-null task marks a pending load: Draw shows the placeholder,
							// while ReleaseBitmap and ReloadBitmapIfBitmapHasRecycled do nothing
							// until the handler clears it.
							task = new LoadImageTask(WHAT_TYPE_DOWNLAOD, path, tempPath);
							new Thread(task).start();
							// The placeholder is set only when nothing is shown yet, so a previous
							// image stays visible during the download.
							if (bitmap() == null)
								setBitmap(createErrorBitmap());
							return;
						}
						else
							path = tempPath;
					}

					if (isAsynLoad)
					{
						if (handler == null)
							handler = new LoadImageHandler();
						
						task = new LoadImageTask(WHAT_TYPE_LOADIMAGE, path);
						new Thread(task).start();
					}
					else
					{
						aysnLoadImageResult r = loadImageInner(path);
						setBitmap(r.bitmap);
						type = r.type;
					}
					if (bitmap() != null)
					{
						// For URLs this is the cache path, so a later reload reads from disk.
						strFile = path;
					}
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			if (bitmap() == null)
			{
				setBitmap(createErrorBitmap());
			}
		}
	}

	private LoadImageHandler handler = null;
	final static int WHAT_TYPE_DOWNLAOD = 1;
	final static int WHAT_TYPE_LOADIMAGE = 2;
	final static int WHAT_TYPE_CHECK_MEM = 3;

	long prevTime;
	XImage animTmpImage = null;
	long animTimeCount = 1000;
	xImgAnimationFilter anmationFilter = xImgAnimationFilter.NONE;

	private int loadIndex = 0;
	private boolean transparentBk = false;
	private boolean loadingIcon = false;
	Bitmap errorBitmap = null;
	String strState = "";
	String strFile = "";

	float imageWH_rate = 1.0f;

	private int expectWidth = 0;
	private int expectHeight = 0;

	long loadPrevTime = 0;

	/**
	 * Derives the factor from length in 512 KB units, capped at 16: 3 MB gives 6, 10 MB gives 16,
	 * 300 KB gives 0, and a length of 0 gives 1.
	 */
	private int getSampleSize(long len)
	{
	    long sampleSize = (len / (512*1024));
	    if (len == 0)
	        sampleSize = 1;
	    else if (sampleSize > 16)
	        sampleSize = 16;

	    return (int)sampleSize;
	}
	
	/**
	 * Compares the first 7 bytes with the signature. ret starts true, so an IOException also
	 * yields true.
	 */
	public static boolean isXXPType(String path)
	{
		boolean ret = true;
		try
		{
			File file = new File(path);
			InputStream istr = new FileInputStream(file);
			// XXP files start with this 7-byte signature
			String str = "AT&TFOR";
			byte[] bytes = str.getBytes();
			byte[] buf = new byte[7];
			istr.read(buf, 0, 7);
			istr.close();
		    for (int i = 0; i < Math.min(bytes.length, buf.length); i++)
		    {
		        if (bytes[i] != buf[i])
		        {
		        	ret = false;
		        	break;
		        }
		    }
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Carries a decode result from the worker thread to the handler inside a Bundle.
	 */
	class aysnLoadImageResult implements Serializable
	{
		private static final long serialVersionUID = 1L;

		public aysnLoadImageResult()
		{
			bitmap = null;
			type = null;
		}
		public Bitmap bitmap;
		public xImgType type;
	}

	/**
	 * Checks the signature, then decodes with BitmapFactory or XXPImage. Exceptions are printed,
	 * so the result may have a type but a null bitmap. The elapsed thread time is logged under the
	 * tag "dis".
	 */
	private aysnLoadImageResult loadImageInner(String path)
	{
		long tmpTime = SystemClock.currentThreadTimeMillis();
		aysnLoadImageResult ret = new aysnLoadImageResult();
	    try
	    {
    		File file = new File(path);
    		InputStream istr = new FileInputStream(file);
			String str = "AT&TFOR";
			byte[] bytes = str.getBytes();
			byte[] buf = new byte[7];
			istr.read(buf, 0, 7);

			boolean bXXP = true;
		    for (int i = 0; i < Math.min(bytes.length, buf.length); i++)
		        if (bytes[i] != buf[i])
		        {
		        	bXXP = false;
		        	break;
		        }
		    
		    if (bXXP)
		    	ret.type = xImgType.XXP;
		    else
		    	ret.type = xImgType.NORMAL;
		    
		    istr.close();
		    if (ret.type == xImgType.NORMAL)
		    {
		    	// Locking on the runtime class lets only one decode or download conversion run at
		    	// a time for all instances of that class; each starts by asking Util to free 5 MB.
		    	synchronized (getClass())
		    	{
		    		Util.releaseBitmapMemory(5 * 1024 * 1024);
					Bitmap b = BitmapFactory.decodeFile(path);
					if (expectWidth > 0 && expectHeight > 0 && b != null)
					{
						ret.bitmap = Bitmap.createScaledBitmap(b, expectWidth, expectHeight, true);
						// The full-size decode is recycled once the scaled copy exists.
						b.recycle();
					}
					else
						ret.bitmap = b;
		    	}

		    }
		    else if (ret.type == xImgType.XXP)
		    {
		    	synchronized (getClass())
		    	{
		    		Util.releaseBitmapMemory(5 * 1024 * 1024);
					XXPImage xxp = new XXPImage(path);
					int[] data = xxp.function097(path);
					if (data != null)
					{
						// The pixel array must hold native_width*native_heigth entries for
						// createBitmap.
						Bitmap b = Bitmap.createBitmap(data, xxp.native_width, xxp.native_heigth, Bitmap.Config.ARGB_8888);
						if (expectWidth > 0 && expectHeight > 0)
						{
							ret.bitmap = Bitmap.createScaledBitmap(b, expectWidth, expectHeight, true);
							b.recycle();
						}
						else
							ret.bitmap = b;
					}
		    	}
			}
	    }
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    }

		long dis = SystemClock.currentThreadTimeMillis() - tmpTime;
		Log.v("dis", String.format("%d", dis));

		return ret;
	}

	/**
	 * Runs on a worker thread and reports back only by message. Download and cache-file load are
	 * the two kinds of work.
	 */
	final class LoadImageTask implements Runnable
	{
		int what;
		String url;
		String path;
		LoadImageTask(int what, String u, String p)
		{
			this.what = what;
			this.url = u;
			this.path = p;
		}
		LoadImageTask(int what, String p)
		{
			this.what = what;
			this.path = p;
		}
		public void run() 
		{
			if (what == WHAT_TYPE_DOWNLAOD)
			{
				int size = 0;
				String strTmpPath = null;
				int t = 3;
				// Tries up to three times, each with a new random temp name; a size of -1 means
				// the attempt failed.
				while (t-- > 0)
				{
					strTmpPath = path + Util.getRandomName() + ".tmp";
					size = Util.downloadFile(strTmpPath, url);
					if (size != -1)
						break;
				}
				// When the download is an XXP file, its pixels are decoded and written back onto
				// the temp file through XXPImage.function102; on an exception the temp file is
				// deleted.
				if (size > 0)
				{
					synchronized (XImage.this.getClass())
					{
						try
						{
							if (isXXPType(strTmpPath))
							{
							    XXPImage xxpImg = new XXPImage(strTmpPath);
							    int []pixels = xxpImg.function097(strTmpPath);
							    XXPImage.function102(strTmpPath, pixels, xxpImg.native_width, xxpImg.native_heigth, 100);
							}
						}
						catch (Exception e)
						{
							new File(strTmpPath).delete();
							e.printStackTrace();
						}
					}
				}

				// The message is sent even on failure so the handler always clears task.
				Message msg = Message.obtain(handler, what);
				Bundle b = new Bundle();
				b.putString("path", path);
				b.putString("url", url);
				b.putString("tmpPath", strTmpPath);
				b.putInt("size", size);
				msg.setData(b);
				handler.sendMessage(msg);
			}
			else if (what == WHAT_TYPE_LOADIMAGE)
			{
				aysnLoadImageResult result = loadImageInner(path);
				Message msg = Message.obtain(handler, what);
				Bundle b = new Bundle();
				b.putSerializable("result", result);
				msg.setData(b);

				handler.sendMessage(msg);
			}
		}
	}

	private LoadImageTask task = null;

	/**
	 * Runs on the Looper thread where it was created, so bitmap and task change on that thread
	 * only.
	 */
	class LoadImageHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			final int msgWhat = msg.what;
			switch (msgWhat)
			{
				case WHAT_TYPE_DOWNLAOD:
					Bundle b = msg.getData();
					String path = b.getString("path");
					String strTmpPath = b.getString("tmpPath");
					String url = b.getString("url");
					int size = b.getInt("size");
					// A successful download is renamed to the cache path. LoadImage then decodes
					// it as a local file, or gives the placeholder on failure. strFile is set back
					// to the URL so later reloads go through the cache lookup.
					if (size > 0)
					{
						File file = new File(strTmpPath);
						file.renameTo(new File(path));
					}
					LoadImage(path);
					strFile = url;
					task = null;
				 break;

				case WHAT_TYPE_LOADIMAGE:
					Bundle bundle = msg.getData();
					aysnLoadImageResult ret = (aysnLoadImageResult)bundle.getSerializable("result");
					if (ret != null && ret.bitmap != null)
						setBitmap(ret.bitmap);

					if (ret != null && ret.type != null)
					{
						type = ret.type;
					}

					task = null;
				 break;

				// Asks Util to free 4 MB of bitmap memory.
				case WHAT_TYPE_CHECK_MEM:
					Util.releaseBitmapMemory(4 * 1024 * 1024);
				 break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Recycles the current bitmap when it differs and adopts img's bitmap and settings. Both
	 * objects then hold the same Bitmap, so recycling it through either affects the other.
	 */
	private void Replace(XImage img)
	{
		Bitmap bitmap = bitmap();
		Bitmap newBitmap = img.bitmap();
		if (bitmap() != newBitmap)
		{
			bitmap.recycle();
		}
		setBitmap(newBitmap);
		strFile = img.strFile;
		type = img.type;
		bAssets = img.bAssets;
		expectHeight = img.expectHeight;
		expectWidth = img.expectWidth;
	}
}
