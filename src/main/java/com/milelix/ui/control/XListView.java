/*
 * Draws a vertically scrolling list of BaseItem rows straight onto the canvas, unless the base
 * class's web view mode is on. When calcFlag is set, each draw first measures every item, then
 * paints only the items near the screen at offsets from mMemTop. It also pins the last title
 * scrolled past at the top, and draws a pull-to-refresh header and a fading scroll bar. Touch
 * handlers move mMemTop directly while a finger is down. After release, onDraw animates the
 * rubber-band return, fling and programmatic scrolls, and reposts itself every 13 ms while any of
 * these still needs frames. Mutators that change the items set calcFlag so the next draw measures
 * again.
 */
package com.milelix.ui.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.inputmethod.InputMethodManager;

import com.milelix.image.XImage;
import com.milelix.ui.item.BaseItem;
import com.milelix.ui.item.ButtonItem;
import com.milelix.ui.item.OptionItem;
import com.milelix.ui.item.PageFooter;
import com.milelix.ui.item.TitleItem;
import com.milelix.util.BooleanContainer;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

import dalvik.system.VMRuntime;

import java.util.Vector;

public class XListView extends XBaseWebView {
	static final int sMaxPageNum = 5;
	/**
	 * Set by onDraw to whichever list drew last in list mode; releaseBitmap never does a strong
	 * release on that list.
	 */
	public static XListView sCurrentListView = null;
	public static class ImgIndexValue {
		public int itemIndex;
		public int subIndex;
	}
	int mOldLightColor;
	/**
	 * When true, the next onDraw runs a measuring pass over every item before painting, then
	 * clears the flag.
	 */
	boolean calcFlag = true;
	Vector<BaseItem> itemList = new Vector<BaseItem>();
	/**
	 * Insets taken off the client rect's top and bottom; the refresh logic changes mTopSpace to
	 * hold the header open while loading.
	 */
	int mTopSpace = 0, mBottomSpace = 0;
	/**
	 * Measured content height plus 30, never less than the client height; used by overscroll
	 * checks and the scroll bar.
	 */
	int mMemHeight = 0;
	/**
	 * Y of the content's top edge in view coordinates; scrolling changes only this value.
	 */
	int mMemTop = 0;
	TimerTask scrTask = new TimerTask(1);
	/**
	 * Fling velocity; each frame moves mSpeed*20 px, then decays it by 0.95.
	 */
	float mSpeed = 0;
	/**
	 * The last two y samples of a drag; their difference is the last step, which sets the fling
	 * speed on release.
	 */
	float yValues[] = new float[2];
	boolean mPointPressed = false;
	float mPointPressY;
	/**
	 * mMemTop at press time; drags set mMemTop from this anchor plus the damped finger distance
	 * rather than adding up steps.
	 */
	int mPointPressTop;
	int mBkClr = 0xff393939;
	
