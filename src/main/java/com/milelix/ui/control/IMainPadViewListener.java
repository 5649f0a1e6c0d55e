/*
 * Receives item taps by index and right-side taps from an XMainPadView.
 */
package com.milelix.ui.control;

public interface IMainPadViewListener {
	void OnMainPadItemClicked(XMainPadView view, int index);
	void OnMainPadRightClicked(XMainPadView view);
}
