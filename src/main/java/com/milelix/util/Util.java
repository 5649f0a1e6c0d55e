/*
 * Static helpers for an Android app: paths and folders on external storage and the app's files
 * directory, saving images into the media library, HTTP download, dialogs, screen scaling, color
 * math, bitmap rotation and a custom text renderer. Several helpers reach the running activity
 * through MainActivity.main, so that activity must exist before they are called. DrawXText and
 * DrawRow form a two-stage renderer. DrawXText walks the string, measures each character and
 * buffers one row in the static charWidthsList, then hands each finished row to DrawRow, which
 * applies the buffered color changes and draws. The static buffers and cached values (rate,
 * strSDCardPath, charWidths) are shared by all callers without locking.
 */
package com.milelix.util;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;

import com.milelix.activity.MainActivity;
import com.milelix.data.ServiceXml;
import com.milelix.image.XImage;
import com.milelix.image.XXPImage;

import dalvik.system.VMRuntime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 工具类
 */

public class Util {
	
	/**
	 * Direction, fire and soft keys use negative codes so they never collide with the digit keys
	 * below, which use their character codes (KEY_NUM5 is 53).
	 */
	public final static int KEY_UP = -1;
	public final static int KEY_DOWN = -2;
	public final static int KEY_LEFT = -3;
	public final static int KEY_RIGHT = -4;
	public final static int KEY_FIRE = -5;
	public final static int KEY_LEFT_SOFT = -6;
	public final static int KEY_RIGHT_SOFT = -7;
	public final static int KEY_NUM5 = '5';
	public final static int KEY_NUM7 = '7';
	public final static int KEY_NUM9 = '9';
	public final static int KEY_NUM8 = '8';
	public final static int KEY_NUM6 = '6';
	public final static int KEY_NUM2 = '2';
	public final static int KEY_NUM4 = '4';
	public final static int KEY_NUM1 = '1';

	
	/**
	 * Screen scale factor cached by MULTI; 0 means it has not been computed yet.
	 */
	public static float rate = 0;
	public static int SYS_SCREEN_WIDTH = 0;
	public static int SYS_TASK_BAR_HEIGHT = 0;
	public static float SYS_SCREEN_RATE = 1;
	/**
	 * Cache for getSDCardPath; the empty string marks it as unset.
	 */
	static String strSDCardPath = "";
	public static final int ERROR_CONNECT_FAILED = 1;
	
