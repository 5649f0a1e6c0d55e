/*
 * Builds a start page with a title bar that has a refresh button, a list of photos fetched with
 * XTask.photoMain, and a bottom bar whose register and login buttons open RegistPage and
 * LoginPage. The constructor turns off the base layout so that onCreate can build the container
 * itself and set it as the content view. Each photoMain reply, whether the first or a refresh,
 * goes through TaskHandler. TaskHandler builds the image row once and later swaps in the new data
 * and click listener together. Tapping an image opens MediaPage with that image's pid.
 */
package com.milelix.ui.page;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.milelix.activity.MainActivity;
import com.milelix.data.XData;
import com.milelix.task.XTask;
import com.milelix.ui.control.ITitleBarListener;
import com.milelix.ui.control.XButtonView;
import com.milelix.ui.control.XButtonViewListener;
import com.milelix.ui.control.XListView;
import com.milelix.ui.control.XTitleBarView;
import com.milelix.ui.item.BaseItem;
import com.milelix.ui.item.ButtonItem;
import com.milelix.ui.item.ImgListItem;
import com.milelix.ui.item.listener.ButtonItemListener;
import com.milelix.ui.item.listener.ImgListItemListener;
import com.milelix.util.Util;

public class RegistMainPage extends Page
{
	protected XTitleBarView mTitleBar = null;
	protected XListView mListView = null;
	
	LinearLayout mButtonsLayout = null;
	
	
	@Override
	public void OnRightSoft()
	{
		// Back key asks before quitting; only button index 1 of the query dialog exits the app,
		// and any other choice just closes the dialog.
		Util.showQueryDlg(this, "是否退出图兜?", "提示", "是", "否",null,
				mDlgListener);
	}
	
	Util.OnQueryDlgListener mDlgListener = new Util.OnQueryDlgListener()
	{
		@Override
		public void onButtonSelected(DialogInterface dlg, int index)
		{
			dlg.dismiss();
			if( index == 1 )
			{
				MainActivity.main.ExitApp();
			}
		}
	};
	
	public RegistMainPage()
	{
    	// Set in the constructor so the flag is already false when the base onCreate reads it;
    	// this page creates mAbsLayout and calls setContentView itself.
    	mUseAbsLayout = false;
	}
	
	protected void onDestroy()
	{
		if( null != mListView )
		{
			// Frees the list's image bitmaps before the activity is torn down; mListView is still
			// null if onCreate never reached its creation.
			mListView.releaseBitmapStrong();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );
		
		//需要手动添加容器
		mAbsLayout = new AbsoluteLayout(this);
		mButtonsLayout = new LinearLayout(this);
		mButtonsLayout.setOrientation(LinearLayout.HORIZONTAL);
		mButtonsLayout.setBackgroundColor(0xE0000000);
		mButtonsLayout.setGravity(Gravity.CENTER);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Vertical plan with h = 44 and hb = 60: the title sits at 0, the list runs from 44 to the
		// bottom, and the button bar covers the last 60 pixels. With 800 usable pixels, the bar
		// starts at y = 740.
		int PHO_SCR_HEI = dm.heightPixels - Util.SYS_TASK_BAR_HEIGHT;
		int h = 44;
		int hb = 60;
				
		//加标题栏。
		mTitleBar = new XTitleBarView(this, new ITitleBarClickerListener());
		mTitleBar.setButtonTexts("", true, "刷新");
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				h,
				0, 0);
		mAbsLayout.addView(mTitleBar, params);
		mTitleBar.setTitle("图 兜");
		mTitleBar.postInvalidate();
		
		//加ListView
		mListView = new XListView(this);		
		// The list is given the button bar's height because the bar is drawn over its lower end.
		mListView.setBottomSpace(hb);
		
