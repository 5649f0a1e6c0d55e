package com.milelix.ui.item.listener;

import com.milelix.ui.item.ListItem;

/**
 * 列表项点击监听接口
 * 
 * 
 */
public abstract class ListItemListener {
	/**
	 * 点击列表项监听器
	 * @param item
	 * 			事件源
	 */
	public abstract void onItemClicked(ListItem item);
}
