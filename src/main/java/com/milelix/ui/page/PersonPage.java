/*
 * Shows one user's personal room as two overlapping tab lists. Tab 0 is filled from
 * XTask.landPersonalRoom and tab 1 from XTask.personalRoom, with `showListView` switching which
 * list is visible and triggering each tab's first request. Each request carries a TaskHandler
 * bound to its tab and page number. Its reply removes the list's trailing load-more button and
 * appends the new page through fillLandMedia or fillMedia. Those call addPersonInfoItem, which on
 * page 1 adds the profile header and action buttons. Shared page state (mTab, the mPid/mLandPid
 * cursors and mCareFlag) ties the listeners, requests and title bar together.
 */
package com.milelix.ui.page;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import com.milelix.activity.MainActivity;
import com.milelix.data.XData;
import com.milelix.image.XImage;
import com.milelix.task.XTask;
import com.milelix.ui.control.ITitleBarListener;
import com.milelix.ui.control.XListView;
import com.milelix.ui.control.XTitleBarView;
import com.milelix.ui.dialog.XListDialog;
import com.milelix.ui.dialog.XListDialogListener;
import com.milelix.ui.item.ButtonItem;
import com.milelix.ui.item.CommentItem;
import com.milelix.ui.item.ImageBookItem;
import com.milelix.ui.item.ImgListItem;
import com.milelix.ui.item.PageFooter;
import com.milelix.ui.item.PersonItem;
import com.milelix.ui.item.StaticItem;
import com.milelix.ui.item.TitleItem;
import com.milelix.ui.item.listener.ButtonItemListener;
import com.milelix.ui.item.listener.ImgListItemListener;
import com.milelix.ui.item.listener.PersonItemListener;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

import java.util.Vector;

public class PersonPage extends Page 
{
	/**
	 * Holds the title bar button labels, the selected tab index curSel and one BaseItemVectorInfo
	 * per tab; curSel indexes dataInfos and is also passed to the title bar as its selection.
	 */
	class TabInfo
	{
		public int curSel = 0;
		public String leftStr = "";
		public String rightStr = "";
		public BaseItemVectorInfo[] dataInfos = null;
	};
	
	/**
	 * Per-tab state: hasDownloadedFirst makes showListView request only once, refreshFlag drives
	 * the title bar loading indicator, loadMoreFlag hides the right button while set, and
	 * pageIndex is the page number used by the next request, starting at 1.
	 */
	public class BaseItemVectorInfo
	{
		public String title = "";
		public boolean hasDownloadedFirst = false;
		public boolean refreshFlag = false;
		public boolean loadMoreFlag = false;
		XListView listView	= null;
		int pageIndex = 1;
	};
	
	protected XTitleBarView mTitleBar;
    
    protected TabInfo mTab;
	//===========================================
    protected String mUid;
    /**
     * Set from guanZhuFlag whenever page 1 data arrives and flipped when a follow-toggle reply
     * reports success; ButtonCareClick uses it to choose careUser action 1 or 2.
     */
    private boolean mCareFlag = false;
    private boolean mIsShield = false; 
    /**
     * Paging cursors: mPid holds the media id of the last item of tab 1's latest page and mLandPid
     * the pid of the last image of tab 0's; both start empty, so the first request of each tab
     * sends no cursor.
     */
    private String mPid = "";
    private String mLandPid = "";
    ProgressDialog mProgress = null;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	
    	DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		// The lists fill everything below the title bar, so their height is the screen height
		// minus the system bar height and the 44-pixel title bar.
		int screenHeight = dm.heightPixels - Util.SYS_TASK_BAR_HEIGHT;
		final int BTB_HEIGHT = 44;
		
