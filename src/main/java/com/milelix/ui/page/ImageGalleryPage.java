/*
 * Shows a full-screen swipeable list of images. The images come from the static sImgListParam,
 * which callers must fill before starting the page, and the view opens at sDefaultIndex.
 */
package com.milelix.ui.page;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import com.milelix.activity.MainActivity;
import com.milelix.image.XImage;
import com.milelix.ui.control.XImageListView;

import java.util.Vector;

public class ImageGalleryPage extends Page {

	XImageListView imgView = null;
	public static Vector<XImage> sImgListParam = null;
	public static int sDefaultIndex = 0;

	public ImageGalleryPage() {
		mUseAbsLayout = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		imgView = new XImageListView(this);
		imgView.setDefultIndex(sDefaultIndex);

		// Each image is added in order, so sDefaultIndex refers to a position in sImgListParam.
		for (int i = 0; i < sImgListParam.size(); i++)
			imgView.addImage(sImgListParam.get(i));

		mAbsLayout = new AbsoluteLayout(this);
		mAbsLayout.addView(imgView);
		setContentView(mAbsLayout);
	}

	public void OnRightSoft() {
		super.OnRightSoft();

		MainActivity.main.finishPage(this);
	}

}
