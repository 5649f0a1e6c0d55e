/*
 * Shows a grid of image thumbnails, with taps reported per cell and background downloading of each
 * image. Each entry starts with a bundled placeholder, and onDraw both sizes the grid and records
 * each cell's screen rect, which the touch handlers use for hit-testing. RedownloadImages posts
 * staggered GetImageTask threads; each downloads to a cache file and sends a message to handler,
 * which swaps the loaded image into its cell. Each entry's downloadState drives isAllCompleted,
 * which gates new rounds and triggers the listener's completion callback.
 */
package com.milelix.ui.item;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.milelix.data.XData;
import com.milelix.image.XImage;
import com.milelix.image.XXPImage;
import com.milelix.ui.control.XListView;
import com.milelix.ui.item.listener.ImgListItemListener;
import com.milelix.util.BooleanContainer;
import com.milelix.util.MD5;
import com.milelix.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

public class ImgListItem extends BaseItem {
	ImgListItemListener mListener = null;
	/**
	 * Index in this list is the cell position; rect and img are filled in later by onDraw and by
	 * downloads.
	 */
	ArrayList<ImgInfo> mImgList=new ArrayList<ImgInfo>();
	boolean mAnimation=false;
	public int columns=4;
	/**
	 * Cell index under the current press, or -1 when the press hit no cell.
	 */
	int mClickIndex=-1;
	boolean mPressed=false;
	enum enDownloadState{
		DLS_READ,
		DLS_ISDOWNLOADING,
		DLS_COMPLETED
	}
	class ImgInfo{
		public XImage img=null;
		public Rect rect=null;
		String url=null;
		String pid=null;
		enDownloadState downloadState=enDownloadState.DLS_READ;
		/**
		 * Holds a position in the list rather than a random number: entries start with rand equal
		 * to their index, and resetRand swaps values, so the rand values are always a permutation
		 * of 0..n-1.
		 */
		int rand=0;
	}
	
	public ImgListItem(XListView parent, Vector<XData.XDataImage>imgDatas, ImgListItemListener listener) {
		super(parent);
		mListener=listener;
		
		if(imgDatas!=null){
			for(int i=0;i<imgDatas.size();i++){
				XData.XDataImage xi=imgDatas.get(i);
				ImgInfo ImgInfo=new ImgInfo();
				ImgInfo.img=new XImage();
				ImgInfo.img.LoadAssetsImage("default_thumb.png", mParent.getContext());
				ImgInfo.url=xi.url;
				ImgInfo.pid=xi.pid;
				ImgInfo.rand=i;
				mImgList.add(ImgInfo);
			}
		}
		resetRand();
	}
	
	public void setListener(ImgListItemListener value){
		mListener=value;
	}
	
	public void setAnimation(boolean value){
		mAnimation=value;
	}
	
	/**
	 * Reuses existing entries, keeping their current images, while resetting url, pid and state,
	 * appends placeholder entries for extra data, and trims surplus entries from the end.
	 */
	public void resetDatas(Vector<XData.XDataImage> imgDatas) {
		for(int i=0;i<imgDatas.size();i++){
			if(i>=mImgList.size()){
				ImgInfo ImgInfo=new ImgInfo();
				ImgInfo.img=new XImage();
				ImgInfo.img.LoadAssetsImage("default_thumb.png", mParent.getContext());
				ImgInfo.url=imgDatas.get(i).url;
				ImgInfo.pid=imgDatas.get(i).pid;
				ImgInfo.downloadState=enDownloadState.DLS_READ;
				ImgInfo.rand=i;
				mImgList.add(ImgInfo);
			}else{
				ImgInfo ImgInfo=mImgList.get(i);
				ImgInfo.url=imgDatas.get(i).url;
				ImgInfo.pid=imgDatas.get(i).pid;
				ImgInfo.rand=i;
				ImgInfo.downloadState=enDownloadState.DLS_READ;
			}
		}
		while(mImgList.size()>imgDatas.size()){
			mImgList.remove(mImgList.size()-1);
		}
		resetRand();
		// Asks the parent to run a layout pass, since the row count may have changed.
		mParent.setCalcFlag(true);
	}
	
