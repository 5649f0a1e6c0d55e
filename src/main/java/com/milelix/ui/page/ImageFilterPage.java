/*
 * Lets the user pick one of seventeen colour filters for a photo file, preview it, and save or
 * hand on the result. onCreate decodes the source into m_Bitmap and builds a title bar, a preview
 * image and a strip of sample thumbnails. Tapping a thumbnail runs AddFilter on m_Bitmap, or
 * reloads a cached JPEG from m_ImgFiles. The title bar toggles borders, rotates the source and
 * saves. Saving turns the chosen JPEG into an .xxp file, then either returns it to the caller or
 * copies the image to the album and opens UploadPage. m_Bitmap, m_FiltedBitmap and m_ImgFiles are
 * shared by all of these paths.
 */
package com.milelix.ui.page;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.milelix.activity.MainActivity;
import com.milelix.image.XImage;
import com.milelix.image.XXPImage;
import com.milelix.ui.control.ITitleBarListener;
import com.milelix.ui.control.XImageListPreview;
import com.milelix.ui.control.XImageListPreviewListener;
import com.milelix.ui.control.XTitleBarView;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

public class ImageFilterPage extends Page implements ITitleBarListener {
	static final int REQUEST_FILTER_RETURN = 1002;
	XTitleBarView m_TitleBar = null;
	ImageView m_ImgView = null;
	XImageListPreview m_ImgListView = null;
	/**
	 * The three asset tables are indexed by thumbnail position and must stay the same length as
	 * m_FilterNames (17). A null in sFilterName means no filter. A null mask or border entry means
	 * that layer is skipped.
	 */
	static String[] sFilterName = { null, "Amaro.png", "Rise.png", "Hudson.png",
			"X-proII.png", "Lomo-fi.png", "Earlybird.png", "Sutro.png",
			"Toaster.png", "Brannan.png", "Inkwell.png", "Walden.png",
			"Hefe.png", "Valencia.png", "Nashville.png", "1977.png",
			"Kelven.png"
			};
	static String[] sFilterMaskName = { null, "Amaro_mask.png",
			"Amaro_mask.png", "Hudson_mask.png", null, null, null, null, null,
			null, null, null, "Hefe_mask.png", null, null, null, null,
			};
	static String[] sFilterBorderName = { null, null, null, null,
			"X-proII_border.png", "Lomo-fi_border.png",
			"Earlybird_border.png", null, "Toaster_border.png",
			"Brannan_border.png", "Inkwell_border.png", "Walden_border.png",
			null, null, "Nashville_border.png", "Inkwell_border.png",
			"Kelven_border.png"
			};
	Bitmap m_Bitmap = null;
	Bitmap m_FiltedBitmap = null;
	final int XXTF_GRAY = 1;
	final int XXTF_CONTRAST = 2;
	final int XXTF_NOISE = 4;
	final int XXTF_COLOR = 8;
	final int XXTF_SATURATION = 16;
	final int FILTER_TYPE_YUANTU = 0;
	final int FILTER_TYPE_GAOLIAN1 = 1;
	final int FILTER_TYPE_GAOLIAN2 = 2;
	final int FILTER_TYPE_JIUZHAO = 3;
	final int FILTER_TYPE_WUXIAO = 4;
	final int FILTER_TYPE_XIANYAN = 5;
	final int FILTER_TYPE_HUISE = 6;

	final int FILTER_TYPE_HUAIJIU = 7;
	final int FILTER_TYPE_ZAOCHEN = 8;
	final int FILTER_TYPE_PENQIANG = 9;
	final int FILTER_TYPE_HONGYUN = 10;
	final int FILTER_TYPE_CHAIDIAN = 11;
	final int FILTER_TYPE_HEIBAI = 12;
	final int FILTER_TYPE_HUICHEN = 13;
	final int FILTER_TYPE_GUDONG = 14;
	String[] m_FilterNames = { "原图", "阿马罗", "早晨", "铝板", "X-proII", "Lomo-fi",
			"晨鸟", "蓝墨", "红外", "干红", "黑白", "蓝光", "轻柔", "深紫", "复古", "1977", "高温", };
	int[] m_FilterType = { FILTER_TYPE_YUANTU, FILTER_TYPE_HUAIJIU,
			FILTER_TYPE_ZAOCHEN, FILTER_TYPE_HONGYUN, FILTER_TYPE_JIUZHAO,
			FILTER_TYPE_WUXIAO,
			FILTER_TYPE_XIANYAN, FILTER_TYPE_HUISE, FILTER_TYPE_PENQIANG,
			FILTER_TYPE_CHAIDIAN, FILTER_TYPE_HEIBAI, FILTER_TYPE_HUICHEN,
			FILTER_TYPE_GUDONG, FILTER_TYPE_GAOLIAN1,
			FILTER_TYPE_GAOLIAN2,
	};

