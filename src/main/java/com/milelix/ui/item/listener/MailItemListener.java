package com.milelix.ui.item.listener;

import com.milelix.ui.item.MailItem;

/**
 * 一般的邮件项点击处理回调接口（包含删除、点赞、回复）
 * 
 * 
 */
public abstract class MailItemListener {
	/**
	 * 点击邮件回调
	 */
	public abstract void onClicked(MailItem item);
	/**
	 * 点击删除按钮回调
	 */
	public abstract void onDeleteClicked(MailItem item);
	/**
	 * 点击点赞按钮
	 */
	public abstract void onThumbClicked(MailItem item);
	/**
	 * 点击回复按钮
	 */
	public abstract  void onFeedBackClicked(MailItem item);
}
