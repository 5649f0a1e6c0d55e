/*
 * Builds a spot search screen: a title bar over a list whose first rows are a spacer and an input
 * row with a search button. A search reads the typed name, restarts paging at page 1 and asks
 * XTask for ten results per page, showing a progress dialog until TaskCityHandler replies. The
 * handler advances mCurPageIndex when a page is non-empty and passes the result to fillMedia.
 * fillMedia either rebuilds the list from the search row (mFlag true) or appends after the handler
 * removes the old trailing button (mFlag false). Each result row opens CityClassPage with its city
 * and province, and the trailing ButtonItem fetches the next page.
 */
package com.milelix.ui.page;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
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
import com.milelix.ui.control.XXTEditText;
import com.milelix.ui.item.ButtonItem;
import com.milelix.ui.item.OptionItem;
import com.milelix.ui.item.WhiteSpaceItem;
import com.milelix.ui.item.listener.ButtonItemListener;
import com.milelix.ui.item.listener.OptionItemListener;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

/**
 * 搜索景点页
 */
public class GetCityPage extends Page {
	/**	标题栏。*/
	protected XTitleBarView mTitleBar;
	/**	列表视图。*/
	protected XListView mListView;
	/** 编辑框控件 */
	protected XXTEditText mEditView;
	
	String mCity = "";					//城市
	String mProvince = "";				//省份
	
   	/**
   	 * The search row is kept so fillMedia can re-add it at the top after resetContent clears the
   	 * list.
   	 */
   	OptionItem mItem;
	
	/**
	 * 当前页索引。
	 */
    protected int mCurPageIndex = 1;
    
    /**
     * True makes the next reply replace the list; false makes it append after removing the
     * trailing button. A new search sets it true and a load-more tap sets it false.
     */
    Boolean mFlag = true;				//用于判断加载更多和第一次加载数据,用于清空count
    private XImage m_ImgIcon;			//左边图标
    /**
     * The term of the latest search, reused by load-more requests so later pages follow the same
     * query.
     */
    String mClass = "";
	
    /**
     * The progress dialog of the latest search, dismissed by the handler on any reply; load-more
     * taps do not create one.
     */
    ProgressDialog dialog = null;

    
	/**
	 * 重写返回事件处理。
	 */
	public void OnRightSoft() {
		MainActivity.main.finishPage(this);
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Same split as the friend page: the title bar takes H pixels at the top, and the list
        // fills the remaining HEIGHT - H.
        int H = 44;
        DisplayMetrics fm = new DisplayMetrics();

        GetCityPage.this.getWindowManager().getDefaultDisplay().getMetrics(fm);
        int HEIGHT = fm.heightPixels - Util.SYS_TASK_BAR_HEIGHT;

        //标题栏
        mTitleBar = new XTitleBarView(GetCityPage.this, new ITitleBarClickerListener());
        
    	mTitleBar.setButtonTexts("返回", true, "");
    	mTitleBar.setTitle("请搜索景点");
    	mTitleBar.postInvalidate();
		AbsoluteLayout.LayoutParams alpTitleBar = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.FILL_PARENT, H, 0, 0);
		mAbsLayout.addView(mTitleBar, alpTitleBar);
        
