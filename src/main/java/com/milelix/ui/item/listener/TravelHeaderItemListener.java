package com.milelix.ui.item.listener;

import com.milelix.ui.item.TravelHeaderItem;

/**
 * 行程头监听
 * 
 * 
 */
public abstract class TravelHeaderItemListener {
	/**
	 * 回调
	 * @param item
	 * 			被点击的行程项
	 */
	public abstract void onTravelHeaderClick(TravelHeaderItem item);
}
