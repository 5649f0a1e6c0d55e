package com.milelix.ui.item.listener;

import com.milelix.ui.item.ButtonItem;

/**
 * 按钮项点击监听接口
 * 
 * 
 */
public abstract class ButtonItemListener {
	/**
	 * 点击按钮项触发
	 */
	public abstract void onClick(ButtonItem button);
}
