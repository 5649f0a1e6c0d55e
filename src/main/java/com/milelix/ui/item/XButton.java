package com.milelix.ui.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;

import com.milelix.image.XImage;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

import java.util.ArrayList;

/**
 * 按钮列类
 * 
 *
 */
public class XButton {

	//加载时的动画
	protected int loadIndex = 0;
	protected boolean bLoadState = false;

	//按钮被选中项
	protected int curSel = 0;
	protected int curSelBack = 0;
	//按钮列数据
	protected ArrayList<ItemData> itemList;
	protected Context parent;

	//按钮列背景色(为0不画背景色)
	protected int bkclr = 0;
	//按钮列背景图片
	protected XImage imgLeft;
	protected XImage imgCenter;
	protected XImage imgRight;
	//背景选中时图片
	protected XImage imgLeftSel;
	protected XImage imgCenterSel;
	protected XImage imgRightSel;

	protected boolean bDrawBk = true;
	protected int textColor = Color.WHITE;
	
	protected boolean mBoldText = true;
	protected float mBkRoundRadius = 4;	//按钮边框圆角大小
	protected int mTextSize = 15;
	
	/**
	 * 按钮列项Class
	 * 
	 */
	class ItemData {
		String strTitle = null;			//按钮标题
		XImage imgIcon = null;			//按钮图片
		Rect rect = new Rect();			//按钮响应区域
		public ItemData(String title) {
			strTitle = title;
		}
		public ItemData(XImage icon) {
			imgIcon = icon;
		}
	}

	/**
	 * 构造函数
	 * 
	 * @param c
	 * 		    父Activity
	 * @param imgLeft
	 * 			左侧图片
	 * @param imgCenter
	 * 			中间图片
	 * @param imgRight
	 * 			右侧图片
	 * @param imgLeftSel
	 * 			左侧选中图片
	 * @param imgCenterSel
	 * 			中间选择图片
	 * @param imgRightSel
	 * 			右侧选择图片
	 * @param defaultSel
	 * 			默认选中的按钮
	 */
	public XButton(Context c, XImage imgLeft, XImage imgCenter, XImage imgRight,
			XImage imgLeftSel, XImage imgCenterSel, XImage imgRightSel, int defaultSel)
	{
		this.parent = c;
		this.itemList = new ArrayList<ItemData>();
		this.imgLeft = imgLeft;
		this.imgCenter = imgCenter;
		this.imgRight = imgRight;
		this.imgLeftSel = imgLeftSel;
		this.imgCenterSel = imgCenterSel;
		this.imgRightSel = imgRightSel;
		this.curSel = defaultSel;
		this.curSelBack = defaultSel;
	}

	/**
	 * 添加按钮项（文本）
	 * 
	 * @param title
	 * 			按钮项文本
	 */
	public void addItem(String title) {
		this.itemList.add(new ItemData(title));
	}
	/**
	 * 添加按钮项（图片）
	 * 
	 * @param img
	 * 			按钮项图片
	 */
	public void addItem(XImage img) {
		this.itemList.add(new ItemData(img));
	}
	/**
	 * 获取按钮列按钮的数量
	 * 
	 * @return
	 * 		  按钮列按钮的数量
	 */
	public int getItemCount() {
		return this.itemList.size();
	}
	/**
	 * 清空按钮列
	 * 
	 * @return 无
	 */
	public void resetItem() {
		this.itemList.clear();
	}
	/**
	 * 获取某一个按钮项的响应区域
	 * 
	 * @param i
	 * 			按钮项索引值
	 * @return
	 * 			按钮项的响应区域
	 */
	public Rect getItemRect(int i) {
		// A valid index returns the stored Rect itself, so caller edits hold until the next
		// drawBody replaces it; an invalid index gets a fresh empty Rect.
		if (i >= 0 && i < itemList.size())
			return this.itemList.get(i).rect;
		else
			return new Rect();
	}
	/**
	 * 根据索引值访问按钮项的标题
	 * 
	 * @param i
	 * 			按钮项索引值
	 * @return
	 * 			按钮项文字
	 */
	public String getItemTitle(int i) {
		if (i >= 0 && i < itemList.size())
			return this.itemList.get(i).strTitle;
		else
			return null;
	}
	/**
	 * 判断此按钮项的类型（图片类型）
	 * 
	 * @param i
	 * 			按钮项索引值
	 * @return
	 * 			是否为图片项
	 */
	public boolean isImageItem(int i) {
		if (i >= 0 && i < itemList.size())
			return this.itemList.get(i).imgIcon != null;
		else
			return false;
	}
	/**
	 * 设置选中项
	 * 
	 * @param i
	 * 			按钮项选中值
	 */
	public void setCurSel(int i) {
		this.curSel = i;
		// curSel accepts any value, so an out-of-range index leaves no item drawn as selected,
		// while curSelBack keeps the last in-range selection for getLastSel.
		if (i >= 0 && i < itemList.size()) {
			this.curSelBack = i;
		}
	}
	/**
	 * 获取上一次选中项
	 * @return
	 * 			上一次选中项
	 */
	public int getLastSel(){
		return curSelBack;
	}
	/**
	 * 使能背景颜色
	 * @param clr
	 * 			背景颜色
	 */
	public void enableBkColor(int clr) {
		bkclr = clr;
	}
	/**
	 * 获取背景颜色
	 * @return
	 * 			背景颜色值，0表示无背景
	 */
	public int getBkColor() {
		return bkclr;
	}