	/**
	 * One cached JPEG path per thumbnail. A non-null entry is shown and saved directly instead of
	 * re-running the filter. Slot 0 starts as the source file path.
	 */
	String[] m_ImgFiles = new String[m_FilterNames.length]; // 预存图片优化列表滑动效果

	/**
	 * 1 or 2 makes saving return the .xxp path to the caller. 0 keeps the album-and-upload flow
	 * and labels the right button 完成.
	 */
	int m_StartForResult = 0; // 返回结果

	private String mClassName = "", mTrid = "";
	private int mflag = 0;
	private String mCity = "", mProvince = "", mArea = "";

	private String mLatitude = "", mLongitude = "";

	private boolean mBorder = true; // 边框

	/**
	 * Answer to the "keep shooting" query after an album save: id 1 closes this page and id 0
	 * opens RegistPage.
	 */
	Util.OnQueryDlgListener mCameraListener = new Util.OnQueryDlgListener() {
		@Override
		public void onButtonSelected(DialogInterface dlg, int id) {
			dlg.dismiss();
			if (id == 1)
				MainActivity.main.finishPage(ImageFilterPage.this);
			else if (id == 0)
				MainActivity.main.startNewPage(ImageFilterPage.this,
						RegistPage.class, null);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Layout is vertical and absolute: a 44px title bar at y=0, a 90px thumbnail strip at the
		// bottom, and the image view between them. For example, if HEIGHT is 760, the image is
		// 626px tall at y=44 and the strip starts at y=670.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int HEIGHT = dm.heightPixels - Util.SYS_TASK_BAR_HEIGHT;
		int titleBarHeight = 44;
		int previewH = 90;
		String strPath = null;

		// Missing string extras come back from Bundle.getString as null, replacing the ""
		// defaults, and missing ints become 0.
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			strPath = b.getString("imgPath");
			mClassName = b.getString("classname");
			mTrid = b.getString("trid");
			mflag = b.getInt("flag");
			mCity = b.getString("city");
			mProvince = b.getString("province");
			m_StartForResult = b.getInt("startForResult");
			mArea = b.getString("area");
			mLatitude = b.getString("lat");
			mLongitude = b.getString("lon");
		}

		if (strPath != null) {
			m_Bitmap = BitmapFactory.decodeFile(strPath);
			m_ImgFiles[0] = strPath;
		}

		m_TitleBar = new XTitleBarView(this, this);
		// Unregistered users always see 保存. Registered users see a label that depends on whether a
		// result is expected.
		if(!XGlobalData.sRegistFlag){
			m_TitleBar.setButtonTexts("返回", true, "保存");
		}
		else{
			m_TitleBar.setButtonTexts("返回", true, m_StartForResult == 0 ? "完成"
					: "下一步");
		}
		
		// Items are added in order, so OnTitleBarItemClicked receives 0 for the border toggle and
		// 1 for rotate.
		m_TitleBar.addItem("边框1");
		m_TitleBar.addItem("刷新");

		m_TitleBar.setPushUpButtonWhenRelease(true);
		m_TitleBar.setCurSel(-1);
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.MATCH_PARENT, titleBarHeight, 0, 0);
		this.mAbsLayout.addView(m_TitleBar, params);

