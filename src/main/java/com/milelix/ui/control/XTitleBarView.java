/*
 * Draws a title bar with a background image, an optional centered title, an optional left button,
 * an optional right button and an optional strip of center items, and reports taps to an
 * ITitleBarListener. Callers set it up through setButtonTexts, addItem and setTitle, which build
 * or drop XButton instances, and onDraw lays these out against the client rect on each frame. A
 * press records which item was hit in click_index. A release clears the highlights and forwards
 * that index to the listener. The icon images are static and loaded by the first instance
 * constructed, so all instances share them.
 */
package com.milelix.ui.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;

import com.milelix.image.XImage;
import com.milelix.ui.item.XButton;
import com.milelix.util.BooleanContainer;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

public class XTitleBarView extends XBaseView {

	/**
	 * Shared images loaded in the constructor while firstRun is true; every instance draws with
	 * them.
	 */
	static XImage mTitleBarBk;
	static XImage sLandscapeIcon;
	static XImage sPortrait;
	static XImage sSearchIcon;
	
	static XImage sBorderIcon;
	static XImage sBorderWithIcon;
	
	
	/**
	 * Cleared by the first constructor call so the static images above are loaded only once per
	 * class load.
	 */
	static boolean firstRun = true;
	XButton xbtnLeft = null;
	XButton xbtnRight = null;
	XButton xbtnCenter = null;
	boolean mRightButtonVisible = true;// whether the right button is shown
	
	//title text drawn in the bar
	String strTitle = "";
	
	ITitleBarListener listenner = null;
	/*
	 * width of a center item, 65 by default
	 * */
	int mItemWidth = 65;
	/*
	 * whether the selected center item is released when the pointer goes up
	 * */
	boolean pushUpButtonWhenRelease = false;
	/*
	 * index of the clicked item: center item index, -1 for left, -2 for right
	 * */
	int click_index = 0;
	
	
	/**
	 * Arrow style used when xbtnLeft was last built; when it changes, the left button is recreated
	 * with the other image set.
	 */
	boolean bLastArrowBk;
	
	/**
	 * Total width of the center strip, computed in addItem as item count times mItemWidth; onDraw
	 * centers the strip using this value.
	 */
	int mCenterWidth = 0;
	
	/**
	 * While loading, the right button's background is hidden, onDraw keeps scheduling redraws, and
	 * a release on it is not forwarded to the listener.
	 */
	public void setLoadState(boolean value) {
		if (xbtnRight != null){
			xbtnRight.setLoadState(value);
			xbtnRight.setDrawBackground(value?false:true);
		}
	}
	
	/**
	 * Expects xbtnRight to exist.
	 */
	public boolean getLoadState() {
		return xbtnRight.getLoadState();
	}
	
	/**
	 * Only affects drawing and click forwarding; the button object itself is kept.
	 */
	public void setRightButtonVisible(boolean value) {
		mRightButtonVisible = value;
		postInvalidate();
	}
	
	/**
	 * Takes effect on later addItem calls, which recompute mCenterWidth; the strip keeps its old
	 * width until the next addItem.
	 */
	public void setItemWidth(int width){
		mItemWidth = width;
	}
	
	public void setPushUpButtonWhenRelease(boolean value){
		pushUpButtonWhenRelease = value;
	}
	
