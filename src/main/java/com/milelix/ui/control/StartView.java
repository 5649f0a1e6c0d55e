/*
 * Splash screen that stretches a glow image over the whole view, draws the start image
 * bottom-aligned on top, and adds a red label when EXTEND_VERSION is 3. Each draw schedules the
 * next through InvalidateTask 20 ms later. The first draw more than 1500 ms after the first frame
 * instead posts mOpenNewPageTask, which opens MainPage and finishes the host Page, so the hosting
 * context must be a Page. TaskHandler handles XTask results. A first-connection result is copied
 * into XGlobalData and, when it carries an update URL, opens an upgrade query. An update result
 * opens the package installer or shows a failure toast.
 */
package com.milelix.ui.control;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.widget.Toast;

import com.milelix.activity.MainActivity;
import com.milelix.data.XData;
import com.milelix.image.XImage;
import com.milelix.task.XTask;
import com.milelix.ui.page.MainPage;
import com.milelix.ui.page.Page;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

public class StartView extends XBaseView {
	
	/**
	 * Static, so it is cleared by the first StartView drawn in the process; a later StartView
	 * keeps startTime at 0, and its 1500 ms wait has already passed on its first draw.
	 */
	public static boolean bSV_First = true;
	
	XImage mImgStartBk = new XImage();
	XImage mImgStartBklight = new XImage();   //start_bk_light.png
	XImage mImgLight = new XImage();
	XImage mImgPhotoBag = new XImage();
	XImage mImgTengXun = new XImage();
	
	/**
	 * Cleared whenever TaskHandler receives a result and set again by the retry branch of
	 * listener.
	 */
	boolean mIsRunning = true;
	/**
	 * prevTime is the uptime of the last light step; startTime is the uptime of the first frame.
	 */
	long prevTime = 0;
	long startTime = 0;
	
	/**
	 * Moves right by 5 px per step and wraps to minus the light image width once it passes the 183
	 * px box.
	 */
	int mLightLeft = 0;
	
	/**
	 * Set only when a first-connection result has no update URL to offer.
	 */
	boolean mFirstConnIsCompleted = false; 
	/**
	 * Keeps onDraw from posting mOpenNewPageTask more than once.
	 */
	boolean mOpenNewPageTaskIsRun = false;  
	
	/**
	 * Bound to the constructing thread's looper; it runs both the redraw loop and the page-open
	 * delays.
	 */
	Handler mInvHandler = new Handler();
	
	InvalidateTask invTask = new InvalidateTask();
	
	public StartView(Context context) {
		super(context);
		
		mImgStartBk.LoadAssetsImage("start@2x.png" , context);
		mImgStartBklight.LoadAssetsImage("start_bk_light.png" , context);
		setBackgroundColor(XGlobalData.sUIColor);
		
		mImgLight.LoadAssetsImage("light.png", context);
		
		mImgPhotoBag.LoadAssetsImage("photobag.png", context);
	}

	/**
	 * This no-argument overload is separate from IControl's releaseBitmap(boolean); it recycles
	 * each image that holds a bitmap, after which none of them may be drawn again.
	 */
	public void releaseBitmap() {
		if(mImgStartBk.getBitmap() != null) mImgStartBk.getBitmap().recycle();
		if(mImgStartBklight.getBitmap() != null) mImgStartBklight.getBitmap().recycle();
		if(mImgLight.getBitmap() != null) mImgLight.getBitmap().recycle();
		if(mImgPhotoBag.getBitmap() != null) mImgPhotoBag.getBitmap().recycle();
		if(mImgTengXun.getBitmap() != null) mImgTengXun.getBitmap().recycle();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Measured once: the top of the visible display frame gives the status bar height, cached
		// globally while it is still 0.
		if (Util.SYS_TASK_BAR_HEIGHT == 0)
		{
			Rect rc = new Rect();
			getWindowVisibleDisplayFrame(rc);
			Util.SYS_TASK_BAR_HEIGHT = rc.top;
		}
		if (bSV_First) {
			bSV_First = false;
			startTime = SystemClock.uptimeMillis();
		}
		
		Rect rc = new Rect();
		rc = getClientRect();
		
		Rect rcDest = new Rect();
		rcDest = Util.getFitImageRect(mImgStartBk, rc.width(), rc.height(), false);
		
		// Bottom-aligns the fitted image while keeping its height, e.g. view height 800 with
		// fitted height 600 gives top 200 and bottom 800.
		int h = rcDest.height();
		rcDest.top = rc.height() - rcDest.height();
		rcDest.bottom = rcDest.top + h;
		
		// The glow is drawn first so the start image lies over it.
		mImgStartBklight.Draw(canvas, rc, 0, null);
		mImgStartBk.Draw(canvas, rcDest, 0, null);
		
		
		// A 183 x 30 box, centred horizontally, whose top is 93 px above the bottom; a 480 px wide
		// view gives left (480-183)/2 = 148.
		int top = rc.bottom - 93;
		
		int width = 183;
		int height = 30;		
		int left = (rc.width()-width) / 2;
		Rect r = new Rect();
		
		Paint pt = new Paint();
		pt.setAntiAlias(true);
		pt.setColor(0xFF3E3E3E);
		
		r.set(left, top, left+width, top+height);
		Util.growRect(r, -2, -2, -2, -2);
		
		// The light advances at most once per 30 ms, whatever the frame rate.
		if (SystemClock.uptimeMillis() - prevTime > 30)
		{
			mLightLeft += 5;
			if (mLightLeft > width) {
				mLightLeft = -mImgLight.getWidth();
			}
			prevTime = SystemClock.uptimeMillis();
		}
		int res = XGlobalData.EXTEND_VERSION; 
		if (res == 3) {
			pt.setColor(Color.RED);
			Util.DrawXText(canvas, pt, "超级版本", rc, 41, 1.0f);
		}
		
		// The draw that posts the page-open task (about 1000 ms later) schedules no redraw, which
		// ends the 20 ms loop. Any later draw falls into the else branch and restarts it.
		if (SystemClock.uptimeMillis() - startTime > 1500 && !mOpenNewPageTaskIsRun) {
			mOpenNewPageTaskIsRun = true;
			mInvHandler.postDelayed(mOpenNewPageTask, 1000);
		} else {
			mInvHandler.postDelayed(invTask, 20);
		}
	}
	
