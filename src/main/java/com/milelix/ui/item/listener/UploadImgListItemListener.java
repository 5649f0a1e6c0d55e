package com.milelix.ui.item.listener;

import com.milelix.ui.item.UploadImgListItem;

/**
 * 上传图像列表项监听
 * 
 * 
 */
public abstract class UploadImgListItemListener {
	/**
	 * 图片点击回调
	 * @param item
	 * 			图片列表项
	 * @param idx
	 * 			点击图片索引
	 */
	public abstract void onImageClicked(UploadImgListItem item, int idx);
	/**
	 * 点击添加图片按钮回调
	 * @param item
	 * 			图片列表项
	 */
	public abstract void onAddButtonClicked(UploadImgListItem item);
}