	// shuffles the download order by swapping rand values
	void resetRand(){
		// Each step swaps rand between entry i and a random entry, so no value is lost or
		// duplicated.
		for(int i=0;i<mImgList.size();i++){
			ImgInfo t=mImgList.get(i);
			int randIndex=(int)(Math.random()*mImgList.size());
			int randValue=mImgList.get(randIndex).rand;
			mImgList.get(randIndex).rand=t.rand;
			t.rand=randValue;
		}
	}
	
	@Override
	public void onDraw(Canvas cvs, Rect rect, Rect parent_rect, boolean bCalLayout, BooleanContainer needRedraw, BaseItem prevChild, BaseItem nextChild) {
		final int Margin=3;
		// Square cell side after reserving a 3px margin on both sides of every column; e.g. a
		// width of 480 with 4 columns gives (480-15)/4 = 116.
		final int width=(rect.width()-(columns+1)*Margin)/columns;
		Paint paint;
		// The layout pass only sets the height and reports it through rect.bottom; e.g. 6 images
		// in 4 columns need 2 rows, 3 + 2*(3+116) = 241.
		if(bCalLayout){
			mHeight=Margin;
			if(mImgList.size()%columns==0){
				mHeight+=(mImgList.size()/columns)*(Margin+width);
			}else{
				mHeight+=((mImgList.size()/columns)+1)*(Margin+width);
			}
			rect.bottom=rect.top+mHeight;
		}else{
			paint=new Paint();
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			int left=0;
			int top=rect.top;
			int i=0;
			Rect tmpRect=new Rect();
			for(i=0;i<mImgList.size();i++){
				ImgInfo ImgInfo=mImgList.get(i);
				if(ImgInfo.img!=null){
					tmpRect.set(left+Margin, top+Margin, left+Margin+width, top+Margin+width);
					ImgInfo.img.Draw(cvs, tmpRect, 0, needRedraw);
					// A copy is stored because tmpRect is reused for the next cell; these rects
					// are the only hit areas for touch.
					ImgInfo.rect=new Rect(tmpRect);
					paint.setColor(Color.BLACK);
					paint.setStyle(Paint.Style.STROKE);
					if(mPressed && mClickIndex==i){
						drawHalfTransBlack(cvs, tmpRect, paint);
					}
				}
				
				left+=Margin+width;
				// Wraps to the next row after every columns-th cell.
				if((i+1)%columns==0){
					left=0;
					top+=Margin+width;
				}
			}
		}
	}
	/**
	 * Fills the rect with a semi-transparent colour, outlines it 1px in the opaque colour, then
	 * restores the paint's colour and sets its style to FILL.
	 */
	void drawHalfTransBlack(Canvas cvs, Rect rect, Paint paint){
		int oldClr=paint.getColor();
		
		paint.setColor(0x80274CB5);
		paint.setStyle(Paint.Style.FILL);
		cvs.drawRect(rect, paint);
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(0xff274cb5);
		cvs.drawRect(rect, paint);
		
		paint.setColor(oldClr);
		paint.setStyle(Paint.Style.FILL);
	}
	float oldx=0;
	float oldy=0;
	/* (non-Javadoc)
	 * @see com.milelix.ui.item.BaseItem#OnPointerPressed(float, float)
	 */
	@Override
	public boolean OnPointerPressed(float x, float y) {
		mClickIndex=-1;
		mPressed=true;
		oldx=x;
		oldy=y;
		// No break, so if rects overlapped the last matching cell would win; before the first draw
		// no rect exists and nothing can be hit.
		for(int i=0;i<mImgList.size();i++){
			ImgInfo ImgInfo=mImgList.get(i);
			if(ImgInfo.rect!=null && ImgInfo.rect.contains((int)x, (int)y)){
				mClickIndex=i;
			}
		}
		return super.OnPointerPressed(x, y);
	}
	/* (non-Javadoc)
	 * @see com.milelix.ui.item.BaseItem#OnPointerDragged(float, float)
	 */
	@Override
	public boolean OnPointerDragged(float x, float y) {
		// Moving more than 10px on either axis turns the press into a drag, so release will not
		// click.
		if(Math.abs(x-oldx)>10 || Math.abs(y-oldy)>10){
			mPressed=false;
		}
		return super.OnPointerDragged(x, y);
	}
	/* (non-Javadoc)
	 * @see com.milelix.ui.item.BaseItem#OnPointerReleased(float, float)
	 */
	@Override
	public boolean OnPointerReleased(float x, float y) {
		if(mPressed){
			for(int i=0;i<mImgList.size();i++){
				ImgInfo ImgInfo=mImgList.get(i);
				// The click fires only if the release lands in the same cell that was pressed.
				if(ImgInfo.rect!=null && ImgInfo.rect.contains((int)x, (int)y) && mClickIndex==i && mListener!=null){
					mListener.OnClick(this, mClickIndex);
				}
			}
			mPressed=false;
		}
		return super.OnPointerReleased(x, y);
	}	
	
