/*
 * Receives the picked ARGB colour and whether the pick ended the gesture.
 */
package com.milelix.ui.control;

public abstract class XColorViewListener {
	public abstract void OnColorChanged(XColorView colorView, int clr, boolean last);
}