	/**
	 * 设置XButton是否显示加载过程
	 * 
	 * @param value
	 * 			bool值
	 * @return 无
	 */
	public void setLoadState(boolean value)
	{
		bLoadState = value;
	}
	/**
	 * 获取加载状态
	 * 
	 * @return
	 * 		  是否显示加载过程
	 */
	public boolean getLoadState()
	{
		return bLoadState;
	}
	
	public void setDrawBackground(boolean value){
		bDrawBk = value;
	}

	public int getTitleColor(){
		return textColor;
	}
	
	public void setTitleColor(int clr){
		textColor = clr;
	}
	
	public void setBoldText(boolean value){
		mBoldText = value;
	}
	public void setTextSize(int size){
		mTextSize = size;
	}
	public void setBkRoundRadius(float value){
		mBkRoundRadius = value;
	}
	
	/**
	 * 画XButton
	 * 
	 * @param cvs
	 * 			画布
	 * @param dst
	 * 			矩形位置
	 * @return 无
	 */
	public void drawBody(Canvas cvs, Rect dst) {
		// An empty list draws nothing, not even the background color.
		if (itemList.size() == 0)
			return;
		
		// A color value of 0 means no background fill.
		if(bkclr != 0){
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(bkclr);
			
			RectF rect = new RectF(dst);
			cvs.drawRoundRect(rect, mBkRoundRadius, mBkRoundRadius, paint);
		}
		
		if (itemList.size() == 1) {
			ItemData item = itemList.get(0);
			// With a single item, a curSel of 0 draws it with the *Sel images, and any other value
			// draws the normal images.
			boolean sel = curSel != 0;
			
			if(bDrawBk)
				drawWholeItem(cvs, dst, sel?imgLeft:imgLeftSel, sel?imgCenter:imgCenterSel, sel?imgRight:imgRightSel);
			
			drawTitle(cvs, item, dst);
			item.rect = new Rect(dst);
		}
		else {
			// Integer division happens before the float conversion, so leftover pixels are
			// dropped: a width of 100 with 3 items gives 33 each, and the last item ends at
			// left+99.
			float itemWidth = dst.width() / itemList.size();
			for (int i=0; i<itemList.size(); i++) {
				Rect tmpRect = new Rect(dst);
				ItemData item = itemList.get(i);
				// sel is true for every item other than curSel and then picks the normal images;
				// only the current item gets the *Sel images.
				boolean sel = (i != curSel);

				tmpRect.left = dst.left + (int)(i * itemWidth);
				tmpRect.right = tmpRect.left + (int)itemWidth;
				
				if(bDrawBk)
					drawWholeItem(cvs, tmpRect, sel?imgLeft:imgLeftSel, sel?imgCenter:imgCenterSel, sel?imgRight:imgRightSel);
				drawTitle(cvs, item, tmpRect);
				// Hit rects are rebuilt on every draw, and they stay empty until the first
				// drawBody.
				item.rect = new Rect(tmpRect);
			}
		}
	}
	
