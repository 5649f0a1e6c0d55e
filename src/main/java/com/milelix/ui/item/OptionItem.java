/*
 * Draws one row of a settings-style list and turns taps on it into listener callbacks or on-screen
 * text editing. Its kind decides the row's height, whether it has a rounded card background, how
 * the title and value are laid out, and which parts react to a tap. The list calls onDraw first
 * with calculate set, to get the height, and then again to paint. The paint pass also records the
 * edit, header-picture and button rectangles. OnPointerReleased tests taps against those
 * rectangles, so hit testing only works after a row has been painted. showEditor and updateEditor
 * move text between mValue and the shared EditText.
 */
package com.milelix.ui.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;

import com.milelix.image.XImage;
import com.milelix.ui.control.XListView;
import com.milelix.ui.item.listener.OptionItemListener;
import com.milelix.ui.page.Page;
import com.milelix.util.BooleanContainer;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

public class OptionItem extends BaseItem {
	
	/**
	 * Row kinds. HEADER and ACTIVE rows are 70 px tall and the others 45. ACTIVE rows get no card
	 * background, and only NORMAL and ACTIVE rows report whole-row clicks.
	 */
	public enum enOptionItemType {
		OIT_NORMAL,
		OIT_INPUT,
		OIT_HEADER,
		OIT_ACTIVE,
		OIT_PASSINPUT,
	}
	
	/**
	 * The layout branches in onDraw and the tap handling in OnPointerReleased both switch on this
	 * value.
	 */
	enOptionItemType mType = enOptionItemType.OIT_NORMAL;
	OptionItemListener mListener = null;
	String mTitle = "";
	String mDefault = "";
	/**
	 * May be null. The draw code treats null like an empty string and shows the grey mDefault hint
	 * instead.
	 */
	String mValue = "";
	boolean mHasArrow = true;
	/**
	 * True between press and release. While it is set the blue highlight stays at full strength
	 * instead of fading.
	 */
	boolean mPointPressed = false;
	float oldx;
	float oldy;
	/**
	 * Strength of the press highlight, from 0 to 255. A press sets it to 255, and after release
	 * each paint halves it with truncation: 127, 63, 31, 15, 7, 3, 1, 0.
	 */
	int alpha = 0;
	/**
	 * Set while painting INPUT and PASSINPUT rows. Tap handling reads it, and showEditor uses it
	 * to place the EditText over the value area.
	 */
	Rect mEditRect = new Rect();
	Rect mHeaderPicRect = new Rect();
	Rect mButtonRect = new Rect();
	XImage mImage = null;
	XImage mIcon = null;
	EditText mEditor = null;
	/**
	 * When non-null and mHasArrow is set, this label is drawn as a 50x30 grey button in place of
	 * the arrow image.
	 */
	String mRightButton = null;
	
	public EditText getEditor(){
		return mEditor;
	}
	
	public Rect getEditRect(){
		return mEditRect;
	}
	
	public void setImage(XImage img){
		mImage = img;
	}
	
	public XImage getImage(){
		return mImage;
	}
	
	public String getValue(){
		return mValue;
	}
	
	public void setValue(String value){
		mValue = value;
	}
	
	public void setTitle(String title){
		mTitle = title;
	}
	
	public String getTitle(){
		return mTitle;
	}
	