		mUid = null;
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			mUid = bundle.getString("uid");
			mIsShield = bundle.getBoolean("IsShield");
		}

		mTitleBar = new XTitleBarView(this, new ITitleBarClickerListener());
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT, BTB_HEIGHT, 0, 0);
		mAbsLayout.addView(mTitleBar, params);
		
		int listTop = BTB_HEIGHT;
		// Both list views get these same params and so occupy the same rectangle; showListView
		// keeps only one of them visible.
		params = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT, screenHeight - listTop, 0, listTop);
		
    	mTab = new TabInfo();

		mTab.leftStr = "返回";
		// When the room belongs to the logged-in user, the right title button gets empty text;
		// otherwise it shows "选项", which opens the options dialog.
		mTab.rightStr = (mUid != null && mUid.equals(XGlobalData.uid)) ? "" : "选项";
		mTab.dataInfos = new BaseItemVectorInfo[2];
		
		mTab.dataInfos[0] = new BaseItemVectorInfo();
		mTab.dataInfos[0].title = "横向";
		mTab.dataInfos[0].listView = new XListView(this);
		mAbsLayout.addView(mTab.dataInfos[0].listView, params);
		
		mTab.dataInfos[1] = new BaseItemVectorInfo();
		mTab.dataInfos[1].title = "纵向";
		mTab.dataInfos[1].listView = new XListView(this);
		mAbsLayout.addView(mTab.dataInfos[1].listView, params);
		
		// Selects tab 0 and, since it has not been shown yet, starts the request for its page 1.
		showListView(0);
		
		updateTitleViewState();
    }
    
    /**
     * An index of -1 means the current tab, and out-of-range indexes are ignored. The method hides
     * every list, shows the chosen one and, on its first showing only, requests its stored
     * pageIndex. That request refreshes the title bar itself, so the else branch refreshes it only
     * for later showings.
     */
    void showListView(int index)
	{
		if( index == -1 )
			index = mTab.curSel;
		
		if( index < 0 || index >= mTab.dataInfos.length )
			return;
		
		for( int i=0; i<mTab.dataInfos.length; i++ )
		{
			BaseItemVectorInfo info = mTab.dataInfos[i];
			info.listView.setVisibility(View.GONE);
		}

		mTab.dataInfos[index].listView.setVisibility(View.VISIBLE);

		if( !mTab.dataInfos[index].hasDownloadedFirst )
		{
			mTab.dataInfos[index].hasDownloadedFirst = true;
			// Keeps the right title button hidden until TaskHandler clears the flag when the reply
			// arrives.
			mTab.dataInfos[index].loadMoreFlag = true;
			beginHttpTask(index, mTab.dataInfos[index].pageIndex);
		}
		else
		{
		    updateTitleViewState();
		}
	}
    
    /**
     * An index of -1 means the current tab; a page of -1 means the stored pageIndex plus one, so
     * with pageIndex 3 it requests page 4. Each request asks for 20 items. The TaskHandler
     * captures index and pi, so the reply lands in the requesting tab even after the user switches
     * tabs.
     */
    public void beginHttpTask(int index, int pi)
	{
		if( index == -1 )
			index = mTab.curSel;
		
		if(index < 0 || index >= mTab.dataInfos.length)
			return;
		
		if( pi == -1)
			pi = mTab.dataInfos[index].pageIndex + 1;
		
		if(index == 0)
		{
			XTask.landPersonalRoom(mLandPid , mUid, pi, 20, new TaskHandler(index, pi), null);
		}
		else if(index == 1)
		{
			XTask.personalRoom(mPid , mUid, pi, 20, new TaskHandler(index, pi), null, 1);
		}
		
		updateTitleViewState();
	}
	
	/**
	 * Returns null for an index outside dataInfos, which TaskHandler checks before resetting the
	 * loading state.
	 */
	public XListView getListView(int index)
	{
		if( index< 0 || index >= mTab.dataInfos.length )
			return null;
		
		return mTab.dataInfos[index].listView;
	}
	
	@Override
	public void releaseAllBitmap()
	{		
		for( int i=0; i<mTab.dataInfos.length; i++ )
		{
			mTab.dataInfos[i].listView.releaseBitmap(true);
		}
	}
	
	/**
	 * Rebuilds the title bar from scratch: it resets the items, re-adds one item per tab (or just
	 * a title when there is a single tab) and then applies the current tab's loadMoreFlag and
	 * refreshFlag. Call it after any change to those flags or to curSel.
	 */
	public void updateTitleViewState()
	{
		mTitleBar.resetItem();
    	mTitleBar.setButtonTexts(mTab.leftStr, true, mTab.rightStr);
    	if( mTab.dataInfos.length == 1 )
    	{
    		mTitleBar.setTitle(mTab.dataInfos[0].title);
    	}
    	else
    	{
	   		for( int i=0; i<mTab.dataInfos.length; i++ )
	    	{
	    		mTitleBar.addItem(mTab.dataInfos[i].title);
	    	}
    	}
   		mTitleBar.setRightButtonVisible(!mTab.dataInfos[mTab.curSel].loadMoreFlag);//根据加载更多是否可见决定右键是否可见
    	mTitleBar.setLoadState(mTab.dataInfos[mTab.curSel].refreshFlag);
    	mTitleBar.setCurSel(mTab.curSel);
    	mTitleBar.postInvalidate();
	}
	
    /**
     * Id -1 is the left button and closes the page, and id -2 is the right button and opens the
     * options dialog. Any other id is a tab index in the order updateTitleViewState added the
     * titles, so id 1 selects tab 1.
     */
    class ITitleBarClickerListener implements ITitleBarListener
	{
    	@Override
    	public void OnTitleBarItemClicked(int id)
		{
			if( id == -1 )
			{
			    MainActivity.main.finishPage(PersonPage.this);				
			}
			else if( id == -2 )
			{
				XListDialog dlg = new XListDialog(PersonPage.this);
				dlg.setListener(new ListDilaogListener());
				// Each dialog row carries an oprationType as its data, which ListDilaogListener
				// casts back to decide the action.
				dlg.addItem("查看资料", oprationType.OTT_USER_INFO);
				dlg.addItem("取　消", oprationType.OTT_RETURN);
				dlg.show();
			}
			else
			{
				mTab.curSel = id;
				showListView(id);
			}
		}
	}
    
    class ListDilaogListener extends XListDialogListener
    {
		@Override
		public void onItemSelected(XListDialog dialog, int index, Object data) 
		{	
			// Only OTT_USER_INFO and OTT_RETURN rows are added by this page. The info choice opens
			// ModifyPersonInfoPage for mUid with PAGE_TYPE_NO_MODIFY set to 1; every branch
			// dismisses the dialog.
			oprationType t = (oprationType)data;
			if( t == oprationType.OTT_USER_INFO )
			{
				Bundle b = new Bundle();
				b.putString("uid", mUid);
				b.putInt("PAGE_TYPE_NO_MODIFY", 1);
				MainActivity.main.startNewPage(PersonPage.this,ModifyPersonInfoPage.class, b);
  
				dialog.dismiss();
			}
			else if( t == oprationType.OTT_RETURN )
			{
				dialog.dismiss();
			}
			else if( t == oprationType.OTT_SHIELD )
			{
				dialog.dismiss();
			}
			else if( t == oprationType.OTT_CANCEL_SHIELD )
			{
				dialog.dismiss();
			}
		}
    }
    
    
	/**
	 * The right soft key closes the page the same way the left title button does.
	 */
	@Override
	public void OnRightSoft() 
	{
		MainActivity.main.finishPage(this);
	}
	
	public enum oprationType
	{
		OTT_RETURN,
		OTT_USER_INFO,
		OTT_SHIELD,
		OTT_CANCEL_SHIELD
	};

	/**
	 * Header rows are added only for page 1, in this order: a PersonItem with avatar (the smiley
	 * image when there is no URL) and counts, then the follow, mail and travel buttons, then the
	 * introduction and website rows. The data type is matched by exact class, so the two XData
	 * room types are handled separately. mCareFlag is set before the buttons are built, so the
	 * follow button starts in the right state.
	 */
	public void addPersonInfoItem(XListView lv, XData.XBaseData data, int index, int pi)
	{
		if( pi == 1 )
		{
			if(data.getClass() == XData.XLandDataPersonnalRoom.class)
			{
				XData.XLandDataPersonnalRoom data_person = (XData.XLandDataPersonnalRoom)data;
				lv.addItem(new PersonItem(lv, data_person.nickName
						, (data_person.PhotoheadUrl == null) ? XGlobalData.mImgSmile : new XImage(data_person.PhotoheadUrl, true, true)
						, data_person.picCount, data_person.fensiCount, data_person.guanZhuCount, new PersonItemClickListener(lv)));
				mCareFlag = data_person.guanZhuFlag;	
			}
			else
			if(data.getClass() == XData.XDataPersonnalRoom.class)
			{
				XData.XDataPersonnalRoom data_person = (XData.XDataPersonnalRoom)data;
				lv.addItem(new PersonItem(lv, data_person.nickName
						, (data_person.PhotoheadUrl == null) ? XGlobalData.mImgSmile : new XImage(data_person.PhotoheadUrl, true, true)
						, data_person.picCount, data_person.fensiCount, data_person.guanZhuCount, new PersonItemClickListener(lv)));
				mCareFlag = data_person.guanZhuFlag;	
			}

					
		}
		
		//////////////////////////////////////////////////// 关注/私信/游迹 /////////////////////////////////////////////////////
		if(!(mUid.compareTo(XGlobalData.uid) == 0) && pi == 1 && XGlobalData.sRegistFlag )
		{
				// Followed users get a grey "关注中" button with dark text; otherwise the button is a
				// green "关注" with white text.
				if(mCareFlag)
	    			{
	    				ButtonItem btnItem = new ButtonItem(lv,"您正关注该用户", "关注中", 0xFFCCCCCC, new ButtonCareClick(index));
	    				btnItem.setTextColor(0xFF444444);
	    				btnItem.getButton().setDrawBackground(false);
	    				btnItem.getButton().setBkRoundRadius(0);
	    				lv.addItem(btnItem);
	    			}else{
	       				ButtonItem btnItem = new ButtonItem(lv,"您还没有关注该用户", "关注", 0xFF0BAA0B, new ButtonCareClick(index));
	       				btnItem.setTextColor(0xFFFFFFFF);
	       				btnItem.getButton().setDrawBackground(false);
	       				btnItem.getButton().setBkRoundRadius(0);
	       				lv.addItem(btnItem);
	       			}
	    				    				
					{
						ButtonItem btnItem = new ButtonItem(lv, "给该用户发私信", "发私信", 0xFF0BAA0B, new ButtonMailClick(lv));
	    				btnItem.setTextColor(0xFFFFFFFF);
	    				btnItem.getButton().setDrawBackground(false);
	    				btnItem.getButton().setBkRoundRadius(0);
						lv.addItem(btnItem);
					}
					
					{
						ButtonItem btnItem = new ButtonItem(lv, "查看Ta的游迹", "游迹", 0xFF0BAA0B, new ButtonTravelClick(mUid));
	    				btnItem.setTextColor(0xFFFFFFFF);
	    				btnItem.getButton().setDrawBackground(false);
	    				btnItem.getButton().setBkRoundRadius(0);
						lv.addItem(btnItem);
					}
		}
		
		////////////////////////////////////////////////////////////////////////////////////
		if(pi == 1)
		{
			if( data.getClass() == XData.XLandDataPersonnalRoom.class)
			{
				XData.XLandDataPersonnalRoom data_person = (XData.XLandDataPersonnalRoom)data;

				//代标签介绍
				if(data_person.introduce != null && !data_person.introduce.equals(null))
				{
					StaticItem sItem = new StaticItem(lv, data_person.introduce, 5, 5, 8, 8, StaticItem.AlignType.left);		
					sItem.setTextColor(0xFFAAAAAA);
					sItem.setBackgroundColor(0xFF303030);
					sItem.setTextSize(14);
					lv.addItem(sItem);
				}		

				{
					if(data_person.website != null && !data_person.website.equals(null))
					{
						// The website row is a full-width button whose ButtonWebClick adds an http
						// scheme where needed before opening the browser.
						ButtonItem item_btn = new ButtonItem(lv, null, data_person.website, Color.WHITE, new ButtonWebClick(data_person.website));
						item_btn.setFullWidth(true);
						item_btn.setFlagStyle(false);
						item_btn.getButton().setBoldText(false);
						item_btn.getButton().setTextSize(12);
						item_btn.getButton().enableBkColor(0);
						item_btn.setBkColor(0xFF303030);
						lv.addItem(item_btn);
					}
				}

				mCareFlag = data_person.guanZhuFlag;	
			}
			else if(data.getClass() == XData.XDataPersonnalRoom.class)
			{
				XData.XDataPersonnalRoom data_person = (XData.XDataPersonnalRoom)data;

				//代标签介绍
				if(data_person.introduce != null && !data_person.introduce.equals(null))
				{
					StaticItem sItem = new StaticItem(lv, data_person.introduce, 5, 5, 8, 8, StaticItem.AlignType.left);		
					sItem.setTextColor(0xFFAAAAAA);
					sItem.setBackgroundColor(0xFF303030);
					sItem.setTextSize(14);
					lv.addItem(sItem);
				}		

				{
					if(data_person.website != null && !data_person.website.equals(null))
					{
						ButtonItem item_btn = new ButtonItem(lv, null, data_person.website, Color.WHITE, new ButtonWebClick(data_person.website));
						item_btn.setFullWidth(true);
						item_btn.setFlagStyle(false);
						item_btn.getButton().setBoldText(false);
						item_btn.getButton().setTextSize(12);
						item_btn.getButton().enableBkColor(0);
						item_btn.setBkColor(0xFF303030);
						lv.addItem(item_btn);
					}
				}

				mCareFlag = data_person.guanZhuFlag;	
			}
		}
	}
	
	/**
	 * For a non-empty image page, the method records pi as pageIndex and turns on the loading
	 * indicator until the images report completion. It adds one ImgListItem for the whole page, a
	 * footer, and the last image's pid as the next cursor, then advances pageIndex. For example,
	 * page 1 with 20 images leaves pageIndex at 2 and a "加载更多..." button.
	 */
	public void fillLandMedia(XListView listView, XData.XLandDataPersonnalRoom data,int index, final int pi)
    {
		if (data != null )
		{
			mTitleBar.postInvalidate();
	    	
			addPersonInfoItem(listView, data, index, pi);
	    	
	    	if( data.lstImages != null && data.lstImages.size() > 0 )
	    	{
				mTab.dataInfos[index].pageIndex = pi;
	    		mTab.dataInfos[index].refreshFlag = true;
	    		
	    		updateTitleViewState();
	    		
	    		ImgListItem imgListItem = new ImgListItem(listView, data.lstImages, new ImgListItemClickListener(data.lstImages,index));
	    		imgListItem.setAnimation(false);
	    		listView.addItem(imgListItem);
	    		// Download completion reaches ImgListItemClickListener.OnImageRedownloadCompleted,
	    		// which clears refreshFlag again.
	    		imgListItem.RedownloadImages();

			    if(data.lstImages.size() > 0)
			    {
			    	listView.addItem(new PageFooter(listView));
			    	int lastIndex = data.lstImages.size()-1;
			    	mLandPid =  data.lstImages.get(lastIndex).pid;
			    	mTab.dataInfos[index].pageIndex++;
			    }

	    	}
	    	// This button is always the list's last item, and TaskHandler removes it before
	    	// appending the next page. A page with fewer than 20 images is labelled as fully
	    	// loaded.
	    	listView.addItem(new ButtonItem(listView, null, (data.lstImages.size() < 20) ? "已经加载全部" : "加载更多...", 0xFFAAAAAA, new ButtonLandClick(listView,index)));
    	}
    }
    
    /**
     * Each media entry becomes three rows: a TitleItem, an ImageBookItem and a CommentItem. The
     * last entry's mediaid becomes the mPid cursor. Unlike fillLandMedia, pageIndex here is only
     * incremented once per non-empty page and never set from pi.
     */
    public void fillMedia(XListView listView, XData.XDataPersonnalRoom data,int index, final int pi )
    {
		if( data != null )
		{
			mTitleBar.postInvalidate();
	    	
			addPersonInfoItem(listView, data, index, pi);
	    	
	    	if( data.mediaList != null )
	    	{
	    		for( int i=0; i<data.mediaList.size(); i++ )
	    		{			    			
	    			XData.XDataMedia media = data.mediaList.get(i);
	    			listView.addItem(new TitleItem(listView, (media.strHeaderUrl == null) ? null : new XImage(media.strHeaderUrl, true, true), media.nickName, media.time, media.address, media.dis, null));
	    			
	    			ImageBookItem item = new ImageBookItem(listView, null);
					{
						// The main picture comes first and picUrls follow in order; a null URL
						// still adds a slot with no image.
						item.addImageItem((media.picUrl == null) ? null : new XImage(media.picUrl, true, true));
						
						for( int j=0; j<media.picUrls.size(); j++ )
						{
							item.addImageItem((media.picUrls.get(j) == null) ? null : new XImage(media.picUrls.get(j), true, true));
						}
					}	
					listView.addItem(item);

					CommentItem commentItem = new CommentItem(listView, media, XGlobalData.sRegistFlag, null);
					listView.addItem(commentItem);
					//记录最后一条的id，用于请求下一页
		    		if( i == (data.mediaList.size()-1) )
		    		{
		    			mPid = media.mediaid;
		    		}
	    		}
	    		
	    	    if(data.mediaList.size() > 0)
	    	    {
	    			mTab.dataInfos[index].pageIndex++;
	    	    }
	    	}
	    	
	    	listView.addItem(new ButtonItem(listView, null, (data.mediaList.size() < 20) ? "已经加载全部" : "加载更多...", 0xFFAAAAAA, new ButtonClick(listView,index)));
    	}
    }
