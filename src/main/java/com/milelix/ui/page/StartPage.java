/*
 * A full-screen start page that shows a StartView, frees its bitmap on destroy, and exits the app
 * when the right soft key is pressed.
 */
package com.milelix.ui.page;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.milelix.activity.MainActivity;
import com.milelix.ui.control.StartView;

public class StartPage extends Page {

	public StartPage() {
		mUseAbsLayout = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this has to come before the
		// view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		startView = new StartView(this);
		setContentView(startView);
	}

	@Override
	protected void onDestroy() {
		startView.releaseBitmap();
		super.onDestroy();
	}

	@Override
	public void OnRightSoft() {
		super.OnRightSoft();
		MainActivity.main.ExitApp();
	}

	StartView startView;
}