	public OptionItem(XListView parent,
					  EditText editor,
					  enOptionItemType type,
					  XImage imgIcon,
					  String title,
					  String defaultTip,
					  String strValue,
					  boolean rightArrow,
					  String rightButton,
					  OptionItemListener listener) {
		super(parent);
		mType = type;
		mListener = listener;
		mTitle = title;
		mHasArrow = rightArrow;
		mDefault = defaultTip;
		mValue = strValue;
		mEditor = editor;
		mIcon = imgIcon;
		mRightButton = rightButton;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.milelix.ui.item.BaseItem#onDraw(android.graphics.Canvas, android.graphics.Rect, android.graphics.Rect, boolean, com.milelix.util.BooleanContainer, com.milelix.ui.item.BaseItem, com.milelix.ui.item.BaseItem)
	 */
	@Override
	public void onDraw(Canvas cvs, Rect itemRect, Rect parentRect, boolean calculate,BooleanContainer needRedraw,
					   BaseItem prevItem,BaseItem nextItem){
		super.onDraw(cvs,itemRect,parentRect,calculate,needRedraw,prevItem,nextItem);
		if (calculate) {
			// Only the height is computed here. Nothing is drawn during the calculate pass.
			mHeight = (mType == enOptionItemType.OIT_HEADER||mType == enOptionItemType.OIT_ACTIVE) ? 70 : 45;
			itemRect.bottom = itemRect.top + mHeight;
		}else{
			int left = 10;
			int right = 10;
			int ci = 8;
			// Sets the size of the right-hand control. With a button label the box is 50x30; with
			// no label, min gives 0 and max gives 1, so the arrow box is 10x14.
			int arrw = 50 * Math.min(1, (mRightButton == null?0:1)) + 10 * Math.max(0, (mRightButton != null?0:1));
			int arrh = 30 * Math.min(1, (mRightButton == null?0:1)) + 14 * Math.max(0, (mRightButton != null?0:1));
			boolean hasbot = true;
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(0xffffffff);
			Rect tmpRect = new Rect(itemRect);
			tmpRect.left += left;
			tmpRect.right -= right;			
			// The card is stretched 7 px above and below the row. clipRect then cuts off its
			// rounded corners, so neighbouring OptionItems join into one block. Only an edge that
			// has no OptionItem neighbour is pulled back inside the row, to itemRect.top+1 or
			// itemRect.bottom-1, which leaves those corners visible.
			tmpRect.top = tmpRect.top - ci + 1;
			tmpRect.bottom += ci + 3 - 4;
			if (prevItem == null || (prevItem.getClass()!=OptionItem.class)) {
				tmpRect.top += ci;
			}
			if (nextItem == null || (nextItem.getClass()!=OptionItem.class)) {
				tmpRect.bottom -= ci;
				// The last row of a group has no divider line along its bottom.
				hasbot = false;
			}
			if (mType != enOptionItemType.OIT_ACTIVE) {
				cvs.save();
				cvs.clipRect(itemRect);
				RectF tmpRectF = new RectF(tmpRect);
				cvs.drawRoundRect(tmpRectF, ci, ci, paint);
				if (alpha > 0 && mType == enOptionItemType.OIT_NORMAL) {
					paint.setColor(0xff0074ea);
					if (!mPointPressed) {
						// Each paint after release halves alpha and asks for another frame until
						// it reaches 0, which gives the highlight a fade-out.
						alpha *= 0.5f;
						paint.setAlpha(alpha);
						needRedraw.value = true;
					}
					cvs.drawRoundRect(tmpRectF, ci, ci, paint);
				}
				paint.setAlpha(255);
				tmpRectF = new RectF(tmpRect);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(1.5f);
				paint.setColor(0xffc8c8c8);
				cvs.drawRoundRect(tmpRectF,ci,ci,paint);
				if (hasbot) {
					// Drawn at itemRect.bottom, which is the shared edge with the next row, so
					// rows in a group are split by a single grey line.
					cvs.drawLine(tmpRect.left, itemRect.bottom, tmpRect.right, itemRect.bottom, paint);
				}
				cvs.restore();
			}
			int sub = 5;
			if(mIcon != null){
				if (mType == enOptionItemType.OIT_ACTIVE) {
					// An ACTIVE icon spans from the left margin to the card's right edge inset, so
					// it fills most of the row.
					sub = mHeight - 10;
					tmpRect.set(left+5, itemRect.top+5, tmpRect.right - 5, itemRect.top + mHeight);
					mIcon.Draw(cvs,tmpRect,0,needRedraw);
				}else{
					sub = mHeight - 14;
					// Other icons are squares inset by 7 px. For a 45 px row the side is 31, so
					// sub becomes 38 and the title starts at x = 10 + 10 + 38 = 58.
					tmpRect.set(left + 7, itemRect.top + 7, left + 7 + sub, itemRect.top + 7 + sub);
					mIcon.Draw(cvs, tmpRect, 0, needRedraw);
					sub += 7;
				}
			}
			left += 10 + sub;
			// The right limit for text leaves 15 px on both sides of the arrow or button box.
			int right2 = itemRect.right - 15 - arrw - 15;
			tmpRect.set(itemRect);
			tmpRect.left = left;
			tmpRect.right = right2;
			paint.setStrokeWidth(0.5f);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setColor(0xff000000);
			paint.setTextSize(18);
			//option title			
			if(mType == enOptionItemType.OIT_INPUT){
				// tmpRect is passed to this first call so it can be adjusted to the title. Its
				// right edge is then used as the start of the value area. The title is drawn again
				// next, at full row height.
				Util.DrawXText(cvs, paint, mTitle, tmpRect, 1060, 1.0f);
				tmpRect.top = itemRect.top;
				tmpRect.bottom = itemRect.bottom;
				Util.DrawXText(cvs, paint, mTitle, tmpRect, 36, 1.0f);
				//Update the input text rectangle
				if(mTitle.compareTo("")!=0){
					tmpRect.right += 15;
				}
				tmpRect.top += 2;
				tmpRect.bottom -= 2;
				mEditRect.set(tmpRect.right, tmpRect.top, right2, tmpRect.bottom);				
				// An empty or null value shows mDefault in grey as a placeholder.
				if(mValue == null || mValue.compareTo("")==0){
					paint.setColor(0xffCCCCCC);
					Util.DrawXText(cvs, paint, mDefault, mEditRect, 32804, 1.0f);
				}else{
					paint.setStyle(Paint.Style.FILL);
					Util.DrawXText(cvs, paint, mValue, mEditRect, 32804, 1.0f);
				}
			}else if( mType == enOptionItemType.OIT_PASSINPUT ){
				Util.DrawXText(cvs, paint, mTitle, tmpRect, 1060, 1.0f);
				tmpRect.top = itemRect.top;
				tmpRect.bottom = itemRect.bottom;
				Util.DrawXText(cvs, paint, mTitle, tmpRect, 36, 1.0f);
				//Update the input text rectangle
				if(mTitle.compareTo("")!=0){
					tmpRect.right += 15;
				}
				tmpRect.top += 2;
				tmpRect.bottom -= 2;
				mEditRect.set(tmpRect.right, tmpRect.top, right2, tmpRect.bottom);				
				if(mValue == null || mValue.compareTo("")==0){
					paint.setColor(0xffCCCCCC);
					Util.DrawXText(cvs, paint, mDefault, mEditRect, 32804, 1.0f);
				}else{
					paint.setStyle(Paint.Style.FILL);
					String value = "";
					// The stored value is shown as one '*' per character, so the plain text is
					// never drawn.
					for(int i=0; i<mValue.length(); i++){
						value += "*";
					}
					Util.DrawXText(cvs, paint, value, mEditRect, 32804, 1.0f);
				}
			}else if( mType == enOptionItemType.OIT_HEADER ){
				Util.DrawXText(cvs, paint, mTitle, tmpRect, 1056, 1.0f);
				tmpRect.top = itemRect.top;
				tmpRect.bottom = itemRect.bottom;
				tmpRect.top += 5;
				tmpRect.bottom -= 5;
				Util.DrawXText(cvs, paint, mTitle, tmpRect, 32, 1.0f);
				tmpRect.right += 15;
				// The header picture is a square as tall as the row minus 10 px, placed 15 px
				// after the title. If mImage is not set, the shared smile image is drawn.
				mHeaderPicRect.set(tmpRect.right, tmpRect.top, tmpRect.right + tmpRect.height(), tmpRect.bottom);
				if(mImage == null){
					XGlobalData.mImgSmile.Draw(cvs, mHeaderPicRect, 0, null);
				}else{
					mImage.Draw(cvs, mHeaderPicRect, 0, null);
				}				
			}else {
				Util.DrawXText(cvs, paint, mTitle, tmpRect, 32804, 1.0f);
			}			
			//option right arrow
			if( mHasArrow ){
				if(mRightButton != null){
					// The button is centred vertically. For a 45 px row: (45 - 30) / 2 = 7, so its
					// left edge is right - 70 and its top is top + 7.
					right2 = itemRect.right - 15 - arrw - (itemRect.height() - arrh)/2 + 2;
					int top2 = itemRect.top + (itemRect.height() - arrh)/2;
					tmpRect.set(right2, top2, right2+arrw, top2 + arrh);
					paint.setColor(0xffCCCCCC);
					RectF tmpRectF = new RectF(tmpRect);
					cvs.drawRoundRect(tmpRectF, 5, 5, paint);
					paint.setColor(0xff000000);
					paint.setTextSize(16);
					Util.DrawXText(cvs, paint, mRightButton, tmpRect, 37, 1.0f);
					// Saved for hit testing. It is only updated while a button is drawn.
					mButtonRect.set(tmpRect);
				}else{
					// The arrow box is 10x14 and ends 25 px from the right edge. For a 45 px row
					// its top is at top + 15.
					right2 = itemRect.right - 15 - arrw - 10;
					int top2 = itemRect.top + (itemRect.height() - arrh)/2;
					tmpRect.set(right2, top2, right2+arrw, top2 + arrh);
					XGlobalData.sRightArrow.Draw(cvs, tmpRect, 0, null);
				}
			}
		}
	}
	
	 /*
     * (non-Javadoc)
     * @see com.milelix.ui.item.BaseItem#OnPointerPressed(float, float)
     */
    @Override
    public boolean OnPointerPressed(float x,float y){
    	oldx = x;
    	oldy = y;
    	// Starts the highlight at full strength. onDraw fades it only after mPointPressed is
    	// cleared.
    	alpha = 255;
    	this.mPointPressed = true;
    	return super.OnPointerPressed(x, y);
    }
    
    /*
     * (non-Javadoc)
     * @see com.milelix.ui.item.BaseItem#OnPointerReleased(float, float)
     */
    @Override
    public boolean OnPointerReleased(float x,float y){
    	this.mPointPressed = false;
    	// Counts as a tap only if the pointer moved less than 10 px on both axes. Drags pass
    	// straight to the base class.
    	if(Math.abs(oldx-x) < 10 && Math.abs(oldy-y) < 10){
    		if (mType== enOptionItemType.OIT_NORMAL || mType== enOptionItemType.OIT_ACTIVE) {//回调			
    			if(mListener != null){
    				mListener.onItemClicked(this);		
    			}
			}else{
				// Checked in order: value area, then header picture, then button. These rectangles
				// stay empty until that part has been drawn, so before that they never match.
				if(mEditRect.contains((int)x, (int)y)){
					if(mEditor != null){
						this.mParent.setOptionItem(this);
						int height = this.mParent.getHeight();
						// Scrolls the list by the gap between one sixth of its height and the edit
						// field's top. For example, height 600 and edit top 300 give dis = -200.
						int dis = height/6 - this.mEditRect.top;
						this.mParent.scroll(dis);
					}else if(mListener != null){// 回调
						mListener.onEditClicked(this);
					}
					
				}else if( mHeaderPicRect.contains((int)x, (int)y)){
					if( mListener != null){// 回调
						mListener.onHeaderClicked(this);
					}
				}else if(mButtonRect.contains((int)x, (int)y)){
					if( mListener != null){// 回调
						mListener.onButtonClicked(this);//选项内按钮回调
					}
				}				
			}
		}
    	// The base class always gets the release, whether or not a callback fired.
    	return super.OnPointerReleased(x, y);
    }
    
	/*
	 * (non-Javadoc)
	 * @see com.milelix.ui.item.BaseItem#releaseBitmap(boolean)
	 */
	@Override
	public void releaseBitmap(boolean shown){
		// Bitmaps are dropped only for rows that are no longer shown.
		if(!shown){
			if (mImage != null) {
				mImage.ReleaseBitmap();
			}
			if (mIcon != null) {
				mIcon.ReleaseBitmap();
			}
			super.releaseBitmap(shown);
		}
	}
	
	public void showEditor(){
		if (this.mEditor != null) {//show editor
			int top = 44;
			// Assumes the list's Context is a Page activity, which provides the absolute layout
			// that holds the editor.
			Page p = (Page)this.mParent.getContext();
			AbsoluteLayout ab = p.getAbsLayout();				
			// The editor is added to the layout the first time. After that only its position and
			// size are updated. Both use mEditRect from the last paint, shifted 8 px left and 44
			// px down.
			if (ab.indexOfChild(this.mEditor) ==-1 ) {
				android.widget.AbsoluteLayout.LayoutParams ap = new android.widget.AbsoluteLayout.LayoutParams(this.mEditRect.width(),
						this.mEditRect.height(), 
						mEditRect.left - 8, 
						mEditRect.top + top);					
				ab.addView(mEditor, ap);
			}else {				
				android.widget.AbsoluteLayout.LayoutParams ap = (android.widget.AbsoluteLayout.LayoutParams)this.mEditor.getLayoutParams();
				ap.x = mEditRect.left - 8;
				ap.y = mEditRect.top + top;
				ap.width = this.mEditRect.width();
				ap.height = this.mEditRect.height();
				this.mEditor.setLayoutParams(ap);
			}
			mEditor.setOnKeyListener(mEditListener);
			mEditor.setSingleLine();
			if (mType == enOptionItemType.OIT_PASSINPUT) {
				// Only PASSINPUT rows set the password transformation. Other rows leave the
				// editor's current transformation as it is.
				mEditor.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			mEditor.setBackgroundColor(0);
			mEditor.setBackgroundDrawable(null);
			mEditor.getPaint().setTextSize(18);
			mEditor.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
			mEditor.setText(this.mValue);
			mEditor.setVisibility(View.VISIBLE);	
			
			// Focus must be requested before showSoftInput, because the keyboard attaches to the
			// focused view.
			mEditor.requestFocus();		
			final InputMethodManager inputMgr = (InputMethodManager)this.mParent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMgr.showSoftInput(mEditor, 0);
		}
	}
	
	public void updateEditor(){
		if (this.mEditor != null) {
			// Copies the edited text back so the next paint shows it. The editor is then hidden.
			this.mValue = this.mEditor.getText().toString();
			this.mEditor.setVisibility(View.GONE);
		}
	}
	
	View.OnKeyListener mEditListener = new View.OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Keeps mValue in step on every key event. Returning false lets the EditText still
			// handle the key.
			mValue = mEditor.getText().toString();
			return false;
		}
	};

}
