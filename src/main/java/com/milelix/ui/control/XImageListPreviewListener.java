/*
 * Callback for taps on a preview item; returning true moves the selection.
 */
package com.milelix.ui.control;

public abstract class XImageListPreviewListener {
	//点击某图片
	//返回true则改变选中指针，否则不改变
	public abstract boolean OnClickItem( int index );
}
