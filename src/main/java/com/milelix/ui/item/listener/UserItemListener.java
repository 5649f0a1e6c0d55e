package com.milelix.ui.item.listener;

import com.milelix.ui.item.UserItem;

/**
 * 用户项监听接口
 * 
 * 
 */
public abstract class UserItemListener {

	/**
	 * 点击图像
	 * 
	 * @param item
	 * 			用户项
	 * @return 无
	 */
	public abstract void onHeaderClick(UserItem item);
	
	/**
	 * 点击按钮
	 * 
	 * @param item
	 * 			用户项
	 * @return 无
	 */
	public abstract void onButtonClick(UserItem item);
	
}
