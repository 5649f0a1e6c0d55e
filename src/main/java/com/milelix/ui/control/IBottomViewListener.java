/*
 * Receives taps on an XBottomView's left, center and right items.
 */
package com.milelix.ui.control;

public interface IBottomViewListener {
	void OnLeftItemClicked(XBottomView view);
	void OnCenterItemClicked(XBottomView view);
	void OnRightItemClicked(XBottomView view);
}