///////////////////////////////////////////////////////////////////////////相应按钮的实现////////////////////////////////////
  
    class PersonItemClickListener extends PersonItemListener
    {
    	XListView mListView;
    	
    	/**
    	 * Keeps the list the PersonItem belongs to so a picture-count tap can scroll that list.
    	 */
    	PersonItemClickListener(XListView xListView)
    	{
    		mListView = xListView;
    	}
    	
    	@Override
		public void onClick(PersonItem item, PersonItem.enPersonClickType type)
    	{
    		Bundle bundle = new Bundle(); 	    
    		bundle.putString("uid", mUid);
    		
    		//粉丝/关注/图片

    		if( type == PersonItem.enPersonClickType.PICT_FENSICOUNT )
    		{
    			releaseAllBitmap();
    			bundle.putInt("type", 1);
    			MainActivity.main.startNewPage(PersonPage.this,UserListPage.class, bundle);
    		}
    		else if( type == PersonItem.enPersonClickType.PICT_GUANZUCOUNT )
    		{
    			releaseAllBitmap();
    			bundle.putInt("type", 2);
    			MainActivity.main.startNewPage(PersonPage.this,UserListPage.class, bundle);
    		}
    		else if( type == PersonItem.enPersonClickType.PICT_PICCOUNT )
    		{
    			if(!(mUid.compareTo(XGlobalData.uid) == 0))
    			{
        			//TODO : 网速较慢可能会滚过(是否要设置listView的data保护？)
	    			mListView.scroll(-97);
    			}
    			else
    			{
	    			mListView.scroll(-97-80);
    			}
    			mListView.postInvalidate();
    		}
    	}
    };
    	
