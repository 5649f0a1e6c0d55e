/*
 * Draws a fixed-height profile row with a header picture on the left, a nickname followed by
 * stars, and three count tiles. Each paint stores the header and tile rectangles in mListRect, at
 * indexes 0 to 3. OnPointerReleased maps a tap inside one of them to the matching
 * enPersonClickType and passes it to the listener. As with other items, the list calls onDraw once
 * with calculate set to get the height and again to paint.
 */
package com.milelix.ui.item;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.milelix.image.XImage;
import com.milelix.ui.control.XListView;
import com.milelix.ui.item.listener.PersonItemListener;
import com.milelix.util.BooleanContainer;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

import java.util.ArrayList;

public class PersonItem extends BaseItem {

	String mNickName = null;
	XImage mImgHeader = null;
	PersonItemListener mListener = null;
	/**
	 * Always holds four rectangles, allocated once in the constructor and overwritten on each
	 * paint. Index 0 is the header picture and indexes 1 to 3 are the three tiles, matching the
	 * four enum values.
	 */
	ArrayList<Rect> mListRect = new ArrayList<Rect>();
	int mPicCount = 0;
	int mFensiCount = 0;
	int mGuanzuCount = 0;
	float oldx;
	float oldy;

	public enum enPersonClickType {
		PICT_HEADER,
		PICT_PICCOUNT,
		PICT_FENSICOUNT,
		PICT_GUANZUCOUNT,
	}

	public PersonItem(XListView parent, 
					  String nickName,
					  XImage headerImage,
					  int picCount,
					  int fensiCount,
					  int guanzuCount,
					  PersonItemListener listener) {
		super(parent);
		mListener = listener;
		mListRect.add(new Rect());
		mListRect.add(new Rect());
		mListRect.add(new Rect());
		mListRect.add(new Rect());
		mImgHeader = headerImage;
		mNickName = nickName;
		mPicCount = picCount;
		mFensiCount = fensiCount;
		mGuanzuCount = guanzuCount;
	}

	/*
	 * (non-Javadoc)
	 * @see com.milelix.ui.item.BaseItem#onDraw(android.graphics.Canvas, android.graphics.Rect, android.graphics.Rect, boolean, com.milelix.util.BooleanContainer, com.milelix.ui.item.BaseItem, com.milelix.ui.item.BaseItem)
	 */
	@Override
	public void onDraw(Canvas cvs,
					   Rect itemRect,
					   Rect parentRect,
					   boolean calculate, 
					   BooleanContainer needRedraw,
					   BaseItem prevItem,
					   BaseItem nextItem) {
		super.onDraw(cvs,itemRect,parentRect,calculate,needRedraw,prevItem,nextItem);
		if (calculate) {
			// Fixed at 86 px. The paint pass reuses mHeight as the side of the square header
			// picture.
			mHeight = 86;
			itemRect.bottom = itemRect.top + mHeight;
		}else{
			Rect tmpRect = new Rect();
			XGlobalData.imgPersonBk.Draw(cvs, itemRect, 0, null);			
			int drawLeft = 0 + itemRect.left;
			// Everything below the picture sits on a baseline 8 px above the row's bottom.
			int drawBottom = itemRect.bottom - 8;
			//draw person pic header			
			int headerSize = mHeight;
			int tileWidth = 68;
			int tileHeight = 49;
			tmpRect.set(drawLeft, itemRect.top, drawLeft + headerSize, itemRect.bottom);//draw a square
			if( mImgHeader != null ){
				mImgHeader.Draw(cvs,tmpRect,0,needRedraw);
			}
			// For a row starting at x = 0, the picture spans 0 to 86 and the text and tiles start
			// at x = 94.
			drawLeft += tmpRect.width() + 8;
			mListRect.get(0).set(tmpRect);			
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(0xffffffff);
			
			if(mNickName != null){
				
				// The name band runs from 86 px above the baseline down to the tops of the tiles,
				// 49 px above it.
				tmpRect.set(drawLeft,drawBottom - headerSize,itemRect.right - 10,drawBottom - tileHeight);
				paint.setTextSize(16);
				// The shadow is only for the nickname and is cleared right after, so the tiles do
				// not get it.
				paint.setShadowLayer(2.0f, 0, 0, 0xff000000);
				int starNum = Util.getStarNum(this.mPicCount);
				drawNickNameAndStar(cvs, paint, tmpRect,mNickName,starNum);
				paint.setShadowLayer(0, 0, 0, 0xff000000);
			}			
			// Three 68x49 tiles with 7 px gaps. From x = 94 they span 94 to 162, 169 to 237 and
			// 244 to 312.
			tmpRect.set(drawLeft,drawBottom - tileHeight,drawLeft+tileWidth,drawBottom);
			drawImgInfo(cvs,tmpRect,"图片套数",mPicCount,paint);
			drawLeft += tmpRect.width() + 7;
			mListRect.get(1).set(tmpRect);
			tmpRect.set(drawLeft,drawBottom - tileHeight,drawLeft+tileWidth,drawBottom);
			drawImgInfo(cvs,tmpRect,"粉丝人数",mFensiCount,paint);
			drawLeft += tmpRect.width() + 7;
			mListRect.get(2).set(tmpRect);
			tmpRect.set(drawLeft,drawBottom - tileHeight,drawLeft+tileWidth,drawBottom);
			drawImgInfo(cvs,tmpRect,"关注人数",mGuanzuCount,paint);			
			mListRect.get(3).set(tmpRect);
		}
	}
	
