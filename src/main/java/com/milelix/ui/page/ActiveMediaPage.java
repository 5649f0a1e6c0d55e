/*
 * Shows a page with a title bar and two switchable lists of media, each filled page by page from
 * asynchronous XTask requests that use the class name and location passed in the intent extras.
 * beginHttpTask starts a request and hands it a TaskHandler that remembers the tab, the page and
 * whether to clear the list. When the result arrives, handleMessage fills the list: media lists go
 * through appendViewData and fillMediaList, and popular-image results become a single ImgListItem.
 * Every filled page ends with a trailing ButtonItem, and its ButtonClick asks for the next page of
 * the selected tab. The per-tab state in mTab (page index, pid cursor, refresh and load-more
 * flags) is shared by the requests, the handlers and the list listeners, and updateTitleViewState
 * reads it to set the title bar.
 */
package com.milelix.ui.page;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import com.milelix.activity.MainActivity;
import com.milelix.data.XData;
import com.milelix.image.XImage;
import com.milelix.task.XTask;
import com.milelix.ui.control.ITitleBarListener;
import com.milelix.ui.control.XListView;
import com.milelix.ui.control.XListViewListener;
import com.milelix.ui.control.XTitleBarView;
import com.milelix.ui.item.BaseItem;
import com.milelix.ui.item.ButtonItem;
import com.milelix.ui.item.CommentItem;
import com.milelix.ui.item.ImageBookItem;
import com.milelix.ui.item.ImgListItem;
import com.milelix.ui.item.PageFooter;
import com.milelix.ui.item.StaticItem;
import com.milelix.ui.item.TitleItem;
import com.milelix.ui.item.listener.ButtonItemListener;
import com.milelix.ui.item.listener.ImgListItemListener;
import com.milelix.ui.item.listener.TitleItemListener;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

import java.util.Vector;

/**
 * Passes itself to XTitleBarView as the listener, so title bar actions arrive in
 * OnTitleBarItemClicked and OnRightSoft.
 */
public class ActiveMediaPage extends Page implements ITitleBarListener
{
    /**
     * Built in onCreate with exactly two tab entries, indexes 0 and 1; its curSel is the tab that
     * every -1 index argument in this class resolves to.
     */
    public TabInfo mTab;
    protected String mClassName;
    protected XTitleBarView mTitleBar;
    protected int mCurTabIndex = 0;
    /**
     * Taken from the "activeflag" extra; 0 makes beginHttpTask use the city requests and any other
     * value the activity requests, and it is forwarded to the upload flow under the key "flag".
     */
    protected int mActiveFlag = 0;
    /**
     * These start empty but are overwritten whenever the intent has extras; Bundle.getString
     * returns null for a missing key, so they can be null when they are passed to the requests.
     */
    private String mCity = "";
    private String mProvince = "";
    private String mArea = "";
    private String mLatitude = "";
    private String mLongitude = "";
    /**
     * Set by beginHttpTask just before a media request and read by appendViewData to pick the
     * empty-list hint; the value is page-wide, so the most recent request decides it.
     */
    private int mType = 0;
    /**
     * Any nonzero value leaves rightStr empty, so no upload text is shown on the right title
     * button.
     */
    private int mUploadflag = 0;
    
    /**
     * curSel indexes dataInfos; leftStr and rightStr are the texts that updateTitleViewState puts
     * on the title bar buttons.
     */
    public class TabInfo
    {
        public int curSel = 0;
        public String leftStr = "";
        public String rightStr = "";
        public BaseItemVectorInfo[] dataInfos = null;
    }
    
    // 标签对应的数据信息
    public class BaseItemVectorInfo
    {
        // 标题
        public String title = "";
        // 对应的id
        public String pid = "";
        // 是否已经下载第一次数据
        public boolean hasDownloadedFirst = false;
        // 是否正在刷新
        public boolean refreshFlag = false;
        // 是否正在加载更多
        public boolean loadMoreFlag = false;
        // 对应的listview
        XListView listView = null;
        // 加载到哪一页
        int pageIndex = 1;
    }
    
