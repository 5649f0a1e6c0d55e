package com.milelix.ui.item.listener;

import com.milelix.ui.item.DBImageItem;

/**
 * 分享项监听器
 * 
 * 
 */
public abstract class DBImageItemListener {
	/**
	 * 回调
	 * @param item
	 * 			分享图片项
	 * @param i
	 * 			分享图片在分享列表中索引
	 */
	public abstract void onDBImageItemClick(DBImageItem item, int i);
}
