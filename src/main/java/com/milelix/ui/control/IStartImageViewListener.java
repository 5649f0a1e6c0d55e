/*
 * Receives the start action raised by an XStartImageView.
 */
package com.milelix.ui.control;

public interface IStartImageViewListener {
	void OnStartImageViewStartClicked(XStartImageView view);
}