		params = new AbsoluteLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				PHO_SCR_HEI - h,
				0, h);
		mAbsLayout.addView(mListView, params);
		
		//加两个按钮
		LinearLayout.LayoutParams btnlp = new LinearLayout.LayoutParams(110, 80);
		btnlp.gravity = Gravity.CENTER;
		XButtonView mBtnregist = new XButtonView(this, Color.DKGRAY, "注　册", mRegistListener);
		mBtnregist.setLayoutParams(btnlp);
		XButtonView mBtnlogin = new XButtonView(this, Color.DKGRAY, "登　录", mLoginListener);
		mBtnlogin.setLayoutParams(btnlp);
		
		params = new AbsoluteLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				hb,
				0, PHO_SCR_HEI-hb);
		
		mButtonsLayout.addView(mBtnregist, btnlp);
		mButtonsLayout.addView(mBtnlogin, btnlp);			
		
		mAbsLayout.addView(mButtonsLayout, params);
		
		
		//调用显示。
		setContentView( mAbsLayout );
		
		// Starts the first photo fetch while the welcome dialog is shown; the reply fills the list
		// in TaskHandler.
		XTask.photoMain(new TaskHandler(), null);
		
		showDialog("欢迎来到图兜-通过照片分享您的生活。\n"
				+"想分享您的照片？点击“注册”按钮吧！");
	}
	
	private void showDialog(String mess)
	{
		new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage(mess)
		.setNegativeButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				
				
			}

		})
		.show();
	}
	
	XButtonViewListener mRegistListener = new XButtonViewListener()
	{
		@Override
		public void onClicked(XButtonView view)
		{
	    	MainActivity.main.startNewPage(RegistMainPage.this, RegistPage.class, null);	    	
		}
	};
	
	XButtonViewListener mCameraListener = new XButtonViewListener()
	{
		@Override
		public void onClicked(XButtonView view)
		{
	    	MainActivity.main.startNewPage(RegistMainPage.this, CameraPage.class, null);	    	
		}
	};
	
	XButtonViewListener mLoginListener = new XButtonViewListener()
	{
		@Override
		public void onClicked(XButtonView view)
		{
	    	MainActivity.main.startNewPage(RegistMainPage.this,  LoginPage.class, null);	    	
		}
	};
	
	class ButtonRegisterClick extends ButtonItemListener
	{
		@Override
		public void onClick(ButtonItem item) 
		{
	    	MainActivity.main.startNewPage(RegistMainPage.this, RegistPage.class, null);	    	
		}
	}
	
	class ButtonLoginClick extends ButtonItemListener
	{
		@Override
		public void onClick(ButtonItem item) 
		{
	    	MainActivity.main.startNewPage(RegistMainPage.this,  LoginPage.class, null);	    	
		}
	}
	
	class ITitleBarClickerListener implements ITitleBarListener
	{
		@Override
		public void OnTitleBarItemClicked(int id)
		{
			// Id -2 triggers a refresh; the title shows loading until the reply arrives and again
			// while the images download.
			if( id == -2 )
			{
				mTitleBar.setLoadState(true);
				XTask.photoMain(new TaskHandler(), null);
			}
		}		
	}
	
	class ImgListItemClickListener extends ImgListItemListener
	{
		XData.XDataPhotoMain mData = null;
		ImgListItemClickListener( XData.XDataPhotoMain data )
		{
			mData = data;
		}
		
		@Override
	    public void OnClick(ImgListItem item, int index)
	    {
			Bundle bundle = new Bundle();
			// index refers to the image list this listener was created with, which is why
			// TaskHandler replaces the listener whenever it replaces the data.
			bundle.putString("pid", mData.lstImages.get(index).pid);
			MainActivity.main.startNewPage(RegistMainPage.this, MediaPage.class, bundle);
		}
		
	    @Override
	    public void OnImageRedownloadCompleted(ImgListItem item)
	    {
	    	// Ends the loading state that TaskHandler turned on just before starting the download.
	    	mTitleBar.setLoadState(false);
	    	mTitleBar.postInvalidate();
	    }
	}
	
	class TaskHandler extends Handler
	{
		public TaskHandler()
		{
			
		}

		@Override
		public void handleMessage(Message msg)
		{
			// Both loading states are cleared for every reply, good or bad; a successful photo
			// reply turns the title's state back on until the images finish downloading.
			mTitleBar.setLoadState(false);
			mListView.setLoadingState(false);
			
			XTask.XTaskData result = null;
			Bundle data = msg.getData();
			if (data != null )
				result = (XTask.XTaskData) data.getSerializable("result");

			if( result != null && result.resultData != null )
			{
				switch( msg.what )
				{
				case XTask.XTASK_ID_PHOTO_MAIN:
					// An empty list means this is the first reply, so an image row is created;
					// otherwise the existing row is reused.
					BaseItem item = mListView.getItem(0);
					if( item == null )
					{
						ImgListItem imgList = null;
						// The class comparison is exact, so a subclass of XDataPhotoMain is not
						// accepted here.
						if( result.resultData != null && 
							result.resultData.getClass() == XData.XDataPhotoMain.class )
	  					{
							mTitleBar.setLoadState(true);
							mTitleBar.postInvalidate();
							imgList = new ImgListItem(mListView,
									((XData.XDataPhotoMain)result.resultData).lstImages,
									new ImgListItemClickListener(
											(XData.XDataPhotoMain)result.resultData));
	  							mListView.addItem(imgList);
	  							imgList.setAnimation(true);
	  							imgList.RedownloadImages();
	  					}
					}
	  				else
	  				{
	  					// Only an item of exactly ImgListItem class is updated; anything else at
	  					// position 0 leaves the list unchanged.
	  					if( item.getClass() == ImgListItem.class )
	  					{
		  					ImgListItem itemImg = (ImgListItem)item;
		  					if( result.resultData != null && 
		  							result.resultData.getClass() == XData.XDataPhotoMain.class )
		  					{
		  						mTitleBar.setLoadState(true);
		  						mTitleBar.postInvalidate();
		  						// The listener and the data are swapped together, so a tap index
		  						// always looks up the list that is currently shown.
		  						itemImg.setListener(
		  							new ImgListItemClickListener(
		  									(XData.XDataPhotoMain)result.resultData));
		  						itemImg.resetDatas(
		  								((XData.XDataPhotoMain)result.resultData).lstImages);
			  					itemImg.RedownloadImages();
		  					}
	  					}
	  				}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
			else
			{
				// With no result or no payload, only a toast with error message 1 appears, and the
				// list keeps its earlier content.
				Toast.makeText(RegistMainPage.this,
						Util.getErrorMessage( 1 ),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
