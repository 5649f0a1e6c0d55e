/*
 * Shows a title-less popup list of strings and reports which one was tapped. addItem wraps each
 * string in a ListItem whose own OnClickedListener carries that item's data object. A click is
 * turned into an index and passed on to the XListDialogListener set through setListener. onCreate
 * sizes the list from the item count at that moment.
 */
package com.milelix.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.milelix.ui.control.XListView;
import com.milelix.ui.item.ListItem;
import com.milelix.ui.item.listener.ListItemListener;

public class XListDialog extends Dialog {

	XListView mListView = null;
	XListDialogListener mListener = null;
	LinearLayout mLayout = null;
	
	class OnClickedListener extends ListItemListener
	{
		Object data = null;
		public OnClickedListener(Object data){
			this.data = data;
		}
		
		@Override
		public void onItemClicked(ListItem item) {
			// The index is looked up at click time, so it reflects the item's current position.
			// Clicks are dropped when no listener is set or the item is no longer in the list.
			int index = mListView.indexOfItem(item);
			if(mListener != null && index>=0 && index<mListView.getItemCount())
				mListener.onItemSelected(XListDialog.this, index, data);
		}
		
	}
	
	public XListDialog(Context context) {
		super(context);
		mListView = new XListView(context);
	}
	
	public void addItem(String strItem, Object data){
		mListView.addItem(new ListItem(mListView, strItem, new OnClickedListener(data)));
	}
	
	public int getItemCount(){
		return mListView.getItemCount();
	}
	
	public void setListener(XListDialogListener listener){
		mListener = listener;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        
		super.onCreate(savedInstanceState);
        
		// Called before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mListView.setBackgroundColor(0xff555555);
		mListView.setScrollVisible(false);
		
		// The height is fixed when the dialog is created, so later items don't enlarge it. For
		// example, 5 items give 200 px, and 12 items give 480, which is capped at 450.
		mLayout = new LinearLayout(this.getContext());
		// 40 pixels per item, capped at 450
		mLayout.addView(mListView, ViewGroup.LayoutParams.FILL_PARENT, (mListView.getItemCount()*40)>450?450:mListView.getItemCount()*40);
		
		setContentView(mLayout);
	}

}
