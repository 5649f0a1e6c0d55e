/*
 * Builds the page that collects photos and text for an upload, or for a private message when the
 * "mail" extra is set, as one list view under a title bar. onCreate reads the intent extras and
 * fillListView lays out reusable items; the right title-bar button (index -2) either sends the
 * message through XTask.uploadCommon and waits for onHttpTaskCompleted, or queues the shared
 * mMediaData into XGlobalData.sUploadDataList and hands it to the waiting media page. Tapping the
 * location item starts network and GPS updates with a 15 second timeout; the first fix is geocoded
 * on a worker thread (LocalTask), which then posts to localHandle to update the UI.
 * onActivityResult receives camera paths, account-binding results and the chosen tag.
 */
package com.milelix.ui.page;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import com.milelix.activity.MainActivity;
import com.milelix.data.ServiceXml;
import com.milelix.data.XData;
import com.milelix.image.XImage;
import com.milelix.task.XTask;
import com.milelix.ui.control.ITitleBarListener;
import com.milelix.ui.control.XListView;
import com.milelix.ui.control.XTitleBarView;
import com.milelix.ui.control.XXTEditText;
import com.milelix.ui.dialog.XListDialog;
import com.milelix.ui.dialog.XListDialogListener;
import com.milelix.ui.item.OptionItem;
import com.milelix.ui.item.StaticItem;
import com.milelix.ui.item.UploadImgListItem;
import com.milelix.ui.item.WhiteSpaceItem;
import com.milelix.ui.item.listener.OptionItemListener;
import com.milelix.ui.item.listener.UploadImgListItemListener;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class UploadPage extends Page implements ITitleBarListener {
	/**
	 * Media page that should receive the next upload; ActiveMediaPage and TravalMediaPage are
	 * recognised, and it is cleared to null once the upload is handed over so a later upload does
	 * not target it.
	 */
	public static Page gMediaPage = null;
	protected XXTEditText mEditView;
	private LocationManager mLocationManager01;
	protected XTitleBarView mTitleBar = null;
	protected XListView mListView = null;
	/**
	 * Single upload record per page; the upload branch fills it and adds this same instance to the
	 * global upload list, so it must not be reused after the page hands it off.
	 */
	XTask.UploadMediaData mMediaData = new XTask.UploadMediaData();
	
	/**
	 * Created lazily, either in onCreate when a "path" extra arrives or in fillListView, and kept
	 * across list rebuilds so the chosen images are not lost.
	 */
	UploadImgListItem mUilItem = null;
	/**
	 * Text input item; its value becomes both title and content of the upload or message.
	 */
	OptionItem mOptionTitle = null;
    
	/**
	 * Chooses between the private-message layout and flow and the upload layout and flow; read
	 * once from the "mail" extra.
	 */
	boolean mSendMail = false;

	String mUid = null;
    private int mActivityflag = 0;  
    private String mArea="";
    private String mCity="";
    private String mProvince="";
    private String mLatitude="";
    private String mLongitude="";
    private String mClassid="";
    private String mClassname="";
    private String mTrid = ""; 

	private Location mLocation01 = null; 
    
    public enum menuType {
		mt_show_image, 
		mt_delete_item, 
		mt_return,
		mt_cancelweibo,
	}

    OptionItem mSetBlogOption = null;
    OptionItem mSetQQBlogOption = null;
    OptionItem mSetKaiXinBlogOption = null;
    OptionItem mAreaOption =null;
    OptionItem mClassOption=null;
	OptionItem mSetRenrenBlogOption = null;  
	OptionItem mSetKjBlogOption = null;  
    /**
     * Distinct request codes used to route onActivityResult: camera, then one per account-binding
     * page, plus the tag picker.
     */
    static int REQUEST_CODE_CAMERA = 1001;    
    static int REQUEST_CODE_BLOG = 1002;
    static int REQUEST_CODE_CLASS = 1003; 
    static int REQUEST_CODE_BLOG_QQ = 1004;  
    static int REQUEST_CODE_BLOG_KAIXIN = 1005;   
    static int REQUEST_CODE_BLOG_RENREN = 1006;         
    static int REQUEST_CODE_BLOG_KJ = 1007;     
   
    /**
     * Frees the list view's bitmaps before the page is torn down.
     */
    protected void onDestroy() {
		if ( mListView != null ) {
			mListView.releaseBitmapStrong();
		}
		super.onDestroy();
	}
    /**
     * Lays out a 44 px title bar at the top and the list below it, with the list height being the
     * display height minus Util.SYS_TASK_BAR_HEIGHT and minus the title bar; e.g. 800 px display,
     * 25 px bar gives 800-25-44=731 px of list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);// 这个应该是屏幕分辨率
		int nHeight = dm.heightPixels;
		nHeight -= Util.SYS_TASK_BAR_HEIGHT;// 这个是显示区域的实际高度，就是去掉标题和状态栏

		final int mTitleBarHeight = 44;
		mTitleBar = new XTitleBarView(this, this);
		mTitleBar.setButtonTexts("返回", true, "上传");
		mAbsLayout.addView(mTitleBar, new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.FILL_PARENT, mTitleBarHeight, 0, 0));

		mListView = new XListView(this);
		mListView.setBackgroundColor(Util.uiColorLight());
		mAbsLayout.addView(mListView, new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.FILL_PARENT, nHeight - mTitleBarHeight, 0,
				mTitleBarHeight));
		
		mEditView = new XXTEditText(this);

		// Every extra is optional; a missing string key leaves the field null rather than the ""
		// it was initialised with.
		String strPath = null; 
		Bundle b = getIntent().getExtras(); 
		if ( b != null ) {
			strPath = b.getString("path");
			mSendMail = b.getBoolean("mail");
			mUid = b.getString("uid"); 
			mClassname = b.getString("classname");
			mTrid = b.getString("trid");
			mActivityflag=b.getInt("flag");
			mCity = b.getString("city");
			mProvince = b.getString("province");
			mArea = b.getString("area");
			mLatitude = b.getString("lat"); 
			mLongitude = b.getString("lon"); 
			if ( mSendMail ) {
				mTitleBar.setButtonTexts("返回", true, "发送");
				mTitleBar.setTitle("发私信");
			}
		}
		// Building the image item here with the passed path means fillListView finds it non-null
		// and adds this instance instead of an empty one.
		if ( strPath != null && mUilItem == null ) {
			mUilItem = new UploadImgListItem(mListView, new UploadImgListItemClicked());
			mUilItem.addItem(strPath);
		}
		
		fillListView(mListView);
    }
	/**
	 * Returns the last known network location, falling back to GPS when that is null; any
	 * exception, such as a denied permission, is shown as a toast and null is returned.
	 */
	public Location getLocationPrivider(LocationManager lm){
		Location oLocation=null;
		try{
		    oLocation=lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		    if (oLocation==null){
		    	oLocation=lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		    }
		    
			
		}catch(Exception e){
			Toast.makeText(this,e.toString(),Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		return oLocation;
		}	
    
	/**
	 * Same exit as the left title-bar button: result code 1002 with "returnflag" true, then the
	 * page is closed through MainActivity.
	 */
	public void OnRightSoft(){
		super.OnRightSoft();
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putBoolean("returnflag",true);
		intent.putExtras(b);
		setResult(1002, intent);
		MainActivity.main.finishPage(this);
	}

    /**
     * Index -1 is the left button, which leaves the page; index -2 is the right button, which
     * sends or uploads. Any exception is only printed, so a failed step leaves the page open.
     */
    public void OnTitleBarItemClicked(int index) { 
    	try {
    		if ( index == -1 ) {
    			Intent intent = new Intent();
    			Bundle b = new Bundle();
    			b.putBoolean("returnflag",true);
    			intent.putExtras(b);
    			setResult(1002, intent);
    			MainActivity.main.finishPage(this);
    		}
    		else if ( index == -2 ) {
    			// Runs before any value is read from mOptionTitle below.
    			mListView.updateEditor();
    			if ( mSendMail ) {
    				// An empty message text blocks sending; images alone are not enough in mail
    				// mode.
    				if ( mOptionTitle.getValue() == null || mOptionTitle.getValue().length() == 0 ) {
    					Toast.makeText(this, "请输入私信内容", Toast.LENGTH_SHORT).show();
    					return;
    				}
    				// With no uid nothing is sent and no toast is shown.
    				if ( mUid != null ) {
    					mMediaData.imgList.clear();
    					// The item count is one more than the number of images (a count of 1 is
    					// treated as no image below), so this copies indices 0 to count-2; e.g.
    					// count 3 copies items 0 and 1.
    					int numCount = mUilItem.getItemCount() - 1;
    					for ( int nIndex = 0; nIndex < numCount; nIndex++ ) {
    						mMediaData.imgList.add(mUilItem.getItem(nIndex).strFile);
    					}
    					// substring(0, length) yields the whole text, so title and content are the
    					// same string.
    					mMediaData.strTitle = mOptionTitle.getValue().substring(0, mOptionTitle.getValue().length());
    					mMediaData.strContent = mOptionTitle.getValue();
    					mTitleBar.setLoadState(true);
    					// The reply arrives in onHttpTaskCompleted with XTASK_ID_UPLOAD_COMMONT,
    					// which clears the loading state set just above.
    					XTask.uploadCommon(mMediaData, mUid, mTaskHandler, null);
    				}
    			}
    			else {
    				// Count 1 means only the non-image entry is present, so an upload needs at
    				// least one picture.
    				if ( mUilItem.getItemCount() == 1 ) {
    					Toast.makeText(this, "请添加图片", Toast.LENGTH_SHORT).show();
    					return;
    				}
					// Unlike the mail branch, imgList is not cleared first, so it is appended to.
					int numCount = mUilItem.getItemCount() - 1;
					for ( int nIndex = 0; nIndex < numCount; nIndex++ ) {
						mMediaData.imgList.add(mUilItem.getItem(nIndex).strFile);
					}
					// The first image doubles as the thumbnail shown for the queued upload.
					mMediaData.imgThumb = mUilItem.getItem(0).img;
					mMediaData.strTitle = mOptionTitle.getValue().substring(0, mOptionTitle.getValue().length());
					mMediaData.strContent = mOptionTitle.getValue();
					mMediaData.address = this.mArea;
					mMediaData.activityflag = this.mActivityflag;					
					mMediaData.province=this.mProvince;
					mMediaData.city=this.mCity;
					mMediaData.lat=this.mLatitude;
					mMediaData.lon=this.mLongitude;	
					mMediaData.lifecatcode=mClassname;
					mMediaData.mTrid = mTrid;
					// Only an exact class match is handled; any other class, or a page whose first
					// list is null, leaves this page open without queuing the data.
					if ( gMediaPage != null ) {
						if ( gMediaPage.getClass() == ActiveMediaPage.class ) {
							ActiveMediaPage mediaPage = (ActiveMediaPage)gMediaPage;
							XListView listView = mediaPage.getListView(0);
							if ( listView != null ) {
								mMediaData.mediaPage = mediaPage;
								// Inserted at index 0 so the newest upload appears first in the
								// list that updateUploadDataItem refreshes.
								XGlobalData.sUploadDataList.add(0, mMediaData);
								XGlobalData.updateUploadDataItem(listView);
								mediaPage.OnTitleBarItemClicked(0);
								listView.scrollToTop();
								// Cleared before closing so a later upload cannot be routed to
								// this media page again.
								gMediaPage = null;
								MainActivity.main.finishPage(this);
								//返回上传界面后关闭摄像和标签界面和编辑照片界面
								MainActivity.main.finishClipCameraAndFilterPages();
							}
						}
						else if ( gMediaPage.getClass() == TravalMediaPage.class ) {
							TravalMediaPage mediaPage = (TravalMediaPage)gMediaPage;
							XListView listView = mediaPage.getListView(0);
							if ( listView != null ) {
								mMediaData.mediaPage = mediaPage;
								XGlobalData.sUploadDataList.add(0, mMediaData);
								XGlobalData.updateUploadDataItem(listView);
								mediaPage.OnTitleBarItemClicked(0);
								listView.scrollToTop();
								gMediaPage = null;
								MainActivity.main.finishPage(this);
								MainActivity.main.finishClipCameraAndFilterPages();
							}
						}
					}
					else {
						// Without a waiting media page the upload goes to list 7/0 of the main
						// page instead; nothing happens if that page or list is missing.
						MainPage mp = MainActivity.main.getMainPage();
						if ( mp != null ) {
							XListView listView = mp.getListView(7, 0);
							if ( listView != null ) {
								XGlobalData.sUploadDataList.add(0, mMediaData);
								XGlobalData.updateUploadDataItem(listView);
								// The pad index is set to the same 7 used to fetch the list before
								// the title-bar click is simulated.
								mp.mMainPadView.mCurrentIndex = 7;
								mp.OnTitleBarItemClicked(0);
								listView.scrollToTop();
								MainActivity.main.finishPage(this);
								//返回上传界面后关闭摄像和标签界面

								MainActivity.main.finishClipCameraAndFilterPages();
							}
						}
					}
    			}
    		}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
    }
    
    /**
     * Handles replies to both the private-message send and the account-unbinding request; a
     * missing reply or result shows the generic error text from Util.getErrorMessage(1).
     */
    public void onHttpTaskCompleted(int taskId, XTask.XTaskData taskData) {
        // A private message's reply, whatever it holds, makes 发送 usable again.
        if ( taskId == XTask.XTASK_ID_UPLOAD_COMMONT )
            mTitleBar.setLoadState(false);
        if ( taskData != null && taskData.resultData != null ) {
        	if ( taskId == XTask.XTASK_ID_UPLOAD_COMMONT ) {
    			if ( taskData.resultData != null ) {
    				XData.XGoodResult res = (XData.XGoodResult)taskData.resultData;
    				// Result 0 closes the page after the success toast; -1 shows a failure toast;
    				// any other value shows nothing and keeps the page open.
    				if ( res.result == 0 ) {
    					Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
    					MainActivity.main.finishPage(this);
    				}
    				else if ( res.result == -1 ) {
    					Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
                    }
    			}
    		}
        	else if ( taskId == XTask.XTASK_ID_CANCEL_WEIBO) {
                // extData is the account name passed as the last argument of XTask.cancelWeibo in
                // UploadItemPopListener, one of "sina", "qq", "kx", "rr" or "kj".
                String blogName = (String)taskData.extData;
                XData.XGoodResult data = (XData.XGoodResult)taskData.resultData;
                if ( data.result == 0 ) {
                    if ( blogName.equals("sina") ) {
                        Util.removeBlog("sina");
                        mSetBlogOption.setTitle("新浪微博(未设置)");
                    }
                    else if ( blogName.equals("qq") ) {
                        Util.removeBlog("qq");
                        mSetQQBlogOption.setTitle("腾讯微博(未设置)");  
                    }
                    else if ( blogName.equals("kx") ) {
                        Util.removeBlog("kx");
                        mSetKaiXinBlogOption.setTitle("开心网帐号(未设置)");
                    }
                    else if ( blogName.equals("rr") ) {
                        Util.removeBlog("rr");
                        mSetRenrenBlogOption.setTitle("人人网帐号(未设置)");
                    }
                    else if ( blogName.equals("kj") ) {
                        Util.removeBlog("kj");
                        mSetKjBlogOption.setTitle("qq帐号(未设置)");
                    }
                    // Titles were changed on the item objects, so the list only needs a redraw,
                    // not a rebuild.
                    mListView.postInvalidate();
                } else {
                    Toast.makeText(this, "取消微博设置失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
        else {
        	Toast.makeText(this, Util.getErrorMessage(1), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Callbacks from the image strip: tapping an image opens a view/delete/back menu, and the add
     * button opens the camera page for a result.
     */
    class UploadImgListItemClicked extends UploadImgListItemListener {
		public void onImageClicked(UploadImgListItem item, int nImgIndex) {
			XListDialog dlg = new XListDialog(UploadPage.this);
			UploadItemPopListener lstn = new UploadItemPopListener(dlg, item, nImgIndex);
			dlg.setListener(lstn);
			dlg.addItem("查　看", UploadPage.menuType.mt_show_image);
			dlg.addItem("删　除", UploadPage.menuType.mt_delete_item);
			dlg.addItem("返　回", UploadPage.menuType.mt_return);
			dlg.show();
		}
		/**
		 * The camera page returns its picture path under "result" to onActivityResult with
		 * REQUEST_CODE_CAMERA.
		 */
		public void onAddButtonClicked(UploadImgListItem item) {
			
			//进入拍摄界面前确保已经关闭摄像和标签界面

			MainActivity.main.finishClipCameraAndFilterPages();
			// The left title-bar label changes once the user has gone to add a photo; the right
			// label stays 上传 even in mail mode.
			mTitleBar.setButtonTexts("关闭", true, "上传");
			Bundle bundle=new Bundle();
			bundle.putInt("startForResult",1);
			MainActivity.main.startNewPageForResult(UploadPage.this,CameraPage.class, REQUEST_CODE_CAMERA, bundle);
		}
	}

	/**
	 * Handles both the image menu (with an item and index) and the account-unbinding menu (with a
	 * null item and weiboName set); the data of each dialog row is a menuType constant.
	 */
	class UploadItemPopListener extends XListDialogListener {
		XListDialog mDlg = null;
		UploadImgListItem mItem;
		/**
		 * Set only for unbinding dialogs; passed both as the account name and as extData to the
		 * cancel request.
		 */
		public String weiboName;
		int mIndex;
		UploadItemPopListener(XListDialog dlg, UploadImgListItem item, int index) {
			mDlg = dlg;
			mItem = item;
			mIndex = index;
		}

		/**
		 * The cast relies on every row having been added with a menuType as its data.
		 */
		public void onItemSelected(XListDialog dialog, int index, Object data) {
			menuType type = (menuType)data;
			if ( type == menuType.mt_show_image ) {
				if ( mItem != null ) {
					// The gallery reads these static fields when it starts, so they must be set
					// before startNewPage; here a one-image list opened at index 0.
					ImageGalleryPage.sDefaultIndex = 0;
					ImageGalleryPage.sImgListParam = new Vector<XImage>();
					ImageGalleryPage.sImgListParam.add(new XImage(mItem.getItem(mIndex).strFile, true, true));
					MainActivity.main.startNewPage(UploadPage.this, ImageGalleryPage.class, null);
					mDlg.dismiss();
				}
			}
			else if ( type == menuType.mt_delete_item ) {
				// Removing the image changes the strip's item count, which the upload checks read
				// later.
				mDlg.dismiss();
				mItem.removeItem(mIndex);
				mListView.postInvalidate();
			}
			else if ( type == menuType.mt_return ) {
				mDlg.dismiss();
			}
			else if (type==menuType.mt_cancelweibo) {
			    mDlg.dismiss();
			    // The reply comes back to onHttpTaskCompleted as XTASK_ID_CANCEL_WEIBO, where the
			    // matching option title is reset.
			    XTask.cancelWeibo(weiboName, mTaskHandler, weiboName);
			}
		}
	}
	
	/**
	 * Clears and refills the list; items are created only when still null and otherwise re-added,
	 * so text, images, tag and location survive a rebuild. Any exception is printed and the list
	 * keeps whatever was added so far.
	 */
	void fillListView(XListView listView) {
		listView.resetContent();
		try {
			if ( mSendMail ) {
				listView.addItem(new WhiteSpaceItem(listView, 10, 0));
				// Mail layout: spacer, message input, a 添加照片 label and the image strip, with no
				// tag, location or account options.
				if ( mOptionTitle == null ) {
					mOptionTitle = new OptionItem(listView, mEditView, OptionItem.enOptionItemType.OIT_INPUT,
							null, "", "填写文字内容", "", false, null, null);
				}
				listView.addItem(mOptionTitle);
				listView.addItem(new WhiteSpaceItem(listView, 10, 0));
				listView.addItem(new StaticItem(listView, "添加照片", 10, 10, 10, 10, StaticItem.AlignType.left));
				if ( mUilItem == null ) {
					mUilItem = new UploadImgListItem(listView, new UploadImgListItemClicked());
				}
				listView.addItem(mUilItem);
			}
			else {
				listView.addItem(new WhiteSpaceItem(listView, 10, 0));
				if ( mUilItem == null ) {
					mUilItem = new UploadImgListItem(listView, new UploadImgListItemClicked());
				}
				listView.addItem(mUilItem);
				listView.addItem(new WhiteSpaceItem(listView, 10, 0));
				if ( mOptionTitle == null ) {
					mOptionTitle = new OptionItem(listView, mEditView, OptionItem.enOptionItemType.OIT_INPUT,
							null, "", "记录您的相册说明", "", false, null, null);
				}
				listView.addItem(mOptionTitle);
				//标签
				if(mClassOption==null){
					// A tag passed in with flag 1 is fixed: the option shows it and has no
					// listener. Otherwise a tag picker listener is attached only when no tag name
					// was passed.
					if(this.mActivityflag==1){//来自活动的上传
						mClassOption= new OptionItem(listView,null,OptionItem.enOptionItemType.OIT_NORMAL, 
								null,this.mClassname,"","",true,null,null);
					}
					else{
						if(this.mClassname.equals("")){
							mClassOption= new OptionItem(listView,null,OptionItem.enOptionItemType.OIT_NORMAL,
									null,"加标签","","",true,null,getClassListener);					
						}
						else{
							mClassOption= new OptionItem(listView,null,OptionItem.enOptionItemType.OIT_NORMAL,
									null,this.mClassname,"","",true,null,null);					
						}
					}
				}
				listView.addItem(mClassOption);		
    	    	//位置
    	        if(mAreaOption==null){
    	        	// The area title shows the area passed in, or a prompt when it is empty;
    	        	// tapping it starts location lookup through getAreaListener.
    	        	mAreaOption= new OptionItem(listView,null,OptionItem.enOptionItemType.OIT_NORMAL,
    	        			XGlobalData.mLocation,mArea.equals("")?"点击获取位置信息":mArea,"","",true,null,getAreaListener);
    	        }    	        
    	        listView.addItem(mAreaOption);
    	        //空的时候默认赋值为所有
    	        if(this.mCity.equals("")) {
    	        	// Fallbacks apply only while building the list: an empty city becomes 所有, and
    	        	// an empty province copies the city, so both empty gives 所有/所有. A later
    	        	// location fix overwrites them.
    	        	this.mCity = "所有";
    	        }
    	        if(this.mProvince.equals("")) {
    	        	this.mProvince = this.mCity;
    	        }
				listView.addItem(new WhiteSpaceItem(listView, 20, 0));
				listView.addItem(new StaticItem(listView, "分享微博设置", 10, 10, 10, 10, StaticItem.AlignType.left));
				// Each account option reads its bound state from Util.hasSetBlog once, when first
				// created; later changes are written through setTitle by onActivityResult and
				// onHttpTaskCompleted.
				if ( mSetKjBlogOption == null ) {
					mSetKjBlogOption = new OptionItem(listView,
							null,
							OptionItem.enOptionItemType.OIT_NORMAL,
							new XImage("icon_qq.png", false, false, this),
							Util.hasSetBlog("kj") ? "qq帐号(已设置)" : "qq帐号(未设置)",
							"",
							"",
							true,
							null,
							setKjBlogListener);
				}
				
				listView.addItem(mSetKjBlogOption);
				
				if ( mSetBlogOption == null ) {
					mSetBlogOption = new OptionItem(listView,   
							null,
							OptionItem.enOptionItemType.OIT_NORMAL,
							new XImage("icon_sina.png", false, false, this),
							Util.hasSetBlog("sina") ? "新浪微博(已设置)" : "新浪微博(未设置)",
							"",
							"",
							true,
							null,
							setBlogListener);
				}
				
				listView.addItem(mSetBlogOption);	
				// 设置腾讯微博
				if ( mSetQQBlogOption == null ) {
					mSetQQBlogOption = new OptionItem(listView,
							null,
							OptionItem.enOptionItemType.OIT_NORMAL,
							new XImage("icon_tx.png", false, false, this),
							Util.hasSetBlog("qq") ? "腾讯微博(已设置)" : "腾讯微博(未设置)",
							"",
							"",
							true,
							null,
							setQQBlogListener);
				}
				listView.addItem(mSetQQBlogOption);
				// 设置开心网微博
				if ( mSetKaiXinBlogOption == null ) {
					mSetKaiXinBlogOption = new OptionItem(listView,
							null,
							OptionItem.enOptionItemType.OIT_NORMAL,
							new XImage("icon_kx.png", false, false, this),
							Util.hasSetBlog("kx") ? "开心网帐号(已设置)" : "开心网帐号(未设置)",
							"",
							"",
							true,
							null,
							setKaiXinBlogListener);
				}
				listView.addItem(mSetKaiXinBlogOption);
				// 设置人人网微博
				if ( mSetRenrenBlogOption == null ) {
					mSetRenrenBlogOption = new OptionItem(listView,
							null,
							OptionItem.enOptionItemType.OIT_NORMAL,
							new XImage("icon_rr.png", false, false, this),
							Util.hasSetBlog("rr") ? "人人网帐号(已设置)" : "人人网帐号(未设置)",
							"",
							"",
							true,
							null,
							setRenrenBlogListener);
				}
				listView.addItem(mSetRenrenBlogOption);				
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	/**
	 * The five account listeners share one pattern: when bound, a dialog offers unbinding;
	 * otherwise SetBlogPage opens with a type value and that account's request code. Only
	 * onItemClicked does anything.
	 */
	OptionItemListener setKjBlogListener = new OptionItemListener() {
		public void onEditClicked(OptionItem item) {
		}

		public void onItemClicked(OptionItem item) {
			if(Util.hasSetBlog("kj")){
				//取消管理微博
				XListDialog dlg = new XListDialog(UploadPage.this);
				// A null item and index 0 are enough here, since this dialog only offers cancel
				// and return.
				UploadItemPopListener lstn = new UploadItemPopListener(dlg, null, 0);
				lstn.weiboName="kj";
				dlg.setListener(lstn);				
				dlg.addItem("取消关联", menuType.mt_cancelweibo);
				dlg.addItem("返　回", menuType.mt_return);
				dlg.show();
			}
			else{
				//加入微博关联
				Bundle bundle = new Bundle();
				// The type value and request code differ per account; the result is handled in the
				// REQUEST_CODE_BLOG_KJ branch of onActivityResult.
				bundle.putInt("type",9);
				MainActivity.main.startNewPageForResult(UploadPage.this, SetBlogPage.class, REQUEST_CODE_BLOG_KJ, bundle);
			}
		}

		public void onButtonClicked(OptionItem item) {
		}

		public void onHeaderClicked(OptionItem item) {
		}
	};
	OptionItemListener setRenrenBlogListener = new OptionItemListener() {
		public void onEditClicked(OptionItem item) {
		}

		public void onItemClicked(OptionItem item) {
			if(Util.hasSetBlog("rr")){
				//取消管理微博
				XListDialog dlg = new XListDialog(UploadPage.this);
				UploadItemPopListener lstn = new UploadItemPopListener(dlg, null, 0);
				lstn.weiboName="rr";
				dlg.setListener(lstn);				
				dlg.addItem("取消关联", menuType.mt_cancelweibo);
				dlg.addItem("返　回", menuType.mt_return);
				dlg.show();
			}
			else{
				Bundle bundle = new Bundle();
				bundle.putInt("type",7);
				MainActivity.main.startNewPageForResult(UploadPage.this, SetBlogPage.class, REQUEST_CODE_BLOG_RENREN, bundle);
			}
		}

		public void onButtonClicked(OptionItem item) {
		}

		public void onHeaderClicked(OptionItem item) {
		}
	};
	OptionItemListener setKaiXinBlogListener = new OptionItemListener() {
		public void onButtonClicked(OptionItem item) {
		}
	
		public void onEditClicked(OptionItem item) {
		}
	
		public void onHeaderClicked(OptionItem item) {
		}
	
		public void onItemClicked(OptionItem item) {
			if(Util.hasSetBlog("kx")){
				//取消管理微博
				XListDialog dlg = new XListDialog(UploadPage.this);
				UploadItemPopListener lstn = new UploadItemPopListener(dlg, null, 0);
				lstn.weiboName="kx";
				dlg.setListener(lstn);				
				dlg.addItem("取消关联", menuType.mt_cancelweibo);
				dlg.addItem("返　回", menuType.mt_return);
				dlg.show();
			}
			else{
				Bundle bundle = new Bundle();
		        bundle.putInt("type", 5);
		        MainActivity.main.startNewPageForResult(
		                UploadPage.this, SetBlogPage.class, REQUEST_CODE_BLOG_KAIXIN, bundle);
			}
		}
	};
    OptionItemListener setQQBlogListener = new OptionItemListener() {
		public void onButtonClicked(OptionItem item) {
		}

		public void onEditClicked(OptionItem item) {
		}

		public void onHeaderClicked(OptionItem item) {
		}

		public void onItemClicked(OptionItem item) {
		    if ( Util.hasSetBlog("qq") ) {
                //取消管理微博
		        XListDialog dlg = new XListDialog(UploadPage.this);
                UploadItemPopListener lstn = new UploadItemPopListener(dlg, null, 0);
                lstn.weiboName="qq";
                dlg.setListener(lstn);              
                dlg.addItem("取消关联", menuType.mt_cancelweibo);
                dlg.addItem("返　回", menuType.mt_return);
                dlg.show();
		    }
		    else {
		        Bundle bundle = new Bundle();
                bundle.putInt("type", 3);
                MainActivity.main.startNewPageForResult(
                        UploadPage.this, SetBlogPage.class, REQUEST_CODE_BLOG_QQ, bundle);
		    }		    
		}
	};	
    OptionItemListener setBlogListener = new OptionItemListener() {
		public void onButtonClicked(OptionItem item) {
		}

		public void onEditClicked(OptionItem item) {
		}

		public void onHeaderClicked(OptionItem item) {
		}

		public void onItemClicked(OptionItem item) {
		    if ( Util.hasSetBlog("sina") ) {
		        //取消管理微博
                XListDialog dlg = new XListDialog(UploadPage.this);
                UploadItemPopListener lstn = new UploadItemPopListener(dlg, null, 0);
                lstn.weiboName="sina";
                dlg.setListener(lstn);              
                dlg.addItem("取消关联", menuType.mt_cancelweibo);
                dlg.addItem("返　回", menuType.mt_return);
                dlg.show();
		    }
		    else {
    		    Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                MainActivity.main.startNewPageForResult(
                        UploadPage.this, SetBlogPage.class, REQUEST_CODE_BLOG, bundle);
		    }
		}
	};

	/**
	 * Fix packed as integer micro-degrees, latitude in x and longitude in y, by getGeoByLocation.
	 */
	private Point currentGeoPoint;
	/**
	 * True while the progress dialog from getAreaListener is showing; stops a second tap from
	 * opening another.
	 */
	boolean isGetLocation=false;
	/**
	 * Non-null from the first fix until localHandle runs; it both makes onLocationChanged ignore
	 * later fixes and tells the timeout task that geocoding is under way.
	 */
	Thread getAddressThread =null;
	Handler mTimerHander=new Handler();
	/**
	 * Runs 15 s after a lookup starts; it only acts when updates are still registered and no fix
	 * has started geocoding, then it stops updates, closes the dialog and shows the current area
	 * or the failure text.
	 */
	Runnable mTimerTask=new Runnable(){
		public void run(){


			// If geocoding has started, this task does nothing and localHandle finishes the lookup
			// instead.
			if( mLocationManager01!=null){
				if( getAddressThread==null){
					mLocationManager01.removeUpdates(mLocationListener);
					mLocationManager01=null;
					isGetLocation=false;
					if(dialog!=null){
						dialog.dismiss();
					}	
					if(mArea.equals("")){
						mAreaOption.setTitle("点击获取位置信息");
					}
					else{
						mAreaOption.setTitle(mArea);
					}
					mListView.postInvalidate();
					
					if(mArea.equals("")){
						Toast.makeText(UploadPage.this,"地址:获取失败,请稍后重试!", Toast.LENGTH_SHORT).show();
					}
					else{
						Toast.makeText(UploadPage.this,"地址:"+mArea, Toast.LENGTH_SHORT).show();
					}
				}			
			}
			
		}
	};
	/**
	 * Opens the tag picker with province and city both 所有; the chosen tag comes back in the
	 * REQUEST_CODE_CLASS branch of onActivityResult.
	 */
	OptionItemListener getClassListener= new OptionItemListener() {
		public void onButtonClicked(OptionItem item) {
		}

		public void onEditClicked(OptionItem item) {
		}

		public void onHeaderClicked(OptionItem item) {
		}

		public void onItemClicked(OptionItem item) {			
			Bundle bundle = new Bundle();
			bundle.putString("province","所有");
			bundle.putString("city","所有");
			MainActivity.main.startNewPageForResult(UploadPage.this, GetClassPage.class, REQUEST_CODE_CLASS, bundle);		
		}
	};
	/**
	 * Created with the no-argument Handler constructor while the page is built, so its messages
	 * run on the thread that built the page, and LocalTask's UI updates happen there rather than
	 * on the worker.
	 */
	Handler localHandle=new Handler(){
	    public void handleMessage(Message msg){	 
	    	
	    	// Resetting these first lets the next tap on the location item start a fresh lookup.
	    	mLocationManager01=null;
	    	getAddressThread =null;
			isGetLocation=false;
	    	if(msg.what==1002){ 
	    		if(dialog!=null){
	    			dialog.dismiss();
				}
				if(mArea.equals("")){
					mAreaOption.setTitle("点击获取位置信息");	
				}
				else{
					mAreaOption.setTitle(mArea);
				}
				mListView.postInvalidate();
				
				if(mArea.equals("")){
					Toast.makeText(UploadPage.this,"地址:获取失败,请稍后重试!", Toast.LENGTH_SHORT).show();
				}
				else{
					Toast.makeText(UploadPage.this,"地址:"+mArea, Toast.LENGTH_SHORT).show();
				}
			}
	    	super.handleMessage(msg);
	    }		
	};	

	/**
	 * Progress dialog for the location lookup; dismissed by whichever of the timeout task and
	 * localHandle finishes the attempt.
	 */
	ProgressDialog dialog=null;
	/**
	 * Starts a lookup only when none is active (manager null); a repeat tap while one is running
	 * registers nothing new and only shows the dialog if it is not already showing.
	 */
	OptionItemListener getAreaListener= new OptionItemListener() {
		public void onButtonClicked(OptionItem item) {
		}

		public void onEditClicked(OptionItem item) {
		}

		public void onHeaderClicked(OptionItem item) {
		}

		public void onItemClicked(OptionItem item) {
			if(mLocationManager01==null){

				mLocationManager01= (LocationManager)getSystemService(Context.LOCATION_SERVICE); 
				if(mLocationManager01!=null){
				//lbs
				mLocationManager01.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, mLocationListener);
				// Both providers feed the same listener at a 1000 ms minimum interval and 0 m
				// distance; whichever reports first wins.
				mLocationManager01.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mLocationListener);
				}
				// Removing any pending timeout first leaves one 15 s timer per lookup.
				mTimerHander.removeCallbacks(mTimerTask);
				mTimerHander.postDelayed(mTimerTask , 15000);
			}
			
			if(!isGetLocation){
				isGetLocation=true;				
				dialog = ProgressDialog.show(UploadPage.this, "提示","获取中...",true,false);
			}	
		}
	};
    
	/**
	 * Takes only the first fix of a lookup, stops updates and geocodes it on a new thread.
	 */
	LocationListener mLocationListener  = new LocationListener() {
		
		public void onStatusChanged(String provider, int status,
				Bundle extras) {
		}
		public void onProviderEnabled(String provider) {
		}
		public void onProviderDisabled(String provider) {
		}
		public void onLocationChanged(Location location) {
			// Once the thread exists, later callbacks, for example one already queued from the
			// other provider, are ignored.
			if( getAddressThread==null){
				
				mLocation01 = location;
				if(mLocationManager01!=null){
					mLocationManager01.removeUpdates(mLocationListener);
				}
				if(mLocation01 !=null){
					// Geocoding runs off the UI thread because both the Geocoder and ServiceXml
					// calls in processLocationUpdated wait for a reply.
					getAddressThread =new Thread( new LocalTask(1002));
					getAddressThread.start();
				}
			}
		}

	}; 
	/**
	 * Worker body: geocodes mLocation01, then always posts a message whose what value is the one
	 * given here (1002 from the listener), so localHandle runs even if geocoding found nothing.
	 */
	class LocalTask implements Runnable{
		int what;
		public LocalTask(int what){
			this.what=what;
		}
		public void run(){

			if(mLocation01!=null){
				processLocationUpdated(mLocation01);	
			}
			// The message is posted after processLocationUpdated returns, so mArea, mCity and
			// mProvince are already written when localHandle reads them.
			Message msg=Message.obtain(localHandle, what);
			localHandle.sendMessage(msg);
		}
	}

	/**
	 * Runs on the worker thread. Stores latitude and longitude as decimal strings, then tries the
	 * platform Geocoder; only when mArea is still null or blank does it ask ServiceXml for the
	 * address, passing longitude before latitude.
	 */
	private void processLocationUpdated(Location location) {
	    currentGeoPoint = getGeoByLocation(location);
	    mLatitude=location.getLatitude()+"";
	    mLongitude=location.getLongitude()+"";
		// A non-empty mArea from an earlier lookup stays in place if this geocode finds nothing.
		getAddressbyGeoPoint(currentGeoPoint);
		if (this.mArea==null||this.mArea.trim().equals("")){
			XData.XDataAddress addressData = null;
			// Each field of the service reply is applied only when present, so a partial reply can
			// update city but not province.
			addressData = ServiceXml.GetAddressByLatLon(mLongitude,mLatitude);
			if(addressData != null){
				if(addressData.address!= null){
					this.mArea=addressData.address;
				}
				if(addressData.LocalityName != null){
					this.mCity = reduceAreaExt(addressData.LocalityName);
				}
				if(addressData.AdministrativeAreaName != null){
					this.mProvince = reduceAreaExt(addressData.AdministrativeAreaName);
				}
			}
		}
	}
	/**
	 * Cuts the text at the first 市, then at the first 省; e.g. 广东省广州市 cuts at 市 (index 5) to 广东省广州,
	 * then at 省 (index 2) to 广东, and 北京市 becomes 北京. Text with neither is returned whole; src must
	 * not be null.
	 */
	String reduceAreaExt(String src){
		int index = src.indexOf("市");
		if(index == -1){
			index = src.length();
		}
		String strret =src.substring(0, index);
		index = strret.indexOf("省");
		if(index == -1){
			index = strret.length();
		}
		return strret.substring(0, index);
	}
    /**
     * Reverse-geocodes the packed point with the platform Geocoder, asking for one result; any
     * failure is printed and the fields keep their old values.
     */
    public void getAddressbyGeoPoint(Point gp){
		try {			
			if(gp !=null){
				Geocoder gc = new Geocoder(this, Locale.getDefault());
				// Undoes the scaling of getGeoByLocation: x holds latitude and y longitude, e.g.
				// 39904200 gives 39.9042.
				double geoLatitude=gp.x/1E6;
				double geoLongitude=gp.y/1E6; 						
				List<Address> lstAddress=gc.getFromLocation(geoLatitude,geoLongitude, 1);
				StringBuilder sb=new StringBuilder();
				if(lstAddress!=null&&lstAddress.size()>0){
					Address adsLocation=lstAddress.get(0); 
					// getMaxAddressLineIndex is -1 when the address has no lines, so the loop runs
					// zero times and mArea becomes an empty string; lines are joined with no
					// separator.
					for (int i = 0; i <adsLocation.getMaxAddressLineIndex()+1; i++) {			
						sb.append(adsLocation.getAddressLine(i)); 
					}	
					mArea=
						sb.toString();
					// A null locality or admin area makes reduceAreaExt throw; the catch below
					// then leaves mArea set but city and province as they were.
					this.mCity = reduceAreaExt(adsLocation.getLocality());
					this.mProvince = reduceAreaExt(adsLocation.getAdminArea());

				}
			}			
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Packs degrees as integer micro-degrees; e.g. latitude 39.9042 becomes 39904200. Even ±180
	 * degrees gives 180000000, well inside int range. Returns null for a null location.
	 */
	private Point getGeoByLocation(Location location) {
		Point gp = null;
		if (location != null) {
			try{
				double geoLatitude=location.getLatitude()*1E6;
				double geoLongitude=location.getLongitude()*1E6;
				gp=new Point((int)geoLatitude,(int)geoLongitude);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		return gp;
	}

	/**
	 * Nothing, including the super call, runs when data is null; each branch reads its own extras
	 * key from the returned bundle.
	 */
	protected void onActivityResult(int reqCode, int resultCode, Intent data)
	{
		if(data != null){

			String strPath = null;
			Bundle b = new Bundle();
			if(reqCode == REQUEST_CODE_CAMERA) {
				//获取随手拍摄的返回路径;
				if ( data != null ) {
					b = data.getExtras();
					}
					if ( b != null ) {
					strPath = b.getString("result");
					}
					if ( strPath != null ) {
				mUilItem.addItem(strPath);
				// Sets the list's calc flag before the redraw, since the image strip now has one
				// more entry.
				mListView.setCalcFlag(true);
				mListView.postInvalidate();
                }
			}
			else if(reqCode==REQUEST_CODE_BLOG) {
				// A missing "setflag" reads as false, so binding pages that return without it
				// change nothing. On success the account name is added to
				// XGlobalData.sSetBlogNames and the option title is updated in place.
				Bundle bundle = new Bundle();
				Boolean setflag = false;
				if(data != null) {
					bundle = data.getExtras();
				}
				if(bundle != null) {
					setflag = bundle.getBoolean("setflag");
				}
                if (setflag) {
                    XGlobalData.sSetBlogNames.add("sina");
                    mSetBlogOption.setTitle("新浪微博(已设置)");
                    mListView.postInvalidate();
                    Toast.makeText(this, "设置成功！", Toast.LENGTH_SHORT).show();
                }
			}
			else if(reqCode==REQUEST_CODE_BLOG_QQ){
			    Bundle bundle = new Bundle();
                Boolean setflag = false;
                if(data != null) {
                    bundle = data.getExtras();
                }
                if(bundle != null) {
                    setflag = bundle.getBoolean("setflag");
                }
                if (setflag) {
                    XGlobalData.sSetBlogNames.add("qq");
                    mSetQQBlogOption.setTitle("腾讯微博(已设置)");
                    mListView.postInvalidate();
                    Toast.makeText(this, "设置成功！", Toast.LENGTH_SHORT).show();
                }
			}
			else if(reqCode==REQUEST_CODE_BLOG_RENREN){
			    Bundle bundle = new Bundle();
                Boolean setflag = false;
                if(data != null) {
                    bundle = data.getExtras();
                }
                if(bundle != null) {
                    setflag = bundle.getBoolean("setflag");
                }
                if (setflag) {
                    XGlobalData.sSetBlogNames.add("rr");
                    mSetRenrenBlogOption.setTitle("人人网(已设置)");
                    mListView.postInvalidate();
                    Toast.makeText(this, "设置成功！", Toast.LENGTH_SHORT).show();
                }
			}
			else if(reqCode==REQUEST_CODE_BLOG_KAIXIN){
			    Bundle bundle = new Bundle();
                Boolean setflag = false;
                if(data != null) {
                    bundle = data.getExtras();
                }
                if(bundle != null) {
                    setflag = bundle.getBoolean("setflag");
                }
                if (setflag) {
                    XGlobalData.sSetBlogNames.add("kx");
                    mSetKaiXinBlogOption.setTitle("开心网帐号(已设置)");
                    mListView.postInvalidate();
                    Toast.makeText(this, "设置成功！", Toast.LENGTH_SHORT).show();
                }
			}
			else if(reqCode==REQUEST_CODE_BLOG_KJ){
			    Bundle bundle = new Bundle();
                Boolean setflag = false;
                if(data != null) {
                    bundle = data.getExtras();
                }
                if(bundle != null) {
                    setflag = bundle.getBoolean("setflag");
                }
                if (setflag) {
                    XGlobalData.sSetBlogNames.add("kj");
                    mSetKjBlogOption.setTitle("qq帐号(已设置)");
                    mListView.postInvalidate();
                    Toast.makeText(this, "设置成功！", Toast.LENGTH_SHORT).show();
                }
			}
			else if (reqCode==REQUEST_CODE_CLASS){
				// A missing class bundle keeps the previous classid and classname.
				Bundle bundle=new Bundle();
				if(data!=null){
				bundle=data.getExtras();}
				if(bundle!=null){
				this.mClassid=bundle.getString("classid");
				this.mClassname=bundle.getString("classname");
				}
				// An empty tag name leaves the option title unchanged.
				if(!"".equals(this.mClassname)){
					mClassOption.setTitle(this.mClassname);
					mListView.postInvalidate();
				}
			}
			super.onActivityResult(reqCode, resultCode, data);
		}
	}
}
