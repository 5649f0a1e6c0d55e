/*
 * Callback that XButtonView invokes when its button is tapped.
 */
package com.milelix.ui.control;

public abstract class XButtonViewListener {
	public abstract void onClicked(XButtonView view);
}
