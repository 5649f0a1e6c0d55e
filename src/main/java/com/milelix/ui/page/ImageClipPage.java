/*
 * Shows a photo for cropping: the bitmap comes from intent extras or from a static handoff field
 * on CameraPage, and is placed in an XImageView under an XMaskBorderView frame with OK and cancel
 * buttons and a hint label. On OK, onClick maps the border rectangle into bitmap pixels and crops
 * that region. It scales the crop onto a 640x640 square, may run XXPImage.function101 on it, and
 * saves it as a JPEG. The path and all incoming extras then go to ImageFilterPage, and
 * onActivityResult passes that page's result back to the caller. onTouch is a separate drag and
 * pinch-zoom handler that moves an ImageView through matrix and savedMatrix.
 */
package com.milelix.ui.page;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.milelix.activity.MainActivity;
import com.milelix.image.XImage;
import com.milelix.image.XXPImage;
import com.milelix.ui.control.XImageView;
import com.milelix.ui.control.XMaskBorderView;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

/**
 * 剪切图片页面
 * 
 */
public class ImageClipPage extends Page implements View.OnTouchListener, View.OnClickListener {
	ImageView view, view1;
	/**
	 * matrix is the live transform set on the touched view; savedMatrix snapshots it when a
	 * gesture starts, so each move is applied to the snapshot instead of piling up on the previous
	 * move.
	 */
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	Bitmap touchBitmap;

	/**
	 * Set by down and up events and read by ACTION_MOVE to choose between translating and scaling.
	 */
	int mode = NONE;
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	PointF start = new PointF();
	PointF mid = new PointF();
	/**
	 * Finger spacing when zoom began; the zoom factor is the current spacing divided by this
	 * value.
	 */
	float oldDist = 1f;

	int size;
	Button button_ok, button_cancel;

	private String mClassName = "";// 調用界面達類名
	private String mTrid = "";// taskid
	private int mflag = 0;// 拍照還是相冊標誌
	private String mCity = "";// 城市
	private String mProvince = "";// 省份
	private String mArea = "";// 地區
	private String mLatitude = "";// 纬度
	private String mLongitude = "";// 经度

	/**
	 * Values 1 and 2 make OK wait for the filter page's result; any other value replaces this page
	 * with the filter page.
	 */
	int mStartForResult = 0;

	/**
	 * When false, onCreate stops after taking the bitmap and onClick ignores every click.
	 */
	boolean mOptiomizeType = true;

