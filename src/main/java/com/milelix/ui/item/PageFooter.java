/*
 * A list item that adds nothing to BaseItem.
 */
package com.milelix.ui.item;

import com.milelix.ui.control.XListView;

public class PageFooter extends BaseItem {

	public PageFooter(XListView parent) {
		super(parent);
	}

}
