package com.milelix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.milelix.ui.page.CameraPage;
import com.milelix.ui.page.ImageClipPage;
import com.milelix.ui.page.ImageFilterPage;
import com.milelix.ui.page.MainPage;
import com.milelix.ui.page.Page;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Stack;

public class MainActivity extends Activity {

	public static MainActivity main;
	Handler mHanderTimer = new Handler();

	private Stack<Page> mPageStack;

	public MainActivity() {
		super();
		main = this;
		mPageStack = new Stack<Page>();

	}

	int readColor() {

		String strFile = Util.getSDCardPath() + "/PhotoBag/color.dat";
		File file = new File(strFile);

		if (!file.exists())
		// If File Not Exist
		{
			return 0;
		}
		try {
			FileInputStream is = new FileInputStream(file);
			byte[] buffer = new byte[(int) file.length()];
			is.read(buffer);

			is.close();

			return Integer.parseInt(new String(buffer));

		} catch (IOException e) // If Opening Failed
		{
			file.delete();
			e.printStackTrace();

		}
		return 0;
	}

	public boolean writeColor(int clr) {
		String strFile = Util.getSDCardPath() + "/PhotoBag/color.dat";
		try {
			File file = new File(strFile);
			file.delete();
			file.createNewFile();
			FileOutputStream os = new FileOutputStream(file);
			os.write(String.valueOf(clr).getBytes());
			os.close();

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	String readTextFile(String strFile) {
		if (strFile == null)
			return "";

		File file = new File(strFile);
		if (!file.exists())
		// If File Not Exist
		{
			return "";
		}
		try {
			FileInputStream is = new FileInputStream(file);
			byte[] buffer = new byte[(int) file.length()];
			try {
				is.read(buffer);
			} finally {
				is.close();
			}

			return (new String(buffer));

		} catch (IOException e) // If Opening Failed
		{
			e.printStackTrace();
		}
		return "";
	}

	boolean writeTextFile(String strFile, String text) {
		if (strFile == null || text == null)
			return false;
		try {
			File file = new File(strFile);
			file.delete();
			file.createNewFile();
			FileOutputStream os = new FileOutputStream(file);
			try {
				os.write(text.getBytes());
			} finally {
				os.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean isValidUserId(String uid) {
		boolean res = true;
		for (int i = 0; i < uid.length(); i++) {
			char c = uid.charAt(i);
			if (!(c >= '0' && c <= '9')) {
				res = false;
			}
		}
		return res;
	}
	public String readUid(){
		
		String strFile;
		String uid;
		
		strFile = Util.getSDCardPath() + "/PhotoBag/backup.dat";
		uid = readTextFile(strFile);
		if (uid.equals("")) {
			strFile = Util.getTempPath() + "/backup.dat";
			uid = readTextFile(strFile);
		}

		if (isValidUserId(uid) == false)
			uid = "";
		
		return uid;
		
	}
	public boolean readRegist() {
		String strFile;
		String regist;

		strFile = Util.getSDCardPath() + "/PhotoBag/regist.dat";
		regist = readTextFile(strFile);
		if (regist.equals("")) {
			strFile = Util.getTempPath() + "/regist.dat";
			regist = readTextFile(strFile);
		}

		if (regist.equals("true")) {
			return true;
		}

		return false;

	}

	public void writeRegist(boolean regist) {

		String strFile;
		String value;

		if (regist) {
			value = "true";
		} else {
			value = "false";
		}

		strFile = Util.getSDCardPath() + "/PhotoBag/regist.dat";
		Util.makeDirectorys(strFile);
		writeTextFile(strFile, value);

		strFile = Util.getTempPath() + "/regist.dat";

		Util.makeDirectorys(strFile);

		writeTextFile(strFile, value);
	}
	public void writeVersion(String version){
		String strFile;

		strFile = Util.getSDCardPath() + "/PhotoBag/version.dat";
		Util.makeDirectorys(strFile);
		writeTextFile(strFile, version);

		strFile = Util.getTempPath() + "/version.dat";

		Util.makeDirectorys(strFile);

		writeTextFile(strFile, version);
	}
	public String readVersion() {
		String strFile;
		String version;

		strFile = Util.getSDCardPath() + "/PhotoBag/version.dat";
		version = readTextFile(strFile);
		if (version.equals("")) {
			strFile = Util.getTempPath() + "/version.dat";
			version = readTextFile(strFile);
		}

		return version;

	}
	public void writeUid(String uid) {

		String strFile;

		strFile = Util.getSDCardPath() + "/PhotoBag/backup.dat";
		Util.makeDirectorys(strFile);
		writeTextFile(strFile, uid);

		strFile =  Util.getTempPath() + "/backup.dat";//临时目录

		Util.makeDirectorys(strFile);

		writeTextFile(strFile, uid);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);

		Util.SYS_SCREEN_WIDTH = dm.widthPixels;
		Util.SYS_SCREEN_RATE = dm.density;

		XGlobalData.api = WXAPIFactory.createWXAPI(this, AppRegister.APP_ID,true);
		XGlobalData.api.registerApp(AppRegister.APP_ID);
		XGlobalData.uid = readUid();
		XGlobalData.sRegistFlag = readRegist();
		XGlobalData.InitGlobalData(this);
		Intent intent = new Intent(this, StartImageActivity.class);
		startActivity(intent);

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	public void releaseAllImage() {
		int count = mPageStack.size();
		for (int i = 0; i < count; i++) {
			mPageStack.get(i).releaseAllBitmap();
		}
	}

	public Page getLastPage() {
		Page p = null;
		int index = mPageStack.size() - 1;
		if (index >= 0) {
			p = mPageStack.get(index);
		}
		return p;
	}

	public void startNewPage(Page p, Class c, Bundle b) {

		Intent i = new Intent(p, c);
		if (b != null)
			i.putExtras(b);
		p.startActivity(i);

	}

	public void startNewPageForResult(Page p, Class c, int requestCode,
			Bundle b) {

		Intent i = new Intent(p, c);
		if (b != null)
			i.putExtras(b);

		p.startActivityForResult(i, requestCode);

	}

	public void startBrowser(Context c, String s) {
		if (c != null) {

			Uri uri = Uri.parse(s);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			c.startActivity(intent);
 
		}
	}

	public MainPage getMainPage() {
		MainPage p = null;

		int count = mPageStack.size();
		for (int i = 0; i < count; i++) {
			if (mPageStack.get(count - i - 1).getClass() == MainPage.class) {
				p = (MainPage) mPageStack.get(count - i - 1);
				break;
			}
		}

		return p;

	}

	public void finishPage(Page p) {
		if (p != null) {
			removePage(p);
			p.finish();
		}

	}
	public boolean removePage(Page p) {
		boolean result = false;

		for (int i = 0; i < mPageStack.size(); i++) {
			if (p == mPageStack.elementAt(i)) {
				mPageStack.remove(i);
				result = true;
				break;
			}
		}
		return result;
	}

	public int pushPage(Page p) {
		if (p == null)
			return -1;
		mPageStack.push(p);

		return mPageStack.size();
	}

	public void ExitApp() {
		finishAllPage();
		finish();
		System.exit(0);
	}


	public void finishAllPage() {

		for (int i = 0; i < mPageStack.size(); i++) {
			Page p_i = mPageStack.get(i);
			p_i.finish();
		}
		mPageStack.clear();
	}
	public void finishClipCameraAndFilterPages() {
		for (int i = 0; i < mPageStack.size(); i++) {
			Page p_i = mPageStack.get(i);
			if(p_i.getClass() == CameraPage.class || p_i.getClass() == ImageClipPage.class
					|| p_i.getClass() ==  ImageFilterPage.class){
				mPageStack.remove(i);
				p_i.finish();
				i--;
			}	
		}
	}
	public boolean hasMainPage() {

		for (int i = 0; i < mPageStack.size(); i++) {
			Page p_i = mPageStack.get(i);
			if (p_i.getClass() == MainPage.class)
				return true;

		}
		return false;

	}
}