	/**
	 * Runs on the handler thread and relies on MainActivity.main being set.
	 */
	Runnable mOpenNewPageTask = new Runnable() {
		
		public void run() {
			MainActivity.main.startNewPage((Page)getContext(), MainPage.class, null);
			((Page)getContext()).finish();
		}
	};
	
	TaskHandler mHandler = new TaskHandler();
	
	/**
	 * Expects the task result as the Serializable "result" entry of the message bundle; msg.what
	 * selects the task.
	 */
	class TaskHandler extends Handler {
		public TaskHandler() {
			
		}

		@Override
		public void handleMessage(Message msg) {
			// Every result resets firsttaskstate to 0; only a successful first connection raises
			// it to 2.
			mIsRunning = false;
			XTask.XTaskData res = null;
			
			XTask.firsttaskstate = 0;
			
			Bundle data = msg.getData();
			if (data != null) {
				res = (XTask.XTaskData) data.getSerializable("result");
			}
			
			// A missing bundle, result or resultData only dismisses any progress dialog; nothing
			// else changes.
			if (res == null || res.resultData == null) {
				if (dialog != null)
					dialog.dismiss();
				return;
			}
			
			switch (msg.what) {
			case XTask.XTASK_ID_UPDAT_SOFTWARE:{
				XData.XUpdateResult r = (XData.XUpdateResult)res.resultData;
				
				if (dialog != null)
					dialog.dismiss();
				
				// A result of 0 opens the downloaded file at r.path as an APK through ACTION_VIEW
				// and then exits the app. Any other value shows a toast.
				if (r.result == 0) { /* success */
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setDataAndType(Uri.parse("file://" + r.path), "application/vnd.android.package-archive");
					getContext().startActivity(i);
					MainActivity.main.ExitApp();
				} else {
					Toast.makeText(getContext(), "升级失败！", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case XTask.XTASK_ID_FIRST_CONN:{
				XData.XDataFirstConn result = (XData.XDataFirstConn) res.resultData;
				if (result != null)
				{
					// The uid is persisted only when non-empty, but XGlobalData.uid below is
					// assigned even when it is null.
					if (result.uid != null && result.uid.length()>0)
						MainActivity.main.writeUid(result.uid);
					XTask.firsttaskstate = 2;
					XGlobalData.uid = result.uid;
					XGlobalData.sUpdateUrl = result.updateUrl;
					XGlobalData.sUpdateVer = result.updateVer;
					XGlobalData.sUserName = result.username;
					XGlobalData.sNickName = result.nickname;
					XGlobalData.sUpdateFilesize = result.updateFilesize;
					XGlobalData.sXDataclass = result.xdataclass;
					// A null name set leaves the earlier sSetBlogNames in place.
					if (result.xblogName != null){
						XGlobalData.sSetBlogNames = result.xblogName;
					}
					
					// With a non-empty update URL, mUpdateListener decides what happens next.
					if (XGlobalData.sUpdateUrl != null && XGlobalData.sUpdateUrl.length() > 0){
						Util.showQueryDlg(getContext(), "发现新版本图兜,是否升级?", "提示", "是", "否", null, mUpdateListener);
					}else{
						mFirstConnIsCompleted = true;
					}
				}
			}break;
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Shown while an update downloads; TaskHandler dismisses it when any result arrives.
	 */
	ProgressDialog dialog = null;
	

	/**
	 * 升级版本对话框
	 */
	Util.OnQueryDlgListener mUpdateListener = new Util.OnQueryDlgListener() {
		// The query dialog is closed before either branch runs.
		public void onButtonSelected(DialogInterface dlg, int ret) {
			dlg.dismiss();			
			// ret 1 shows an indeterminate, non-cancelable progress dialog and downloads
			// sUpdateUrl, reporting to mHandler. ret 0 opens MainPage after 100 ms.
			if (ret == 1) {
				dialog = ProgressDialog.show(getContext(), "提示", "下载升级中...", true, false);
				XTask.updataSoftware(XGlobalData.sUpdateUrl, mHandler, null);				
			}
			else if (ret == 0) {
				mInvHandler.postDelayed(mOpenNewPageTask, 100);
			}
		}
	};

	
	/**
	 * ret 1 only sets mIsRunning back to true; ret 0 exits the app.
	 */
	Util.OnQueryDlgListener listener = new Util.OnQueryDlgListener(){

		public void onButtonSelected(DialogInterface dlg, int ret) {
			dlg.dismiss();
			if (ret == 1)
			{ //retry
				if (!mIsRunning)
					mIsRunning = true;
			}
			else if (ret == 0)
			{ //exit
				MainActivity.main.ExitApp();
			}
		}
		
	};

}