	OptionItem optionItem = null;
	BaseItem floatItem = null;
	public void setTopSpace(int space) {
		mTopSpace = space;
	}
	public void setBottomSpace(int space) {
		mBottomSpace = space;
	}
	boolean mScrolVisible = true;
	boolean mIsLoading = true;
	XListViewListener listener = null;
	public void setListener(XListViewListener listener) {
		this.listener = listener;
	}
	public XListView(Context c) {
		super(c);
	}
	public void setScrollVisible(boolean v) {
		mScrolVisible = v;
	}
	public void setOptionItem(OptionItem item) {
		optionItem = item;
	}
	/**
	 * Remaining distance of a programmatic scroll; onDraw uses up 40% of what is left on each
	 * frame.
	 */
	int scrollDis = 0;
	public void scroll(int dis) {
		mSpeed = 0;
		scrollDis = dis;
	}
	public void scrollToTop() {
		mSpeed = 0;
		// Moving by -mMemTop brings mMemTop to 0, not to mTopSpace.
		scrollDis = -mMemTop;
	}
	public void setBackgroundColor(int clr) {
		mBkClr = clr;
	}
	public int getBackgroundColor() {
		return mBkClr;
	}
	/**
	 * Keeps a reference to the caller's vector. Scroll position and measuring are reset only when
	 * a different instance is passed, so passing the same vector again keeps the current scroll.
	 */
	public void setVector(Vector<BaseItem> items) {
		if(itemList != items) {
			mMemTop = mTopSpace;
			mSpeed = 0;
			calcFlag = true;
			itemList = items;
		}
	}
	public void addItem(int index, BaseItem item) {
		calcFlag = true;
		itemList.add(index, item);
	}
	public void addItem(BaseItem item) {
		if(item != null) {
			calcFlag = true;
			itemList.add(item);
		}
	}
	public int indexOfItem(BaseItem item) {
		return itemList.indexOf(item);
	}
	public void setCalcFlag(boolean b) {
		calcFlag = b;
	}
	public void removeItem(int index) {
		if(index<0 || index>=itemList.size()) return;
		itemList.remove(index);
		calcFlag = true;
	}
	public void removeItem(BaseItem item) {
		if(itemList.remove(item))
			calcFlag = true;
	}
	public void setItem(int i, BaseItem item) {
		if(i<0 || i>=itemList.size()) return;
		// Unlike the other mutators, this does not set calcFlag, so a replacement with a different
		// height is not measured until something else sets the flag.
		itemList.set(i, item);
	}
	public BaseItem getItem(int index) {
		if(index>=0 && index<itemList.size())
			return itemList.get(index);
		return null;
	}
	/** After a failed "load more": the list's trailing button, if it ends the list, takes taps again. */
	public void resetLastButton() {
		BaseItem last = getItem(itemList.size() - 1);
		if (last instanceof ButtonItem) {
			((ButtonItem) last).setLoadState(false);
			postInvalidate();
		}
	}
	/**
	 * Releases each item's bitmaps before clearing, then puts the content top back at the top
	 * inset.
	 */
	public void resetContent() {
		for(int i=0; i<itemList.size(); i++) {
			itemList.get(i).releaseBitmap(false);
		}
		if(itemList!=null) itemList.clear();
		mMemTop = mTopSpace;
	}
	/**
	 * Matches the exact class only, so subclasses stay. The i-- re-checks the index that the next
	 * element shifts into after a removal.
	 */
	public void removItemsByClass(Class cl) {
		for(int i=0; i<itemList.size(); i++) {
			if(itemList.get(i).getClass() == cl) {
				itemList.remove(i);
				i--; calcFlag = true;
			}
		}
	}
	public void releaseBitmapStrong() {
		for(int i=0; i<itemList.size(); i++) {
			itemList.get(i).releaseBitmap(false);
		}
	}
	/**
	 * Forced to non-strong for the list that drew last. In non-strong mode each item gets true
	 * when its span, measured from mMemTop, overlaps 0 to the client bottom. In strong mode every
	 * item gets false.
	 */
	@Override
	public void releaseBitmap(boolean strong) {
		if(this == sCurrentListView) strong = false;
		int top = 0, bottom = getClientRect().bottom;
		int itemtop = mMemTop;
		for(int i=0; i<itemList.size(); i++) {
			boolean no_show = itemList.get(i).getHeight()+itemtop >= top && itemtop<=bottom?false:true;
			if(strong) itemList.get(i).releaseBitmap(false);
			else itemList.get(i).releaseBitmap(!no_show);
			itemtop += itemList.get(i).getHeight();
		}
	}
	public void releaseBitmapExcept(BaseItem item) {
		for(int i=0; i<itemList.size(); i++) {
			if(item != itemList.get(i))
				itemList.get(i).releaseBitmap(true);
		}
	}
	/**
	 * Returns the first URL that any item reports, and records that item's position in
	 * imgIndex.itemIndex. setImage later uses the same index to deliver the downloaded image to
	 * that item.
	 */
	public String findUndownloadImageUrl(ImgIndexValue imgIndex) {
		for(int i=0; i<itemList.size(); i++) {
			String url = itemList.get(i).findUndownloadImageUrl(imgIndex);
			if(url != null) {
				imgIndex.itemIndex = i;
				return url;
			}
		}
		return null;
	}
	public boolean setImage(XImage image, ImgIndexValue imgindex, XImage.xImgAnimationFilter pFilter) {
		for(int i=0; i<itemList.size(); i++) {
			if(i == imgindex.itemIndex)
				if(itemList.get(i).setImage(image, imgindex.subIndex, pFilter))
					return true;
		}
		return false;
	}
	/**
	 * Two-slot window that keeps the last two appended titles. Example: [A,null] plus B gives
	 * [A,B]; plus C gives [B,C]. Appending null to a full window shifts it to [B,null].
	 */
	void appendItemToArray(BaseItem[] items, BaseItem item) {
		if(items[0] == null) items[0] = item;
		else if(items[1] == null) items[1] = item;
		else { items[0] = items[1]; items[1] = item; }
	}
	public int getItemCount() {
		return itemList.size();
	}
	public void setLoadingState(boolean v) {
		mIsLoading = v;
	}
	/**
	 * Commits the pending option item's editor and forgets it. This re-enables the rubber-band and
	 * fling animations that onDraw skips while an option item is set.
	 */
	public void updateEditor() {
		if(optionItem != null) {
			optionItem.updateEditor();
			optionItem = null;
		}
	}
	/**
	 * Pages are split at PageFooter items, and the counter goes up when a footer is reached. Page
	 * k is the k-th footer plus the items after it, up to the next footer. Page 0 is everything
	 * before the first footer. For example, with [a,b,F1,c,d,F2,e], removePage(1) removes F1, c
	 * and d. Each removed height is added to mMemTop so the content that stays does not jump on
	 * screen.
	 */
	public void removePage(int page_index) {
		int tmpIndex = 0;
		for(int i=0; i<itemList.size(); i++) {
			if(itemList.get(i).getClass() == PageFooter.class) {
				tmpIndex ++;
			}
			if(page_index == tmpIndex) {
				mMemTop += itemList.get(i).getHeight();
				itemList.remove(i); i--; calcFlag = true;
			}
		}
	}
	/**
	 * Footers plus one, for example 2 footers give 3 pages; an empty list gives 0.
	 */
	public int pageCount() {
		int tmpIndex = 0;
		for(int i=0; i<itemList.size(); i++) {
			if(itemList.get(i).getClass() == PageFooter.class) {
				tmpIndex ++;
			}
		}
		if(itemList.size() == 0) return 0;
		return tmpIndex+1;
	}
	public void removeSecondPageIfBigThenMaxPageNum() {
	}
	protected void onDraw(Canvas cvs) {
		if(!useWebViewEnabled) {		
		sCurrentListView = this;
		super.onDraw(cvs);
		BooleanContainer needRedraw = new BooleanContainer(false);
		
		/* get clientRect */
		Rect clientRect = getClientRect(); clientRect.top+=mTopSpace; clientRect.bottom-=mBottomSpace;
		Rect itemRect = new Rect(clientRect);
		Paint paint = new Paint(); paint.setAntiAlias(true);
		
		int top;
		/* calculate */
		if(calcFlag) {
			int margin;
			top = clientRect.top; margin = 0;
			int tmptop = top;
			calcFlag = false;
			for(int i=0; i<itemList.size(); i++) {
				itemRect.set(clientRect.left+margin, top, clientRect.right-margin, top);
				itemList.get(i).onDraw(cvs, itemRect, clientRect, true, needRedraw, i==0?null:itemList.get(i-1),i==itemList.size()-1?null:itemList.get(i+1));
				top+=itemRect.height();
			}
			mMemHeight = top-tmptop+30;
			if(mMemHeight < clientRect.height()) mMemHeight = clientRect.height();
		}
		
		/* draw background */
		paint.setColor(mBkClr); itemRect.set(clientRect);
		cvs.drawRect(getClientRect(), paint);
		
		/* render */
		if(itemList.size()==0 && mIsLoading) {
			int imgw = 25, imgh = 25;
			itemRect.set(clientRect.left+(clientRect.width()-imgw)/2, clientRect.top+(clientRect.height()-imgh)/2, clientRect.left+(clientRect.width()-imgw)/2+imgw, clientRect.top+(clientRect.height()-imgh)/2+imgh);
			paint.setColor(0x55000000);
			int tmpw = 23, tmph = 20;
			cvs.drawRoundRect(new RectF(itemRect.left-tmpw, itemRect.top-tmph, itemRect.right+tmpw, itemRect.bottom+tmph), 4, 4, paint);
			XGlobalData.imgSLoad[loadIndex].Draw(cvs, itemRect, 0, null);
			long curTime = SystemClock.uptimeMillis();
			if(curTime-prevTime > 100) {
				loadIndex++;
				prevTime = curTime;
			}
			if(loadIndex > 11) loadIndex = 0;
			needRedraw.value = true;
		}
		// Sticky titles: a TitleItem whose top has reached the client top is not drawn in place
		// but pushed into lastTitle. The first title below it is pushed too, so lastTitle[0] is
		// the pinned title and lastTitle[1] is the next one.
		BaseItem lastTitle[] = new BaseItem[2];
		int item_second_top = clientRect.top;
		boolean unlocked_ = false;
		int margin;
		top = mMemTop; margin = 0;
		int lastTitleIndex = -1;
		for(int i=0; i<itemList.size(); i++) {
			BaseItem item = itemList.get(i);
			itemRect.set(clientRect.left+margin, top, clientRect.right-margin, top+item.getHeight());
			boolean fb = true;
			if(item.getClass() == TitleItem.class) {
				if(itemRect.top <= clientRect.top) {
					unlocked_ = true; fb = false;
					appendItemToArray(lastTitle, item);
					lastTitleIndex=i;
					if(lastTitle[1] != null)
						item_second_top = itemRect.top;
				} else {
					if(unlocked_) {
						unlocked_ = false;
						appendItemToArray(lastTitle, item);
						if(lastTitle[1] != null)
							item_second_top = itemRect.top;
					}
				}
			}
			// Items wholly above the view, or starting more than half a screen below it, are
			// skipped. Their top is set to the client bottom so that press hit-testing, which uses
			// getTop, does not find them at stale positions.
			if(itemRect.bottom < getClientRect().top 
					|| itemRect.top > getClientRect().bottom+getClientRect().height()/2)
				fb = false;
			if(fb) {
				item.onDraw(cvs, itemRect, clientRect, false, needRedraw, i==0?null:itemList.get(i-1),i==itemList.size()-1?null:itemList.get(i+1));
				item.setTop(itemRect.top);
			} else item.setTop(clientRect.bottom);
			top+=itemRect.height();
		}
		// No title was found below the last one scrolled past, so the window shifts to leave that
		// title in slot 0 and null in slot 1.
		if(unlocked_) {
			appendItemToArray(lastTitle, null);
		}
		if(lastTitle[0] != null) {
			int itemtop1 = clientRect.top;
			// The next title pushes the pinned one upward. For example, with a pinned height of 40
			// and the next title 25 px below the client top, the pinned title is drawn 15 px above
			// the top.
			if(lastTitle[1] != null && item_second_top>clientRect.top && item_second_top<clientRect.top+lastTitle[0].getHeight())
				itemtop1 = item_second_top-lastTitle[0].getHeight();
			itemRect.set(clientRect.left+margin, itemtop1, clientRect.right-margin, itemtop1+lastTitle[0].getHeight());
			lastTitle[0].onDraw(cvs, itemRect, clientRect, false, needRedraw, lastTitleIndex<=0?null:itemList.get(lastTitleIndex-1),lastTitleIndex==itemList.size()-1?null:itemList.get(lastTitleIndex+1));
			lastTitle[0].setTop(itemRect.top);
		}
		floatItem = lastTitle[1];
		
		/* draw header refresh state */
		if(mMemTop > 0 && listener != null) {
			drawHeaderRefreshState(cvs, clientRect, paint, needRedraw);
		}
		
		/* scroll bar */
		if(mScrolVisible) {
			drawScrollBar(cvs, clientRect, paint, needRedraw);
		}
		
		/* scrolling */
		if(!mPointPressed && optionItem == null) {
			// Rubber band after release: the list moves back by a sixth of the overshoot per frame, at
			// least 1 px. For example, an overshoot of 60 moves by 10.
			if(mMemTop > clientRect.top) {
				scrolBarAlpha = 0xff; mSpeed = 0;
				int dis = (mMemTop-clientRect.top)/6;
				if(dis < 1) dis = 1;
				mMemTop -=dis;
				needRedraw.value = true;
			} else if(mMemTop+mMemHeight < clientRect.bottom) {
				scrolBarAlpha = 0xff; mSpeed = 0;
				int dis = (clientRect.bottom-mMemTop-mMemHeight)/6;
				if(dis < 1) dis = 1;
				mMemTop +=dis;
				needRedraw.value = true;
			} else if(Math.abs(mSpeed)>0.01f) {
				scrolBarAlpha = 0xff; mSpeed *= 0.95;
				mMemTop += mSpeed*20;
				
				needRedraw.value = true;
			}
		}
		// Programmatic scroll eases out: scrollDis of 100 becomes 60, 36, 21, and so on, moving
		// 40, 24, 15 px per frame. The int truncation takes it to 0, and then a pending option
		// item's editor is shown.
		if(Math.abs(scrollDis)>0) {
			int od = scrollDis;
			scrollDis *= 0.6f;
			mMemTop += od-scrollDis;
			if(scrollDis == 0 && optionItem != null)
				optionItem.showEditor();
			needRedraw.value = true;
		}
		if(mPointPressed) scrolBarAlpha = 0xff;
		
		if(XGlobalData.sShowMemory) {
			int extendVersion = XGlobalData.EXTEND_VERSION;
		}
		
		if(needRedraw.value) {
			// 1000/75 gives a 13 ms delay; the Runnable only calls postInvalidate, so frames keep
			// coming until nothing sets needRedraw.
			handler.postDelayed(scrTask, 1000/75);
		}
		
		} else {
			super.onDraw(cvs);
		}
	}
	private Handler handler = new Handler() {
		@Override 
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 1:
					postInvalidate();
					break;
			}
		    super.handleMessage(msg);
		}
	};
	int refresh_up_state = 0;
	/**
	 * Paints the pull-to-refresh header in the gap above mMemTop, in a 60 px band ending 60 px
	 * above mMemTop. State 0 draws the arrow turned -180 and state 1 draws it unturned. State 2
	 * animates the 12-frame spinner and asks for redraws.
	 */
	void drawHeaderRefreshState(Canvas cvs, Rect clientRect, Paint paint, BooleanContainer needRedraw) {
		Rect tmpRect = new Rect();
		int tmpHeight = 60, imgw = 27, imgh = 43, imgleft = 30;
		int tmptop = mMemTop-tmpHeight;
		//state string
		String strState = "";
		String strTime  = getRefreshUpTimeString();
		tmpRect.set(clientRect.left, tmptop-tmpHeight*2, clientRect.right, mMemTop);
		paint.setColor(0xff202020);
		cvs.drawRect(tmpRect, paint);
		if(refresh_up_state == 0) {
			tmpRect.set(imgleft, (tmpHeight-imgh)/2+tmptop, imgleft+imgw, (tmpHeight-imgh)/2+tmptop+imgh);
			XGlobalData.sImageRefreshUp.Draw(cvs, tmpRect, -180, needRedraw);
			strState = "下拉刷新";
		} else if(refresh_up_state == 1) {
			tmpRect.set(imgleft, (tmpHeight-imgh)/2+tmptop, imgleft+imgw, (tmpHeight-imgh)/2+tmptop+imgh);
			XGlobalData.sImageRefreshUp.Draw(cvs, tmpRect, 0, needRedraw);
			strState = "释放刷新";
		} else if(refresh_up_state == 2) {
			imgw = 25; imgh = 25;
			tmpRect.set(imgleft, (tmpHeight-imgh)/2+tmptop, imgleft+imgw, (tmpHeight-imgh)/2+tmptop+imgh);
			paint.setColor(0x55000000);
			XGlobalData.imgSLoad[refresh_loadIndex].Draw(cvs, tmpRect, 0, null);
			long curTime = SystemClock.uptimeMillis();
			if(curTime-refresh_prevTime > 100) {
				refresh_loadIndex++;
				refresh_prevTime = curTime;
			}
			if(refresh_loadIndex > 11) refresh_loadIndex = 0;
			needRedraw.value = true;
			strState = "正在更新";
		}
		tmpRect.set(0, tmptop, clientRect.width(), tmptop+tmpHeight/2);
		paint.setColor(0xffeeeeee);
		paint.setTextSize(14);
		Util.DrawXText(cvs, paint, strState, tmpRect, 41, 1);
		tmpRect.set(0, tmptop+tmpHeight/2, clientRect.width(), tmptop+tmpHeight);
		paint.setTextSize(10);
		paint.setColor(0xffaaaaaa);
		Util.DrawXText(cvs, paint, "上次更新:"+strTime, tmpRect, 33, 1.5f);
	}
	private String getSystemAvaialbeMemorySize() {
        long availableMemory = Runtime.getRuntime().freeMemory();
        long maxMemory = Runtime.getRuntime().maxMemory();
        long phyMemory = Runtime.getRuntime().totalMemory();
        String info = " Left:"+availableMemory/1024/1024L+" MAX:"+maxMemory/1024/1024L +" TOTAL:"+(phyMemory/1024/1024L)
        			+" RES:"+((VMRuntime.getRuntime().getExternalBytesAllocated()+phyMemory)/1024/1024L)
        			+" EXT:"+((VMRuntime.getRuntime().getExternalBytesAllocated())/1024/1024L);

        return info;
    }
	final class TimerTask implements Runnable {
		TimerTask(int w) {
			what = w;
		}
		@Override
		public void run() {
			XListView.this.postInvalidate();
		}
		int what;
	}
	/**
	 * The first sample fills both slots, so a press with no drag gives a zero step and no fling.
	 */
	void addValues(float y, boolean first) {
		yValues[0] = first?y:yValues[1];
		yValues[1] = y;
	}
	/**
	 * Hit-tests against the tops stored by the last draw and forwards the press to the first item
	 * whose span strictly contains y. That index is kept so drag and release go to the same item.
	 */
	public boolean OnPointerPressed(float x, float y) {
		updateEditor();
		mSpeed = 0; mPointPressed = true; mPointPressY = y;
		mPointPressTop = mMemTop;
		addValues(y, true);
		int itemtop = mMemTop;
		mPressedItemIndex = -1;
		for(int i=0; i<itemList.size(); i++) {
			int top = itemList.get(i).getTop();
			if(y > top && y < itemList.get(i).getHeight()+top) {
				mPressedItemIndex = i;
				boolean b = itemList.get(i).OnPointerPressed(x, y);
				break;
			}
			int top1 = top+itemList.get(i).getHeight();
		}
		postInvalidate();
		return super.OnPointerPressed(x, y);
	}
	
	/**
	 * Damping factor for overscroll drags. With a client height of 800 and a raw overshoot of 200,
	 * the rate is (800-200)/800 = 0.75, so the whole drag distance is scaled by it.
	 */
	float getDecelerateRate(float dis) {
		Rect client = getClientRect();
		return (client.height()-Math.abs(dis))/(float)client.height();
	}
	int mPressedItemIndex = -1;
	/**
	 * A pressed item that handles the drag stops list scrolling for that event.
	 */
	public boolean OnPointerDragged(float x, float y) {
		if(mPressedItemIndex >= 0 && mPressedItemIndex < itemList.size()) {
			if(itemList.get(mPressedItemIndex).OnPointerDragged((int)x, (int)y)) return true;
		}
		addValues(y, false);
		/* head decelerate */
		Rect client = getClientRect(); 
		client.top+=mTopSpace; client.bottom-=mBottomSpace;
		float dis = y-mPointPressY;
		float rate = 1.0f;
		if(mPointPressTop+dis>client.top) rate = getDecelerateRate(mPointPressTop+dis-client.top);
		if(mPointPressTop+mMemHeight+dis<client.bottom) rate = getDecelerateRate(mPointPressTop+mMemHeight+dis-client.bottom);
		mMemTop = mPointPressTop+(int)(dis*rate);
		
		// Refresh states: 0 means pulled, 1 means past 80 px and ready, 2 means loading. While
		// loading, the top inset follows mMemTop between 0 and 80, so the header stays exactly as
		// open as the pull.
		if(listener != null) {
			if(listener.IsLoadingState()) refresh_up_state = 2;
			else refresh_up_state = 0;
			if(mMemTop <= 0) {
				if(refresh_up_state == 2) {
					setTopSpace(0);
				} else {
					refresh_up_state = 0;
				}
			} else if(mMemTop > 0 && mMemTop <= 80){
				if(refresh_up_state == 2) {
					setTopSpace(mMemTop);
				} else {
					refresh_up_state = 0;
				}
			} else 
			if(mMemTop > 80 && refresh_up_state != 2)
				refresh_up_state = 1;
		}
		
		postInvalidate();
		return super.OnPointerDragged(x, y);
	}
	long prev_refresh_up_time = 0;
	/**
	 * Elapsed time since the last EndRefreshUp, formatted in the largest whole unit. For example,
	 * 125000 ms gives seconds 125, minutes 2 and hours 0, so the minutes text with 2 is used. A
	 * zero stored time gives the zero-seconds text.
	 */
	String getRefreshUpTimeString() {
		long cur_time = 0;
		if(prev_refresh_up_time == 0) cur_time = 0;
		else cur_time = SystemClock.uptimeMillis()-prev_refresh_up_time;
		// seconds
		long seconds = cur_time/1000;
		long minutes = cur_time/60000;
		long houres = cur_time/3600000;
		String time;
		if(seconds == 0) time = "刚刚";
		else if(minutes == 0) time = seconds+"秒前";
		else if(houres == 0) time = minutes+"分钟前";
		else time = houres+"小时前";
		return time;
	}
	/**
	 * Finishes a refresh: stores the time for the header's elapsed text, returns to state 0 and
	 * closes the header inset.
	 */
	public void EndRefreshUp() {
		prev_refresh_up_time = SystemClock.uptimeMillis();
		refresh_up_state = 0;
		setTopSpace(0);
		postInvalidate();
	}
	/**
	 * Release order matters: the pressed item may consume the release first. Otherwise the
	 * keyboard is hidden unless an option item is editing. Then the last drag step sets the fling:
	 * a 40 px step adds 2 to mSpeed, and the first frame moves 38 px.
	 */
	public boolean OnPointerReleased(float x, float y) {
		mPointPressed = false;
		if(mPressedItemIndex >= 0 && mPressedItemIndex < itemList.size()) {
			if(itemList.get(mPressedItemIndex).OnPointerReleased((int)x, (int)y)) return true;
		}
		if(optionItem == null) {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			//hide keyboard
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
		if(Math.abs(yValues[1]-yValues[0]) > 10)
			mSpeed+=(yValues[1]-yValues[0])/20;
		// Releasing more than 80 px down starts a refresh only once: state 2, a top inset of 80
		// that holds the header open, and then the listener callback.
		if(listener != null && mMemTop>80) {
			if(refresh_up_state != 2) {
				refresh_up_state = 2;
				setTopSpace(80);
				postInvalidate();
				listener.onRefreshUpRelease(this);
			}
		}
		postInvalidate();
		return super.OnPointerReleased(x, y);
	}
	/* scroll bar info */
	int scrolBarAlpha = 255;
	static final int scrollimgw = 7, scrollimgh = scrollimgw;
	/**
	 * Thumb position is proportional to the scroll offset. With top 0, height 800, content 2400
	 * and mMemTop -800, the thumb spans 266 to 534. It is grown to at least 21 px, clamped inside
	 * the client rect, and drawn as top cap, bottom cap and stretched middle.
	 */
	void drawScrollBar(Canvas cvs, Rect clientRect, Paint paint, BooleanContainer needRedraw) {
		if(mMemHeight>clientRect.height() || scrolBarAlpha != 0) {
			int scrTop = clientRect.top+(clientRect.top-mMemTop)*clientRect.height()/mMemHeight;
			int scrBottom = clientRect.bottom-
					(mMemHeight-clientRect.height()-(clientRect.top-mMemTop))*clientRect.height()/mMemHeight;
			int scrollWidth = scrollimgw;
			int miniHeight = scrollimgh+7+7;
			if(scrBottom-scrTop<miniHeight) {
				int dis = miniHeight-(scrBottom-scrTop);
				scrTop -= dis/2; 
				scrBottom += dis/2;
			}
			if(scrTop < clientRect.top) scrTop = clientRect.top;
			if(scrTop > clientRect.bottom-miniHeight) scrTop = clientRect.bottom-miniHeight;
			if(scrBottom < miniHeight) scrBottom = miniHeight;
			if(scrBottom > clientRect.bottom) scrBottom = clientRect.bottom;
			
			Rect tmpRect = new Rect(clientRect.right-scrollWidth-3, scrTop, clientRect.right-3, scrBottom);
			paint.setAlpha(scrolBarAlpha);
			scrolBarAlpha = (int)(scrolBarAlpha*0.8f);
			paint.setAntiAlias(true);
			Rect rectpart = new Rect(tmpRect);
			rectpart.bottom = rectpart.top+scrollimgh;
			XGlobalData.mImgScrolTop.Draw(cvs, rectpart, 0, paint, null);
			rectpart.set(tmpRect);
			rectpart.top = rectpart.bottom-scrollimgh;
			XGlobalData.mImgScrolBottom.Draw(cvs, rectpart, 0, paint, null);
			rectpart.set(tmpRect);
			rectpart.top = rectpart.top+scrollimgh;
			rectpart.bottom = rectpart.bottom-scrollimgh;
			XGlobalData.mImgScrolMid.Draw(cvs, rectpart, 0, paint, null);
			if(scrolBarAlpha > 0)
				needRedraw.value = true;
		}
	}
	int loadIndex = 0, refresh_loadIndex = 0;
	long prevTime = 0, refresh_prevTime = 0;
}
