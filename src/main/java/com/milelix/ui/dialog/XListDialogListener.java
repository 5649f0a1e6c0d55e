/*
 * Callback for XListDialog, receiving the dialog, the tapped item's index and the data given when
 * that item was added.
 */
package com.milelix.ui.dialog;

public abstract class XListDialogListener {

	public abstract void onItemSelected(XListDialog dlg, int index, Object data);
	
}
