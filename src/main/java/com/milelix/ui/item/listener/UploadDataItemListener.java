package com.milelix.ui.item.listener;

import com.milelix.ui.item.UploadDataItem;

/**
 * 对草稿元素做操作的监听
 * 
 * 
 */
public abstract class UploadDataItemListener {
	/**
	 * 删除按钮按下的回调
	 * @param item
	 * 			需要处理的Item项
	 */
	public abstract void onDeleteClicked(UploadDataItem item);
	
	/**
	 * 刷新按钮的回调
	 * @param item
	 * 			需要处理的Item项
	 */
	public abstract void onRefreshClicked(UploadDataItem item);
}
