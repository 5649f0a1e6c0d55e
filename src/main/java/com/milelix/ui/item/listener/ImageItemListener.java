package com.milelix.ui.item.listener;

import com.milelix.ui.item.ImageItem;

/**
 * 图片监听器
 * 
 * 
 */
public abstract class ImageItemListener {

	/**
	 * Stays null unless a subclass assigns it, and getData returns it unchanged.
	 */
	protected Object data = null;
	
	/**
	 * 点击效果
	 * 
	 * @param item
	 * 			图片
	 * @param obj
	 * 			对象
	 * @return 无
	 */
	public abstract void OnClick(ImageItem item, Object obj);
	
	/**
	 * 获取数据对象
	 * 
	 * @return
	 * 		  数据对象
	 */
	public Object getData()
	{
		return this.data;
	}
}