	public ImageClipPage() {
		mUseAbsLayout = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != view) {
			// The view drops its reference before touchBitmap is recycled below.
			view.setImageBitmap(null);
		}
		view1 = null;
		view = null;
		if (null != touchBitmap)
			touchBitmap.recycle();
	}

	XImageView mImageView;
	XMaskBorderView mBorderView;
	Button mBtnOk;
	Button mBtnCancel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String imgFile = null;
		Bundle bundle = getIntent().getExtras();
		try {
			if (bundle != null) {
				imgFile = bundle.getString("imgFile");
				// A bitmap passed in the extras takes priority over the static CameraPage fields.
				this.touchBitmap = (Bitmap) bundle.getParcelable("bitmap");
				mClassName = bundle.getString("classname");
				mTrid = bundle.getString("trid");
				mflag = bundle.getInt("flag");
				mStartForResult = bundle.getInt("startForResult");
				mCity = bundle.getString("city");
				mProvince = bundle.getString("province");
				mArea = bundle.getString("area");
				mLatitude = bundle.getString("lat");
				mLongitude = bundle.getString("lon");
			}
			if (this.touchBitmap == null) {
				if (imgFile.length() != 0) {
					this.touchBitmap = CameraPage.localmap;
					// Clearing the static field hands the bitmap to this page alone, which
					// recycles it in onDestroy.
					CameraPage.localmap = null;
				} else {
					this.touchBitmap = CameraPage.sResBitmap;
					CameraPage.sResBitmap = null;
				}
			}

			if (!mOptiomizeType)
				return;

			mAbsLayout = new AbsoluteLayout(this);// 绝对布局

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// scrH is the longer screen side and heightPixels the shorter, whatever the
			// orientation.
			int scrH = dm.heightPixels > dm.widthPixels ? dm.heightPixels : dm.widthPixels;
			int heightPixels = dm.heightPixels < dm.widthPixels ? dm.heightPixels : dm.widthPixels;

			int nBtnTop = scrH - 80;
			int nBtnWidth = 70;
			int nBtnHeight = 40;
			int nBtnSpace = 125;

			// Centres the OK button, label and cancel button in one row; with a 480-pixel short
			// side, (480 - 140 - 125) / 2 = 107, so OK sits at x=107, the label at 177 and cancel
			// at 302.
			int nOffsetX = (heightPixels - nBtnWidth * 2 - nBtnSpace) / 2;
			mImageView = new XImageView(this);
			mImageView.setImage(new XImage(touchBitmap));
			mImageView.setImageContentMargin(0);
			// A square of the short side, centred vertically and raised 40 pixels to match the
			// border's top offset of -40; on 480x800 this gives t = 120 and the rect
			// (0,120,480,600).
			int t = (scrH - heightPixels) / 2 - 40;
			mImageView.setEdgeRect(new Rect(0, t, heightPixels, t + heightPixels));
			mAbsLayout.addView(mImageView);
			mBorderView = new XMaskBorderView(this);
			mBorderView.setTopOffset(-40);
			mAbsLayout.addView(mBorderView);

			mBtnOk = new Button(this);
			mBtnOk.setText("确定");
			mBtnCancel = new Button(this);
			mBtnCancel.setText("取消");

			mBtnOk.setOnClickListener(this);
			mBtnCancel.setOnClickListener(this);

			TextView txtView = new TextView(this);
			txtView.setText("移动或缩放");
			txtView.setTextColor(Color.WHITE);
			txtView.setTextSize(18);
			txtView.setGravity(Gravity.CENTER);
			txtView.setBackgroundColor(Color.TRANSPARENT);
			AbsoluteLayout.LayoutParams paramTxt = new AbsoluteLayout.LayoutParams(nBtnSpace, nBtnHeight, nOffsetX + nBtnWidth,
					nBtnTop);
			mAbsLayout.addView(txtView, paramTxt);

			AbsoluteLayout.LayoutParams paramOk = new AbsoluteLayout.LayoutParams(nBtnWidth, nBtnHeight, nOffsetX, nBtnTop);
			mAbsLayout.addView(mBtnOk, paramOk);
			AbsoluteLayout.LayoutParams paramCancel = new AbsoluteLayout.LayoutParams(nBtnWidth, nBtnHeight, nOffsetX + nBtnWidth
					+ nBtnSpace, nBtnTop);
			mAbsLayout.addView(mBtnCancel, paramCancel);

			if (XGlobalData.EXTEND_VERSION == 3) {
				addMemoryLabel(mAbsLayout);
			}

			setContentView(mAbsLayout);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;

		// Masking strips the pointer index bits, so POINTER_DOWN and POINTER_UP match for any
		// finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_DOWN: {
			oldDist = spacing(event);
			// A second finger within 10 pixels is ignored; a near-zero oldDist would make newDist
			// / oldDist explode.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			if (mode == DRAG) {
				// Restoring the snapshot first makes the translation the total offset since
				// ACTION_DOWN.
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		}
		}
		// The matrix is reapplied after every event, and returning true keeps the rest of the
		// gesture coming to this listener.
		view.setImageMatrix(matrix);
		return true;
	}

	/** Determine the space between the first two fingers */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/** Calculate the mid point of the first two fingers */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Both bounds are inclusive.
	 */
	boolean valueIsInRange(int v, int r1, int r2) {
		if (v >= r1 && v <= r2)
			return true;
		return false;
	}

	/**
	 * Each edge is taken from whichever rectangle's edge lies inside the other's span, and a later
	 * match overrides an earlier one; an edge with no match stays 0. Example: r1 (0,0,100,100) and
	 * r2 (50,20,150,80) give (50,20,100,80).
	 */
	Rect getIntersectionRect(Rect r1, Rect r2) {
		int nLeft = 0, nRight = 0, nTop = 0, nBottom = 0;
		if (valueIsInRange(r1.left, r2.left, r2.right)) {
			nLeft = r1.left;
		}
		if (valueIsInRange(r2.left, r1.left, r1.right)) {
			nLeft = r2.left;
		}
		if (valueIsInRange(r1.right, r2.left, r2.right)) {
			nRight = r1.right;
		}
		if (valueIsInRange(r2.right, r1.left, r1.right)) {
			nRight = r2.right;
		}

		if (valueIsInRange(r1.top, r2.top, r2.bottom)) {
			nTop = r1.top;
		}
		if (valueIsInRange(r2.top, r1.top, r1.bottom)) {
			nTop = r2.top;
		}
		if (valueIsInRange(r1.bottom, r2.top, r2.bottom)) {
			nBottom = r1.bottom;
		}
		if (valueIsInRange(r2.bottom, r1.top, r1.bottom)) {
			nBottom = r2.bottom;
		}
		return new Rect(nLeft, nTop, nRight, nBottom);
	}

	@Override
	public void onClick(View v) {
		if (!mOptiomizeType) {
			return;
		}
		// Edge length of the square output image.
		int nSize = 640;
		if (mBtnOk == v) {
			Rect r = new Rect(mBorderView.getBorderRect());

			Rect r1 = new Rect(mImageView.getImageRect());
			Rect r2 = getIntersectionRect(r1, r);
			// Moves the crop into coordinates relative to the displayed image, then scales by
			// bitmap width over displayed width; a 1280-pixel bitmap shown 320 wide gives f = 4.
			// The fields are ints, so each *= truncates.
			r2.left -= r1.left;
			r2.right -= r1.left;
			r2.top -= r1.top;
			r2.bottom -= r1.top;
			float f = ((float) mImageView.getImage().getWidth()) / r1.width();
			r2.left *= f;
			r2.right *= f;
			r2.top *= f;
			r2.bottom *= f;
			// Only the right and bottom edges are clamped to the bitmap size.
			if (r2.right > mImageView.getImage().getWidth()) {
				r2.right = mImageView.getImage().getWidth();
			}
			if (r2.bottom > mImageView.getImage().getHeight()) {
				r2.bottom = mImageView.getImage().getHeight();
			}
			Matrix matrix = new Matrix();
			// Scales the longer side of the crop to 640; a 400x300 crop gives 1.6 and becomes
			// 640x480.
			float fSize = ((float) nSize) / Math.max(r2.width(), r2.height());
			matrix.setScale(fSize, fSize);
			Bitmap bitmap = Bitmap.createBitmap(mImageView.getImage().getBitmap(), r2.left, r2.top, r2.width(), r2.height(), matrix, true);
			Bitmap reshapeBitmap = Bitmap.createBitmap(nSize, nSize, Config.ARGB_8888);
			if (null != reshapeBitmap) {
				Canvas canvas = new Canvas(reshapeBitmap);
				// 设置为抗锯齿
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				// Centres the scaled crop on the square, so a crop that is not square leaves
				// transparent bands on two sides.
				canvas.drawBitmap(bitmap, (nSize - bitmap.getWidth()) / 2, (nSize - bitmap.getHeight()) / 2, paint);
				bitmap.recycle();
			}

			// 按缩放比例处理结果图
			{
				// Traced: with f = 4 and a 400-pixel longer crop side, 640 / (400 * 4) = 0.4,
				// which is below 1, so function101 runs with (1 - 0.4) * 0.2 = 0.12. Its last
				// argument always lies between 0 and 0.2.
				float sharp_rate = (float) mImageView.getImage().getWidth() / mImageView.getImageRect().width();
				sharp_rate = (float) nSize / (Math.max(r2.width(), r2.height()) * sharp_rate);
				if (sharp_rate < 1f) {
					int[] pixels = new int[nSize * nSize];
					reshapeBitmap.getPixels(pixels, 0, nSize, 0, 0, nSize, nSize);
					pixels = XXPImage.function101(pixels, nSize, nSize, (1f - sharp_rate) * 0.2f);
					reshapeBitmap.recycle();
					reshapeBitmap = Bitmap.createBitmap(pixels, nSize, nSize, Config.ARGB_8888);
				}
			}

			String strPath;
			strPath = saveTempJpeg(reshapeBitmap);
			// If saving fails nothing else happens, and the page stays open.
			if (strPath != null) {
				if (null != reshapeBitmap) {
					reshapeBitmap.recycle();
				}

				Bundle bundle = new Bundle();
				bundle.putString("imgPath", strPath);
				bundle.putInt("flag", mflag);
				bundle.putString("classname", mClassName);
				bundle.putString("trid", mTrid);
				bundle.putString("city", mCity);
				bundle.putString("province", mProvince);
				bundle.putString("area", mArea);
				bundle.putString("lat", mLatitude);
				bundle.putString("lon", mLongitude);
				// Modes 1 and 2 both pass startForResult on and wait for REQUEST_CODE_FILTERCOMPL;
				// otherwise this page finishes as the filter page opens.
				if (mStartForResult == 1) {
					bundle.putInt("startForResult", mStartForResult);
					MainActivity.main.startNewPageForResult(this, ImageFilterPage.class, REQUEST_CODE_FILTERCOMPL, bundle);
				} else if (mStartForResult == 2) {
					bundle.putInt("startForResult", mStartForResult);
					MainActivity.main.startNewPageForResult(this, ImageFilterPage.class, REQUEST_CODE_FILTERCOMPL, bundle);
				} else {
					MainActivity.main.startNewPage(this, ImageFilterPage.class, bundle);
					MainActivity.main.finishPage(this);
				}

			}

		} else if (mBtnCancel == v) {
			MainActivity.main.finishPage(this);
		}
	}

	static final int REQUEST_CODE_FILTERCOMPL = 1001;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Passes the filter page's "result" string on, using CameraPage.REQUEST_CODE_CLIPED as the
		// result code; this page finishes for this request code even when data is null.
		if (REQUEST_CODE_FILTERCOMPL == requestCode) {
			if (data != null) {
				String strRes = data.getExtras().getString("result");
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putString("result", strRes);
				intent.putExtras(b);

				setResult(CameraPage.REQUEST_CODE_CLIPED, intent);
			}
			MainActivity.main.finishPage(this);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	static public String saveTempJpeg(Bitmap bitmap) {
		// The file name is fixed, so each save overwrites the previous temporary image.
		String path = Util.getTempPath() + "/1.jpg";

		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		// The whole bitmap is copied row by row into an int array, with stride equal to its width,
		// for the native-style encoder call.
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

		boolean ok = XXPImage.function102(path, pixels, bitmap.getWidth(), bitmap.getHeight(), 100);

		if (ok)
			return path;
		else
			return null;
	}
}
