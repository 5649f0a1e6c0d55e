/*
 * Abstract callbacks taking an XListView: a loading-state query and an up-release refresh.
 */
package com.milelix.ui.control;

public abstract class XListViewListener {
	abstract public boolean IsLoadingState() ;
	abstract public void onRefreshUpRelease(XListView lv) ;
}