	@Override
	public boolean setImage(XImage img, int thumbIndex, XImage.xImgAnimationFilter animation) {
		if(thumbIndex>=0 && thumbIndex<mImgList.size()){
			ImgInfo imgInfo=mImgList.get(thumbIndex);
			imgInfo.img.setNewImageWidthAnimation(img, animation);
			imgInfo.downloadState=enDownloadState.DLS_COMPLETED;
			return true;
		}
		return super.setImage(img, thumbIndex, animation);
	}

	@Override
	public void releaseBitmap(boolean bShown) {
		// When this item's list is the current one, only images whose cell lies fully above or
		// below the visible area are released; for any other list every image is released.
		Rect parent_rect=mParent.getClientRect();
		for(int i=0;i<mImgList.size();i++){
			ImgInfo imgInfo=mImgList.get(i);
			if(XListView.sCurrentListView==mParent){
				// only release images scrolled out of the visible area
				if(imgInfo.img!=null && imgInfo.rect!=null
						&& (imgInfo.rect.top>parent_rect.bottom || imgInfo.rect.bottom<parent_rect.top)){
					imgInfo.img.ReleaseBitmap();
				}
			}else if(imgInfo.img!=null){
				imgInfo.img.ReleaseBitmap();
			}
		}
		super.releaseBitmap(bShown);
	}

