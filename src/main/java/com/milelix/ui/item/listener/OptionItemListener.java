package com.milelix.ui.item.listener;

import com.milelix.ui.item.OptionItem;

/**
 * 选择项监听接口
 * 
 * 
 */
public abstract class OptionItemListener {
	/**
	 * 点击按钮调用
	 * @param optItem
	 * 			选择模块
	 */
	public abstract void onButtonClicked(OptionItem optItem);
	/**
	 * 编辑点击调用
	 * @param optItem
	 * 			选择模块
	 */
	public abstract void onEditClicked(OptionItem optItem);
	/**
	 * 点顶部标题点击调用
	 * @param optItem
	 * 			选择模块
	 */
	public abstract void onHeaderClicked(OptionItem optItem);
	/**
	 * 点选项点击调用
	 * @param optItem
	 * 			选择模块
	 */
	public abstract void onItemClicked(OptionItem optItem);
}
