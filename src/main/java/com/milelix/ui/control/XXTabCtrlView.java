/*
 * An XBaseView subclass that adds nothing beyond the base constructor.
 */
package com.milelix.ui.control;

import android.content.Context;

public class XXTabCtrlView extends XBaseView {

	public XXTabCtrlView(Context context) {
		super(context);
	}
}
