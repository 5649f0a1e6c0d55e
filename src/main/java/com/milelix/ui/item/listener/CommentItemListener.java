package com.milelix.ui.item.listener;

import com.milelix.ui.item.CommentItem;

/**
 * 评论项监听
 * 
 * 
 */
public abstract class CommentItemListener {
	/**
	 * 监听回调
	 * @param item
	 * 			评论项
	 * @param clkType
	 * 			点击类型
	 * @param idx
	 * 			评论索引
	 */
	public abstract void onClick(CommentItem item, CommentItem.clickType clkType, int idx);
}