    /**
     * Closes the page the same way as title bar item -1.
     */
    @Override
    public void OnRightSoft()
    {
        MainActivity.main.finishPage(this);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The list area fills what is left below the title bar: for example, an 800-pixel-high
        // display gives 800 minus the task bar height, and each list gets that value minus 44,
        // placed at y = 44.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int screenHeight = metric.heightPixels - Util.SYS_TASK_BAR_HEIGHT;
        int titleBarHieght = 44;
        
        // The title bar occupies the top 44 pixels across the full width.
        mTitleBar = new XTitleBarView(this, this);
        AbsoluteLayout.LayoutParams titleBarLayoutParams = new AbsoluteLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, titleBarHieght, 0, 0);
        mAbsLayout.addView(mTitleBar, titleBarLayoutParams);
        
        // 标题下面的AbsoluteLayout的参数
        AbsoluteLayout.LayoutParams absLayoutParams = new AbsoluteLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, screenHeight - titleBarHieght, 0, titleBarHieght);
        
        // Without extras, mClassName stays null and the int fields keep 0, so the city requests
        // are used and the upload text may show.
        mClassName = null;
        Bundle bundle = getIntent().getExtras();
        // A missing int key reads as 0, the same as the field defaults.
        if (bundle != null)
        {
            mClassName = bundle.getString("classname");
            mActiveFlag = bundle.getInt("activeflag");
            mCity = bundle.getString("city");
            mProvince = bundle.getString("province");
            mArea = bundle.getString("area");
            mLatitude = bundle.getString("lat");
            mLongitude = bundle.getString("lon");
            mUploadflag = bundle.getInt("uploadflag");
        }
        
        int index = 0;
        
        mTab = new TabInfo();
        mTab.leftStr = "返回";
        // The upload text shows only when uploading is allowed by the extra and
        // XGlobalData.sRegistFlag is set at creation time.
        if (mUploadflag == 0)
        {
            mTab.rightStr = com.milelix.util.XGlobalData.sRegistFlag ? "上传" : "";
        }
        // Both lists are added with the same absLayoutParams, so they overlap exactly and
        // showListView switches between them by visibility alone.
        mTab.dataInfos = new BaseItemVectorInfo[2];
        index = 0;
        
        mTab.dataInfos[index] = new BaseItemVectorInfo();
        mTab.dataInfos[index].title = "纵向";
        mTab.dataInfos[index].listView = new XListView(this);
        // The listener for list 0 refreshes tab 0 and the listener for list 1 refreshes tab 1, so
        // a pull on either list only touches its own entry.
        mTab.dataInfos[index].listView.setListener(mHotImageListener);
        mAbsLayout.addView(mTab.dataInfos[index].listView, absLayoutParams);
        index++;
        
        mTab.dataInfos[index] = new BaseItemVectorInfo();
        mTab.dataInfos[index].title = "横向";
        mTab.dataInfos[index].listView = new XListView(this);
        mTab.dataInfos[index].listView.setListener(mNewImageListener);
        mAbsLayout.addView(mTab.dataInfos[index].listView, absLayoutParams);
        index++;
        
        // curSel is still 0 here, so this shows list 0 and starts its first download.
        showListView(0);
        updateTitleViewState();
    }
    
    /**
     * 显示指定的列表
     */
    void showListView(int index)
    {
        // -1 means the currently selected tab.
        if (index == -1)
        {
            index = mTab.curSel;
        }
        
        // Out-of-range indexes change nothing, not even visibility.
        if (index < 0 || index >= mTab.dataInfos.length)
        {
            return;
        }
        
        // 将所有的listview都隐藏起来
        for (int i = 0; i < mTab.dataInfos.length; i++)
        {
            BaseItemVectorInfo bivi = mTab.dataInfos[i];
            
            // Every list is hidden before one is shown, so exactly one list is visible after a
            // valid call.
            bivi.listView.setVisibility(View.GONE);
        }
        
        // 将指定index的列表显示出来
        mTab.dataInfos[index].listView.setVisibility(View.VISIBLE);
        
        // 第一次加载图片
        if (!mTab.dataInfos[index].hasDownloadedFirst)
        {
            // The flag is set before the request, so switching away and back before the response
            // does not send a second first-page request. The load-more flag hides the right title
            // button until the handler clears it.
            mTab.dataInfos[index].hasDownloadedFirst = true;
            mTab.dataInfos[index].loadMoreFlag = true; // 耍滑头，其实不是加载更多，而是填充第一页的图片
            // 强制加载第一页
            beginHttpTask(index, mTab.dataInfos[index].pageIndex, true);
        }
        else
        {
            // The first-load branch needs no call here because beginHttpTask ends with
            // updateTitleViewState.
            updateTitleViewState();
        }
    }
    
    @Override
    public void releaseAllBitmap()
    {
        // Frees the bitmaps of both lists, the hidden one included; callers run it before
        // switching tabs or opening another page.
        for (int i = 0; i < mTab.dataInfos.length; i++)
        {
            mTab.dataInfos[i].listView.releaseBitmap(true);
        }
    }
    
    /**
     * 开始HTTP请求
     * 
     * @param pageIndex
     *            -1表示下一页，否则表示指定页
     */
    public void beginHttpTask(int titleIndex, int pageIndex, boolean isNeedphoto)
    {
        // -1 resolves to the selected tab; any index outside dataInfos starts no request and also
        // skips the final title update.
        if (titleIndex == -1)
        {
            titleIndex = mTab.curSel;
        }
        if (titleIndex < 0 || titleIndex >= mTab.dataInfos.length)
        {
            return;
        }
        // -1 asks for the page after the last recorded one: if tab 0 has pageIndex 3, the request
        // is for page 4. The stored value changes only when the result is handled.
        if (pageIndex == -1)
        {
            pageIndex = mTab.dataInfos[titleIndex].pageIndex + 1;
        }
        // Tab 1 always fetches popular images, whose result is handled in the popular branch of
        // TaskHandler; it requests 20 items per page, the same count the load-more labels compare
        // against.
        if (titleIndex == 1)
        {
            // 热门图片
            if (mActiveFlag == 0)
            {
                // 城市图片
                XTask.getCityPopular(mProvince, mCity, mClassName, mLongitude, mLatitude, pageIndex, 20,
                        new TaskHandler(titleIndex, pageIndex, isNeedphoto), null);
            }
            else
            {
                // 热点事件
                XTask.getActivityPopular(mClassName, mLongitude, mLatitude, pageIndex, 20, new TaskHandler(titleIndex,
                        pageIndex, isNeedphoto), null);
            }
        }
        else if (titleIndex == 0)
        {
            // Tab 0 fetches the media list and sends the tab's pid as well as the page number. pid
            // holds the mediaid of the last item already shown, and it is empty after a pull
            // refresh.
            mType = 0;
            // 最新图片
            if (mActiveFlag == 0)
            {
                // 城市图片
                XTask.getCityMedia(mTab.dataInfos[titleIndex].pid, mProvince, 1, mCity, mClassName, mLongitude,
                        mLatitude, pageIndex, 20, new TaskHandler(titleIndex, pageIndex, isNeedphoto), null);
            }
            else
            {
                // 热点事件
                XTask.getActivityMedia(mTab.dataInfos[titleIndex].pid, 1, mClassName, mLongitude, mLatitude, pageIndex,
                        20, new TaskHandler(titleIndex, pageIndex, isNeedphoto), null);
            }
        }
        else if (titleIndex == 2)
        {
            mType = 1;
            // 附近的图片
            if (mActiveFlag == 0)
            {
                // 城市图片
                XTask.getCityMedia(mTab.dataInfos[titleIndex].pid, mProvince, 2, mCity, mClassName, mLongitude,
                        mLatitude, pageIndex, 20, new TaskHandler(titleIndex, pageIndex, isNeedphoto), null);
            }
            else
            {
                // 热点事件
                XTask.getActivityMedia(mTab.dataInfos[titleIndex].pid, 2, mClassName, mLongitude, mLatitude, pageIndex,
                        20, new TaskHandler(titleIndex, pageIndex, isNeedphoto), null);
            }
        }
        
        // Callers set refreshFlag or loadMoreFlag before calling, so the title bar shows the
        // loading state as soon as the request starts.
        updateTitleViewState();
    }
    
    /**
     * Replaces the list's trailing button with a new page of media items and a new trailing
     * button, and records the page number and pid cursor on success.
     */
    void appendViewData(BaseItemVectorInfo bi, XData.XBaseData qresultdata, int pageIndex)
    {
        // When no result is given, a dialog is shown and the list keeps its current items,
        // trailing button included.
        if (qresultdata == null)
        {
            AlertDialog.Builder bd = new AlertDialog.Builder(this);
            bd.setTitle("单选框");
            bd.setNegativeButton("取消", null);
            bd.setMessage("网络连接失败");
            bd.show();
            return;
        }
        
        // With no list view, nothing is changed and the page index stays as it was.
        XListView listView = bi.listView;
        if (listView == null)
        {
            return;
        }
        if (qresultdata == null)
        {
            return;
        }
        try
        {
            Vector<XData.XDataMedia> medialistinfo = null;
            // Only an XDataMediaListCount result fills the list; any other result class adds
            // nothing but still reaches postInvalidate.
            if (qresultdata.getClass() == XData.XDataMediaListCount.class)
            {
                if (qresultdata.getClass() == XData.XDataMediaListCount.class)
                {
                    XData.XDataMediaListCount mediamain = (XData.XDataMediaListCount) qresultdata;
                    medialistinfo = mediamain.mediaList;
                }
                
                // Returning here keeps the old trailing button, because removal only happens
                // below.
                if (medialistinfo == null)
                {
                    return;
                }
                
                // 移除提示信息
                BaseItem bi2 = listView.getItem(listView.getItemCount() - 2);
                // After an empty first page the list ends with [hint StaticItem, ButtonItem]. The
                // next result removes the hint at count-2 and then the button at count-1, so new
                // items never follow a stale hint or button.
                if (bi2 != null && bi2.getClass() == StaticItem.class)
                {
                    listView.removeItem(bi2);
                }
                
                // 移除最后一个Item
                listView.removeItem(listView.getItemCount() - 1);
                
                // The hint is shown only for an empty first page; its text depends on mType.
                if (medialistinfo.size() == 0 && pageIndex == 1)
                {
                    listView.addItem(new StaticItem(listView, mType == 1 ? "获取不到您的位置!" : "目前还没有最新图片", 10, 10,
                            10, 10, StaticItem.AlignType.center));
                }
                else
                {
                    // Any later page, even an empty one, becomes the recorded page, so an empty
                    // page 4 still sets pageIndex to 4 and the next load-more asks for page 5.
                    bi.pageIndex = pageIndex;
                    if (medialistinfo.size() > 0)
                    {
                        // The last item's mediaid becomes the cursor for the next media request on
                        // this tab.
                        bi.pid = medialistinfo.get(medialistinfo.size() - 1).mediaid;
                    }
                    // The button added next reads "all loaded" when fewer than 20 items came back
                    // and "load more" otherwise. For example, 13 items end the tab and 20 items
                    // invite another request.
                    fillMediaList(listView, medialistinfo);
                }
                // 额外增加一个“已经加载全部”或“加载更多”的item，插入在末尾
                listView.addItem(new ButtonItem(listView, null, (medialistinfo.size() < 20) ? "已经加载全部" : "加载更多...",
                        0xffaaaaaa, new ButtonClick(listView)));
            }
        }
        catch (Exception e)
        {
            // An exception after the removals can leave the list without a trailing button, and
            // postInvalidate is then skipped.
            e.printStackTrace();
            return;
        }
        listView.postInvalidate();
    }
    
    /**
     * Returns null for indexes outside the two tabs; the handler relies on this to skip the list
     * work.
     */
    public XListView getListView(int index)
    {
        if (index < 0 || index >= mTab.dataInfos.length)
        {
            return null;
        }
        return mTab.dataInfos[index].listView;
    }
    
    /**
     * -1 resolves to the selected tab, so ButtonClick always works on the visible list.
     */
    public BaseItemVectorInfo getDataInfo(int index)
    {
        if (index == -1)
        {
            index = mTab.curSel;
        }
        if (index < 0 || index >= mTab.dataInfos.length)
        {
            return null;
        }
        return mTab.dataInfos[index];
    }
    
    /**
     * Appends three items for each media entry (header, images, comments) and a footer after a
     * non-empty batch; the caller appends the trailing button after this.
     */
    void fillMediaList(XListView listView, Vector<XData.XDataMedia> medialistinfo)
    {
        if (medialistinfo == null)
        {
            return;
        }
        
        try
        {
            // 页数超过上限时删除第二页的Item
            listView.removeSecondPageIfBigThenMaxPageNum();
            
            // 填充新的item
            for (int i = 0; i < medialistinfo.size(); ++i)
            {
                // Items go in server order, and each media entry contributes its items in header,
                // images, comments order.
                XData.XDataMedia mediadata = medialistinfo.get(i);
                
                // 添加标题区域
                TitleItem tb = new TitleItem(listView, (mediadata.strHeaderUrl == null ? null : new XImage(
                        mediadata.strHeaderUrl, true, true)), mediadata.nickName, mediadata.time, mediadata.address,
                        mediadata.dis, new TitleItemClickListener(mediadata));
                // The header loads the avatar only when strHeaderUrl is present, and clicking it
                // opens that user's PersonPage.
                listView.addItem(tb);
                
                // 添加图片区域
                ImageBookItem ib = new ImageBookItem(listView, null);
                
                // The main picture is added first and the picUrls follow in order; a null URL is
                // added as a null image entry rather than skipped.
                ib.addImageItem((mediadata.picUrl == null ? null : new XImage(mediadata.picUrl, true, true)));
                for (int j = 0; j < mediadata.picUrls.size(); j++)
                {
                    ib.addImageItem((mediadata.picUrls.get(j) == null ? null : new XImage(mediadata.picUrls.get(j),
                            true, true)));
                }
                listView.addItem(ib);
                
                // 添加描述区域和评论区域
                CommentItem cb = new CommentItem(listView, mediadata, com.milelix.util.XGlobalData.sRegistFlag, null);
                // The registration flag is read once, when the item is created.
                listView.addItem(cb);
            }
            
            // 添加页脚
            if (medialistinfo.size() > 0)
            {
                // An empty batch adds no footer, so the list then ends directly with the trailing
                // button.
                PageFooter pageFooter = new PageFooter(listView);
                listView.addItem(pageFooter);
            }
        }
        catch (Exception e)
        {
            // An exception leaves the items added so far in place.
            e.printStackTrace();
        }
    }
    
    /**
     * Rebuilds the whole title bar from mTab: button texts, the tab items, the right button
     * visibility and load state for the selected tab, and the selection.
     */
    public void updateTitleViewState()
    {
        // Clearing first keeps repeated calls from adding the tab titles again.
        mTitleBar.resetItem();
        
        // 左右按钮
        mTitleBar.setButtonTexts(mTab.leftStr, true, mTab.rightStr);
        
        // With the two tabs built in onCreate, the navigation branch is the one taken.
        if (mTab.dataInfos.length == 1)
        {
            // 只有一个列表，隐藏标题导航按钮区域，显示标题文本
            mTitleBar.setTitle(mTab.dataInfos[0].title);
        }
        else
        {
            // 导航
            for (int i = 0; i < mTab.dataInfos.length; i++)
            {
                mTitleBar.addItem(mTab.dataInfos[i].title);
            }
        }
        
        // 标题右按钮是否显示
        mTitleBar.setRightButtonVisible(!(mTab.dataInfos[mTab.curSel].loadMoreFlag)); // 是否正在加载更多，如果是则右按钮隐藏
        // refreshFlag is true during a pull refresh and, for popular images, until the images
        // finish downloading again.
        mTitleBar.setLoadState(mTab.dataInfos[mTab.curSel].refreshFlag); // 根据是否正在刷新中，设置右按钮的加载状态
        
        // 导航的状态
        mTitleBar.setCurSel(mTab.curSel);
        
        // postInvalidate queues a redraw, so a handler call and a listener call both work.
        mTitleBar.postInvalidate();
    }
    
    /**
     * -1 closes the page, -2 opens the upload flow, and 0 or above selects that tab.
     */
    @Override
    public void OnTitleBarItemClicked(int index)
    {
        if (index == -1)
        {
            // 返回
            MainActivity.main.finishPage(this);
        }
        // This is a separate if, so after -1 has closed the page the checks below still run but
        // match nothing.
        if (index == -2)
        {
            // 上传
            Bundle bundle = new Bundle();
            // The flag goes out under "flag", while this page itself reads "activeflag".
            bundle.putInt("flag", mActiveFlag);
            bundle.putString("classname", mClassName);
            bundle.putString("city", mCity);
            bundle.putString("province", mProvince);
            bundle.putString("area", mArea);
            bundle.putString("lat", mLatitude);
            bundle.putString("lon", mLongitude);
            // The static reference is set before the camera page starts, giving the upload flow a
            // link back to this page.
            UploadPage.gMediaPage = this;
            releaseAllBitmap();
            MainActivity.main.startNewPage(this, CameraPage.class, bundle);
        }
        else if (index >= 0)
        {
            // 导航
            mTab.curSel = index;
            // Bitmaps of both lists are released before the new list is shown; a tab that is
            // already loaded is not requested again.
            releaseAllBitmap();
            showListView(index);
        }
    }
    
    // TaskHandler是HTTP异步请求的处理
    class TaskHandler extends Handler
    {
        /**
         * Each request gets its own handler, so the tab, page and reset flag travel with the
         * request, not with page state that may have changed since.
         */
        int titleIndex; // 导航条的index
        int pageIndex; // 导航条下加载到的页面的index
        boolean resetContext; // 是否重新设置页面内容
        
        public TaskHandler(int titleIndex, int pageIndex, boolean resetContext)
        {
            this.titleIndex = titleIndex;
            this.resetContext = resetContext;
            this.pageIndex = pageIndex;
        }
        
        boolean isCurView(int viewIndex)
        {
            return viewIndex == mTab.curSel;
        }
        
        /**
         * Runs for every request result and for failures alike: it first ends the tab's loading
         * state, then fills the list according to msg.what.
         */
        @Override
        public void handleMessage(Message msg)
        {
            // Both flags are cleared before the result is inspected, so a failed request also
            // brings the right title button back.
            mTab.dataInfos[titleIndex].refreshFlag = false;
            mTab.dataInfos[titleIndex].loadMoreFlag = false;
            
            // Looks up the list by the index captured when the request was made, not by the
            // current selection, so a result for a hidden tab still fills that tab.
            XListView listview = getListView(titleIndex);
            if (listview != null)
            {
                // 设置加载状态
                listview.setLoadingState(false);
                
                // 结束刷新
                listview.EndRefreshUp();
            }
            
            // 无论是否当前View都更新状态
            updateTitleViewState();
            
            com.milelix.task.XTask.XTaskData taskData = null;
            Bundle bundle = msg.getData();
            if (bundle != null)
            {
                // The task result is read from the "result" entry of the message data.
                taskData = (com.milelix.task.XTask.XTaskData) bundle.getSerializable("result");
            }
            
            if (taskData == null || taskData.resultData == null)
            {
                // On a failed request the list content is left as it was and pageIndex keeps its
                // old value; only the trailing button leaves its loading state.
                if (listview != null)
                    listview.resetLastButton();
                Toast.makeText(ActiveMediaPage.this, Util.getErrorMessage(1), Toast.LENGTH_SHORT).show();
                return;
            }
            
            try
            {
                // Media results and popular results are handled by separate branches; any other id
                // does nothing here.
                switch (msg.what)
                {
                    case XTask.XTASK_ID_GETACTIVITYMEDIA:
                    case XTask.XTASK_ID_GETCITYMEDIA:
                        if (taskData.resultData == null)
                        {
                            return;
                        }
                        
                        if (listview != null)
                        {
                            // First loads and pull refreshes pass true and clear the list;
                            // load-more passes false and appends to it.
                            if (resetContext)
                            {
                                listview.resetContent();
                            }
                            appendViewData(mTab.dataInfos[titleIndex], taskData.resultData, pageIndex);
                            if (resetContext && titleIndex == 0)
                            {
                                // After the new page, as appendViewData drops the list's last
                                // item as its button.
                                XGlobalData.updateUploadDataItem(listview);
                            }
                        }
                        else
                        {
                            return;
                        }
                        break;
                    case XTask.XTASK_ID_GETACTIVITYPOBULAR:
                    case XTask.XTASK_ID_GETCITYPOBULAR:
                        // 热点图片
                        if (listview != null)
                        {
                            // A result of any other class is ignored, and the list is only
                            // invalidated.
                            if (taskData.resultData != null && taskData.resultData.getClass() == XData.XDataPhotoMain.class)
                            {
                                if (resetContext)
                                {
                                    // 重新设置页面内容
                                    listview.resetContent();
                                }
                                
                                // 移除提示信息
                                BaseItem bi2 = listview.getItem(listview.getItemCount() - 2);
                                // Removes the stale hint and the trailing button in the same way
                                // as appendViewData.
                                if (bi2 != null && bi2.getClass() == StaticItem.class)
                                {
                                    listview.removeItem(bi2);
                                }
                                
                                // 移除最后一个Item
                                listview.removeItem(listview.getItemCount() - 1);
                                
                                // A non-empty batch becomes one ImgListItem and a footer; the
                                // recorded page advances only in this case, so an empty batch
                                // leaves pageIndex unchanged.
                                if (((XData.XDataPhotoMain) taskData.resultData).lstImages.size() > 0)
                                {
                                    // 填充新的item
                                    mTab.dataInfos[titleIndex].pageIndex = pageIndex; // 记录加载到哪个页码
                                    
                                    // The title bar shows the loading state again while the images
                                    // download; OnImageRedownloadCompleted clears it.
                                    mTab.dataInfos[titleIndex].refreshFlag = true;
                                    updateTitleViewState();
                                    
                                    listview.removeSecondPageIfBigThenMaxPageNum();
                                    
                                    ImgListItem imgListItem = new ImgListItem(listview, ((XData.XDataPhotoMain) taskData.resultData).lstImages, new ImgListItemClickListener((XData.XDataPhotoMain) taskData.resultData, titleIndex));
                                    listview.addItem(imgListItem);
                                    // 重新下载图片
                                    imgListItem.RedownloadImages();
                                    
                                    // 添加页脚
                                    if (((XData.XDataPhotoMain) taskData.resultData).lstImages.size() > 0)
                                    {
                                        PageFooter pageFooter = new PageFooter(listview);
                                        listview.addItem(pageFooter);
                                    }
                                }
                                else
                                {
                                    // An empty later page adds nothing but the trailing button,
                                    // which then reads "all loaded".
                                    if (pageIndex == 1)
                                    {
                                        // 目前还没有热门图片，显示提示信息
                                        listview.addItem(new StaticItem(listview, "目前还没有热门图片", 10, 10, 10, 10,
                                                StaticItem.AlignType.center));
                                    }
                                }
                                
                                // 加载更多item插入在末尾
                                listview.addItem(new ButtonItem(listview, null, (((XData.XDataPhotoMain) taskData.resultData).lstImages
                                        .size() < 20) ? "已经加载全部" : "加载更多...", 0xffaaaaaa, new ButtonClick(listview)));
                            }
                            listview.postInvalidate();
                        }
                        else
                        {
                            return;
                        }
                        break;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return;
            }
            
            // This is reached only when the list was present and no exception occurred.
            super.handleMessage(msg);
        }
    }
    
    // “加载更多”的点击监听
    class ButtonClick extends ButtonItemListener
    {
        /**
         * The list is kept per button, but clicks load the selected tab through getDataInfo(-1).
         */
        XListView mlistview = null;
        
        public ButtonClick(XListView listview)
        {
            mlistview = listview;
        }
        
        @Override
        public void onClick(ButtonItem item)
        {
            // A button that is already loading ignores further clicks, so one trailing button
            // sends at most one request at a time.
            if (item.getLoadState() == false)
            {
                // 将状态改为“正在加载”
                item.setLoadState(true);
                
                // 取得当前标签的数据信息
                BaseItemVectorInfo bivi = getDataInfo(-1);
                // When the lookup returns null, the button stays in its loading state and no
                // request is sent.
                if (bivi != null)
                {
                    // 将加载更多标志设为true，表示正在进行加载更多处理
                    bivi.loadMoreFlag = true;
                    
                    // -1表示取下一页的记录
                    beginHttpTask(-1, -1, false);
                }
            }
        }
        
    }
    
    /**
     * Opens the profile page of the media entry whose header was clicked.
     */
    class TitleItemClickListener extends TitleItemListener
    {
        XData.XDataMedia mMedia;
        
        TitleItemClickListener(XData.XDataMedia media)
        {
            mMedia = media;
        }
        
        @Override
        public void OnClick(TitleItem item)
        {
            // Bitmaps are released before the new page opens.
            releaseAllBitmap();
            
            Bundle bundle = new Bundle();
            bundle.putString("uid", mMedia.uid);
            MainActivity.main.startNewPage(ActiveMediaPage.this, PersonPage.class, bundle);
        }
    }
    
    // 图片列表中的图片点击监听
    class ImgListItemClickListener extends ImgListItemListener
    {
        XData.XDataPhotoMain mData;
        /**
         * The tab index whose refreshFlag is cleared when the image download completes.
         */
        int titleIndex; // 导航条的index
        
        ImgListItemClickListener(XData.XDataPhotoMain data, int titleIndex)
        {
            mData = data;
            this.titleIndex = titleIndex;
        }
        
        /**
         * index selects an image in the same lstImages that built the item, and its pid is passed
         * to MediaPage.
         */
        @Override
        public void OnClick(ImgListItem item, int index)
        {
            Bundle bundle = new Bundle();
            bundle.putString("pid", mData.lstImages.get(index).pid);
            MainActivity.main.startNewPage(ActiveMediaPage.this, MediaPage.class, bundle);
        }
        
        /**
         * This ends the second refresh state that the popular branch sets after it adds the image
         * list.
         */
        @Override
        public void OnImageRedownloadCompleted(ImgListItem item)
        {
            // 图片加载完毕，取消刷新状态
            mTab.dataInfos[titleIndex].refreshFlag = false;
            updateTitleViewState();
        }
    }
    
    /**
     * Pull-to-refresh handler for list 0.
     */
    XListViewListener mHotImageListener = new XListViewListener()
    {
        @Override
        public void onRefreshUpRelease(XListView listview) // 向上拉时，释放后的刷新
        {
            // A refresh already running ignores further pulls until the handler clears the flag.
            if (!mTab.dataInfos[0].refreshFlag)
            {
                // 初始化pid
                mTab.dataInfos[0].pid = "";
                // 将刷新标志设为true，表示正在进行刷新处理
                mTab.dataInfos[0].refreshFlag = true;
                
                // 从第一页重新加载
                mTab.dataInfos[0].pageIndex = 1;
                // The empty pid and page 1 make tab 0 start again from the first page, and the
                // true flag clears the list when the result arrives.
                beginHttpTask(0, mTab.dataInfos[0].pageIndex, true);
                updateTitleViewState();
            }
        }
        
        @Override
        public boolean IsLoadingState()
        {
            // Reports the tab's refreshFlag to the list view as its loading state.
            return mTab.dataInfos[0].refreshFlag;
        }
        
    };
    
    // 横向
    XListViewListener mNewImageListener = new XListViewListener()
    {
        // The same refresh logic, for list 1; the pid is reset here, though the popular requests
        // for this tab never send it.
        @Override
        public void onRefreshUpRelease(XListView listview) // 向上拉时，释放后的刷新
        {
            if (!mTab.dataInfos[1].refreshFlag)
            {
                // 初始化pid
                mTab.dataInfos[1].pid = "";
                // 将刷新标志设为true，表示正在进行刷新处理
                mTab.dataInfos[1].refreshFlag = true;
                
                // 从第一页重新加载
                mTab.dataInfos[1].pageIndex = 1;
                beginHttpTask(1, mTab.dataInfos[1].pageIndex, true);
                updateTitleViewState();
            }
        }
        
        @Override
        public boolean IsLoadingState()
        {
            return mTab.dataInfos[1].refreshFlag;
        }
        
    };
    
    // 附近
    XListViewListener mNearImageListener = new XListViewListener()
    {
        @Override
        public void onRefreshUpRelease(XListView listView) // 向上拉时，释放后的刷新
        {
            if (!mTab.dataInfos[2].refreshFlag)
            {
                // 初始化pid
                mTab.dataInfos[2].pid = "";
                // 将刷新标志设为true，表示正在进行刷新处理
                mTab.dataInfos[2].refreshFlag = true;
                
                // 从第一页重新加载
                mTab.dataInfos[2].pageIndex = 1;
                beginHttpTask(2, mTab.dataInfos[2].pageIndex, true);
                updateTitleViewState();
            }
        }
        
        @Override
        public boolean IsLoadingState()
        {
            return mTab.dataInfos[2].refreshFlag;
        }
        
    };
    
    /**
     * Both lists free their bitmaps with releaseBitmapStrong before the activity is torn down.
     */
    @Override
    protected void onDestroy()
    {
        // 释放所有bitmap对象
        for (int i = 0; i < mTab.dataInfos.length; i++)
        {
            mTab.dataInfos[i].listView.releaseBitmapStrong();
        }
        
        super.onDestroy();
    }
}
