package com.milelix.ui.item.listener;

import com.milelix.ui.item.ImageBookItem;

/**
 * 图片书项目点击监听
 * 
 * 
 */
public abstract class ImageBookItemListener {
	/**
	 * 此方法是发生点击事件后执行这里的操作
	 * 
	 * @param item
	 * 			触发事件的图片书项
	 */	
	public abstract void OnClick(ImageBookItem item);
}
