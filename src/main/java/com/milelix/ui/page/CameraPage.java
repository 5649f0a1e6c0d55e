package com.milelix.ui.page;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.milelix.activity.MainActivity;
import com.milelix.activity.R;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 拍照类
 * */
public class CameraPage extends Page implements
		SurfaceHolder.Callback, View.OnClickListener {
	// 拍照或相册取得的图片, 由ImageClipPage取走
	public static Bitmap localmap = null;
	public static Bitmap sResBitmap = null;
	public static final int REQUEST_CODE_CLIPED = 1003;
	static final int REQUEST_CODE_PICK = 1004;

	/**
	 * The caller's extras, handed on to ImageClipPage: startForResult (0 publish, 1 a picture for
	 * UploadPage, 2 avatar), flag, and the strings below, which UploadPage needs non-null.
	 */
	Bundle mArgs = new Bundle();

	public CameraPage() {
		mUseAbsLayout = false;
	}

	/**
	 * Opened in surfaceCreated and released in surfaceDestroyed. It is null while there is no
	 * surface or after Camera.open failed, so every use checks for null first.
	 */
	private Camera mCamera = null;
	/**
	 * True only between startCameraPreview and the next stopPreview or takePicture. surfaceChanged uses it to
	 * stop a running preview before binding the holder again.
	 */
	boolean cameraRunning = false;
	
	// 拍照按钮
	ImageButton camera_button;
	// 关闭
	ImageButton finish_button;
	// 照片浏览
	ImageButton fileBrowser_button;
	
	SurfaceView sv = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getExtras() != null)
			mArgs.putAll(getIntent().getExtras());
		for (String key : new String[] { "classname", "trid", "city", "province", "area", "lat", "lon" })
			mArgs.putString(key, mArgs.getString(key, ""));
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.camera);
		sv = (SurfaceView) findViewById(R.id.camera_surfaceview);
		SurfaceHolder surfaceHolder = sv.getHolder();
		// 设置不需要自己的维护缓冲区
		surfaceHolder.addCallback(this);
		surfaceHolder
		.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		finish_button = (ImageButton)findViewById(R.id.cameraclose_btn);
		finish_button.setOnClickListener(this);
		fileBrowser_button = (ImageButton)findViewById(R.id.camerafile_btn);
		fileBrowser_button.setOnClickListener(this);
		camera_button = (ImageButton)findViewById(R.id.camerashot_btn);
		camera_button.setOnClickListener(this);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Open may have failed in surfaceCreated. In that case there is nothing to bind and the
		// preview stays off.
		if (mCamera == null) {
			return;
		}
		if (cameraRunning) {
			mCamera.stopPreview();// 停掉原来摄像头的预览
			cameraRunning = false;
		}
		try {
			mCamera.setPreviewDisplay(holder);// 设置预览Holder
			startCameraPreview();
		} catch (Exception e) {
			System.out.println("surfaceChanged error == " + e);
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);// 设置预览Holder
		} catch (Exception e) {
			// If the camera opened but binding the holder threw, release it here so the device is
			// not kept open. Later callbacks then see null.
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}
			System.out.println("surfaceCreated error == " + e);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			mCamera.stopPreview();// 停掉原来摄像头的预览
			mCamera.release();// 释放资源
			mCamera = null;
		}
		cameraRunning = false;
	}

	public void onClick(View v) {
		switch(v.getId()){
		// 关闭
		case R.id.cameraclose_btn:
			MainActivity.main.finishPage(this);
			break;
			
		// 浏览文件
		case R.id.camerafile_btn:
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_PICK);
			break;
			
		// 拍照：先自动对焦，对焦回调中拍照
		case R.id.camerashot_btn:
			if (mCamera != null && cameraRunning)
				mCamera.autoFocus(mAutoFocusCallback);
			break;
		}
	}

	/**
	 * Compresses to JPEG at quality 80, inserts a MediaStore row whose DATA path is under
	 * DCIM/Camera, then writes the bytes through the resolver stream for that row.
	 */
	private void saveCamera(Bitmap bitmap) {
		byte[] jpegData = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();// 建立内存流
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);// 将图片压缩放到内存流中
			jpegData = out.toByteArray();// 获取字节流对象
			out.close();
		} catch (Exception e) {
			if (bitmap != null) {
				bitmap.recycle();
			}
		}

		SimpleDateFormat dataTimeFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH.mm.ss");

		Date date = new Date();
		String imageName = dataTimeFormat.format(date);
		String imageFileName = imageName + ".jpg";

		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.ImageColumns.TITLE, imageFileName);
		values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, imageFileName);
		values.put(MediaStore.Images.ImageColumns.DESCRIPTION,
				"Image capture by camera");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

		String cameraPath = Environment.getExternalStorageDirectory()
				.toString()
				+ "/DCIM/Camera";
		String pictureSaveSite = cameraPath + "/" + imageFileName;
		values.put(MediaStore.Images.ImageColumns.DATA, pictureSaveSite);

		ContentResolver resolver = this.getContentResolver();
		Uri imgUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				values);

		try {
			OutputStream outputstream = this.getContentResolver().openOutputStream(
					imgUri);
			try {
				outputstream.write(jpegData);
				outputstream.flush();
			} finally {
				outputstream.close();
			}
		} catch (Exception e) {
			System.out.println("saveCamera error == " + e);
		}
	}

	/*
	 * 旋转90度，竖图先裁成正方形
	 */

	public static Bitmap rotate(Bitmap b) {

		if (b == null) {

			return null;

		}
		
		Matrix rotater = new Matrix();

		rotater.setRotate(90.0f);

		int w = b.getWidth();

		int h = b.getHeight();

		int offset_x = 0;

		int offset_y = 0;

		// Portrait and square images are cropped to a centred square first. For example, 480x640
		// gives offset_y = 80 and h = 480, so the result is 480x480. Landscape images are rotated
		// whole, so 640x480 becomes 480x640.
		if (w <= h) {

			offset_y = (h - w) / 2;

			offset_x = 0;

			h = w;

		}

		return Bitmap.createBitmap(b, offset_x, offset_y, w, h, rotater, false); // CreateBitmap(Bitmap source, int x,int y, int width, int height,Matrix
												// m, boolean filter)

	}

	/**
	 * 启动照相预览
	 * */
	public void startCameraPreview() {
		// Requires mCamera to be non-null and already bound to a holder.
		mCamera.startPreview();
		cameraRunning = true;
	}

	// 该类用于自动聚焦
	public final class AutoFocusCallback implements android.hardware.Camera.AutoFocusCallback {
		/**
		 * The focused flag is ignored, so the picture is taken whether or not focus succeeded.
		 */
		public void onAutoFocus(boolean focused, Camera camera) {
			// 聚集之后照相
			if (mCamera == null || !cameraRunning)
				return;
			cameraRunning = false;
			mCamera.takePicture(mShutterCallback, null, pic);
		}
	};

	// 快门按下时的操作
	Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
		public void onShutter() {
		}
	};

	// 在这里将照片交给剪切界面
	public Camera.PictureCallback pic = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			sResBitmap = rotate(bmp);
			if (bmp != null)
				bmp.recycle();
			startClipPage("");
		}
	};

	/**
	 * imgFile "" makes ImageClipPage take sResBitmap, a path makes it take localmap. In modes 1
	 * and 2 the cropped and filtered picture comes back through onActivityResult.
	 */
	void startClipPage(String imgFile) {
		Bundle b = new Bundle(mArgs);
		b.putString("imgFile", imgFile);
		if (mArgs.getInt("startForResult") != 0)
			MainActivity.main.startNewPageForResult(this, ImageClipPage.class, REQUEST_CODE_CLIPED, b);
		else
			MainActivity.main.startNewPage(this, ImageClipPage.class, b);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null && requestCode == REQUEST_CODE_PICK && data.getData() != null) {
			// 相册图片: 取文件路径, 缩小解码
			String path = data.getData().getPath();
			Cursor cursor = getContentResolver().query(data.getData(),
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst())
					path = cursor.getString(0);
				cursor.close();
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = Math.max(opts.outWidth, opts.outHeight) / 1024 + 1;
			localmap = BitmapFactory.decodeFile(path, opts);
			startClipPage(path);
		} else if (data != null && requestCode == REQUEST_CODE_CLIPED) {
			// "result" (the .xxp path) goes back to the caller
			setResult(resultCode, data);
			MainActivity.main.finishPage(this);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void OnRightSoft() {
		MainActivity.main.finishPage(this);
	}
	
	private AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();
}