        //列表
        mListView = new XListView(GetCityPage.this);
        AbsoluteLayout.LayoutParams alpList= new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.FILL_PARENT, HEIGHT - H, 0, H);
        mAbsLayout.addView(mListView, alpList);

        mListView.setBackgroundColor(Util.uiColorLight());
        
        //关键字输入框
        mEditView = new XXTEditText(GetCityPage.this);
        // The edit control is not added to mAbsLayout here; it is hidden and handed to the input
        // OptionItem below.
        mEditView.setVisibility(View.GONE);

       	m_ImgIcon = new XImage();
       	m_ImgIcon.LoadAssetsImage("search.png", this);
        //搜索
        mListView.addItem(new WhiteSpaceItem(mListView, 10, 0));
        // An OIT_INPUT row with the search icon, the hint text and a 搜索 button; clicking the
        // button runs the search.
        mItem = new OptionItem(mListView, mEditView,
				OptionItem.enOptionItemType.OIT_INPUT, m_ImgIcon, "",
				"输入景点名称", "", true, "搜索",
				new OptionSearchItemListener());
        mListView.addItem(mItem);		
        
    }
   
	class ITitleBarClickerListener implements ITitleBarListener {
		@Override
		public void OnTitleBarItemClicked(int iIndex) {
			MainActivity.main.finishPage(GetCityPage.this);
		}
	}
    
	
       
    class OptionSearchItemListener extends OptionItemListener{

		/**
		 * 搜索
		 */
		@Override
		public void onButtonClicked(OptionItem item) {
		   	// An empty term shows an alert and sends no request. Otherwise paging restarts at page
		   	// 1 and mFlag is set so the reply rebuilds the list. The progress dialog is not
		   	// cancelable, so it stays until the handler dismisses it.
		   	mClass = item.getValue();
			if( mClass.equals("") ) {
				showDialog("请输入景点名！");	
			}
			else {
				mFlag = true;
				mCurPageIndex = 1;
				XTask.getBynameCityList(mClass,mCurPageIndex, 10, new TaskCityHandler(), null);
				dialog = ProgressDialog.show(GetCityPage.this, "提示","搜索中...", true, false);		
			}
		}

		public void onItemClicked(OptionItem item) {
		    	
		}

		@Override
		public void onHeaderClicked(OptionItem item) {

		}

		@Override
		public void onEditClicked(OptionItem item) {

		}

    	
    }
   
	/**
	 * Shows a one-button alert whose click listener adds nothing beyond the dialog closing.
	 */
	private void showDialog(String mess){  
	    new AlertDialog.Builder(this).setTitle("提示")  
	    .setMessage(mess)  
	    .setNegativeButton("确定",new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {  
			}  
	    }).show();  
	  
	}
   
    public void fillMedia(XListView lv, XData.XCityList xd) {
        // A null result changes nothing. On a fresh search the list is rebuilt as spacer, search
        // row, spacer before any results are added, so the search row survives resetContent.
        if( xd == null ) {
            return;
        }
        
        if( mFlag ) {
        	mListView.resetContent();
        	mListView.addItem(new WhiteSpaceItem(mListView, 10, 0));
        	mListView.addItem( mItem );   	        	
        	mListView.addItem(new WhiteSpaceItem(mListView, 10, 0));
        }
        
        // A null city list leaves only the rebuilt header, with no trailing button added.
        if( xd.citylist == null ) {
            return;
        }
        
        for( int i = 0 ; i < xd.citylist.size() ; i++) {
            XData.Area md = xd.citylist.get(i);
            
            // Entries without a city name are skipped, so a page of 10 can add fewer rows.
            if( md.city == null ) {
                continue;
            }
            
            lv.addItem(new OptionItem(lv, null,
					OptionItem.enOptionItemType.OIT_NORMAL, XGlobalData.mImgCity,
					md.city, "", "", true, null, new ActiveItemClickedListener(md)));   
        }

       	// The trailing button follows the rows. An empty page labels it 已经加载全部 instead of 加载更多...,
       	// but it keeps the same ButtonClick listener.
       	lv.addItem(new ButtonItem(lv, null, 
       			xd.citylist.size() == 0 ? "已经加载全部" : "加载更多...", 0xFFAAAAAA,
       			new ButtonClick()));
    }

    /**
     * 更多事件的监听对象。
     *
     */
    class ButtonClick extends ButtonItemListener
	{
        /**
         * 点击更多按钮时调用，用来加载更多景点。
         */
		@Override
		public void onClick(ButtonItem item) {
            //更多被按下
			if( item.getLoadState() == true ) {
				return;
			}
			// Marking the button as loading makes repeated taps return early. A failed reply resets
			// it; otherwise the handler removes it and fillMedia adds a new one.
			item.setLoadState( true );
			// mFlag false makes the reply append rows instead of rebuilding. The request reuses
			// mClass and the current mCurPageIndex, and passes the button as extra data so a
			// failed reply can reset its load state.
			mFlag = false;
		   	XTask.getBynameCityList(mClass, mCurPageIndex, 10, new TaskCityHandler(), item);
		}
    };
 
    /**
     * 景点列表请求结果处理
     */
    class TaskCityHandler extends Handler {
        public TaskCityHandler() {
            
        }
        
        @Override
        public void handleMessage(Message msg) {

            final XTask.XTaskData data;

            Bundle b = msg.getData();
            if( b != null ) {
                data = (XTask.XTaskData) b.getSerializable("result");
            }
            else {
                data = null;
            }
            
            // The search progress dialog is dismissed on every reply, success or failure, before
            // the result is checked.
            if(dialog!=null)
            {
            	dialog.dismiss();
            }
            
            if( data == null || data.resultData == null ) {
            	Toast.makeText(GetCityPage.this, Util.getErrorMessage(1), Toast.LENGTH_SHORT).show();
            	// On failure, the load-more button passed as extData is unlocked so it can be
            	// tapped again. First-page searches pass null, so nothing is reset.
            	if( data != null && data.extData instanceof ButtonItem ) {
            		((ButtonItem) data.extData).setLoadState( false );
            	}
                return;
            }
            try {
                switch(msg.what)
                {
                    case XTask.XTASK_ID_GETCITYLIST:{
                 	 
                    	// When appending, the last list item, which is the previous load-more
                    	// button, is removed first so only one trailing button remains.
                    	if( mFlag == false ) {
                        	int count = mListView.getItemCount();
                        	if( count > 0 ) {
                        		mListView.removeItem(count - 1);
                        	}
                    	}
                    	XData.XCityList md = (XData.XCityList) data.resultData;                        
			        	// mCurPageIndex names the next page to request. A first search with 10
			        	// results moves it from 1 to 2; a later empty page leaves it at 2, so the
			        	// next tap asks for page 2 again.
			        	if( md.citylist.size() > 0 ) {
		                	mCurPageIndex ++;
			        	}
                       	fillMedia( mListView, md );                       	
                       	mListView.postInvalidate();
                    }
                    break;
                    
                    // The by-name search reply is handled exactly like the city list reply above.
                    case XTask.XTASK_ID_GETBYNAMECITYLIST:{
                 	 
                    	if( mFlag == false ) {
                        	int count = mListView.getItemCount();
                        	if( count > 0 ) {
                        		mListView.removeItem(count - 1);
                        	}
                    	}
                    	XData.XCityList md = (XData.XCityList) data.resultData;                        
			        	if( md.citylist.size() > 0 ) {
		                	mCurPageIndex ++;
			        	}
                       	fillMedia( mListView, md );                       	
                       	mListView.postInvalidate();
                    }
                    break;
                }
            }
            catch(Exception ex) {
                // An exception such as a failed cast is only printed, and the return skips
                // super.handleMessage.
                ex.printStackTrace();
                return;
            }
            
            super.handleMessage(msg);
        }
    }
    
    /**
     * Each result row gets its own listener holding that row's Area.
     */
    class ActiveItemClickedListener extends OptionItemListener {
        XData.Area mMsgData;

        public ActiveItemClickedListener(XData.Area md) {
            mMsgData = md;
        }

		@Override
		public void onButtonClicked(OptionItem item) {
			
		}
		

		@Override
		public void onEditClicked(OptionItem item) {
			
		}

		@Override
		public void onHeaderClicked(OptionItem item) {
			
		}

		public void onItemClicked(OptionItem item) {
            // A row with no Area does nothing; otherwise its city and province are passed to
            // CityClassPage under the keys city and province.
            if( mMsgData == null ) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("city", mMsgData.city);
            bundle.putString("province", mMsgData.province);

            
            MainActivity.main.startNewPage(GetCityPage.this, CityClassPage.class, bundle);
        }       
    }

}