//////////////////////////////////////////////非旅记//////////////////////////////////////
    class ImgListItemClickListener extends ImgListItemListener
    {
    	/**
    	 * The image list of the page this listener's ImgListItem shows; a tap's index selects the
    	 * pid passed to MediaPage.
    	 */
    	Vector<XData.XDataImage> mData = new Vector<XData.XDataImage>();
    	int titleIndex;
    	
    	ImgListItemClickListener(Vector<XData.XDataImage> data,int TitleIndex)
    	{
    		mData = data;
    		titleIndex = TitleIndex;
    	}
    	
    	@Override
		public void OnClick(ImgListItem item, int index)
    	{
    		//图片点击，进入MediaPage
    		Bundle bundle = new Bundle(); 	    
    		
    		{
    			bundle.putString("pid", mData.get(index).pid);
    			
    			MainActivity.main.startNewPage(PersonPage.this,MediaPage.class, bundle);
    		}
    	}
    	@Override
    	public void OnImageRedownloadCompleted(ImgListItem item)
    	{
    		// Ends the loading indicator that fillLandMedia turned on for this tab.
    		mTab.dataInfos[titleIndex].refreshFlag = false;
    		updateTitleViewState();    		
    	}
    }
////////////////////////////////////////////////////////////非旅记////////////////////////////////////////////////////////////
    class ButtonClick extends ButtonItemListener
    {
    	XListView m_listView;
    	int m_titleIndex;
    	
    	ButtonClick(XListView listView,int index)
    	{
    		m_listView = listView;
    		m_titleIndex = index;
    	}
    	
    	/**
    	 * The load-more button for tab 1. getLoadState blocks repeat taps while a request is
    	 * pending. The request uses the stored pageIndex, already advanced by fillMedia, with the
    	 * mPid cursor: after page 1 arrives, pageIndex is 2 and a tap asks for page 2.
    	 */
    	@Override
		public void onClick(ButtonItem item)
    	{
    		//加载更多按钮
    		if( !item.getLoadState() )
	    	{
    			item.setLoadState(true);
    			if( mUid != null)
    			{
    				XTask.personalRoom( mPid , mUid, mTab.dataInfos[m_titleIndex].pageIndex, 20, new TaskHandler(m_titleIndex, mTab.dataInfos[m_titleIndex].pageIndex), null, 1);
    			}
    		}
    	}
    }
    
    class ButtonLandClick extends ButtonItemListener
    {
    	/**
    	 * m_listView and m_titleIndex are stored, but the request below is routed through
    	 * beginHttpTask rather than built here.
    	 */
    	XListView m_listView;
    	int m_titleIndex;
    	
    	ButtonLandClick(XListView listView,int index)
    	{
    		m_listView = listView;
    		m_titleIndex = index;
    	}
    	
    	@Override
		public void onClick(ButtonItem item)
    	{
    		//加载更多按钮
    		if( !item.getLoadState() )
	    	{
    			item.setLoadState(true);
    			
    			if( mUid != null)
    			{
    				// Passing -1 as the index and that tab's stored pageIndex loads the next page
    				// of the tab currently shown, not necessarily m_titleIndex.
    				beginHttpTask(-1, mTab.dataInfos[mTab.curSel].pageIndex);
    			}
    		}
    	}
    }
    ////
    
    class ButtonCareClick extends ButtonItemListener
    {
    	int m_titleIndex;
    	
    	ButtonCareClick(int index)
    	{
    		m_titleIndex = index;
    	}
    	
    	/**
    	 * Sends action 1 to follow when not following and 2 otherwise. The ButtonItem rides along
    	 * as the task's extra data so TaskHandler can restyle that same button when the reply
    	 * arrives.
    	 */
    	@Override
		public void onClick(ButtonItem item)
    	{
    		//关注按钮
    		if( !item.getLoadState() )
	    	{
    			item.setLoadState(true);
    			
    			if( mUid != null)
    			{
    	    			//取关 加关注
    					XTask.careUser(mUid, !mCareFlag ? 1 : 2, new TaskHandler(m_titleIndex, mTab.dataInfos[m_titleIndex].pageIndex), item);
    			}
    		}
    	}
    }
    
    class ButtonMailClick extends ButtonItemListener
    {
    	XListView mListView;
    	
    	ButtonMailClick(XListView listView)
    	{
    		mListView = listView;
    	}
    	
    	/**
    	 * Opens UploadPage in mail mode (mail set to true) addressed to mUid; nothing happens
    	 * while the button is loading or mUid is null.
    	 */
    	@Override
		public void onClick(ButtonItem item)
    	{
    		//跳发邮件页
    		if( !item.getLoadState())
    		{
    			if( mUid == null ) 
    				return;
    			
    			Bundle bundle = new Bundle(); 
    			bundle.putString("uid", mUid);
    			bundle.putBoolean("mail", true);
    			
    			MainActivity.main.startNewPage(PersonPage.this,UploadPage.class, bundle);
    		}
    		
    	}
    }
    
    class ButtonTravelClick extends ButtonItemListener
    {
    	/**
    	 * Keeps its own copy of the uid, which shadows the page's mUid inside this listener.
    	 */
    	String mUid;
    	
    	public ButtonTravelClick(String uid)
    	{
    		mUid = uid;
    	}
    	
    	@Override
		public void onClick(ButtonItem item)
    	{
    		//跳游迹页
    		if( mUid != null )
    		{
    			Bundle bundle = new Bundle();
    			bundle.putString("uid", mUid);
    			
    			MainActivity.main.startNewPage(PersonPage.this,MyTravalPage.class, bundle);
    		}
    	}
    }
    
