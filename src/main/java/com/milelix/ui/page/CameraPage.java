package com.milelix.ui.page;

import android.graphics.Bitmap;

public class CameraPage extends Page
{
	public static Bitmap localmap = null;
	public static Bitmap sResBitmap = null;
	public static final int REQUEST_CODE_CLIPED = 1003;
}