	/**
	 * An empty string for either side removes that button. A non-empty label reuses the existing
	 * button, unless there is none or (for the left button) the arrow style changed, clears its
	 * items, then adds either an icon for certain fixed labels or the text itself.
	 */
	public void setButtonTexts(String left, boolean bArrowBk, String right) {
		
		if (left != "") {

			// Rebuild only when the arrow style differs from the last build or no left button
			// exists yet.
			if (bLastArrowBk != bArrowBk || xbtnLeft == null) {
				if (bArrowBk) {
					xbtnLeft = new XButton(getContext(),
							XGlobalData.xbtnImagesRet[0],
							XGlobalData.xbtnImagesRet[1],
							XGlobalData.xbtnImagesRet[2],
							XGlobalData.xbtnImagesRetSel[0],
							XGlobalData.xbtnImagesRetSel[1],
							XGlobalData.xbtnImagesRetSel[2], -1);
				} else {
					xbtnLeft = new XButton(getContext(),
							XGlobalData.xbtnImages[0], XGlobalData.xbtnImages[1],
							XGlobalData.xbtnImages[2], XGlobalData.xbtnImagesSel[0],
							XGlobalData.xbtnImagesSel[1],
							XGlobalData.xbtnImagesSel[2], -1);
				}
				
				bLastArrowBk = bArrowBk;
			}

			// Clearing first keeps the button to a single item, so repeated calls replace the
			// label rather than append to it.
			xbtnLeft.resetItem();
			xbtnLeft.setBoldText(false);
			
			// Certain fixed labels are shown as icons instead of text; any other label is drawn as
			// text.
			if(left=="\u9009\u9879"){
				xbtnLeft.addItem(XGlobalData.xbtnImageOption);
			}else if(left=="\u5237\u65b0"){
				xbtnLeft.addItem(XGlobalData.xbtnImageRefresh);
			}else if(left=="\u641c\u7d22"){
				xbtnLeft.addItem(sSearchIcon);
			}else if(left=="\u8fd4\u56de"){
				xbtnLeft.addItem(XGlobalData.xbtnImageBack);
			}else{
				xbtnLeft.addItem(left);
			}
		} else
			xbtnLeft = null;

		if (right != "") {

			// The right button always uses the plain image set and is built only once, then
			// reused.
			if (xbtnRight == null){
				xbtnRight = new XButton(getContext(),
						XGlobalData.xbtnImages[0], XGlobalData.xbtnImages[1],
						XGlobalData.xbtnImages[2], XGlobalData.xbtnImagesSel[0],
						XGlobalData.xbtnImagesSel[1],
						XGlobalData.xbtnImagesSel[2], -1);
			}

			xbtnRight.resetItem();
			xbtnRight.setBoldText(false);
			if(right=="\u9009\u9879"){
				xbtnRight.addItem(XGlobalData.xbtnImageOption);
			}else if(right=="\u5237\u65b0"){
				xbtnRight.addItem(XGlobalData.xbtnImageRefresh);
			}else if(right=="\u6a2a\u5411"){
				xbtnRight.addItem(XGlobalData.xbtnImageLand);
			}else if(right=="\u7eb5\u5411"){
				xbtnRight.addItem(XGlobalData.xbtnImagePort);
			}else{
				xbtnRight.addItem(right);
			}
		} else
			xbtnRight = null;

	}

	/**
	 * Appends one item to the center strip, creating the strip button on first use; an empty
	 * string discards the whole strip. Existing items are not cleared, so call resetItem first to
	 * rebuild the strip.
	 */
	public void addItem(String strTitle) {
		
		if(strTitle=="")
			xbtnCenter = null;
		else{
		
			if (xbtnCenter == null)
				xbtnCenter = new XButton(getContext(), XGlobalData.xbtnImages[0],
						XGlobalData.xbtnImages[1], XGlobalData.xbtnImages[2],
						XGlobalData.xbtnImagesSel[0], XGlobalData.xbtnImagesSel[1],
						XGlobalData.xbtnImagesSel[2], 0);
			
			xbtnCenter.setBoldText(false);
			
			// Some fixed labels map to the shared static icons or the refresh image; other labels
			// fall back to text.
			if(strTitle.equals("\u6a2a\u5411")){
				xbtnCenter.addItem(sLandscapeIcon);
			}else if(strTitle.equals("\u7eb5\u5411")){
				xbtnCenter.addItem(sPortrait);
			}else if(strTitle.equals("\u8fb9\u6846")){
				xbtnCenter.addItem(sBorderIcon);
			}else if(strTitle.equals("\u8fb9\u68461")){
				xbtnCenter.addItem(sBorderWithIcon);
			}else if(strTitle.equals("\u5237\u65b0")){
				xbtnCenter.addItem(XGlobalData.xbtnImageRefresh);
			}else{
				xbtnCenter.addItem(strTitle);
			}
			
			
			// Example: with mItemWidth 65, adding a third item gives 3 * 65 = 195 pixels.
			mCenterWidth = xbtnCenter.getItemCount() * mItemWidth;
		}
	}
	
