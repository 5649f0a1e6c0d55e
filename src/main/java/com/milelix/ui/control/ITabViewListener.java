/*
 * Receives the index of the tapped tab item.
 */
package com.milelix.ui.control;

public interface ITabViewListener {
	public void OnTabItemClicked(int index);
}
