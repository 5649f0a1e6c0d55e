/*
 * Lays out image tiles in a grid four per row, ending with an "add" tile loaded from assets.
 * addItem always inserts before the add tile, so the add tile stays last. onDraw stores each
 * tile's rectangle in its ImgInfo. OnPointerReleased hit-tests those rectangles: the last tile
 * fires onAddButtonClicked, and any other tile fires onImageClicked with its index.
 */
package com.milelix.ui.item;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.milelix.image.XImage;
import com.milelix.ui.control.XListView;
import com.milelix.ui.item.listener.UploadImgListItemListener;
import com.milelix.util.BooleanContainer;

import java.util.ArrayList;

public class UploadImgListItem extends BaseItem
{
	public class ImgInfo
	{
		public XImage img = null;
		public String strFile = "";
		/**
		 * Set during drawing, so it stays null until the first draw pass.
		 */
		public Rect rect = null;
	}
	ArrayList<ImgInfo> mImgList = new ArrayList<ImgInfo>();
	UploadImgListItemListener mListenter = null;
	public UploadImgListItem(XListView parent, UploadImgListItemListener listener)
	{
		super(parent);
		mListenter = listener;
		ImgInfo info = new ImgInfo();
		info.img = new XImage();
		info.img.LoadAssetsImage("add.png", mParent.getContext());
		info.strFile = "add.png";
		mImgList.add(info);
	}
	public void addItem(String strFile)
	{
		ImgInfo info = new ImgInfo();
		info.img = new XImage();
		info.img.LoadImage(strFile);
		// The full image is replaced by a 100x100 thumbnail.
		info.img = info.img.getThumbImage(100, 100, true);
		info.strFile = strFile;
		// Inserts at size - 1 to keep the add tile last; with an empty list nothing is added.
		if(mImgList.size() > 0)
			mImgList.add(mImgList.size() - 1, info);
	}
	public int getItemCount()
	{
		return mImgList.size();
	}
	public ImgInfo getItem(int index)
	{
		if(index >= 0 && index < mImgList.size())
		{
			return mImgList.get(index);
		}
		return null;
	}
	public void removeItem(int index)
	{
		// Removing the last index removes the add tile, after which the last remaining image
		// becomes the tile that fires onAddButtonClicked.
		mImgList.remove(index);
	}
	@Override
	public void onDraw(Canvas cvs, Rect itemRect, Rect parentRect,
			boolean calculate, BooleanContainer needRedraw, BaseItem prevItem,
			BaseItem nextItem)
	{
		super.onDraw(cvs, itemRect, parentRect, calculate, needRedraw, prevItem, nextItem);
		int margin = 10;
		// Four columns and five 10px gaps: a 450-wide item gives (450 - 50) / 4 = 100 per tile.
		int imgWidth = (itemRect.width() - margin * 5) / 4;
		if(calculate)
		{
			// Row count is n / 4 rounded up. For example, 5 tiles of width 100 give 2 * (10 + 100)
			// + 10 = 230.
			mHeight = (mImgList.size() % 4 == 0 ? mImgList.size() / 4*(margin + imgWidth) 
					: (mImgList.size() / 4 + 1) * (margin + imgWidth)) + margin;
			itemRect.bottom = itemRect.top + mHeight;
		}
		else
		{
			int tmpLeft = 0;
			int tmpTop = itemRect.top;
			Rect tmpRect = new Rect();
			for(int i = 0; i < mImgList.size(); i++)
			{
				ImgInfo info = mImgList.get(i);
				if(info.img != null)
				{
					tmpRect.set(tmpLeft + margin, tmpTop + margin, 
							tmpLeft + margin + imgWidth, tmpTop + margin + imgWidth);
					info.img.Draw(cvs, tmpRect, 0, needRedraw);
					info.rect = new Rect(tmpRect);
					Paint paint = new Paint();
					paint.setColor(Color.BLACK);
					paint.setStyle(Paint.Style.STROKE);
					cvs.drawRect(tmpRect, paint);
				}
				tmpLeft += margin + imgWidth;
				// After every fourth tile, drawing moves back to the left edge and down one row.
				if((i + 1)% 4 == 0)
				{
					tmpLeft = 0;
					tmpTop += margin + imgWidth;
				}
			}
		}
	}
	@Override
	public boolean OnPointerPressed(float x, float y)
	{
		return super.OnPointerPressed(x, y);
	}
	@Override
	public boolean OnPointerReleased(float x, float y)
	{
		for(int i = 0; i < mImgList.size(); i++)
		{
			ImgInfo info = mImgList.get(i);
			if(info.rect.contains((int)x, (int)y))
			{
				// The last entry is always the add tile, as long as the list keeps it there.
				if(i == mImgList.size() -1)
				{
					if(mListenter != null)
						mListenter.onAddButtonClicked(this);
				}
				else
				{
					if(mListenter != null)
						mListenter.onImageClicked(this, i);
				}
			}
		}
		return super.OnPointerReleased(x, y);
	}
}