	/**
	 * Empties the center strip but keeps the button object and mCenterWidth until the next
	 * addItem.
	 */
	public void resetItem() {
		if (xbtnCenter != null)
			xbtnCenter.resetItem();
	}
	
	public void setTitle(String title) {
		strTitle = title;
	}
	
	/**
	 * The listener may be null, in which case clicks are not reported.
	 */
	public XTitleBarView(Context context, ITitleBarListener ll) {
		super(context);

		listenner = ll;

		if (firstRun) {
			firstRun = false;
			mTitleBarBk = new XImage();
			mTitleBarBk.LoadAssetsImage("title_bar_bk@2x.png", getContext());
			
			sLandscapeIcon = new XImage();
			sLandscapeIcon.LoadAssetsImage("landscape@2x.png", getContext());
			
			sPortrait = new XImage();
			sPortrait.LoadAssetsImage("portrait@2x.png", getContext());
			
			sSearchIcon = new XImage();
			sSearchIcon.LoadAssetsImage("search_icon@2x.png", getContext());
			
			sBorderIcon = new XImage();
			sBorderIcon.LoadAssetsImage("flt_border_normal@2x.png", getContext());
			
			sBorderWithIcon = new XImage();
			sBorderWithIcon.LoadAssetsImage("flt_border_with@2x.png", getContext());
			
		}
	}
	
	public void setCurSel(int index){
		if(xbtnCenter!=null)
			xbtnCenter.setCurSel(index);
	}

	/**
	 * Posting scrTask after a frame in which the right button is loading gives a redraw loop of
	 * about 13 ms per frame until loading ends.
	 */
	private Handler handler = new Handler();
	private TimerTask scrTask = new TimerTask();
	final class TimerTask implements Runnable {
		public void run() {
			postInvalidate();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		BooleanContainer needRedraw = new BooleanContainer(false);//set when the title bar must be redrawn again

		Rect client = this.getClientRect();

		// Only the RGB parts of this color are used, at full alpha, so its alpha byte has no
		// effect; the background image is then drawn over the client rect.
		int color = 0xa0393939;
		canvas.drawARGB(0xff, Util.RRGB(color), Util.GRGB(color),
				Util.BRGB(color));

		mTitleBarBk.Draw(canvas, client, 0, null);

		Paint xfont = new Paint();
		xfont.setAntiAlias(true);
		xfont.setTextSize(20);
		xfont.setColor(0xffffffff);

		if (strTitle != "") {
			// The title gets a slight dark shadow offset downward, which is cleared once the title
			// is drawn.
			xfont.setShadowLayer(0.5f, 0, 0.5f, 0xff000000);
			Util.DrawXText(canvas, xfont, strTitle, client,
					37, 1);
			
			xfont.setShadowLayer(0, 0, 0, 0xff000000);
		}

		//button height
		int nTempBtnHeight = XGlobalData.xbtnImages[0].getHeight();
		
		Rect rect = new Rect();
		
		if (xbtnLeft != null) {
			
			// The left button starts 10 px from the left edge; an icon item makes it square and a
			// text item makes it 56 wide.
			rect.set(10, (client.height()-nTempBtnHeight)/2, !xbtnLeft.isImageItem(0)?10+56:10+nTempBtnHeight,
					(client.height()-nTempBtnHeight)/2+nTempBtnHeight);
			xbtnLeft.drawBody(canvas, rect);
		}
		
		//button height
		nTempBtnHeight = XGlobalData.xbtnImages[0].getHeight();
		
		if (xbtnRight != null && mRightButtonVisible) {
			
			// The right button is anchored 10 px from the right edge; it is square for an icon and
			// 57 wide for text.
			if(xbtnRight.isImageItem(0)){
				rect.set(client.right - 10 - nTempBtnHeight, (client.height()-nTempBtnHeight)/2, client.right - 10,
						(client.height()-nTempBtnHeight)/2+nTempBtnHeight);
			}
			else{
				rect.set(client.right - 10 - 57, (client.height()-nTempBtnHeight)/2, client.right - 10,
						(client.height()-nTempBtnHeight)/2+nTempBtnHeight);
			}
				
			xbtnRight.drawBody(canvas, rect);
			
			// A loading button animates, so another frame is requested after this one.
			if (xbtnRight.getLoadState())
				needRedraw.value = true;
		}

		// The strip is centered horizontally: a 320 wide bar with mCenterWidth 195 places it from
		// 62 to 257.
		int btnWidth =  mCenterWidth;
		if (xbtnCenter != null){
			xbtnCenter.drawBody(canvas,
					new Rect((client.width() - btnWidth) / 2, (client.height()-nTempBtnHeight)/2,
							(client.width() - btnWidth) / 2 + btnWidth, (client.height()-nTempBtnHeight)/2+nTempBtnHeight));
		}
		
		if (needRedraw.value)
			handler.postDelayed(scrTask, 13);
	}

