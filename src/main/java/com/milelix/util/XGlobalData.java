/*
 * Holds process-wide static state: service request settings, login identity, update details,
 * shared skin images and the queue of pending media uploads. InitGlobalData must run with a
 * Context before UI code draws these images, since many image fields stay null, and the rest stay
 * blank, until LoadGlobalImages fills them from the assets folder. Each image group loads only
 * while its guard field is null, so later init calls reuse what was already decoded.
 * updateUploadDataItem copies the upload queue into a list view as rows at its top.
 */
package com.milelix.util;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.milelix.data.XData;
import com.milelix.image.XImage;
import com.milelix.task.XTask;
import com.milelix.ui.control.XListView;
import com.milelix.ui.item.UploadDataItem;

import java.util.Vector;

public class XGlobalData {
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	
    public static IWXAPI api;
    
	/**
	 * The only work done is image loading, so calling this again after a first successful run
	 * changes nothing.
	 */
	public static void InitGlobalData( Context context )
	{
		LoadGlobalImages(context);
	}
	
	/**
	 * Build-variant codes; EXTEND_VERSION is mutable and starts at EXTEND_VERSION_TENXUN, value 1.
	 */
	public static final int EXTEND_VERSION_NORMAL = 0;
	public static final int EXTEND_VERSION_TENXUN = 1;
	public static final int EXTEND_VERSION_360 = 2;
	public static final int EXTEND_VERSION_SUPER = 3;
	public static final int EXTEND_VERSION_GFAN	= 4;
	public static final int EXTEND_VERSION_MEIZU	= 5;
	public static int EXTEND_VERSION				= EXTEND_VERSION_TENXUN;
	
	/**
	 * Mutable request settings read through these public statics; any code may overwrite them at
	 * run time.
	 */
	public static String service 			= "http://service.media-host.example:9000/service4/";
	public static String sid 				= "20000001";
	public static String ver 				= "v3";
	public static String cid 				= "1025";
	public static String vid 				= "5.8";
	public static String sVersionStr		= "4.4";
	public static int    sSlice             = 105;
	public static String uid				= "";		//用户ID
	/**
	 * False until some caller sets it.
	 */
	public static boolean sRegistFlag		= false;
	public static String sUserName 		= "";		//用户名
	public static String sNickName 		= "";		//用户昵称
	
	/**
	 * These stay null until LoadGlobalImages runs; sBtnImgLeft alone guards the whole first block,
	 * so if it is already non-null none of the images in that block get loaded.
	 */
	public static XImage sBtnImgLeft		= null;
	public static XImage sBtnImgCenter		= null;
	public static XImage sBtnImgright		= null;
	public static XImage sBtnImgLeftSel		= null;
	public static XImage sBtnImgCenterSel	= null;
	public static XImage sBtnImgrightSel	= null;
	public static XImage sBtnItemBk			= null;
	
	public static XImage sRightArrow		= null;
	public static XImage sShaderTop			= null;
	public static XImage sShaderBottom		= null;
	
	public static XImage mImgSmile			= null;
	public static XImage mImgCity			= null;
	public static XImage mLocation			= null;
	/**
	 * Twelve frames, filled from sload1.png through sload12.png.
	 */
	public static XImage []imgSLoad         = null;
	public static XImage sImgDragTip		= null;
	public static XImage sImgDragTip1		= null;
	
	public static XImage mImgScrolTop		= null;
	public static XImage mImgScrolMid		= null;
	public static XImage mImgScrolBottom	= null;
	public static XImage mImgScrolLeft		= null;
	public static XImage mImgScrolCenter	= null;
	public static XImage mImgScrolRight		= null;
	
	/**
	 * Starts at -1, a value no real size takes, until an update size is stored.
	 */
	public static long sUpdateFilesize 		= -1;
	public static String sUpdateUrl			= "";
	public static String sUpdateVer			= "";
	public static String sUpdateContent		= "";

	public static XImage xbtnImageLand		= null;
	public static XImage xbtnImagePort		= null;
	public static XImage imgCountBK 		= null;
	public static XImage imgPersonBk 		= null;
	public static XImage imgIcon			= null;
	
	/**
	 * Never created here, so it stays null until assigned elsewhere in the program.
	 */
	public static Vector<XData.XDataClass>  sXDataclass = null;
	public static Vector<String>	  sSetBlogNames = new Vector<String>();

	public static XImage xbtnImageRefresh		= null;
	public static XImage xbtnImageBack			= null;
	
	public static XImage []xbtnImages			= null;
	public static XImage []xbtnImagesSel		= null;
	
	public static XImage sImgStar				= null;
	
	/**
	 * Created with three empty slots at class load; LoadGlobalImages puts left, middle and right
	 * pieces in slots 0, 1 and 2.
	 */
	public static XImage []xbtnImagesRet		= new XImage[3];
	public static XImage []xbtnImagesRetSel		= new XImage[3];