	void drawNickNameAndStar(Canvas cvs,
					 Paint paint,
					 Rect rect,String strNickName,int starNum ){
		int starSize = 17;
		// Only the width is set, so the first DrawXText call can adjust this rectangle to the
		// name. Its width is then read back as the name's size.
		Rect tmpRect = new Rect(0,0,rect.width(),0);
		Util.DrawXText(cvs, paint, strNickName, tmpRect, 1060, 1.0f);		
		int width = tmpRect.width();
		// Caps the name width so the stars still fit. For example, width 200 with 3 stars of 17 px
		// limits the name to 149 px.
		if( width > rect.width() - starSize * starNum ){
			width = rect.width() - starSize * starNum;
		}
		tmpRect.set(rect.left, rect.top, rect.left+width, rect.bottom);
		Util.DrawXText(cvs, paint, strNickName, tmpRect, 32804, 1.0f);
		for(int i=0;i<starNum;i++){
			// Each star is a 17 px square, centred vertically and placed one after another just
			// right of the name.
			tmpRect.set(rect.left + width + starSize*i,rect.top + (rect.height()-starSize)/2,
						rect.left + width + starSize*i + starSize ,
						rect.top + (rect.height()-starSize)/2 + starSize);
			XGlobalData.sImgStar.Draw(cvs, tmpRect, 0, null);
		}
	}
	
	void drawImgInfo( Canvas cvs,
					  Rect dst,
					  String title,
					  int value,
					  Paint paint	){
		paint.setColor(0xff303030);
		cvs.drawRect(dst, paint);
		String strValue = value + "";
		Rect tmpRect = new Rect(dst);
		tmpRect.bottom = tmpRect.top + 33;
		// The number goes in the top 33 px of the tile. It uses 18 px text when it has more than
		// four characters, such as 12345 or -1234, and 22 px otherwise.
		paint.setTextSize( strValue.length() > 4 ? 18:22 );
		paint.setColor(0xffffffff);
		paint.setShadowLayer(1.0f, 0, 0, 0xff000000);
		paint.setFakeBoldText(true);
		Util.DrawXText(cvs,paint,strValue,tmpRect,37,1.0f);
		// Shadow and fake bold are reset because this Paint is shared with the next tile.
		paint.setShadowLayer(0, 0, 0, 0xff000000);
		tmpRect.set(dst);
		tmpRect.top += 33;
		paint.setTextSize(12);
		paint.setColor(0xffbecbd0);		
		paint.setFakeBoldText(false);
		Util.DrawXText(cvs,paint,title,tmpRect,37,1.0f);		
	}
    
	 /*
     * (non-Javadoc)
     * @see com.milelix.ui.item.BaseItem#OnPointerPressed(float, float)
     */
    @Override
    public boolean OnPointerPressed(float x,float y){
    	oldx = x;
    	oldy = y;
    	return super.OnPointerPressed(x, y);
    }
    
    /*
     * (non-Javadoc)
     * @see com.milelix.ui.item.BaseItem#OnPointerReleased(float, float)
     */
    @Override
    public boolean OnPointerReleased(float x,float y){
    	// Taps only. A movement of 10 px or more on either axis is ignored as a drag.
    	if(Math.abs(oldx-x) < 10 && Math.abs(oldy-y) < 10){//if it's a move, not click, do nothing
    		for(int i=0;i<mListRect.size();i++){
    			// Each index sends its own click type. mListRect stays empty until the first
    			// paint, so an earlier tap matches nothing.
    			if(mListRect.get(i).contains((int)x, (int)y)){
    				if(i==0 && mListener != null){//call back first
    					mListener.onClick(this, enPersonClickType.PICT_HEADER);
    				}
    				if(i==1 && mListener != null){//call back first
    					mListener.onClick(this, enPersonClickType.PICT_PICCOUNT);
    				}
    				if(i==2 && mListener != null){//call back first
    					mListener.onClick(this, enPersonClickType.PICT_FENSICOUNT);
    				}
    				if(i==3 && mListener != null){//call back first
    					mListener.onClick(this, enPersonClickType.PICT_GUANZUCOUNT);
    				}
    			}
    		}
    	}
    	return super.OnPointerReleased(x, y);
    }
    
	/*
	 * (non-Javadoc)
	 * @see com.milelix.ui.item.BaseItem#releaseBitmap(boolean)
	 */
	@Override
	public void releaseBitmap(boolean bShown){
		// The header bitmap is released only once the row is no longer shown.
		if(!bShown){
			if(mImgHeader != null){
				mImgHeader.ReleaseBitmap();
			}
			super.releaseBitmap(bShown);
		}
	}
}