		m_ImgView = new ImageView(this);
		m_ImgView.setBackgroundColor(Color.BLACK);
		if (m_Bitmap != null)
			m_ImgView.setImageBitmap(m_Bitmap);
		params = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.MATCH_PARENT, HEIGHT
						- titleBarHeight - previewH, 0, titleBarHeight);
		this.mAbsLayout.addView(m_ImgView, params);

		m_ImgListView = new XImageListPreview(this, new ImgListClick());
		// Thumbnail i loads asset sample<i>.png, so sample files must exist for 0 through 16.
		for (int i = 0; i < m_FilterNames.length; ++i) {
			XImage img = new XImage();
			img.LoadAssetsImage("sample" + i + ".png", this);
			m_ImgListView.addImage(m_FilterNames[i], img);
		}

		params = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.MATCH_PARENT, previewH, 0, HEIGHT
						- previewH);
		this.mAbsLayout.addView(m_ImgListView, params);

		// 内存用量显示
		if (XGlobalData.EXTEND_VERSION == 3) {
			this.addMemoryLabel(this.mAbsLayout);
		}

	}

	/**
	 * Both bitmaps are recycled here, and the thumbnail strip releases its own bitmaps.
	 */
	@Override
	protected void onDestroy() {
		if (m_FiltedBitmap != null) {
			m_FiltedBitmap.recycle();
			m_FiltedBitmap = null;
		}
		m_Bitmap.recycle();
		m_Bitmap = null;
		m_ImgView = null;
		m_ImgListView.releaseBitmap();
		m_ImgListView = null;

		super.onDestroy();
	}

	public void OnRightSoft() {
		super.OnRightSoft();

		MainActivity.main.finishPage(this);
	}

	public void OnTitleBarItemClicked(int id) {
		if (id == -1) { // 返回
			MainActivity.main.finishPage(this);
		} else if (id == -2) { // 保存
			// The current thumbnail's cached JPEG is reused when present. Otherwise the filtered
			// bitmap is encoded to a random temp file. A failed encode aborts the save silently.
			String strJpg = m_ImgFiles[m_ImgListView.getCurSel()];
			if (strJpg == null) {
				strJpg = Util.getTempPath() + "/" + Util.getRandomNum()
						+ ".jpg";
				XImage img = new XImage(m_FiltedBitmap);
				if (!img.saveImage(strJpg))
					return;
			}

			String strXXP = Util.getTempPath() + "/" + Util.getRandomNum()
					+ ".xxp";

			XXPImage.function098(strJpg, strXXP);
			// Result code 1001 carries the .xxp path under "result".
			if (m_StartForResult == 1 || m_StartForResult == 2) {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putString("result", strXXP);
				intent.putExtras(b);
				this.setResult(1001, intent);
				MainActivity.main.finishPage(this);
			} else {

				String newFolder = null;
				XImage img = null;

				// The album copy is what was uploaded: the filtered bitmap, or the source when the
				// source file itself was used.
				if (m_FiltedBitmap != null && m_ImgFiles[m_ImgListView.getCurSel()] == null) {
					img = new XImage(m_FiltedBitmap);
				} else if (m_Bitmap != null) {
					img = new XImage(m_Bitmap);
				}

				if (img != null) {

					// 保存系统
					newFolder = Util.saveImageToSys(img, "PhotoBag");

					if (newFolder != null) {

						// Registered users get a toast and then continue to upload. Others are
						// asked whether to keep shooting, and no upload is started.
						if (XGlobalData.sRegistFlag) {
							Toast.makeText(ImageFilterPage.this,
									"图片成功保存到SDcard/PhotoBag",
									Toast.LENGTH_SHORT).show();
						} else {

							Util.showQueryDlg(ImageFilterPage.this,
									"图片成功保存到SDcard/PhotoBag,是否继续拍照", "提示", "是",
									"否", null, mCameraListener);
						}
					} else {
						Toast.makeText(ImageFilterPage.this, "图片保存失败",
								Toast.LENGTH_SHORT).show();
					}

				}

				if (XGlobalData.sRegistFlag) {

					Bundle bundle = new Bundle();
					bundle.putString("path", strXXP);
					bundle.putInt("flag", mflag);
					bundle.putString("classname", mClassName);
					bundle.putString("trid", mTrid);
					bundle.putString("city", mCity);
					bundle.putString("province", mProvince);
					bundle.putString("area", mArea);
					bundle.putString("lat", mLatitude);
					bundle.putString("lon", mLongitude);

					// The title bar shows a loading state until onActivityResult receives the
					// upload page's answer.
					m_TitleBar.setLoadState(true);
					m_TitleBar.postInvalidate();

					MainActivity.main.startNewPageForResult(this,
							UploadPage.class, REQUEST_FILTER_RETURN, bundle);
				}
			}
		} else if (id == 0) { // 边框
			// Borders are baked into the rendered bitmaps and cached JPEGs. Every cache entry,
			// including the source path in slot 0, is cleared so the current selection is rendered
			// again with the new setting.
			mBorder = !mBorder;

			// 重画滤镜按钮文字
			m_TitleBar.resetItem();
			m_TitleBar.addItem(mBorder ? "边框1" : "边框");
			m_TitleBar.addItem("刷新");

			for (int i = 0; i < m_ImgFiles.length; i++)
				m_ImgFiles[i] = null;

			if (m_FiltedBitmap != null && !m_FiltedBitmap.isRecycled()) {
				m_FiltedBitmap.recycle();
				m_FiltedBitmap = null;
			}

			m_FiltedBitmap = AddFilter(m_ImgListView.getCurSel(), m_Bitmap);
			m_ImgView.setImageBitmap(m_FiltedBitmap);

			return;
		} else if (id == 1) { // 刷新
			// Rotation replaces m_Bitmap, so the cache is cleared and the current filter is
			// re-applied to the rotated source.
			m_Bitmap = Util.rotate(m_Bitmap);

			for (int i = 0; i < m_ImgFiles.length; i++)
				m_ImgFiles[i] = null;

			if (m_FiltedBitmap != null && !m_FiltedBitmap.isRecycled()) {
				m_FiltedBitmap.recycle();
				m_FiltedBitmap = null;
			}

			m_FiltedBitmap = AddFilter(m_ImgListView.getCurSel(), m_Bitmap);
			m_ImgView.setImageBitmap(m_FiltedBitmap);
			return;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null data intent returns before the switch, leaving the title bar in its loading
		// state.
		if (data == null)
			return;
		switch (requestCode) {
		case REQUEST_FILTER_RETURN:
			m_TitleBar.setLoadState(false);
			m_TitleBar.postInvalidate();
			break;
		}
	}

	/**
	 * Returns the asset's pixels row by row, width*height ints. The asset's bitmap is recycled
	 * once it has been read.
	 */
	int[] PictureToIntArray(String file) { // 加载LUT颜色色彩映射表
		XImage img = new XImage();
		img.LoadAssetsImage(file, this);
		int[] data = new int[img.getWidth() * img.getHeight()];
		img.getBitmap().getPixels(data, 0, img.getWidth(), 0, 0, img.getWidth(),
				img.getHeight());
		img.getBitmap().recycle();
		return data;
	}

	/**
	 * Stretches img over the whole of bm, so masks and borders are scaled to the photo's size. It
	 * does nothing when either argument is null.
	 */
	void drawToBitmap(Bitmap bm, XImage img) {
		if (bm == null || img == null)
			return;

		Canvas cvs = new Canvas(bm);
		Rect rect = new Rect(0, 0, bm.getWidth(), bm.getHeight());
		img.Draw(cvs, rect, 0, null);

		return;
	}

	/**
	 * Always works on a mutable ARGB_8888 copy. When the index has no filter (index 0), that
	 * unchanged copy is returned. Otherwise it is recycled and replaced by the processed pixels,
	 * or null if processing returns null. As an example, index 8 (Toaster.png) has no mask,
	 * has_circle true, real_radius_add 0 and a border. Index 12 (Hefe.png) has a mask, has_circle
	 * false, real_radius_add 100 and no border.
	 */
	Bitmap AddFilter1(int index, Bitmap bitmap) {
		Bitmap retbitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (sFilterName[index] != null) { // 生效滤镜
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// Holds the row stride in bytes from getRowBytes and is passed as is to function100.
			int bytesPerpixel = retbitmap.getRowBytes();

			int data[] = new int[width * height];
			retbitmap.getPixels(data, 0, width, 0, 0, width, height);

			int[] clr_map_data = PictureToIntArray(sFilterName[index]);

			int[] maskdata = null;
			if (sFilterMaskName[index] != null) {
				// The mask asset is drawn into a bitmap the size of the photo so that maskdata
				// lines up pixel for pixel with data.
				Bitmap maskBitmap = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);
				XImage img = new XImage();
				img.LoadAssetsImage(sFilterMaskName[index], this);
				drawToBitmap(maskBitmap, img);

				maskdata = new int[width * height];
				maskBitmap.getPixels(maskdata, 0, width, 0, 0, width, height);
				img.getBitmap().recycle();
				maskBitmap.recycle();
			}
			// The circle flag is on for indices 1 through 8 and 11. Indices 8 and 11 use a radius
			// addition of 0, and every other index uses 100.
			boolean has_circle = index == 1 || index == 2 || index == 3
					|| index == 4 || index == 5 || index == 6 || index == 7
					|| index == 8 || index == 11;
			int real_radius_add = index == 8 || index == 11 ? 0 : 100;

			int[] res;
			if (index == 10) { // 黑白滤镜的算法是单独的
				retbitmap.getPixels(data, 0, width, 0, 0, width, height);
				// Index 10 bypasses the lookup table and mask, passing a fixed set of constants to
				// function099 instead.
				res = XXPImage.function099(data, width, height, 1, 2, 0.5f,
						0.72f, 0.5f, 103, 66, 73, 173, 199, 0.5f, 0.2f, null);
			} else {
				// 调用通用的函数进行处理
				res = XXPImage.function100(data, width, height, bytesPerpixel,
						clr_map_data, maskdata, (has_circle ? 1 : 0),
						real_radius_add);
			}

			retbitmap.recycle();
			retbitmap = null;

			if (res != null) {
				Bitmap bm = Bitmap.createBitmap(res, width, height,
						Bitmap.Config.ARGB_8888);
				retbitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
				bm.recycle();

				// The border is painted over the result only while mBorder is on.
				if (sFilterBorderName[index] != null && mBorder) {
					XImage img = new XImage();
					img.LoadAssetsImage(sFilterBorderName[index], this);
					drawToBitmap(retbitmap, img);
					img.getBitmap().recycle();
				}
			}

		}
		return retbitmap;
	}

	Bitmap AddFilter(int index, Bitmap bitmap) {
		return AddFilter1(index, bitmap);
	}

	class ImgListClick extends XImageListPreviewListener {
		/**
		 * Returns false while there is no source bitmap, while a progress dialog exists, or when
		 * id is out of range. Showing a cached file leaves m_FiltedBitmap untouched, which is why
		 * saving looks up m_ImgFiles before using m_FiltedBitmap.
		 */
		public boolean OnClickItem(int id) {
			boolean ret = false;
			if (m_Bitmap == null || dialog != null)
				return ret;

			if (id >= 0 && id < m_ImgFiles.length) {
				if (m_ImgFiles[id] != null) {
					XImage img = new XImage();
					img.LoadImage(m_ImgFiles[id]);
					if (img.getBitmap() != null) {
						m_ImgView.setImageBitmap(img.getBitmap());
					}
				} else {
					// The previous render is recycled before a new one is made, so only one
					// filtered bitmap is held at a time.
					if (m_FiltedBitmap != null && !m_FiltedBitmap.isRecycled()) {
						m_FiltedBitmap.recycle();
						m_FiltedBitmap = null;
					}

					m_FiltedBitmap = AddFilter(id, m_Bitmap);
					m_ImgView.setImageBitmap(m_FiltedBitmap);
				}

				ret = true;
			}

			return ret;
		}
	}

	/**
	 * Renders one filter off the calling thread and posts what=1 to handler. The result is read
	 * back through the task field, so a task must be stored there for handler to apply it.
	 */
	class FilterTask implements Runnable {
		Bitmap bitmap = null;
		int index = 0;

		FilterTask(int _index) {
			index = _index;
		}

		public void run() {
			bitmap = AddFilter(index, m_Bitmap);
			Message msg = Message.obtain(handler);
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

	ProgressDialog dialog = null;
	FilterTask task = null;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}

				if (task == null)
					return;

				// The new render replaces and recycles the previous one. It is then written to a
				// temp JPEG and cached under task.index, so later taps and saves skip filtering.
				// If the write fails, that slot stays null.
				if (task.bitmap != null) {
					if (m_FiltedBitmap != null) {
						// 回收图片
						m_FiltedBitmap.recycle();
						m_FiltedBitmap = null;
					}

					m_FiltedBitmap = task.bitmap;
					m_ImgView.setImageBitmap(m_FiltedBitmap);
				}

				if (m_FiltedBitmap != null) {
					String strJpg = Util.getTempPath() + "/"
							+ Util.getRandomNum() + ".jpg";
					XImage img = new XImage(m_FiltedBitmap);
					if (img.saveImage(strJpg))
						m_ImgFiles[task.index] = strJpg;
				}
			}

			super.handleMessage(msg);
		}
	};

}
