/*
 * Shows images in a dialog that fills the window. Images are added to an XImageListView built in
 * the constructor, and a default index can be set within the current item count. onCreate
 * stretches the window and installs that view as the content.
 */
package com.milelix.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.milelix.image.XImage;
import com.milelix.ui.control.XImageListView;

public class ImageListDlg extends Dialog{

	XImageListView mImgListView = null;
	
	public ImageListDlg(Context context) {
		super(context);
		mImgListView = new XImageListView(context);
	}
	
	public boolean addItem(XImage img){
		if(mImgListView != null){
			mImgListView.addImage(img);
			return true;
		}
		return false;
	}
	
	public void setDefultIndex(int index){
		// Indices outside 0..count-1 are dropped without notice. Call this after adding the
		// images; with no images, every index is rejected.
		if(index<0 || index>=mImgListView.getItemCount()) return;
		mImgListView.setDefultIndex(index);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        
		super.onCreate(savedInstanceState);
		
		Window mWindow = getWindow(); 
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.FILL_PARENT;
		mWindow.setAttributes(lp);
		setContentView(mImgListView);
	}

}
