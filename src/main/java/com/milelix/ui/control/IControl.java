/*
 * Pointer press, drag and release handlers returning a boolean, plus a bitmap-release hook.
 */
package com.milelix.ui.control;

public interface IControl {
	public boolean OnPointerDragged(float x, float y);
	public boolean OnPointerPressed(float x, float y);
	public boolean OnPointerReleased(float x, float y);
	public void releaseBitmap(boolean erasing);
}