/////////////////////////////////////////////////////////////////////////////
    
    class TaskHandler extends Handler
    {
    	/**
    	 * Fixed at construction: the tab the reply belongs to and the page number it requested,
    	 * which the fill methods use to decide whether header rows are added.
    	 */
    	int titleIndex;
    	int pageIndex;

    	public TaskHandler(int titleIndex, int pageIndex)
    	{
    		this.titleIndex = titleIndex;
    		this.pageIndex = pageIndex;
    	}
    	
    	boolean isCurView(int index)
    	{
    		return (index == mTab.curSel);
    	}
  
    	/**
    	 * The flags, list loading state and title bar are reset before the result is checked, so
    	 * even a failed or empty reply ends the loading display. The result is read from the
    	 * bundle key "result"; when it or its resultData is missing, only a generic error toast is
    	 * shown.
    	 */
    	@Override
        public void handleMessage(Message msg)
    	{	
    		if( mProgress != null )
    			mProgress.dismiss();
			
    		mTab.dataInfos[titleIndex].refreshFlag = false;
    		mTab.dataInfos[titleIndex].loadMoreFlag = false;
    		
    		XListView listView = getListView(titleIndex);
    		if(listView != null )
    			listView.setLoadingState(false);
    		updateTitleViewState();
			XTask.XTaskData taskData = null;
            Bundle b = msg.getData();
        	
            if( b != null )
        	{
        		taskData = (XTask.XTaskData)b.getSerializable("result");
        	}
        		
        	if( taskData != null && taskData.resultData != null)
        	{
        		switch (msg.what) 
        		{
        		case XTask.XTASK_ID_PERSONAL_ROOM://纵向
        			{
        				// Drops the trailing load-more button before appending the page; on a
        				// tab's first reply the list is empty and nothing is removed.
        				int pos = listView.getItemCount();
        				if( pos > 0)
        				{
				        	listView.removeItem(pos-1);
        				}        				
						fillMedia(listView,(XData.XDataPersonnalRoom)taskData.resultData, titleIndex, pageIndex);
        			}
        			break;
	        		case XTask.XTASK_ID_LANDPERSONAL_ROOM://横向
	        			{
	        				int pos = listView.getItemCount();
	        				if( pos > 0)
	        				{
	        					listView.removeItem(pos-1);
			        		}        				
							fillLandMedia(listView , (XData.XLandDataPersonnalRoom)taskData.resultData, titleIndex, pageIndex);

	        			}
	        			break;
        		case XTask.XTASK_ID_SHIELD_USER:
        			{
            			XData.XGoodResult data = (XData.XGoodResult) taskData.resultData;
            			// A result of 0 means the shield succeeded; any other value shows the
            			// failure toast.
            			Toast.makeText(PersonPage.this, (data.result == 0) ? "成功屏蔽该用户" : "屏蔽失败", Toast.LENGTH_LONG).show();				    				
        			}
        			break;
        		case XTask.XTASK_ID_RECORD_GOOD_FRIEND:
        			{
    		    		XData.XDataResult data = (XData.XDataResult)taskData.resultData;
    		    		// A trimmed "0" means success. In that case the button sent by
    		    		// ButtonCareClick is unlocked, mCareFlag flips and the button text and
    		    		// colours switch to match.
    		    		if( data.result.trim().compareTo("0") == 0 )
    		    		{
    		    			ButtonItem item = (ButtonItem)taskData.extData;
    		    			item.setLoadState(false);
    		    			mCareFlag = !mCareFlag;
    		    			item.setText((mCareFlag) ? "您正在关注该用户" : "您还没有关注该用户", (mCareFlag) ? "关注中" : "关注");
    		    			item.getButton().enableBkColor((mCareFlag) ? 0xFFAAAAAA : XGlobalData.sUIColor);
    		    			item.setTextColor((mCareFlag) ? XGlobalData.sUIColor : 0xFFFFFFFF);
    		    			listView.postInvalidate();
    		    		}
        			}
        			break;
        		}
	    		// Passed to the base Handler only on the path where a result was present.
	    		super.handleMessage(msg);
        	}
    		else
			{
				Toast.makeText(PersonPage.this, Util.getErrorMessage(1), Toast.LENGTH_SHORT).show();
			}
    	}
    };

	///////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onDestroy()
    {
		// Every tab's list releases its bitmaps through releaseBitmapStrong before the base class
		// tears the page down.
		for( int i=0; i<mTab.dataInfos.length; i++ )
		{
			mTab.dataInfos[i].listView.releaseBitmapStrong();
		}
    	
    	super.onDestroy();
    }
	
//==========================================================
    class ButtonWebClick extends ButtonItemListener
    {
    	String m_webSite = "";
    	String temp = "";
    	
    	ButtonWebClick(String website) 
    	{
    		try{
        		String http = "http://";
        		if(website != null && !website.equals("") && website.length() > http.length())
        		{
        			if(website.toLowerCase().startsWith(http) || website.toLowerCase().startsWith("https://"))
        			{
        				m_webSite = website;
        			}
        			else
        			{
        				m_webSite = http + website;
        			}
        		}
           }catch(Exception e){
            	Log.v("ButtonWebClick", e.toString());
            }
    	}

    	@Override
		public void onClick(ButtonItem item) 
    	{
    		try{
	           // Opens the browser on the normalized address; any exception is only logged.
	           MainActivity.main.startBrowser(PersonPage.this,m_webSite);
           }catch(Exception e){
           	Log.v("onClick", e.toString());
           }
    	}
    }
}
