/*
 * Receives the index of the tapped title bar item.
 */
package com.milelix.ui.control;

public interface ITitleBarListener {
	public void OnTitleBarItemClicked(int index);
}