	/**
	 * Created at class load, so these are never null, but they hold no picture until
	 * LoadGlobalImages loads them inside its first guarded block.
	 */
	public static XImage xbtnImageOption	= new XImage();
	public static XImage sImageRefreshUp	= new XImage();
	
	public static XImage mImageAddTraval		= new XImage();
	public static XImage sbtnImageTravelLeft	= new XImage();
	public static XImage sbtnImageTravelCenter	= new XImage();
	public static XImage sbtnImageTravelRight	= new XImage();
	
	/**
	 * Shared queue that updateUploadDataItem reads to build list rows.
	 */
	public static Vector<XTask.UploadMediaData> sUploadDataList = new Vector<XTask.UploadMediaData>();
	
	public static int     sFlux 			= 0;		//流量
    /**
     * ARGB value: alpha FF makes it opaque and each colour channel is E6, which is 230, a light
     * gray.
     */
    public static int     sUIColor 		= 0xFFE6E6E6;
    public static boolean sShowMemory	= true;
	
	private static void LoadGlobalImages(Context context)
	{
		// One check stands for every image created in this block, so partial loading cannot happen
		// through this path.
		if( sBtnImgLeft == null )
		{
			sBtnImgLeft			= new XImage();
			sBtnImgCenter		= new XImage();
			sBtnImgright		= new XImage();
			sBtnImgLeftSel		= new XImage();
			sBtnImgCenterSel	= new XImage();
			sBtnImgrightSel		= new XImage();
			sBtnItemBk			= new XImage();
			
			sRightArrow			= new XImage();
			sShaderTop			= new XImage();
			sShaderBottom		= new XImage();
			
			mImgSmile			= new XImage();
			mLocation			= new XImage();
			mImgCity			= new XImage();
			sImgDragTip			= new XImage();
			sImgDragTip1		= new XImage();

			mImgScrolTop		= new XImage();
			mImgScrolMid		= new XImage();
			mImgScrolBottom		= new XImage();
			mImgScrolLeft		= new XImage();
			mImgScrolCenter		= new XImage();
			mImgScrolRight		= new XImage();
			
			imgCountBK			= new XImage();
			imgPersonBk			= new XImage();
			
			sImgStar			= new XImage();
			imgIcon				= new XImage();
			
			// Each image is read from the app's assets by file name.
			sBtnImgLeft.		LoadAssetsImage("xbtn_bk_left@2x.png", context);
			sBtnImgCenter.		LoadAssetsImage("xbtn_bk_center@2x.png", context);
			sBtnImgright.		LoadAssetsImage("xbtn_bk_right@2x.png", context);
			
			sBtnImgLeftSel.		LoadAssetsImage("xbtn_bk_left_sel@2x.png", context);
			sBtnImgCenterSel.	LoadAssetsImage("xbtn_bk_center_sel@2x.png", context);
			sBtnImgrightSel.	LoadAssetsImage("xbtn_bk_right_sel@2x.png", context);
			
			sBtnItemBk.			LoadAssetsImage("button_item_bk.png", context);
			
			sRightArrow.		LoadAssetsImage("arrow_right.png", context);
			sShaderTop.			LoadAssetsImage("shade_top.png", context);
			sShaderBottom.		LoadAssetsImage("shade_bottom.png", context);
			
			mImgSmile.			LoadAssetsImage("header.png", context);
			mImgCity.			LoadAssetsImage("city_icon.png", context);
			mLocation.			LoadAssetsImage("location.png", context);
			sImgDragTip.		LoadAssetsImage("drag_tip.png", context);
			sImgDragTip1.		LoadAssetsImage("drag_tip1.png", context);
			mImgScrolTop.		LoadAssetsImage("scrl_top.png", context);
			mImgScrolMid.		LoadAssetsImage("scrl_mid.png", context);
			mImgScrolBottom.	LoadAssetsImage("scrl_bottom.png", context);
			mImgScrolLeft.		LoadAssetsImage("scrl_left.png", context);
			mImgScrolCenter.	LoadAssetsImage("scrl_center.png", context);
			mImgScrolRight.		LoadAssetsImage("scrl_right.png", context);
			
			imgCountBK.			LoadAssetsImage("count_bk.png", context);
			imgPersonBk.		LoadAssetsImage("person_bk.png", context);
			sImgStar.			LoadAssetsImage("star.png", context);
			imgIcon.			LoadAssetsImage("icon@2x.png", context);
			mImageAddTraval.	LoadAssetsImage("n_add_travel@2x.png", context);
			
			// Unlike the Ret arrays, these arrays are created here, so they are null before the
			// first init.
			xbtnImages			= new XImage[3];
			xbtnImages[0]		= new XImage();
			xbtnImages[1]		= new XImage();
			xbtnImages[2]		= new XImage();
			
			xbtnImagesSel		= new XImage[3];
			xbtnImagesSel[0] 	= new XImage();
			xbtnImagesSel[1] 	= new XImage();
			xbtnImagesSel[2] 	= new XImage();
			
			xbtnImages[0].		LoadAssetsImage("xbtn_left_1@2x.png", context);
			xbtnImages[1].		LoadAssetsImage("xbtn_mid_1@2x.png", context);
			xbtnImages[2].		LoadAssetsImage("xbtn_right_1@2x.png", context);
			
			xbtnImagesSel[0].	LoadAssetsImage("xbtn_left_1_sel@2x.png", context);
			xbtnImagesSel[1].	LoadAssetsImage("xbtn_mid_1_sel@2x.png", context);
			xbtnImagesSel[2].	LoadAssetsImage("xbtn_right_1_sel@2x.png", context);
			
			// The Ret arrays already exist from their declarations, so only their elements are
			// created here.
			xbtnImagesRet[0] 	= new XImage();
			xbtnImagesRet[1] 	= new XImage();
			xbtnImagesRet[2] 	= new XImage();
			
			xbtnImagesRetSel[0] = new XImage();
			xbtnImagesRetSel[1] = new XImage();
			xbtnImagesRetSel[2] = new XImage();
			
			xbtnImagesRet[0].	LoadAssetsImage("xbtn_left@2x.png", context);
			xbtnImagesRet[1].	LoadAssetsImage("xbtn_mid@2x.png", context);
			xbtnImagesRet[2].	LoadAssetsImage("xbtn_right@2x.png", context);
			
			xbtnImagesRetSel[0].LoadAssetsImage("xbtn_left_sel@2x.png", context);
			xbtnImagesRetSel[1].LoadAssetsImage("xbtn_mid_sel@2x.png", context);
			xbtnImagesRetSel[2].LoadAssetsImage("xbtn_right_sel@2x.png", context);
			
			xbtnImageOption.	LoadAssetsImage("option@2x.png", context);
			sImageRefreshUp.  	LoadAssetsImage("refresh_up@2x.png", context);

			sbtnImageTravelLeft.  	LoadAssetsImage("n_look_travel_left@2x.png", context);
			sbtnImageTravelCenter.  LoadAssetsImage("n_look_travel_center@2x.png", context);
			sbtnImageTravelRight.  	LoadAssetsImage("n_look_travel_right@2x.png", context);
		}
		
		// Each later group has its own null check, so it loads on its own even when the first
		// block was skipped.
		if( imgSLoad == null ) 
		{
			imgSLoad = new XImage[ 12 ];
			// Names are built from i plus one: i = 0 gives sload1.png and i = 11 gives
			// sload12.png.
			for( int i = 0; i < 12; i++ )
			{
				imgSLoad[i] = new XImage();
				imgSLoad[i].LoadAssetsImage( "sload" + (i + 1) +".png", context );
			}
		}
		
		if( xbtnImageRefresh == null )
		{
			xbtnImageRefresh = new XImage();
			xbtnImageRefresh.LoadAssetsImage( "refresh@2x.png", context );
		}
		
		if( xbtnImageBack == null )
		{
			xbtnImageBack = new XImage();
			xbtnImageBack.LoadAssetsImage( "back@2x.png", context );
		}
		
		if( xbtnImageLand == null )
		{
			xbtnImageLand = new XImage();
			xbtnImageLand.LoadAssetsImage( "landscape@2x.png", context );
		}
		
		if( xbtnImagePort == null )
		{
			xbtnImagePort = new XImage();
			xbtnImagePort.LoadAssetsImage( "portrait@2x.png", context );
		}
	}
	
	/**
	 * Rebuilds the upload rows of the given list so that they match sUploadDataList, one row per
	 * queued upload.
	 */
	public static void updateUploadDataItem(XListView xlist){

		// Removing old upload rows first keeps repeated calls from adding the same rows twice.
		xlist.removItemsByClass(UploadDataItem.class);

		for (int i = 0; i < sUploadDataList.size(); i++) {
			XTask.UploadMediaData data = sUploadDataList.get(i);

			// The row is made once and cached on its upload entry, so later refreshes reuse the
			// same row object and its state.
			if (data.item == null) {
				// The caption means "uploading"; the row is marked as uploading right after it is
				// created.
				data.item = new UploadDataItem(xlist, "上传中", data.imgThumb, data, null);
				data.item.setUploading(true);	// 设置item处于正在上传的状态
				// The row takes its mediaPage from the upload entry.
				data.item.mediaPage = data.mediaPage;
			}
			// Each insert at index 0 pushes earlier rows down: for queue A, B, C the rows read C,
			// B, A, so the last queued upload shows first.
			xlist.addItem(0, data.item);
		}
	}
	


}