	/**
	 * Center items are tested first, each across the full view height. If none is hit, the view is
	 * split at its midpoint, so the left half highlights the left button and the right half the
	 * right button. click_index is not reset on a miss, so a later release reports the last
	 * recorded index.
	 */
	public boolean OnPointerPressed(float x, float y) {
		boolean has_clicked = false;
		
		if (xbtnCenter != null && xbtnCenter.getItemCount() > 0){
			for(int i=0;i<xbtnCenter.getItemCount();i++){
				Rect rect = xbtnCenter.getItemRect(i);
				
				// Stretching the hit rect to the view height lets taps above or below the drawn
				// item still select it.
				rect.top = 0;
				rect.bottom = getHeight();
				
				if(rect!=null && rect.contains((int)x, (int)y)){
					has_clicked = true;
					xbtnCenter.setCurSel(i);
					click_index = i;
				}
			}
		}
		
		/*
		 * check clicks on the left and right buttons
		 * */
		if(!has_clicked){
			
			if (xbtnLeft != null && xbtnLeft.getItemCount() > 0){
				if(x < getWidth()/2){
					xbtnLeft.setCurSel(0);
					click_index = -1;
				}else{
					xbtnLeft.setCurSel(-1);
				}
			}
			
			if (xbtnRight != null && xbtnRight.getItemCount() > 0){
				
				if(x > getWidth()/2){
					xbtnRight.setCurSel(0);
					click_index = -2;
				}else{
					xbtnRight.setCurSel(-1);
				}				
			}
		}
		
		this.postInvalidate();
		return super.OnPointerPressed(x, y);
	}

	/**
	 * Clears the left and right highlights, but the center highlight only when
	 * pushUpButtonWhenRelease is set, so center items otherwise stay selected like tabs. The
	 * listener receives click_index, except that a right-button click is dropped while that button
	 * is hidden or loading.
	 */
	public boolean OnPointerReleased(float x, float y) {
		if(pushUpButtonWhenRelease){
			if (xbtnCenter != null && xbtnCenter.getItemCount() > 0)
				xbtnCenter.setCurSel(-1);
			
		}
		
		if (xbtnLeft != null && xbtnLeft.getItemCount() > 0)
			xbtnLeft.setCurSel(-1);
		if (xbtnRight != null && xbtnRight.getItemCount() > 0)
			xbtnRight.setCurSel(-1);
		
		if(click_index==-2){
			if(mRightButtonVisible && !xbtnRight.getLoadState() && listenner != null)
				listenner.OnTitleBarItemClicked(click_index);
		}
		else{
			if(listenner != null)
				listenner.OnTitleBarItemClicked(click_index);
		}
		return super.OnPointerReleased(x, y);
	}
}