	/**
	 * 绘制按钮文字或图标
	 * 
	 * @param cvs
	 * 			画板
	 * @param item
	 * 			按钮项类
	 * @param dst
	 * 			区域
	 */
	private void drawTitle(Canvas cvs, ItemData item, Rect dst)
	{
		// 绘制按钮文字或图标
		if (this.bLoadState) {
			int imgW = 25;
			int imgH = 25;
			// While loading, a fixed 25x25 frame is centered in the item in place of the title and
			// icon.
			XGlobalData.imgSLoad[loadIndex].Draw(cvs, new Rect(dst.left+(dst.width()-imgW)/2,
					dst.top+(dst.height()-imgH)/2, dst.left+(dst.width()-imgW)/2+imgW, dst.top+(dst.height()-imgH)/2+imgH), 0, null);
			long curTime = SystemClock.uptimeMillis();
			// loadIndex and prevTime are shared by all items, so the animation advances at most
			// one frame per 100 ms, and only while drawBody keeps being called.
			if((curTime - prevTime) > 100 )
			{
				loadIndex++;
				prevTime = curTime;
			}
			// Frames cycle from 0 to 11, so XGlobalData.imgSLoad must hold at least 12 entries.
			if (loadIndex > 11){
				loadIndex = 0;
			}
		}
		else {
			if (item.strTitle != null) {
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setTextSize(mTextSize);
				paint.setColor(textColor);
				paint.setFakeBoldText(mBoldText);
				Util.DrawXText(cvs, paint, item.strTitle, dst, 37, 1);
			}
			if (item.imgIcon != null) {
				int imgW = item.imgIcon.getWidth();
				int imgH = item.imgIcon.getHeight();
				// The icon keeps its own size and is centered: a 40-wide icon in a 100-wide area
				// starts at left+30, and a larger icon overflows the area.
				item.imgIcon.Draw(cvs, new Rect(dst.left+(dst.width()-imgW)/2,
						dst.top+(dst.height()-imgH)/2, dst.left+(dst.width()-imgW)/2+imgW, dst.top+(dst.height()-imgH)/2+imgH), 0, null);
			}
		}
	}
	
	/**
	 * 绘制左侧按钮项
	 * @param cvs
	 * 			画板
	 * @param dst
	 * 			区域
	 * @param imgLeft
	 * 			左侧图片
	 * @param imgCenter
	 * 			中间图片
	 */
	private void drawLeftItem(Canvas cvs, Rect dst, XImage imgLeft, XImage imgCenter)
	{
		// 绘制左侧按钮项
		int leftW = imgLeft.getWidth();
		Rect tmpRect = new Rect(dst);
		tmpRect.right = tmpRect.left + leftW;
		imgLeft.Draw(cvs, tmpRect, 0, null);
		Rect tmpRect1 = new Rect(dst);
		tmpRect1.left = tmpRect1.left + leftW;
		imgCenter.Draw(cvs, tmpRect1, 0, null);
	}
	/**
	 * 绘制右侧按钮项
	 * @param cvs
	 * 			画板
	 * @param dst
	 * 			区域
	 * @param imgRight
	 * 			右侧图片
	 * @param imgCenter
	 * 			中间图片
	 */
	private void drawRightItem(Canvas cvs, Rect dst, XImage imgRight, XImage imgCenter)
	{
		// 绘制右侧按钮项
		int rightW = imgRight.getWidth();
		Rect tmpRect = new Rect(dst);
		tmpRect.left = tmpRect.right - rightW;
		imgRight.Draw(cvs, tmpRect, 0, null);
		Rect tmpRect1 = new Rect(dst);
		tmpRect1.right = tmpRect1.right - rightW;
		imgCenter.Draw(cvs, tmpRect1, 0, null);
	}
	/**
	 * 绘制中间按钮项
	 * @param cvs
	 * 			画板
	 * @param dst
	 * 			区域
	 * @param imgCenter
	 * 			中间图片
	 */
	private void drawCenterItems(Canvas cvs, Rect dst, XImage imgCenter)
	{
		// 绘制中间按钮项
		imgCenter.Draw(cvs, dst, 0, null);
	}
	/**
	 * 绘制完整按钮项
	 * @param cvs
	 * 			画板
	 * @param dst
	 * 			区域
	 * @param imgLeft
	 * 			左侧图片
	 * @param imgCenter
	 * 			中间图片
	 * @param imgRight
	 * 			右侧图片
	 */
	private void drawWholeItem(Canvas cvs, Rect dst, XImage imgLeft, XImage imgCenter, XImage imgRight) {
		// 左侧
		int leftW = imgLeft.getWidth();
		Rect tmpRect = new Rect(dst);
		tmpRect.right = tmpRect.left + leftW;
		imgLeft.Draw(cvs, tmpRect, 0, null);
		// 右侧
		int rightW = imgRight.getWidth();
		Rect tmpRect1 = new Rect(dst);
		tmpRect1.left = tmpRect1.right - rightW;
		imgRight.Draw(cvs, tmpRect1, 0, null);
		// 中部
		Rect tmpRect2 = new Rect(dst);
		tmpRect2.left = tmpRect2.left + leftW;
		tmpRect2.right = tmpRect2.right - rightW;
		// The center image fills only the span between the widths of the two end caps.
		imgCenter.Draw(cvs, tmpRect2, 0, null);
	}
	
    /**
     * Time of the last loading frame step, taken from SystemClock.uptimeMillis.
     */
    long prevTime=0;
}
