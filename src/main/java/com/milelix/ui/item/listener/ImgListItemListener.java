package com.milelix.ui.item.listener;

import com.milelix.ui.item.ImgListItem;

/**
 * 点击按钮监听
 * 
 * 
 */
public abstract class ImgListItemListener {
	/**
	 * 回调
	 * @param item
	 * 			图像列表项
	 * @param idx
	 * 			图片索引
	 */
	public abstract void OnClick(ImgListItem item, int idx);
	/**
	 * 图片重新下载完成后的回调
	 * @param item
	 * 			图片列表项
	 */
	public abstract void OnImageRedownloadCompleted(ImgListItem item);
}
