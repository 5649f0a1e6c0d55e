/*
 * Draws a row of five equal-width tabs, each an icon over a shared background, and reports taps to
 * an ITabViewListener. onDraw stores each tab's rect, and the pointer handlers hit-test against
 * these rects. A press marks a pending tab, a drag of more than 30 px cancels it, and a release
 * selects that tab and notifies the listener. The icon images are static and loaded by the first
 * instance only.
 */
package com.milelix.ui.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.milelix.image.XImage;
import com.milelix.util.XGlobalData;

import java.util.Vector;

public class XXTabView extends XBaseView {

	/**
	 * Static images shared by all instances, loaded by the first constructor while bFirst is true.
	 */
	static boolean bFirst = true;
	static XImage[] imgIcons = new XImage[5];
	static XImage[] imgHotIcons = new XImage[5];
	static XImage imgItemBk = new XImage();
	
	int curSel = 0;

	ITabViewListener listener = null;
	public XXTabView(Context context, ITabViewListener ll) {
		super(context);
		
		listener = ll;

		setBackgroundColor(0xc0000000);
		
		int i=0;

		if (bFirst) {
			bFirst = false;

			// Each tab loads a normal icon name.png and a highlighted icon nameh.png.
			String[] strImages = new String[] { "Button0", "Button1",
					"Button2", "Button3", "Button4" };
			for (i = 0; i < 5; i++) {
				imgIcons[i] = new XImage();
				imgHotIcons[i] = new XImage();
				imgIcons[i].LoadAssetsImage(strImages[i]+".png", getContext());
				imgHotIcons[i].LoadAssetsImage(strImages[i] + "h.png", getContext());
			}
			
			imgItemBk.LoadAssetsImage("tab_item_bk.png", getContext());
			
		}

		itemList = new Vector<ItemData>();

		String[] strTitles = new String[] { "\u5173\u6ce8", "\u70ed\u95e8", "\u5206\u4eab", "\u6d88\u606f", "\u4e2a\u4eba\u8d44\u6599" };

		for (i = 0; i < 5; i++) {
			itemList.add(new ItemData(strTitles[i], imgIcons[i], imgHotIcons[i]));
		}

	}
	float oldx, oldy;
	
	/**
	 * Index of the tab under a press that has not yet been released or cancelled; -1 when there is
	 * none.
	 */
	int mPointerDownIndex = -1;
	
	/**
	 * Out-of-range indexes are ignored, so the current selection is kept.
	 */
	public void setCurSel(int index){
		if(index>=0 && index<itemList.size())
			curSel = index;
	}

	Vector<ItemData> itemList;
	class ItemData {
		String strTitle = "";
		XImage imgIcon = null;
		XImage imgHotIcon = null;
		
		/**
		 * Set in onDraw; null until the first draw.
		 */
		Rect rect;

		public ItemData(String title, XImage icon, XImage hotIcon) {
			strTitle = title;
			imgIcon = icon;
			imgHotIcon = hotIcon;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Rect client = this.getClientRect();
		// Integer division may leave a few pixels unused on the right: a 320 wide view gives 64
		// per tab exactly, while 321 leaves 1 pixel.
		int nItemWidth = client.width() / itemList.size();
		int nItemHeight = 47;
		int nTop = 0;
		int nLeft = 0;
		int nSpace = 0;

		Paint xfont = new Paint();
		xfont.setColor(XGlobalData.sUIColor);

		for (int i = 0; i < itemList.size(); i++) {
			Rect rect = new Rect();
			ItemData item = itemList.get(i);
			rect.set(nLeft + nSpace, nTop, nLeft + nSpace + nItemWidth,
					nTop + nItemHeight);
			imgItemBk.Draw(canvas, rect, 0, null);

			// The selected tab is filled with the UI color and shows its highlighted icon; a
			// pressed but unselected tab gets a black fill and its normal icon.
			if (i == curSel) {
				xfont.setColor(XGlobalData.sUIColor);
				canvas.drawRect(rect, xfont);
				item.imgHotIcon.Draw(canvas, rect, 0, null);
			} else if (i == mPointerDownIndex) {
				xfont.setColor(0xff000000);
				canvas.drawRect(rect, xfont);
				item.imgIcon.Draw(canvas, rect, 0, null);
			} else
				item.imgIcon.Draw(canvas, rect, 0, null);

			item.rect = rect;
			nLeft += rect.width();
		}
	}

	@Override
	public boolean OnPointerPressed(float x, float y) {
		oldx = x;
		oldy = y;

		
		for (int i = 0; i < itemList.size(); i++) {
			ItemData item = itemList.get(i);
			// Relies on the rects stored by an earlier onDraw.
			if (item.rect.contains((int) x, (int) y)) {
				mPointerDownIndex = i;
				postInvalidate();
			}
		}
		return super.OnPointerPressed(x, y);
	}
	
	@Override
	public boolean OnPointerDragged(float x, float y) {
		// Moving more than 30 px on either axis from the press point cancels the pending tap.
		if (java.lang.Math.abs(x-oldx) > 30.0f || java.lang.Math.abs(y-oldy) > 30.0f) {
			mPointerDownIndex = -1;
		}
		return super.OnPointerDragged(x, y);
	}
	
	@Override
	public boolean OnPointerReleased(float x, float y) {
		if(mPointerDownIndex!=-1){
			// tab 2 does not become the selected tab
			if(mPointerDownIndex!=2)
				curSel = mPointerDownIndex;
			// The listener is told of every completed tap, tab 2 included.
			if(listener!=null)
				listener.OnTabItemClicked(mPointerDownIndex);
		}
		mPointerDownIndex=-1;
		return super.OnPointerReleased(x, y);
	}


}
