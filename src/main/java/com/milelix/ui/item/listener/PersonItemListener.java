package com.milelix.ui.item.listener;

import com.milelix.ui.item.PersonItem;

/**
 * 点击PersonItem监听接口
 * 
 * 
 */
public abstract class PersonItemListener {
	/**
	 * 回调
	 * @param item
	 * 			被点击的人员项
	 * @param type
	 * 			点击项类别
	 */
	public abstract void onClick(PersonItem item, PersonItem.enPersonClickType type);
}
