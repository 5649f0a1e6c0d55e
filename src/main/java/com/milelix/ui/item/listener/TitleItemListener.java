package com.milelix.ui.item.listener;

import com.milelix.ui.item.TitleItem;

/**
 * 标题项监听接口
 * 
 * 
 */
public abstract class TitleItemListener {
	/**
	 * 调用
	 * @param item
	 * 			事件源
	 */
	public abstract void OnClick(TitleItem item);
}