	/**
	 * No-arg Handler binds to the creating thread's looper, so these messages run on that thread
	 * and may touch mImgList and the images.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1: {
				Bundle bundle=msg.getData();
				int imgIndex=bundle.getInt("imgIndex");
				String path=bundle.getString("path");
				String tmpPath=bundle.getString("tmpPath");
				
				// Moves a fresh download into the cache path; when the file was already cached,
				// tmpPath is null and nothing moves.
				if(tmpPath!=null){
					(new File(tmpPath)).renameTo((new File(path)));
				}
                // A missing cache file means the download failed; the entry returns to DLS_READ so
                // a later round can retry it.
                if(path!=null && imgIndex>=0 && imgIndex<mImgList.size() && !(new File(path)).exists()){
                	mImgList.get(imgIndex).downloadState=enDownloadState.DLS_READ;
                }else if(path!=null && imgIndex>=0 && imgIndex<mImgList.size()){
                	int Margin=3;
                	// Target size is computed from the screen width rather than the drawn rect,
                	// scaled by SYS_SCREEN_RATE.
                	int width=(Util.SYS_SCREEN_WIDTH-(columns+1)*Margin)/columns;
                	XImage img=new XImage();
                	img.setExpectWidthHeight((int)(Util.SYS_SCREEN_RATE*width), (int)(Util.SYS_SCREEN_RATE*width));
                	img.LoadImage(path);
                	
                	int cx=img.getWidth();
                	int cy=img.getHeight();
                	int minV=Math.min(cx, cy);
                	
                	mImgList.get(imgIndex).img.setNewImageWidthAnimation(img, (mAnimation?XImage.xImgAnimationFilter.ROLL_Y:XImage.xImgAnimationFilter.NONE));
                	mImgList.get(imgIndex).downloadState=enDownloadState.DLS_COMPLETED;
                	mParent.postInvalidate();
                }
                
                // Runs after every message, so the listener hears once no entry is still
                // downloading.
                if(isAllCompleted() && mListener!=null){
                	mListener.OnImageRedownloadCompleted(ImgListItem.this);
                }
                
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
    };
    final class BeginThreadTimer implements Runnable{
    	String url;
    	int imgIndex;
    	
    	BeginThreadTimer(int thumbIndex, String url){
    		this.url=url;
    		imgIndex=thumbIndex;
    	}
    	public void run(){
    		new Thread(new GetImageTask(1, imgIndex, url)).start();
		}
    };
    Handler timerHandler=new Handler();
    /**
     * DLS_READ counts as finished, and an empty list returns true.
     */
    public boolean isAllCompleted(){
    	for(int i=0;i<mImgList.size();i++){
			if(mImgList.get(i).downloadState==enDownloadState.DLS_ISDOWNLOADING)
				return false;
		}
    	return true;
    }
    public void RedownloadImages(){
    	// A new round starts only when no download is pending.
    	if(isAllCompleted()==false)return;
		for(int i=0;i<mImgList.size();i++){
			// Goes through entries in shuffled order, each started 50ms after the last; e.g. the
			// fourth is posted 150ms later.
			int imgIndex=mImgList.get(i).rand;
			ImgInfo imgInfo=mImgList.get(imgIndex);
			// Entries without a url keep their state and are not fetched.
			if(imgInfo.url==null)continue;
			imgInfo.downloadState=enDownloadState.DLS_ISDOWNLOADING;
			//引入延时
			timerHandler.postDelayed(new BeginThreadTimer(imgIndex, imgInfo.url), i*50);
		}
    }
    //获取数据的线程体
    final class GetImageTask implements Runnable {
    	int what=-1;
		String url;
		int imgIndex;
		
		GetImageTask(int what, int thumbIndex, String url){
			this.what=what;
			this.url=url;
			imgIndex=thumbIndex;
		}
		
		public void run() {
			// Cache name comes from the MD5 of the url, so a cached file skips the download and
			// retValue stays 0.
			String path=Util.getTempPath()+"/"+MD5.toMD5(url)+".dat";
			String tmpPath=null;
			File fData=new File(path);
			int retValue=0;
            if(!fData.exists()){
            	int tryCount=3;
            	do{
            		tmpPath=path+Util.getRandomName()+".tmp";
                    // Each attempt uses a new temporary name; the loop retries, up to 3 attempts
                    // in all, only when downloadFile returns -1.
                    retValue=Util.downloadFile(tmpPath, this.url);
                    if(retValue!=-1)break;
            	}while(--tryCount>0);
            }
            if(retValue>0){
	            // Runs XXPImage processing on the temp file only after a download returning a
	            // positive value, locked on XImage.class; a failure deletes the temp file.
	            synchronized(XImage.class){
	            	try{
		            	if(XImage.isXXPType(tmpPath)){
		            		XXPImage xxpImg=new XXPImage(tmpPath);
	            			int []dat=xxpImg.function097(tmpPath);
	            			XXPImage.function102(tmpPath, dat, xxpImg.native_width, xxpImg.native_heigth, 100);
		            	}
	            	}catch(Exception e){
	    				(new File(tmpPath)).delete();
	            		e.printStackTrace();
	            	}
	            }
	        }
            
            // Posted in every case, so the handler always gets the outcome, even after a failure.
            Message msg=Message.obtain(handler, this.what);  //返回Message对象，what为该对象的用户自定义标识，用来标识该消息发送的目的。
            Bundle bundle=new Bundle();
			bundle.putInt("imgIndex", imgIndex);
            bundle.putString("path", path);
            bundle.putString("tmpPath", tmpPath);
            msg.setData(bundle);
            handler.sendMessage(msg); //向handler发送消息，消息内容为message,并且将message放入消息队列中
		}
	}
}
