package com.milelix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.Toast;

import com.milelix.image.XImage;
import com.milelix.ui.control.IStartImageViewListener;
import com.milelix.ui.control.XStartImageView;
import com.milelix.ui.page.MainPage;
import com.milelix.ui.page.Page;
import com.milelix.util.XGlobalData;

public class StartImageActivity extends Page {

	private GuideGallery mGallery;
	private AbsoluteLayout layout;
	boolean isFirst = true;
	long startTime = 0;
	Handler mHanderTimer = new Handler();

	Runnable start = new Runnable() {
		public void run() {

			listener.OnStartImageViewStartClicked(null);

		}

	};
	XStartImageView[] images = new XStartImageView[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String ver = MainActivity.main.readVersion();
		if (XGlobalData.sVersionStr.equals(ver)) {
			isFirst = false;
		} else {
			isFirst = true;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		mGallery = new GuideGallery(this);
		mGallery.setAdapter(new ImageAdapter());
		mGallery.setLayoutParams(new Gallery.LayoutParams(-1, -1));
		mGallery.setAnimationDuration(200); // fast
		mGallery.setFadingEdgeLength(0);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		AbsoluteLayout.LayoutParams lineParams = new AbsoluteLayout.LayoutParams(
				dm.widthPixels, dm.heightPixels, 0, 0);
		mAbsLayout.addView(mGallery, lineParams);

		if (isFirst == false) {
			mHanderTimer.postDelayed(start, 2000);
		}
	}

	public void OnRightSoft() {
		super.OnRightSoft();
		if (SystemClock.uptimeMillis() - startTime < 500) {

			MainActivity.main.ExitApp();

		} else {
			startTime = SystemClock.uptimeMillis();
			Toast.makeText(this, "再按一次返回退出", 100).show();
		}

	}

	IStartImageViewListener listener = new IStartImageViewListener() {
		public void OnStartImageViewStartClicked(XStartImageView con) {
			MainActivity.main.writeVersion(XGlobalData.sVersionStr);
			Intent intent = new Intent(StartImageActivity.this, MainPage.class);
			startActivity(intent);
			finish();
		}

	};

	private class ImageAdapter extends BaseAdapter {

		String[] imgName = { "n_start1@2x.png", "n_start2@2x.png",
				"n_start3@2x.png" };
		String[] imgNameb = { "n_start1_b@2x.png", "n_start2_b@2x.png",
				"n_start3_b@2x.png" };

		public int getCount() {
			return isFirst ? imgName.length : 1;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			XStartImageView con = new XStartImageView(StartImageActivity.this,
					position == this.imgName.length - 1 ? listener : null);
			con.imgCenter = new XImage();
			con.imgCenter.LoadAssetsImage(imgName[position],
					StartImageActivity.this);

			con.imgBottom = new XImage();
			con.imgBottom.LoadAssetsImage(imgNameb[position],
					StartImageActivity.this);
			if (position == 0 && XGlobalData.EXTEND_VERSION == 1) {
				con.imgLogo = new XImage();
				con.imgLogo.LoadAssetsImage("n_tx_app_log@2x.png",
						StartImageActivity.this);

			}
			images[position] = con;

			return con;
		}

	}

	public class GuideGallery extends Gallery {
		public GuideGallery(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public GuideGallery(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public GuideGallery(Context context) {
			super(context);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			int kEvent;
			if (isScrollingLeft(e1, e2)) {
				kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
			} else {
				kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
			}
			onKeyDown(kEvent, null);

			return true;
		}

		private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
			return e2.getX() > e1.getX();
		}
	}

	@Override
	protected void onDestroy() {

		mHanderTimer.removeCallbacks(start);
		for (int i = 0; i < images.length; i++) {
			if (images[i] != null) {
				images[i].releaseBitmap(true);
				images[i] = null;
			}
		}

		super.onDestroy();
	}
}