	/**
	 * 获取SD卡路径
	 */
	public static final String getSDCardPath(){
		// The path is resolved on the first call and reused by later calls.
		if(strSDCardPath == ""){
			strSDCardPath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return strSDCardPath;
	}
	/**
	 * 获取临时文件路径
	 */
	public static final String getTempPath(){
		return MainActivity.main.getFilesDir().getPath();
	}
	
	/**
	 * 创建文件所在的目录
	 */
	public static boolean makeDirectorys(String strPathFile){
		boolean bRet = false;
		String strTmpPathFile = new String(strPathFile);
		int nIndex = strTmpPathFile.lastIndexOf('/');
		// Keeps everything before the last '/', so "/a/b/c.jpg" yields the directory "/a/b".
		strTmpPathFile = strTmpPathFile.substring(0, nIndex);
		if(strTmpPathFile != null && strTmpPathFile.trim() != ""){
			File file = new File(strTmpPathFile);
			// mkdirs also creates missing parents, and returns false when the directory already
			// existed, so false does not always mean failure.
			bRet = file.mkdirs();
		}
		return bRet;
	}
	
	/**
	 * 保存图片到外部存储目录并登记到媒体库
	 */
	public static String saveImageToSys(XImage img, String folder) {
		// The name comes from the current time, with dots in the time part, so two saves in the
		// same second get the same name.
		SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
		Date date = new Date();
		String s = simpledateformat.format(date);
		String s1 = s + ".jpg";
		ContentValues contentvalues = new ContentValues();
		contentvalues.put("title", s1);
		contentvalues.put("_display_name", s1);
		contentvalues.put("description", "Image created by PhotoBag");
		contentvalues.put("mime_type", "image/jpeg");
		String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
		String imageFolder = extStorageDirectory + "/" + folder;
		String imageFileName = imageFolder + "/" + s1;
		contentvalues.put("_data", imageFileName);
		ContentResolver contentresolver;
		contentresolver = MainActivity.main.getContentResolver();
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// The media row is inserted before the file is written; insert may return null.
		Uri inserted = contentresolver.insert(uri, contentvalues);

		boolean bRet = img.saveImage(imageFileName);
		// If writing fails, the media row is removed so the gallery does not list a missing file,
		// and the caller gets null instead of the path.
		if (!bRet && inserted != null)
			contentresolver.delete(inserted, null, null);
		return bRet ? imageFileName : null;
	}

	/**
	 * 矩形延伸
	 */
	public static void growRect(Rect rect, int left, int top, int right,
			int bottom) {
		rect.left -= left;
		rect.right += right;
		rect.top -= top;
		rect.bottom += bottom;
	}

	public static void showQueryDlg(Context c, String strTip, String title,
			String btn1, String btn2, View view, 
			final OnQueryDlgListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setMessage(strTip);
		builder.setTitle(title);
		if (view != null)
			builder.setView(view);
		// The positive button reports id 1 and the negative button id 0 to the listener.
		builder.setPositiveButton(btn1, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null)
					listener.onButtonSelected(dialog, 1);
			}
		});
		builder.setNegativeButton(btn2, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null)
					listener.onButtonSelected(dialog, 0);
			}
		});
		builder.create().show();
	}

	/**
	 * 获取用户星级
	 */
	public static int getStarNum(int picCount) {

		// Thresholds are checked from the highest down, so 120 pictures gives 3 stars and 9 gives
		// 0.
		if (picCount >= 365) {
			return 5;
		} else if (picCount >= 150) {
			return 4;
		} else if (picCount >= 100) {
			return 3;
		} else if (picCount >= 50) {
			return 2;
		} else if (picCount >= 10) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * 图片转base64
	 */
	public static String imageToBase64(XImage img) {
		String strBase64 = null;
		// The temporary names are fixed, so each call overwrites the files left by the previous
		// call.
		String strTmpJpgFile = getTempPath() + "/header.jpg";
		String strTmpXXPFile = getTempPath() + "/header.xxp";
		// Null is returned for a null image, or when the save, the conversion or the read fails.
		if(img == null)
			return strBase64;
		boolean bRet = img.saveImage(strTmpJpgFile);
		if(!bRet)
			return strBase64;
		boolean bXXP = XXPImage.function098(strTmpJpgFile, strTmpXXPFile);
		if(!bXXP)
			return strBase64;
		try {
			File file = new File(strTmpXXPFile);
			FileInputStream fis = new FileInputStream(file);
			// The buffer is sized from the file length, cast to int.
			byte[] b = new byte[(int) file.length()];
			try {
				fis.read(b);
			} finally {
				fis.close();
			}
			strBase64 = XBase64.encode(b);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strBase64;
	}
	
	public static boolean hasSetBlog(String blogName) {
		boolean bSet = false;
		// Linear search by exact string equality over the global list.
		for (int i = 0; i < XGlobalData.sSetBlogNames.size(); i++) {
			if (XGlobalData.sSetBlogNames.get(i).compareTo(blogName) == 0) {
				bSet = true;
				break;
			}
		}
		return bSet;
	}

	public static boolean removeBlog(String blogName) {
		for (int i = 0; i < XGlobalData.sSetBlogNames.size(); i++) {
			if (XGlobalData.sSetBlogNames.get(i).compareTo(blogName) == 0) {
				// Stepping i back after a removal re-checks the element that shifted into this
				// index, so every duplicate is removed; the method always returns false.
				XGlobalData.sSetBlogNames.remove(i);
				i--;
			}
		}
		return false;
	}
	
	public static void deleteFolder(String strFolder) {
		if(strFolder != null) {
			File file = new File(strFolder);// 打开目录
			// listFiles returns null when the path is not a readable directory, and the call then
			// does nothing.
			File[] files = file.listFiles();// 得到该目录下所有文件（不包括文件夹中的文件）
			if (files != null) {
				for (int i = 0; i < files.length; i++) {// 循环遍历，删除文件
					// Recursion empties subdirectories but leaves the directories themselves in
					// place.
					if (files[i].isDirectory()) {
						deleteFolder(files[i].getPath());
					} else {
						// Files named backup.dat are kept at every level.
						if(!"backup.dat".equals(files[i].getName())) {
							files[i].delete();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Only ERROR_CONNECT_FAILED has its own message; any other code maps to "Unknown error".
	 */
	public static String getErrorMessage(int iError) {
		String strError = "Unknown error";
		switch(iError) {
		case ERROR_CONNECT_FAILED:
			strError = "访问失败,请稍后重试！";
			break;
		}
		return strError;
	}

	/**
	 * 下载网络文件并保存
	 */
	public static int downloadFile(String strFileName, String strURL) {
		// Returns the number of bytes written: 0 when no connection opens or the body is empty,
		// and -1 after an IOException.
		int iTotalReadCount = 0;
		HttpURLConnection urlconn = ServiceXml.sendGet(strURL);
		if (urlconn == null) {
			return iTotalReadCount;
		}
		try {
			InputStream input = urlconn.getInputStream();
			if (input != null) {
				FileOutputStream fos = null;
				try {
					File file = new File(strFileName);
					// Parent directories are created only when the target file is new; an existing
					// file is overwritten from the start.
					if (!file.exists()) {
						Util.makeDirectorys(strFileName);
						file.createNewFile();
					}
					long startTime = SystemClock.currentThreadTimeMillis(); 
					fos = new FileOutputStream(file);
					byte buf[] = new byte[10240];
					int numread;
					while ((numread = input.read(buf)) > 0) {
						fos.write(buf, 0, numread);
						iTotalReadCount += numread;
					}
					fos.flush();
					long endTime = SystemClock.currentThreadTimeMillis();
					long totalTime= endTime -startTime;
				} finally {
					// The nested finally closes the input stream even if closing the file stream
					// throws.
					try {
						if (fos != null)
							fos.close();
					} finally {
						input.close();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			iTotalReadCount = -1;
		}
		urlconn.disconnect();
		return iTotalReadCount;
	}

	public static long getRandomNum(){
		long milliSecond = SystemClock.elapsedRealtime();//毫秒级
		double r = Math.random();
		// The product is at most the uptime in milliseconds, so the result lies between 0 and
		// 999999 and stays small shortly after boot.
		return (long)(milliSecond * r) % 1000000;
	}
	public static String getRandomName(){
		// The two numbers are joined without padding, so names vary in length, up to 12 digits.
		return "" + getRandomNum() + getRandomNum();
	}
	public static float MULTI(float a) {

		// Computed once, on the first call, from the display height against a 320-pixel baseline:
		// a 640-pixel-high display gives rate 2, and MULTI(10) then returns 20.
		if (rate == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			MainActivity.main.getWindowManager().getDefaultDisplay()
					.getMetrics(dm);

			rate = (dm.heightPixels / (float) 320);
			if (rate == 0)
				rate = 1;
		}
		return rate * a;
	}
	
	public interface OnQueryDlgListener {
		public void onButtonSelected(DialogInterface dlg, int iButtonId);
	}

	/**
	 * 获取适配最大框
	 */
	public static Rect getFitImageRect(XImage img, int limitWidth, 
			int limitHeight, boolean toFull) {
		int newWidth, newHeight;
		int w = img.getWidth();
		int h = img.getHeight();
		float scale;
		// Compares aspect ratios. When the limit is relatively wider than the image, fitting
		// scales by height and filling scales by width. Example: a 200x100 limit and a 100x100
		// image give 2 > 1, so fit uses scale 1 (100x100) and toFull uses scale 2 (200x200), which
		// exceeds the limit height.
		if ((float) limitWidth / (float) limitHeight > (float) w
				/ (float) h) {
			if (!toFull) // 缩放
				scale = (float) limitHeight / (float) h;
			else
				scale = (float) limitWidth / (float) w;
		} else {
			if (!toFull)
				scale = (float) limitWidth / (float) w;
			else
				scale = (float) limitHeight / (float) h;
		}
		// The rectangle starts at 0,0, and the scaled sizes are truncated to int.
		newWidth = (int)(scale * w);
		newHeight = (int)(scale * h);
		return new Rect(0, 0, newWidth, newHeight);
	}
	/**
	 * 获取适配最大框
	 */
	public static Rect getFitRect(Rect img, int limitWidth, 
			int limitHeight, boolean toFull) {
		int newWidth, newHeight;
		int w = img.width();
		int h = img.height();
		float scale;
		// Same scaling as getFitImageRect, applied to a rectangle's size instead of an image's.
		if ((float) limitWidth / (float) limitHeight > (float) w
				/ (float) h) {
			if (!toFull) // 缩放
				scale = (float) limitHeight / (float) h;
			else
				scale = (float) limitWidth / (float) w;
		} else {
			if (!toFull)
				scale = (float) limitWidth / (float) w;
			else
				scale = (float) limitHeight / (float) h;
		}
		newWidth = (int)(scale * w);
		newHeight = (int)(scale * h);
		return new Rect(0, 0, newWidth, newHeight);
	}
	
	
	/**
	 * Row buffer shared by every DrawXText call; it grows by doubling and is never shrunk.
	 */
	static t_drawItem charWidthsList[] = null;
	
	/**
	 * One buffered glyph: its width, its character and an optional color change that is applied
	 * before the glyph is drawn.
	 */
	static class t_drawItem {
		public float cWidth = 0;
		public boolean bSetColor = false;
		public char charValue = 0;
		public int fclr = 0;
	}
	/**
	 * Bits for the uFlag mask of DrawXText and DrawRow; DT_LEFT and DT_TOP are 0, so they apply
	 * whenever no other alignment bit is set.
	 */
	public static final int DT_BOTTOM = 8;
	public static final int DT_CALCRECT = 1024;
	public static final int DT_CENTER = 1;
	public static final int DT_EDITCONTROL = 8192;
	public static final int DT_END_ELLIPSIS = 32768;
	public static final int DT_EXPANDTABS = 64;
	public static final int DT_EXTERNALLEADING = 512;
	public static final int DT_INTERNAL = 4096;
	public static final int DT_LEFT = 0;
	public static final int DT_NOCLIP = 256;
	public static final int DT_NOPREFIX = 2048;
	public static final int DT_RIGHT = 2;
	public static final int DT_RTLREADING = 131072;
	public static final int DT_SINGLELINE = 32;
	public static final int DT_TABSTOP = 128;
	public static final int DT_TOP = 0;
	public static final int DT_VCENTER = 4;
	public static final int DT_WORDBREAK = 16;
	public static final int DT_WORD_ELLIPSIS = 262144;
	
	/**
	 * 绘制一行带颜色的文字
	 */
	static void DrawRow(Canvas cvs, Paint paint, float y, 
			Rect rect, t_drawItem charWidthsList[], 
			int index, int allwidth, 
			int uFlag, float topRang, int bottomRang) {
		// Rows outside the visible range are not drawn, but the color changes in slots 0..index
		// are still applied so later rows start with the right color.
		if(y <= topRang || y >= bottomRang) { //不在绘制范围内跳过, 只应用颜色设置
			for(int i=0; i <= index; i++){
				t_drawItem pItem = charWidthsList[i];
				if(pItem.bSetColor){
					// Alpha is forced to opaque because markers carry only RGB.
					paint.setColor(pItem.fclr | 0xFF000000);
					pItem.bSetColor = false;
				} 
			}
			return;
		}
		boolean bCalc = ((uFlag & DT_CALCRECT) != 0);
		int left = rect.left;
		// allwidth is the sum of the buffered widths. Centering puts the row's middle at the
		// rect's middle, and right alignment ends the row at rect.right.
		if ((uFlag & DT_CENTER) != 0) 
			left = (rect.right - rect.left - allwidth) / 2 + rect.left;
		else if ((uFlag & DT_RIGHT) != 0)   
			left = rect.right - allwidth;
			
		
		// Only drawChar[0] is drawn, one character per call.
		drawChar[1] = 0;
		t_drawItem pItem;
		for(int i=0; i < index; i++){
			pItem = charWidthsList[i];
			if(pItem.bSetColor){
				paint.setColor(pItem.fclr | 0xFF000000);
				pItem.bSetColor = false;
			}
			drawChar[0] = pItem.charValue;
			if(!bCalc) 
				cvs.drawText(drawChar, 0, 1, left, y, paint);
			// The position is truncated to int after each glyph, so fractional widths are lost as
			// the row advances.
			left = (int)(left + pItem.cWidth); 
		}
		
		
		// Slot index holds no glyph, but it may carry a color marker that came after the last
		// character; applying it carries that color into the next row.
		pItem = charWidthsList[index];
		if(pItem.bSetColor) {
			paint.setColor(pItem.fclr | 0xFF000000);
			pItem.bSetColor = false;
		}
		
	}
	static char drawChar[] = new char[2];
	static float[] charWidths = null;
	static char[] chars = null;
	
	static boolean IsRGBHexStr(String str) {
		// Accepts exactly six hex digits, in either case.
		if(str.length() != 6)
			return false;
		for(int i = 0; i < str.length(); i++) {
			boolean bHex = '0' <= str.charAt(i) && str.charAt(i) <= '9' || 
				'A' <= str.charAt(i) && str.charAt(i) <= 'F' ||
				'a' <= str.charAt(i) && str.charAt(i) <= 'f';
			if(!bHex) 
				return false;
		}
		return true;
	}

	private static void growDrawItems() {
		// Doubles the capacity, copies the existing items and fills the new half with fresh items.
		t_drawItem[] list = new t_drawItem[charWidthsList.length * 2];
		System.arraycopy(charWidthsList, 0, list, 0, charWidthsList.length);
		for (int i = charWidthsList.length; i < list.length; i++)
			list[i] = new t_drawItem();
		charWidthsList = list;
	}

	/**
	 * 在rect内按DT_*标志绘制文字, 行高为 lineRate * 文字高度
	 * \FC:RRGGBB 设置后续文字的颜色
	 * 带DT_CALCRECT时只计算区域, 结果写回rect
	 */
	public static void DrawXText(Canvas cvs, Paint paint, String strText, 
			Rect rect, int uFlag, float lineRate) {
		if (paint == null) {
			paint = new Paint();
			paint.setTextSize(13);
			paint.setColor(0xFF444444);
			paint.setAntiAlias(true);
		}
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Row height is descent minus top, rounded up, then multiplied by lineRate and truncated:
		// a height of 16 with lineRate 1.5 gives rows of 24.
		float textHeight = (float)Math.ceil(fm.descent - fm.top);		//绘制文字高度
		float allRowHeight = (int)(textHeight * lineRate);	//行高
		Point curPoint = new Point(rect.left, rect.top); // 当前点坐标
		Point startPoint = new Point(rect.left, rect.top); //起点
		float currRowTop = 0;       // 单行模式下的垂直偏移
		// DrawRow treats baselines at or above -allRowHeight, or at or below the canvas height, as
		// off-screen.
		float drawTextTopRang = currRowTop - allRowHeight; // 绘制文字顶部限制范围
		int drawTextBottomRang = cvs.getHeight();
		//最大宽度.
		float maxWidth = 0;

		
		int allSumWidth = 0; //当前行的宽度.
		int iXTableSize = 300;
		//row list.
		if ( charWidthsList == null) {
			charWidthsList = new t_drawItem[iXTableSize];
			for ( char  i = 0; i < iXTableSize; i++){
				charWidthsList[i] = new t_drawItem();
			}
		} else {
			// Only the first 300 slots have their color flags reset, even if the buffer has grown
			// past that.
			for ( char  i = 0; i < iXTableSize; i++){
				charWidthsList[i].bSetColor = false;
			}
		}

		//绘制居中的Y偏移
		float xOffset = currRowTop + (allRowHeight - textHeight)/2 - fm.top;		

		//单行时的垂直对齐
		if((uFlag & DT_SINGLELINE) != 0) {
			// xOffset puts the baseline half the spare row height below the row top, plus the
			// ascent: 16-pixel text in a 24-pixel row sits 4 pixels down. Single-line mode also
			// shifts the final baseline by currRowTop to center the row vertically or align it to
			// the bottom.
			if((uFlag & DT_VCENTER) != 0)
				currRowTop += (rect.bottom - rect.top - allRowHeight) / 2.0f;
			else if((uFlag & DT_BOTTOM) != 0)
				currRowTop += (rect.bottom - rect.top - allRowHeight);
		}
		
		int second = 0;
		if (charWidths == null) {
			charWidths = new float[128];
			chars = new char[128];
			for (char a = 0; a < 128; a++) {
				chars[a] = a;
			}
		}
		// ASCII widths are measured again on every call because the paint may differ between
		// calls; each non-ASCII character gets the width of one CJK character.
		paint.getTextWidths(chars, 0, 128, charWidths);
		float sc = paint.measureText("国");

		for (int i = 0; i < strText.length(); i++) {
			char ch = strText.charAt(i);
			if(ch == '\\') { //判断字符串颜色设置是否正确
				// A marker is a backslash, "FC:" and six hex digits, 10 characters in all, and at
				// least one more character must follow it. It is stored at slot second so DrawRow
				// applies it just before the next glyph. In measure mode the color is ignored, but
				// the marker is still skipped.
				if(i + 4 + 6< strText.length() && "\\FC:".compareTo(strText.substring(i, i + 4)) == 0
						&& IsRGBHexStr(strText.substring(i + 4, i + 4 + 6))){
					if (0 == (uFlag & DT_CALCRECT)){
						int irgb = Integer.parseInt(strText.substring(i + 4, i + 4 + 6), 16);
						charWidthsList[second].fclr = irgb;
						charWidthsList[second].bSetColor = true; // 设本段后续字符显示的颜色
					}
					
					// Adding 9, plus the loop increment, skips all 10 marker characters.
					i+=9; //跳过
					continue;
				}
			}
			switch (ch) {
			// Tabs are dropped and take no width.
			case '\t':

				break;

			case '\n':
				if((uFlag & DT_SINGLELINE) != 0)
					break;
				// A '\n' right after a '\r' is skipped, so CRLF breaks the line only once.
				if(i > 0 && strText.charAt(i - 1) == '\r')
					break;
				// In measure mode only the position advances; the buffer is left untouched.
				if (0 == (uFlag & DT_CALCRECT)) {
					DrawRow(cvs, paint, xOffset + curPoint.y, rect,
							charWidthsList, second, allSumWidth, uFlag, drawTextTopRang, drawTextBottomRang);
					allSumWidth = 0;
					second = 0;
				}
				curPoint.y += allRowHeight; // 新起一行，
				curPoint.x = startPoint.x; // 新行左边界.
				break;

			case '\r':
				if((uFlag & DT_SINGLELINE) != 0)
					break;
				if (0 == (uFlag & DT_CALCRECT)) {
					DrawRow(cvs, paint, xOffset + curPoint.y, rect,
							charWidthsList, second, allSumWidth, uFlag, drawTextTopRang, drawTextBottomRang);
					allSumWidth = 0;
					second = 0;
				}
				curPoint.y += allRowHeight; // 新起一行，
				curPoint.x = startPoint.x; // 新行左边界.
				break;

			default:{
				float cWidth;
				if (ch >= 0 && ch <= 127) {
					cWidth = charWidths[ch];
				} else {
					cWidth = sc;
				}

				if((uFlag & DT_SINGLELINE) != 0) {
					if (0 == (uFlag & DT_CALCRECT)) {
						// Only this single-line path grows the buffer; one slot stays spare for a
						// trailing color marker.
						if (second + 1 >= charWidthsList.length)
							growDrawItems();
						charWidthsList[second].charValue = ch;
						charWidthsList[second].cWidth = cWidth;
						second++; // 个数++.
						allSumWidth += cWidth;
						
						// The check uses x before this glyph is added, so the glyph that crosses
						// rect.right is stored first. With end-ellipsis, the last three stored
						// glyphs become periods (charWidths[46] is the width of '.'), and setting
						// i to the length ends the scan; with three or fewer glyphs nothing is
						// replaced.
						if((curPoint.x + cWidth > rect.right) && ((uFlag & DT_END_ELLIPSIS) != 0)) {
							if(second > 3) {
								// 最后三个字符替换为省略号
								int last = second - 3;
								charWidthsList[last].cWidth = charWidths[46];
								charWidthsList[last].charValue = '.';
								charWidthsList[last + 1].cWidth = charWidths[46];
								charWidthsList[last + 1].charValue = '.';
								charWidthsList[last + 2].cWidth = charWidths[46];
								charWidthsList[last + 2].charValue = '.';
							}
							i = strText.length();
							break;
						}
					}
					curPoint.x += cWidth; // 当前点移动.
				} else {
					// Wrapping is per character, not per word: the first glyph that would cross
					// rect.right starts the next row.
					if (curPoint.x + cWidth <= rect.right) {
						if (0 == (uFlag & DT_CALCRECT)) {
							charWidthsList[second].charValue = ch;
							charWidthsList[second].cWidth = cWidth;
							second++; // 个数++.
							allSumWidth += cWidth;
						}
						curPoint.x += cWidth; // 当前点移动.
					} else {
						//绘制当前行并换行
						if (0 == (uFlag & DT_CALCRECT)) {
							DrawRow(cvs, paint, xOffset + curPoint.y, rect,
									charWidthsList, second, allSumWidth, uFlag, drawTextTopRang, drawTextBottomRang);
							allSumWidth = 0;
							second = 0;
						}
						
						// Wrapped rows restart at rect.left.
						curPoint.x = rect.left;
						curPoint.y += allRowHeight;
						
						if (0 == (uFlag & DT_CALCRECT)) {
							charWidthsList[second].charValue = ch;
							charWidthsList[second].cWidth = cWidth;
							second++; // 个数++.
							allSumWidth += cWidth;
						}
						curPoint.x += cWidth; // 当前点移动.
					}
				}
				}
				break;
			}
		}
		if (0 == (uFlag & DT_CALCRECT)) { // 绘制模式,需要绘制文字
			if((uFlag & DT_SINGLELINE) != 0)
				DrawRow(cvs, paint, xOffset + curPoint.y + currRowTop, rect,
						charWidthsList, second, allSumWidth, uFlag, drawTextTopRang, drawTextBottomRang);
			else
				DrawRow(cvs, paint, xOffset + curPoint.y, rect,
					charWidthsList, second, allSumWidth, uFlag, drawTextTopRang, drawTextBottomRang);
		} else { // 计算模式,不需要绘制文字,需要重新计算区域.
			// An unchanged curPoint.y means one row: the measured rect gets the row height and the
			// width of the text. Otherwise the height grows with the rows (three rows of 24 give
			// 72), and the width stays that of the input rect.
			if ((curPoint.y - startPoint.y + 1) == 1) {
				if((uFlag & DT_SINGLELINE) != 0) {
					rect.bottom = (int)(rect.top + allRowHeight);
					rect.right = rect.left + curPoint.x - startPoint.x;
				} else {
					maxWidth = curPoint.x - startPoint.x;
					rect.bottom = rect.top + (int) (allRowHeight);
					rect.right = rect.left + (int) maxWidth;
				}
			} else {
				rect.bottom = (int) (rect.top + (curPoint.y - startPoint.y)
						+ allRowHeight);
				rect.right = rect.left + rect.right - rect.left;

			}
		}

	}
	
	public static void releaseBitmapMemory(long deltaBytes) {
		long currSize;
		// Adds the native bitmap bytes to the current heap size and compares the total with the
		// heap limit less deltaBytes; reaching that limit makes the activity release all its
		// images.
		currSize = VMRuntime.getRuntime().getExternalBytesAllocated() + Runtime.getRuntime().totalMemory();
		long maxSize = Runtime.getRuntime().maxMemory() - deltaBytes;
		
		if(Runtime.getRuntime().totalMemory() > 0 && currSize >= maxSize) {
			MainActivity.main.releaseAllImage();
		}
	}
	
	/**取红色*/
	public static int RRGB(int rgb) {
		return 0xff & (rgb >> 16);
	}
	/**取绿色*/
	public static int GRGB(int rgb) {
		return 0xff & (rgb >> 8);
	}
	/**取蓝色*/
	public static int BRGB(int rgb) {
		return 0xff & (rgb);
	}
	public static String uiColorToHexString() {
		// %1$8x pads to 8 characters and the first two are dropped, so 0xFF336699 yields the
		// marker \FC:336699 that DrawXText reads.
		String strColor = String.format("%1$8x", XGlobalData.sUIColor);
		return "\\FC:" + strColor.substring(2);
	}
	
	/**UI color + 90%化color*/
	public static int uiColorLight() {
		int curr = XGlobalData.sUIColor;
		// Each channel moves 90% of the way to 255, using integer division: 64 becomes 64 +
		// 191*90/100 = 235.
		int r = RRGB(curr) + (255 - RRGB(curr)) * 90 / 100;
		int g = GRGB(curr) + (255 - GRGB(curr)) * 90 / 100;
		int b = BRGB(curr) + (255 - BRGB(curr)) * 90 / 100;
		return 0xFF000000 | r << 16 | g << 8 | b;
	}
	
	/** 顺时针旋转90度, 竖图截取中间的正方形*/
	public static Bitmap rotate(Bitmap bmp) {
		if (bmp == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.setRotate(90);
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int offx = 0;
		int offy = 0;
		// Portrait or square images are cropped to a centered square before rotating: 100x300
		// keeps rows 100 to 199. Landscape images are rotated whole.
		if (w <= h) {
			offy = (h - w) / 2;
			w = h = w;
		}
		return bmp = Bitmap.createBitmap(bmp, offx, offy, w, h, matrix, true);
	}
}
