/*
 * An AbsoluteLayout subclass that only forwards the context constructor.
 */
package com.milelix.ui.control;

import android.content.Context;
import android.widget.AbsoluteLayout;

public class XPageLayout extends AbsoluteLayout {

	public XPageLayout(Context context) {
		super(context);
	}
}
