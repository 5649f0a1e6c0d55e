/*
 * Runs the main screen: a title bar, a bottom bar, a slide-out pad and eight tabs of scrolling
 * lists, where each tab holds one to three sub-lists. initTabDataVector creates every sub-list's
 * XListView along with its paging state. showListView makes one sub-list visible and, on its first
 * visit, calls beginHttpTask. beginHttpTask picks the XTask request for that tab and sub-list and
 * gives it a TaskHandler bound to that pair. When the reply arrives, TaskHandler clears the
 * loading flags and passes the result to appendViewData, which picks a layout from the result's
 * exact class. mCurTabIndex, mTabDataVector and the location fields are shared by all these paths,
 * and onCreate runs initTabDataVector before any of them.
 */
package com.milelix.ui.page;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.Toast;

import com.milelix.activity.MainActivity;
import com.milelix.data.ServiceXml;
import com.milelix.data.XData;
import com.milelix.data.XData.Area;
import com.milelix.data.XData.XActivity;
import com.milelix.data.XData.XActivityList;
import com.milelix.data.XData.XBaseData;
import com.milelix.data.XData.XCityClassList;
import com.milelix.data.XData.XCityList;
import com.milelix.data.XData.XDataAddress;
import com.milelix.data.XData.XDataClass;
import com.milelix.data.XData.XDataClasses;
import com.milelix.data.XData.XDataImage;
import com.milelix.data.XData.XDataMail;
import com.milelix.data.XData.XDataMailList;
import com.milelix.data.XData.XDataMedia;
import com.milelix.data.XData.XDataMediaList;
import com.milelix.data.XData.XDataMediaListCount;
import com.milelix.data.XData.XDataMessage;
import com.milelix.data.XData.XDataMsgList;
import com.milelix.data.XData.XDataNotify;
import com.milelix.data.XData.XDataNotifyList;
import com.milelix.data.XData.XDataPersonnalRoom;
import com.milelix.data.XData.XDataPhotoMain;
import com.milelix.data.XData.XDataResult;
import com.milelix.data.XData.XDataUser;
import com.milelix.data.XData.XDataUserList;
import com.milelix.data.XData.XGoodResult;
import com.milelix.data.XData.XLandDataPersonnalRoom;
import com.milelix.data.XData.XMultiDataMessage;
import com.milelix.data.XData.XMultiDataMsgList;
import com.milelix.image.XImage;
import com.milelix.task.XTask;
import com.milelix.task.XTask.XTaskData;
import com.milelix.ui.control.IBottomViewListener;
import com.milelix.ui.control.IMainPadViewListener;
import com.milelix.ui.control.ITabViewListener;
import com.milelix.ui.control.ITitleBarListener;
import com.milelix.ui.control.StartView;
import com.milelix.ui.control.XBottomView;
import com.milelix.ui.control.XColorView;
import com.milelix.ui.control.XColorViewListener;
import com.milelix.ui.control.XListView;
import com.milelix.ui.control.XListViewListener;
import com.milelix.ui.control.XMainPadView;
import com.milelix.ui.control.XTitleBarView;
import com.milelix.ui.control.XXTEditText;
import com.milelix.ui.dialog.XEditDialog;
import com.milelix.ui.dialog.XListDialog;
import com.milelix.ui.dialog.XListDialogListener;
import com.milelix.ui.item.BaseItem;
import com.milelix.ui.item.ButtonItem;
import com.milelix.ui.item.CommentItem;
import com.milelix.ui.item.DBImageItem;
import com.milelix.ui.item.ImageBookItem;
import com.milelix.ui.item.ImageItem;
import com.milelix.ui.item.ImgListItem;
import com.milelix.ui.item.MailItem;
import com.milelix.ui.item.MailItem.enMsgItemType;
import com.milelix.ui.item.OptionItem;
import com.milelix.ui.item.OptionItem.enOptionItemType;
import com.milelix.ui.item.PageFooter;
import com.milelix.ui.item.PersonItem;
import com.milelix.ui.item.PersonItem.enPersonClickType;
import com.milelix.ui.item.StaticItem;
import com.milelix.ui.item.StaticItem.AlignType;
import com.milelix.ui.item.TitleItem;
import com.milelix.ui.item.UserItem;
import com.milelix.ui.item.WhiteSpaceItem;
import com.milelix.ui.item.listener.ButtonItemListener;
import com.milelix.ui.item.listener.CommentItemListener;
import com.milelix.ui.item.listener.DBImageItemListener;
import com.milelix.ui.item.listener.ImageItemListener;
import com.milelix.ui.item.listener.ImgListItemListener;
import com.milelix.ui.item.listener.MailItemListener;
import com.milelix.ui.item.listener.OptionItemListener;
import com.milelix.ui.item.listener.PersonItemListener;
import com.milelix.ui.item.listener.TitleItemListener;
import com.milelix.ui.item.listener.UserItemListener;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Acts as the listener for its own title bar (XTitleBarView is built with this), for the tab
 * callback and for the closing of the reply XEditDialog. All three callbacks read mCurTabIndex to
 * decide which sub-list they act on.
 */
public class MainPage extends Page implements ITitleBarListener, ITabViewListener, DialogInterface.OnDismissListener {
    static final int REQUEST_CITY_NAME = 2011;

    /**
     * Tags passed as the data object of XListDialog entries. OnListDlgListener and
     * OnCommentListDlgListener cast the chosen entry's data back to this type and compare it to
     * pick the action.
     */
    public enum oprationType {
        OTT_DELETE,
        OTT_FEEDBACK,
        OTT_TA_SPACE,
        OTT_LOOK_PICTURE,
        OTT_RETURN,
        OTT_CITYS,
        OTT_COMMENT,
    }

    /**
     * State of one sub-list: its caption in the title bar, its XListView and the cursors the
     * server needs for the next page. refreshFlag shows the loading state and feeds
     * IsLoadingState. loadMoreFlag hides the right button while a page is fetched.
     * hasDownloadedFirst makes showListView fetch only on the first visit.
     */
    public class BaseItemVectorInfo {
        public String title = "";
        /**
         * Id of the last media or image appended, sent as the paging cursor for tab 0, for tab 7
         * sub-list 0 and for tab 2 sub-list 1. A title-bar refresh or a pull release resets it to
         * empty so the first page is asked for again.
         */
        public String pid = "";
        /**
         * Time of the last XCityClassList entry appended. Tab 2 sub-list 0 sends it as its cursor,
         * and refreshes reset it to empty.
         */
        public String time = "";
        public boolean hasDownloadedFirst = false;
        /**
         * Set before a request and cleared at the start of TaskHandler.handleMessage, whether or
         * not the reply succeeded. For the photo grid it is set again while images download and
         * cleared when they finish.
         */
        public boolean refreshFlag = false;
        public boolean loadMoreFlag = false;
        XListView listView = null;
        /**
         * Last page number that brought content. beginHttpTask asks for this plus one when given
         * -1, so after page 3 a load-more tap requests page 4. Branches that get an empty page
         * leave it unchanged.
         */
        int pageIndex = 1;
    }

    /**
     * One tab: curSel is the selected index into dataInfos, and leftStr and rightStr are the title
     * bar button captions. When dataInfos has length one, the bar shows a plain title instead of a
     * row of selectable items.
     */
    class TabInfo {
        public int curSel = 0;
        public String leftStr = "";
        public String rightStr = "";
        public BaseItemVectorInfo[] dataInfos = null;
    }

    /**
     * Request code for the avatar CameraPage; onActivityResult only handles a result that carries
     * this code.
     */
    static int REQUEST_CODE_CAMERA = 1001;

    protected XTitleBarView mTitleBar;

    /**
     * Shared edit control given to each search OptionItem, so the tab 5 search header reuses one
     * input field across rebuilds.
     */
    protected XXTEditText mEditView;

    protected XBottomView mBottomView;
    /**
     * One-shot guard for the spacer at the top of an XCityClassList page. appendViewData clears it
     * after adding the spacer, and getAreaListener sets it again before a new location lookup.
     */
    protected Boolean mSelectFlag = true;
    /**
     * Same guard for the XActivityList and XCityList layouts. The shown code only clears it, so
     * that spacer appears once per page instance.
     */
    protected Boolean mActiveFlag = true;
    /**
     * Index into mTabDataVector of the visible tab. Its start value 7 makes onCreate open tab 7,
     * sub-list 0, at launch.
     */
    protected int mCurTabIndex = 7;
    /**
     * Filled by initTabDataVector in a fixed order, so positions 0 to 7 are the tab numbers
     * hard-coded in beginHttpTask, the handlers and the web client.
     */
    Vector<TabInfo> mTabDataVector;

    /**
     * Location fields start as the same placeholder that beginHttpTask writes back for an empty
     * city. They are forwarded in bundles to the camera, search and activity pages.
     */
    private String mCity = "所有";
    private String mProvince = "所有";
    /**
     * Non-null only while a location request is running. getAreaListener starts a request only
     * when it is null, and localHandle and mTimerTask set it back to null when the request ends.
     */
    private LocationManager mLocationManager01;
    /**
     * Fix handed from the location listener to LocalTask, which reads it on a worker thread.
     */
    private Location mLocation01 = null;
    /**
     * Coordinates as decimal strings from String.valueOf; they stay empty until the first fix is
     * processed.
     */
    private String mLatitude = "";
    private String mLongitude = "";
    /**
     * Text address of the last fix. An empty value means no address was found, which the location
     * callbacks show as a prompt to retry.
     */
    private String mArea = "";
    OptionItem mAreaOption = null;// 区域信息
    /**
     * Message code LocalTask sends back to localHandle. Before each request, getAreaListener sets
     * 1002, the code that also shows the address in a toast.
     */
    int msgWate = 1002;
    /**
     * Last fix in millionths of a degree, with latitude in x and longitude in y, as built by
     * getGeoByLocation.
     */
    private Point currentGeoPoint;
    /**
     * Non-null while a reverse-geocoding thread runs. While it is set, the location listener
     * ignores further fixes and mTimerTask does nothing; localHandle clears it when the thread
     * reports back.
     */
    Thread getAddressThread = null;

    /**
     * Receives the reply of one XTask request. It captures the tab, sub-list, page and reset
     * choice at request time, so a reply goes into the list that asked for it even if the user has
     * switched tabs since.
     */
    class TaskHandler extends Handler {
        int tabIndex;
        int titleIndex;
        boolean resetContext;
        int pageIndex;

        public TaskHandler(int tabIndex, int titleIndex, int pageIndex, boolean resetContext) {
            this.tabIndex = tabIndex;
            this.titleIndex = titleIndex;
            this.resetContext = resetContext;
            this.pageIndex = pageIndex;
        }

        /**
         * True only when the given pair is the sub-list now on screen, judged from mCurTabIndex
         * and that tab's curSel.
         */
        boolean isCurView(int tabIndex, int titleIndex) {
            return tabIndex == mCurTabIndex
                    && titleIndex == mTabDataVector.get(mCurTabIndex).curSel;
        }

        @Override
        public void handleMessage(Message msg) {
            // The flags are cleared before the reply is checked, so the title bar leaves its
            // loading state on failure as well as on success.
            mTabDataVector.get(tabIndex).dataInfos[titleIndex].refreshFlag = false;
            mTabDataVector.get(tabIndex).dataInfos[titleIndex].loadMoreFlag = false;

            XListView listView = getListView(tabIndex, titleIndex);
            if (listView != null) {
                listView.setLoadingState(false);
                // Tab 7 sub-list 1 is left in its pull state here because ImgListItemClickListener
                // ends it once the grid images finish downloading.
                if (tabIndex != 7 || titleIndex != 1) {
                    listView.EndRefreshUp();
                }
            }

            // Reads the tab now on screen, which need not be the one this handler belongs to.
            updateTitleViewState();
            XTaskData taskData = null;
            Bundle b = msg.getData();

            // XTask returns its result as the serializable XTaskData under the key result. A
            // missing bundle or payload leads to the error branch below.
            if (b != null) {
                taskData = (XTaskData) b.getSerializable("result");
            }

            if (taskData != null && taskData.resultData != null) {
                try {
                    // msg.what carries the XTask id of the finished request.
                    switch (msg.what) {
                        // Every list-producing request shares this path. appendViewData picks the
                        // layout from the result's class, so these ids need no handling of their
                        // own.
                        case XTask.XTASK_ID_PERSONAL_ROOM:
                        case XTask.XTASK_ID_SUBSCIBE_MAIN:
                        case XTask.XTASK_ID_USER_MEDIALIST:
                        case XTask.XTASK_ID_CATCODE_MORELIST:
                        case XTask.XTASK_ID_SYSMAIL_RECVT:
                        case XTask.XTASK_ID_DYYAMIC_MAIN:
                        case XTask.XTASK_ID_GET_NOTIFY:
                        case XTask.XTASK_ID_RECOMMEND_USER:
                        case XTask.XTASK_ID_ACTIVITYLIST:
                        case XTask.XTASK_ID_GETCITYCLASSLIST:
                        case XTask.XTASK_ID_GETCITYLIST:
                        case XTask.XTASK_ID_LANDPERSONAL_ROOM:
                        case XTask.XTASK_ID_CAREMUTILDYYAMIC_MAIN:
                        case XTask.XTASK_ID_GETAllSHOWCLASSLIST:
                        case XTask.XTASK_ID_GET_ALLTRAVAL:
                            if (taskData.resultData != null) {
                                if (listView != null) {
                                    // A reset reply (first page or refresh) clears the list before
                                    // the new page goes in; load-more replies append to what is
                                    // already shown.
                                    if (resetContext) {
                                        listView.resetContent();
                                        if (tabIndex == 1 && titleIndex == 1) {
                                            mSelectFlag = true;
                                        }
                                    }

                                    // The info captured by this handler, not the current tab's,
                                    // receives the new page index and cursors.
                                    appendViewData(mTabDataVector
                                            .get(tabIndex).dataInfos[titleIndex],
                                            taskData.resultData, pageIndex);
                                    // 首页 关注: pending uploads go back on top after the page, as appendViewData
                                    // drops the list's last item as its button
                                    if (resetContext && tabIndex == 7 && titleIndex == 0)
                                    {
                                        XGlobalData.updateUploadDataItem(listView);
                                    }
                                }
                            }

                            break;
                        // Reply to the avatar upload from onActivityResult. A result of 0 shows
                        // the success toast, and any other value the failure toast.
                        case XTask.XTASK_ID_UPDATE_USERINFO: {
                            XGoodResult data = (XGoodResult) taskData.resultData;
                            Toast.makeText(MainPage.this,
                                    data.result == 0 ? "头像更改成功" : "更改头像失败",
                                    Toast.LENGTH_LONG).show();
                            break;
                        }
                        // Tab 7 sub-list 1 shows one ImgListItem grid. If the list already starts
                        // with one, the grid is refilled in place; otherwise a new grid is added.
                        case XTask.XTASK_ID_PHOTO_MAIN: {
                            if (listView != null) {
                                BaseItem item = listView.getItem(0);
                                if (item != null) {
                                    // The exact class is compared, so a subclass of ImgListItem in
                                    // first place would not be refilled.
                                    if (item.getClass() == ImgListItem.class) {
                                        ImgListItem imgListItem = (ImgListItem) item;
                                        // A reply is applied only when the previous grid has
                                        // finished downloading. Otherwise it is dropped and the
                                        // grid keeps its old images, while refreshFlag stays
                                        // cleared from above.
                                        if (taskData.resultData != null
                                                && imgListItem.isAllCompleted()
                                                && taskData.resultData.getClass() == XDataPhotoMain.class) {
                                            // When there are images to load, the loading state is
                                            // turned back on, so the title bar shows progress
                                            // until OnImageRedownloadCompleted clears it.
                                            if (((XDataPhotoMain) taskData.resultData).lstImages
                                                    .size() > 0) {
                                                mTabDataVector
                                                        .get(tabIndex).dataInfos[titleIndex].refreshFlag = true;
                                                updateTitleViewState();
                                            }

                                            // A new listener is bound to the new data, so a tap
                                            // index points into the same image list the grid now
                                            // shows.
                                            imgListItem
                                                    .setListener(new ImgListItemClickListener(
                                                            (XDataPhotoMain) taskData.resultData,
                                                            tabIndex, titleIndex));
                                            imgListItem.resetDatas(((XDataPhotoMain) taskData.resultData).lstImages);
                                            imgListItem
                                                    .RedownloadImages();
                                        }
                                    }
                                } else {
                                    // Empty list with no first item: the grid is created from the
                                    // reply.
                                    if (taskData.resultData != null
                                            && taskData.resultData.getClass() == XDataPhotoMain.class) {
                                        if (((XDataPhotoMain) taskData.resultData).lstImages
                                                .size() > 0) {
                                            mTabDataVector
                                                    .get(tabIndex).dataInfos[titleIndex].refreshFlag = true;
                                            updateTitleViewState();
                                        }

                                        ImgListItem imgListItem = new ImgListItem(
                                                listView,
                                                ((XDataPhotoMain) taskData.resultData).lstImages,
                                                new ImgListItemClickListener(
                                                        (XDataPhotoMain) taskData.resultData,
                                                        tabIndex, titleIndex));
                                        // The photo grid shows three images per row.
                                        imgListItem.columns = 3;
                                        listView.addItem(imgListItem);
                                        imgListItem.setAnimation(true);
                                        imgListItem.RedownloadImages();
                                    }
                                }
                            }

                            break;
                        }
                        // Tab 5 user search. On reset, the search header (spacer, input field with
                        // search button, spacer) is rebuilt first so it stays above the results.
                        case XTask.XTASK_ID_SEARCH_USER_POST: {
                            if (listView != null) {
                                if (resetContext) {
                                    listView.resetContent();
                                    listView.addItem(new WhiteSpaceItem(
                                            listView, 10, 0));
                                    XImage img = new XImage();
                                    img.LoadAssetsImage("search.png",
                                            MainPage.this);
                                    OptionItem item = new OptionItem(
                                            listView, mEditView,
                                            enOptionItemType.OIT_INPUT, img, "",
                                            "输入昵称或用户名", "", true, "搜索",
                                            new OptionSearchItemListener());
                                    listView.addItem(item);
                                    listView.addItem(new WhiteSpaceItem(
                                            listView, 10, 0));
                                }

                                // Tag 1 makes the XDataUserList branch of appendViewData show each
                                // user name and add a load-more button.
                                taskData.resultData.tag = 1;
                                appendViewData(mTabDataVector
                                        .get(tabIndex).dataInfos[titleIndex],
                                        taskData.resultData, pageIndex);
                            }

                            break;
                        }

                        // Other ids are ignored here but still reach super.handleMessage.
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                super.handleMessage(msg);
            } else {
                // Failure path, with no payload or no result data. The pull indicator is ended,
                // and after a load-more tap the list's trailing button is reset through
                // resetLastButton so the tap can be repeated.
                if (listView != null) {
                    listView.EndRefreshUp();
                    if (!resetContext) {
                        listView.resetLastButton();
                    }
                }
                // Util supplies the user-facing text for error code 1.
                Toast.makeText(MainPage.this,
                        Util.getErrorMessage(1),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Listens to one two-cell DBImageItem row built in the XCityClassList branch; mActivity2 is
     * null when that row holds a single cell.
     */
    class XDBImageItemListener extends DBImageItemListener {
        XActivity mActivity1;
        XActivity mActivity2;

        public XDBImageItemListener(XActivity activity1, XActivity activity2) {
            mActivity1 = activity1;
            mActivity2 = activity2;
        }

        /**
         * Index 0 is the left cell (mActivity1) and any other index the right cell (mActivity2). Tab 7 opens
         * the travel media page; other tabs open the activity page with the current location.
         */
        @Override
        public void onDBImageItemClick(DBImageItem item, int index) {
            if (index == 0) {
                Bundle bundle = new Bundle();
                // On tab 7 the target page gets the activity's name and id. On other tabs it gets
                // the name, the upload mode and all current location fields.
                if (mCurTabIndex == 7)// 我的旅图
                {
                    bundle.putString("classname", mActivity1.name);
                    bundle.putString("tid", mActivity1.id);
                    bundle.putInt("mytravalfalg", 0);
                    MainActivity.main.startNewPage(MainPage.this,
                            TravalMediaPage.class, bundle);
                } else {
                    bundle.putString("classname", mActivity1.name);// 图片分类
                    bundle.putInt("uploadflag", mActivity1.uploadflag);// 上传方式
                    // activeflag is 0 here, while ActiveItemClickedListener forwards the flag it
                    // was built with (1 from the XActivityList layout).
                    bundle.putInt("activeflag", 0);
                    bundle.putString("city", mCity);// 城市
                    bundle.putString("province", mProvince);// 省份
                    bundle.putString("area", mArea);
                    bundle.putString("lat", mLatitude);// 纬度
                    bundle.putString("lon",mLongitude);// 经度
                    MainActivity.main.startNewPage(MainPage.this,
                            ActiveMediaPage.class, bundle);
                }
            } else {
                if (mCurTabIndex == 7)// 我的旅图
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("classname", mActivity2.name);
                    bundle.putString("tid", mActivity2.id);
                    bundle.putInt("mytravalfalg", 0);
                    MainActivity.main.startNewPage(MainPage.this,
                            TravalMediaPage.class, bundle);
                } else {
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("classname", mActivity2.name);// 图片分类
                    bundle1.putInt("uploadflag", mActivity2.uploadflag);// 上传方式
                    bundle1.putInt("activeflag", 0);
                    bundle1.putString("city", mCity);// 城市
                    bundle1.putString("province", mProvince);// 省份
                    bundle1.putString("area", mArea);
                    bundle1.putString("lat", mLatitude);// 纬度
                    bundle1.putString("lon", mLongitude);// 经度
                    MainActivity.main.startNewPage(MainPage.this,
                            ActiveMediaPage.class, bundle1);
                }
            }
        }
    }

    /**
     * Serves the tab 7 sub-list 1 photo grid. A tap opens the tapped image's media page, and a
     * finished download ends that sub-list's loading state.
     */
    class ImgListItemClickListener extends ImgListItemListener {
        XDataPhotoMain mData;
        int tabIndex;
        int titleIndex;

        ImgListItemClickListener(XDataPhotoMain data, int tabIndex,
                                 int titleIndex) {
            mData = data;
            this.tabIndex = tabIndex;
            this.titleIndex = titleIndex;
        }

        @Override
        public void OnClick(ImgListItem item, int imgIndex) {
            Bundle bundle = new Bundle();
            // imgIndex indexes mData.lstImages, which is the same list handed to the grid through
            // resetDatas or the ImgListItem constructor.
            bundle.putString("pid", mData.lstImages.get(imgIndex).pid);
            MainActivity.main.startNewPage(MainPage.this, MediaPage.class,
                    bundle);
        }

        @Override
        public void OnImageRedownloadCompleted(ImgListItem item) {
            mTabDataVector
                    .get(tabIndex).dataInfos[titleIndex].refreshFlag = false;
            updateTitleViewState();
            // Ends the pull state that TaskHandler left open for tab 7 sub-list 1. The pair is
            // fixed because only that grid is built with this listener.
            getListView(7, 1).EndRefreshUp();
        }
    }

    /**
     * Listener of the tab 5 search header; only its button does anything.
     */
    class OptionSearchItemListener extends OptionItemListener {
        @Override
        public void onItemClicked(OptionItem item) {
        }

        @Override
        public void onEditClicked(OptionItem item) {
        }

        @Override
        public void onHeaderClicked(OptionItem item) {
        }

        @Override
        public void onButtonClicked(OptionItem item) {
            // The key is kept on the page because beginHttpTask reads it later through
            // getPostString.
            searchUserKey = item.getValue();
            // An empty key shows an alert instead of sending a request.
            if (searchUserKey.equals("")) {
                showDialog("请输入用户名！");
            } else {
                // -1 stands for the current tab's selected sub-list.
                BaseItemVectorInfo info = getDataInfo(mCurTabIndex, -1);
                if (info != null) {
                    info.refreshFlag = true;
                    // Page 1 with reset, so the new results replace the old ones below a rebuilt
                    // header.
                    beginHttpTask(mCurTabIndex, -1, 1, true);
                }
            }
        }

    }

    /**
     * Opens SearchClassPage, passing the current city, province, area and coordinates.
     */
    class OptionSearchClassItemListener extends OptionItemListener {
        @Override
        public void onItemClicked(OptionItem item) {
            Bundle bundle = new Bundle();
            bundle.putString("city", mCity);
            bundle.putString("province", mProvince);
            bundle.putString("area", mArea);
            bundle.putString("lat", mLatitude);
            bundle.putString("lon", mLongitude);
            MainActivity.main.startNewPage(MainPage.this, SearchClassPage.class, bundle);
        }

        @Override
        public void onEditClicked(OptionItem item) {
        }

        @Override
        public void onHeaderClicked(OptionItem item) {
        }

        @Override
        public void onButtonClicked(OptionItem item) {
        }

    }

    /**
     * Opens AboutPage on tap; the other callbacks are empty.
     */
    class OptionAboutItemListener extends OptionItemListener {
        @Override
        public void onItemClicked(OptionItem item) {
            MainActivity.main.startNewPage(MainPage.this, AboutPage.class, null);
        }

        @Override
        public void onEditClicked(OptionItem item) {
        }

        @Override
        public void onHeaderClicked(OptionItem item) {
        }

        @Override
        public void onButtonClicked(OptionItem item) {
        }

    }

    /**
     * Opens FriendPage; the first entry of the tab 1 menu uses it.
     */
    class OptionContactItemListener extends OptionItemListener {
        @Override
        public void onItemClicked(OptionItem item) {
            MainActivity.main.startNewPage(MainPage.this, FriendPage.class, null);
        }

        @Override
        public void onEditClicked(OptionItem item) {
        }

        @Override
        public void onHeaderClicked(OptionItem item) {
        }

        @Override
        public void onButtonClicked(OptionItem item) {
        }

    }

    /**
     * Color picker callback; color changes are not acted on here.
     */
    class XColorPickerViewListner extends XColorViewListener {
        @Override
        public void OnColorChanged(XColorView view, int clr, boolean last) {
        }
    }

    /**
     * Opens TukuPage on tap.
     */
    class OptionTuKuItemListener extends OptionItemListener {
        @Override
        public void onItemClicked(OptionItem item) {
            MainActivity.main.startNewPage(MainPage.this, TukuPage.class, null);
        }

        @Override
        public void onEditClicked(OptionItem item) {
        }

        @Override
        public void onHeaderClicked(OptionItem item) {
        }

        @Override
        public void onButtonClicked(OptionItem item) {
        }

    }

    /**
     * Opens the URL it was built with in a browser through MainActivity.startBrowser. The tab 1
     * menu uses it for its extra entry when EXTEND_VERSION is 1 or 4.
     */
    class OptionTengXunListener extends OptionItemListener {
        private String strUrl = null;
        OptionTengXunListener(String url){
            strUrl = url;
        }
        @Override
        public void onItemClicked(OptionItem item) {
            MainActivity.main.startBrowser(MainPage.this, strUrl);
        }

        @Override
        public void onEditClicked(OptionItem item) {
        }

        @Override
        public void onHeaderClicked(OptionItem item) {
        }

        @Override
        public void onButtonClicked(OptionItem item) {
        }

    }

    /**
     * Opens RecordFeedBackPage from the tab 1 feedback entry.
     */
    class OptionRecordFeedListener extends OptionItemListener {
        @Override
        public void onItemClicked(OptionItem item) {
            MainActivity.main.startNewPage(MainPage.this,
                    RecordFeedBackPage.class, null);
        }

        @Override
        public void onEditClicked(OptionItem item) {
        }

        @Override
        public void onHeaderClicked(OptionItem item) {
        }

        @Override
        public void onButtonClicked(OptionItem item) {
        }

    }

    /**
     * Opens OptionMoreAppPage; tab 1 adds it when EXTEND_VERSION is not 1, 4 or 5.
     */
    class OptionMoreAppListener extends OptionItemListener {
        @Override
        public void onItemClicked(OptionItem item) {
            MainActivity.main.startNewPage(MainPage.this,
                    OptionMoreAppPage.class, null);
        }

        @Override
        public void onEditClicked(OptionItem item) {
        }

        @Override
        public void onHeaderClicked(OptionItem item) {
        }

        @Override
        public void onButtonClicked(OptionItem item) {
        }

    }

    /**
     * Toggles the full-screen color picker that onCreate creates hidden; OnRightSoft also closes
     * it.
     */
    class OptionChangeColorItemListener extends OptionItemListener {
        @Override
        public void onItemClicked(OptionItem item) {
            if (mColorView.getVisibility() == View.VISIBLE)
                mColorView.setVisibility(View.GONE);
            else
                mColorView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onEditClicked(OptionItem item) {
        }

        @Override
        public void onHeaderClicked(OptionItem item) {
        }

        @Override
        public void onButtonClicked(OptionItem item) {
        }

    }

    /**
     * Opens a web site in the browser.
     */
    class OptionWebSiteItemListener extends OptionItemListener {
        String m_webSite = "";

        OptionWebSiteItemListener(String website) {
            // The scheme is always prefixed, so the site must be passed without one;
            // ButtonWebClick is the variant that checks first.
            m_webSite = "http://" + website;
        }

        @Override
        public void onItemClicked(OptionItem item) {
            MainActivity.main.startBrowser(MainPage.this, m_webSite);
        }

        @Override
        public void onEditClicked(OptionItem item) {
        }

        @Override
        public void onHeaderClicked(OptionItem item) {
        }

        @Override
        public void onButtonClicked(OptionItem item) {
        }

    }

    /**
     * Opens UserAgreemnetPage from the tab 1 menu.
     */
    class OptionUserItemListener extends OptionItemListener {
        @Override
        public void onItemClicked(OptionItem item) {
            MainActivity.main.startNewPage(MainPage.this,
                    UserAgreemnetPage.class, null);
        }

        @Override
        public void onEditClicked(OptionItem item) {
        }

        @Override
        public void onHeaderClicked(OptionItem item) {
        }

        @Override
        public void onButtonClicked(OptionItem item) {
        }

    }

    /**
     * Starts the avatar flow. CameraPage runs for a result under REQUEST_CODE_CAMERA, and
     * onActivityResult uploads the picked image.
     */
    class OptionUpdateHeaderListener extends OptionItemListener {
        @Override
        public void onItemClicked(OptionItem item) {
            Bundle bundle = new Bundle();
            bundle.putInt("startForResult", 2);
            MainActivity.main.startNewPageForResult(MainPage.this, CameraPage.class, REQUEST_CODE_CAMERA, bundle);
        }

        @Override
        public void onEditClicked(OptionItem item) {
        }

        @Override
        public void onHeaderClicked(OptionItem item) {
        }

        @Override
        public void onButtonClicked(OptionItem item) {
        }

    }

    /**
     * Logout entry: it only asks for confirmation, and mDeleteListener performs the logout when
     * the first button is chosen.
     */
    class OptionLoginItemListener extends OptionItemListener {
        @Override
        public void onItemClicked(OptionItem item) {
            Util.showQueryDlg(MainPage.this,
                    "您确定要登出帐号吗?", "提示", "是", "否", null, mDeleteListener);
        }

        @Override
        public void onEditClicked(OptionItem item) {
        }

        @Override
        public void onHeaderClicked(OptionItem item) {
        }

        @Override
        public void onButtonClicked(OptionItem item) {
        }

    }

    /**
     * Opens ModifyPersonInfoPage for the signed-in uid.
     */
    class OptionModifyItemListener extends OptionItemListener {
        @Override
        public void onItemClicked(OptionItem item) {
            Bundle b = new Bundle();
            b.putString("uid", XGlobalData.uid);
            MainActivity.main.startNewPage(MainPage.this,
                    ModifyPersonInfoPage.class, b);
        }

        @Override
        public void onEditClicked(OptionItem item) {
        }

        @Override
        public void onHeaderClicked(OptionItem item) {
        }

        @Override
        public void onButtonClicked(OptionItem item) {
        }

    }

    /**
     * Invite entry: opens the messaging app with a prepared text through the mms-sms MIME type.
     */
    class OptionSmsItemListener extends OptionItemListener {
        @Override
        public void onItemClicked(OptionItem item) {
            Intent sms = new Intent(Intent.ACTION_VIEW);

            String content = "";
            // With a stored user name, the name is included in the text; without one, the shorter
            // text is sent.
            if (XGlobalData.sUserName != null) {
                content = "打开手机看看我在图兜上的照片,我的用户名:" + XGlobalData.sUserName
                        + ",找我吧:http://www.app.example";
            } else {
                content = "打开手机看看我在图兜上的照片吧:http://www.app.example";
            }

            sms.putExtra("sms_body", content);
            sms.setType("vnd.android-dir/mms-sms");
            startActivity(sms);
        }

        @Override
        public void onEditClicked(OptionItem item) {
        }

        @Override
        public void onHeaderClicked(OptionItem item) {
        }

        @Override
        public void onButtonClicked(OptionItem item) {
        }

    }

    /**
     * Opens MsgPage for the signed-in uid, from the menu entry for photos the user left messages
     * on.
     */
    class OptionMesItemListener extends OptionItemListener {
        @Override
        public void onItemClicked(OptionItem item) {
            Bundle b = new Bundle();
            b.putString("uid", XGlobalData.uid);
            MainActivity.main.startNewPage(MainPage.this, MsgPage.class, b);
        }

        @Override
        public void onEditClicked(OptionItem item) {
        }

        @Override
        public void onHeaderClicked(OptionItem item) {
        }

        @Override
        public void onButtonClicked(OptionItem item) {
        }

    }

    /**
     * Opens GoodPhotoPage for the signed-in uid, from the praised-photos entry.
     */
    class OptionGoodItemListener extends OptionItemListener {
        @Override
        public void onItemClicked(OptionItem item) {
            Bundle b = new Bundle();
            b.putString("uid", XGlobalData.uid);
            MainActivity.main.startNewPage(MainPage.this, GoodPhotoPage.class, b);
        }

        @Override
        public void onEditClicked(OptionItem item) {
        }

        @Override
        public void onHeaderClicked(OptionItem item) {
        }

        @Override
        public void onButtonClicked(OptionItem item) {
        }

    }

    /**
     * Opens the signed-in user's own PersonPage.
     */
    class OptionMyPersonItemListener extends OptionItemListener {
        @Override
        public void onItemClicked(OptionItem item) {
            Bundle b = new Bundle();
            b.putString("uid", XGlobalData.uid);
            MainActivity.main.startNewPage(MainPage.this, PersonPage.class, b);
        }

        @Override
        public void onEditClicked(OptionItem item) {
        }

        @Override
        public void onHeaderClicked(OptionItem item) {
        }

        @Override
        public void onButtonClicked(OptionItem item) {
        }

    }

    /**
     * Opens SetBlogsPage, the sharing settings entry.
     */
    class OptionSetBolgsItemListener extends OptionItemListener {
        @Override
        public void onItemClicked(OptionItem item) {
            MainActivity.main.startNewPage(MainPage.this, SetBlogsPage.class,
                    null);
        }

        @Override
        public void onEditClicked(OptionItem item) {
        }

        @Override
        public void onHeaderClicked(OptionItem item) {
        }

        @Override
        public void onButtonClicked(OptionItem item) {
        }

    }

    /**
     * Opens UserListPage with list type 4 for the signed-in uid.
     */
    class OptionRecommItemListener extends OptionItemListener {
        @Override
        public void onItemClicked(OptionItem item) {

            Bundle bundle = new Bundle();
            bundle.putString("uid", XGlobalData.uid);
            bundle.putInt("type", 4);
            MainActivity.main.startNewPage(MainPage.this, UserListPage.class,
                    bundle);

        }

        @Override
        public void onEditClicked(OptionItem item) {
        }

        @Override
        public void onHeaderClicked(OptionItem item) {
        }

        @Override
        public void onButtonClicked(OptionItem item) {
        }

    }

    /**
     * All callbacks are empty, so tapping an item with this listener does nothing.
     */
    class OptionNoRegisterListener extends OptionItemListener {
        @Override
        public void onItemClicked(OptionItem item) {
        }

        @Override
        public void onEditClicked(OptionItem item) {
        }

        @Override
        public void onHeaderClicked(OptionItem item) {
        }

        @Override
        public void onButtonClicked(OptionItem item) {
        }

    }

    /**
     * appendViewData builds one of these for each XDataClass; a tap opens ImageListPage with that
     * class id and title.
     */
    class OptionItemClicked extends OptionItemListener {

        private String clsId;
        private String title;

        public OptionItemClicked(String clsId, String title) {
            this.clsId = clsId;
            this.title = title;
        }

        @Override
        public void onItemClicked(OptionItem item) {
            Bundle bundle = new Bundle();
            bundle.putString("clsid", clsId);
            bundle.putString("title", title);
            MainActivity.main.startNewPage(MainPage.this, ImageListPage.class,
                    bundle);
        }

        @Override
        public void onEditClicked(OptionItem item) {
        }

        @Override
        public void onHeaderClicked(OptionItem item) {
        }

        @Override
        public void onButtonClicked(OptionItem item) {
        }
    }

    /**
     * Handles taps on notice items (mMsgData set) and on private mail items (mMailData set).
     * appendViewData fills exactly one of the two and passes null for the other.
     */
    class MailItemClickedListener extends MailItemListener {
        XDataMessage mMsgData;
        XDataMail mMailData;

        public MailItemClickedListener(XDataMessage msgData, XDataMail mailData) {
            mMsgData = msgData;
            mMailData = mailData;
        }

        @Override
        public void onClicked(MailItem item) {
            if (mMsgData != null) {
                if (mMsgData.type == 1) {
                    Bundle bundle = new Bundle();
                    // Opens the other party when uid2 is present and differs from uid, and uid
                    // itself otherwise. With uid2 null, the equals test is false but the null test
                    // sends it to the else branch.
                    if (!mMsgData.uid.equals(mMsgData.uid2)
                            && mMsgData.uid2 != null) {
                        bundle.putString("uid", mMsgData.uid2);
                    } else {
                        bundle.putString("uid", mMsgData.uid);
                    }
                    MainActivity.main.startNewPage(MainPage.this,
                            PersonPage.class, bundle);
                } else if (mMsgData.type == 3
                        || mMsgData.type == 6) {
                    Bundle bundle = new Bundle();
                    bundle.putString("pid", mMsgData.meidaid);
                    MainActivity.main.startNewPage(MainPage.this,
                            MediaPage.class, bundle);
                } else if (mMsgData.type == 5) {
                    XListDialog dlg = new XListDialog(MainPage.this);
                    dlg.setListener(new OnCommentListDlgListener(dlg,
                            mMsgData.meidaid, mMsgData.uid, mMsgData.nickname));
                    dlg.addItem("回复留言", oprationType.OTT_COMMENT);
                    dlg.addItem("查看图片", oprationType.OTT_LOOK_PICTURE);
                    dlg.addItem("返回", oprationType.OTT_RETURN);
                    dlg.show();
                }
            }
            // Mail taps offer reply, delete, the sender's space, view picture when the mail has
            // pictures, and back.
            if (mMailData != null) {
                XListDialog dlg = new XListDialog(MainPage.this);
                dlg.setListener(new OnListDlgListener(dlg, mMailData, item));
                dlg.addItem("回复", oprationType.OTT_FEEDBACK);
                dlg.addItem("删除", oprationType.OTT_DELETE);
                dlg.addItem("Ta的空间", oprationType.OTT_TA_SPACE);
                if (mMailData.picUrl != null) {
                    dlg.addItem("查看图片", oprationType.OTT_LOOK_PICTURE);
                }
                dlg.addItem("返回", oprationType.OTT_RETURN);
                dlg.show();
            }
        }

        /**
         * Reply opens UploadPage in mail mode, addressed to the sender.
         */
        @Override
        public void onFeedBackClicked(MailItem item) {
            if (mMailData != null && mMailData.uid != null) {
                Bundle bundle = new Bundle();
                bundle.putString("uid", mMailData.uid);
                bundle.putBoolean("mail", true);
                MainActivity.main.startNewPage(MainPage.this, UploadPage.class,
                        bundle);
            }
        }

        @Override
        public void onDeleteClicked(MailItem item) {
            if (mMailData != null && mMailData.tid != null) {
                // The item's loading state blocks a second delete of the same mail while one is
                // running.
                if (!item.getLoadingState()) {
                    item.setLoadingState(true);

                    // The tab and sub-list are captured now so DelMailTaskHandler removes the item
                    // from the list it was on.
                    int tabIndex = mCurTabIndex;
                    int titleIndex = mTabDataVector
                            .get(tabIndex).curSel;
                    XTask.delMail(mMailData.tid, 1,
                            new DelMailTaskHandler(tabIndex, titleIndex), item);
                }
            }
        }

        @Override
        public void onThumbClicked(MailItem item) {
        }
    }

    /**
     * Reply flow for comment notices. The constructor writes the page-level mPid, mUserid and
     * mNickname, which onDismiss reads when the edit dialog closes, so only the values of the most
     * recently opened dialog are used.
     */
    class OnCommentListDlgListener extends XListDialogListener {
        XListDialog mDlg = null;

        OnCommentListDlgListener(XListDialog dlg, String pid, String userid,
                                 String nickname) {
            mDlg = dlg;
            mPid = pid;
            mUserid = userid;
            mNickname = nickname;
        }

        @Override
        public void onItemSelected(XListDialog dialog, int index, Object data) {
            oprationType type = (oprationType) data;
            if (type == oprationType.OTT_COMMENT) {
                mDlg.dismiss();

                if (mPid != null) {
                    // The dialog carries enDismissType.reply as its data and reports to
                    // MainPage.onDismiss.
                    XEditDialog dlg = new XEditDialog(MainPage.this, "回复留言",
                            enDismissType.reply);
                    dlg.setOnDismissListener(MainPage.this);
                    dlg.show();
                }

            } else if (type == oprationType.OTT_LOOK_PICTURE) {
                mDlg.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("pid", mPid);
                MainActivity.main.startNewPage(MainPage.this, MediaPage.class, bundle);
            } else if (type == oprationType.OTT_RETURN) {
                mDlg.dismiss();
            }
        }

    }

    /**
     * Acts on the option chosen in the mail dialog built by MailItemClickedListener.onClicked.
     */
    class OnListDlgListener extends XListDialogListener {
        XListDialog mDlg = null;
        XDataMail mMailData;
        MailItem item;

        OnListDlgListener(XListDialog dlg, XDataMail mailData, MailItem i) {
            mDlg = dlg;
            mMailData = mailData;
            item = i;
        }

        @Override
        public void onItemSelected(XListDialog dialog, int index, Object data) {
            oprationType type = (oprationType) data;
            // Each branch closes the list dialog first, then acts.
            if (type == oprationType.OTT_FEEDBACK) {
                mDlg.dismiss();
                if (mMailData != null && mMailData.uid != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", mMailData.uid);
                    bundle.putBoolean("mail", true);
                    MainActivity.main.startNewPage(MainPage.this,
                            UploadPage.class, bundle);
                }
            } else if (type == oprationType.OTT_DELETE) {
                mDlg.dismiss();
                if (mMailData != null && mMailData.tid != null) {
                    // Captures the tab and sub-list for DelMailTaskHandler, as onDeleteClicked
                    // does.
                    int tabIndex = mCurTabIndex;
                    int titleIndex = mTabDataVector
                            .get(tabIndex).curSel;
                    XTask.delMail(mMailData.tid, 1,
                            new DelMailTaskHandler(tabIndex, titleIndex), item);
                }
            } else if (type == oprationType.OTT_TA_SPACE) {
                mDlg.dismiss();
                if (mMailData != null && mMailData.tid != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", mMailData.uid);
                    MainActivity.main.startNewPage(MainPage.this, PersonPage.class, bundle);
                }
            } else if (type == oprationType.OTT_LOOK_PICTURE) {
                mDlg.dismiss();
                if ((mMailData.picUrl != null) && (mMailData.picUrls != null)) {
                    // ImageGalleryPage reads its images and start index from static fields, so
                    // both are set before the page starts; index 0 opens the first picture.
                    ImageGalleryPage.sDefaultIndex = 0;
                    ImageGalleryPage.sImgListParam = new Vector<XImage>();

                    for (int i = 0; i < mMailData.picUrls.size(); i++) {
                        ImageGalleryPage.sImgListParam.add(new XImage(
                                mMailData.picUrls.get(i), true, true));
                    }
                    MainActivity.main.startNewPage(MainPage.this, ImageGalleryPage.class, null);
                }
            } else if (type == oprationType.OTT_RETURN) {
                mDlg.dismiss();
            }
        }

    }

    /**
     * Handles the counters on the profile header. Fans open UserListPage type 1, follows open type
     * 2, and the picture count scrolls this list.
     */
    class PersonItemClickListener extends PersonItemListener {
        XListView mListView;

        PersonItemClickListener(XListView listView) {
            mListView = listView;
        }

        @Override
        public void onClick(PersonItem item, enPersonClickType type) {
            Bundle bundle = new Bundle();
            bundle.putString("uid", XGlobalData.uid);
            if (type == enPersonClickType.PICT_FENSICOUNT) {// 粉丝
                bundle.putInt("type", 1);
                MainActivity.main.startNewPage(MainPage.this,
                        UserListPage.class, bundle);
            } else if (type == enPersonClickType.PICT_GUANZUCOUNT) {// 关注
                bundle.putInt("type", 2);
                MainActivity.main.startNewPage(MainPage.this,
                        UserListPage.class, bundle);
            } else if (type == enPersonClickType.PICT_PICCOUNT) {
                // Scrolls by a fixed offset, then asks for a redraw.
                mListView.scroll(-97);
                mListView.postInvalidate();
            }
        }
    }

    /**
     * Tap handler for items of the follow-activity list. Only follow notices (type 1) react,
     * opening the same profile MailItemClickedListener would.
     */
    class MultiMailItemClickedListener extends MailItemListener {
        XMultiDataMessage mMsgData;

        public MultiMailItemClickedListener(XMultiDataMessage msgData) {
            mMsgData = msgData;
        }

        @Override
        public void onClicked(MailItem item) {
            if (mMsgData != null
                    && mMsgData.type == 1) {
                Bundle bundle = new Bundle();
                if (!mMsgData.uid.equals(mMsgData.uid2)
                        && mMsgData.uid2 != null) {
                    bundle.putString("uid", mMsgData.uid2);
                } else {
                    bundle.putString("uid", mMsgData.uid);
                }
                MainActivity.main.startNewPage(MainPage.this,
                        PersonPage.class, bundle);

            }
        }

        @Override
        public void onFeedBackClicked(MailItem item) {

        }

        @Override
        public void onDeleteClicked(MailItem item) {
        }

        @Override
        public void onThumbClicked(MailItem item) {
        }
    }

    /**
     * Opens the profile of the media's author when its title row is tapped.
     */
    class TitleItemClickListener extends TitleItemListener {
        XDataMedia mMedia;
        XListView mListview;

        TitleItemClickListener(XDataMedia media, XListView listview) {
            mMedia = media;
            mListview = listview;
        }

        @Override
        public void OnClick(TitleItem item) {
            Bundle bundle = new Bundle();
            bundle.putString("uid", mMedia.uid);
            MainActivity.main.startNewPage(MainPage.this, PersonPage.class,
                    bundle);
        }
    }

    /**
     * Runs on its own thread after the exit dialog asked for cache removal. It deletes the temp
     * folder, then posts what 1 to handler, which closes the progress dialog and exits.
     */
    class DeleteTmpFile implements Runnable {
        @Override
        public void run() {
            Util.deleteFolder(Util.getTempPath());

            // Message.obtain ties the message to handler, so the exit runs on the UI thread.
            Message msg = Message.obtain(handler);
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }

    /**
     * Creates every tab's sub-lists in index order 0 to 7. All list views share the same layout
     * params and lie on top of each other in mAbsLayout, and showListView decides which one is
     * visible. Lists given mListViewListener report pull refreshes; the tab 1, tab 3 and tab 5
     * lists get none.
     */
    void initTabDataVector(AbsoluteLayout.LayoutParams params) {
        mTabDataVector = new Vector<TabInfo>();
        // 0 我的图兜
        {
            TabInfo tab = new TabInfo();
            tab.leftStr = "";
            tab.rightStr = "刷新";
            tab.dataInfos = new BaseItemVectorInfo[2];

            tab.dataInfos[0] = new BaseItemVectorInfo();
            tab.dataInfos[0].title = "横向";
            tab.dataInfos[0].listView = new XListView(this);
            tab.dataInfos[0].listView.setTopSpace(0);
            tab.dataInfos[0].listView.setListener(mListViewListener);
            mAbsLayout.addView(tab.dataInfos[0].listView, params);

            tab.dataInfos[1] = new BaseItemVectorInfo();
            tab.dataInfos[1].title = "纵向";
            tab.dataInfos[1].listView = new XListView(this);
            tab.dataInfos[1].listView.setTopSpace(0);
            tab.dataInfos[1].listView.setListener(mListViewListener);
            mAbsLayout.addView(tab.dataInfos[1].listView, params);
            mTabDataVector.add(tab);
        }

        // 1 关于
        {
            TabInfo tab = new TabInfo();
            tab.leftStr = "";
            tab.rightStr = "关于";
            tab.dataInfos = new BaseItemVectorInfo[1];
            tab.dataInfos[0] = new BaseItemVectorInfo();
            // Tab 1's title is set here from the nickname, and updateTitleViewState replaces it
            // with the current nickname on each update.
            tab.dataInfos[0].title = XGlobalData.sNickName == null ? ""
                    : XGlobalData.sNickName;
            tab.dataInfos[0].listView = new XListView(this);
            tab.dataInfos[0].listView.setTopSpace(0);
            mAbsLayout.addView(tab.dataInfos[0].listView, params);
            mTabDataVector.add(tab);
        }

        // 2
        {
            TabInfo tab = new TabInfo();
            tab.leftStr = "搜索";
            tab.rightStr = "刷新";
            // Only EXTEND_VERSION 3 gets the second sub-list, and beginHttpTask checks the same
            // value before loading it.
            if (XGlobalData.EXTEND_VERSION == 3) {
                tab.dataInfos = new BaseItemVectorInfo[2];
            } else {
                tab.dataInfos = new BaseItemVectorInfo[1];
            }

            tab.dataInfos[0] = new BaseItemVectorInfo();
            tab.dataInfos[0].title = "标签";
            tab.dataInfos[0].listView = new XListView(this);
            tab.dataInfos[0].listView.setListener(mListViewListener);
            mAbsLayout.addView(tab.dataInfos[0].listView, params);

            if (XGlobalData.EXTEND_VERSION == 3) {
                tab.dataInfos[1] = new BaseItemVectorInfo();
                tab.dataInfos[1].title = "最新";
                tab.dataInfos[1].listView = new XListView(this);
                tab.dataInfos[1].listView.setTopSpace(0);
                tab.dataInfos[1].listView.setListener(mListViewListener);
                mAbsLayout.addView(tab.dataInfos[1].listView, params);
            }

            mTabDataVector.add(tab);
        }

        // 3 客房票务
        {
            TabInfo tab = new TabInfo();
            tab.leftStr = "";
            tab.rightStr = "刷新";
            tab.dataInfos = new BaseItemVectorInfo[1];
            tab.dataInfos[0] = new BaseItemVectorInfo();
            tab.dataInfos[0].title = "订机票/酒店";
            tab.dataInfos[0].listView = new XListView(this);
            // Tab 3 shows a web page instead of items, and mWebViewClient drives its loading
            // state.
            tab.dataInfos[0].listView.useWebViewEnabled = true;
            tab.dataInfos[0].listView.setTopSpace(0);
            tab.dataInfos[0].listView.setWebViewClient(mWebViewClient);
            mAbsLayout.addView(tab.dataInfos[0].listView, params);
            mTabDataVector.add(tab);
        }

        // 4 通知
        {
            TabInfo tab = new TabInfo();
            tab.leftStr = "";
            tab.rightStr = "刷新";
            tab.dataInfos = new BaseItemVectorInfo[3];

            tab.dataInfos[0] = new BaseItemVectorInfo();
            tab.dataInfos[0].title = "关注中";
            tab.dataInfos[0].listView = new XListView(this);
            tab.dataInfos[0].listView.setTopSpace(0);
            tab.dataInfos[0].listView.setListener(mListViewListener);
            mAbsLayout.addView(tab.dataInfos[0].listView, params);

            tab.dataInfos[1] = new BaseItemVectorInfo();
            tab.dataInfos[1].title = "我的";
            tab.dataInfos[1].listView = new XListView(this);
            tab.dataInfos[1].listView.setTopSpace(0);
            tab.dataInfos[1].listView.setListener(mListViewListener);
            mAbsLayout.addView(tab.dataInfos[1].listView, params);

            tab.dataInfos[2] = new BaseItemVectorInfo();
            tab.dataInfos[2].title = "私信";
            tab.dataInfos[2].listView = new XListView(this);
            tab.dataInfos[2].listView.setTopSpace(0);
            tab.dataInfos[2].listView.setListener(mListViewListener);
            mAbsLayout.addView(tab.dataInfos[2].listView, params);
            mTabDataVector.add(tab);
        }

        // 5 搜索用户
        {
            TabInfo tab = new TabInfo();
            tab.leftStr = "";
            tab.rightStr = "刷新";
            tab.dataInfos = new BaseItemVectorInfo[1];
            tab.dataInfos[0] = new BaseItemVectorInfo();
            tab.dataInfos[0].title = "搜索用户";
            tab.dataInfos[0].listView = new XListView(this);
            tab.dataInfos[0].listView.setTopSpace(0);
            mAbsLayout.addView(tab.dataInfos[0].listView, params);
            mTabDataVector.add(tab);
        }

        // 6 推荐用户
        {
            TabInfo tab = new TabInfo();
            tab.leftStr = "";
            tab.rightStr = "刷新";
            tab.dataInfos = new BaseItemVectorInfo[1];

            tab.dataInfos[0] = new BaseItemVectorInfo();
            tab.dataInfos[0].title = "推荐用户";
            tab.dataInfos[0].listView = new XListView(this);
            tab.dataInfos[0].listView.setTopSpace(0);
            tab.dataInfos[0].listView.setListener(mListViewListener);
            mAbsLayout.addView(tab.dataInfos[0].listView, params);
            mTabDataVector.add(tab);
        }

        // 7 旅图
        {
            TabInfo tab = new TabInfo();
            tab.leftStr = "";
            tab.rightStr = "刷新";
            tab.dataInfos = new BaseItemVectorInfo[3];

            tab.dataInfos[0] = new BaseItemVectorInfo();
            tab.dataInfos[0].title = "关注";
            tab.dataInfos[0].listView = new XListView(this);
            tab.dataInfos[0].listView.setTopSpace(0);
            tab.dataInfos[0].listView.setListener(mListViewListener);
            mAbsLayout.addView(tab.dataInfos[0].listView, params);

            tab.dataInfos[1] = new BaseItemVectorInfo();
            tab.dataInfos[1].title = "热图";
            tab.dataInfos[1].listView = new XListView(this);
            tab.dataInfos[1].listView.setTopSpace(0);
            tab.dataInfos[1].listView.setListener(mListViewListener);
            mAbsLayout.addView(tab.dataInfos[1].listView, params);

            tab.dataInfos[2] = new BaseItemVectorInfo();
            tab.dataInfos[2].title = "游迹";
            tab.dataInfos[2].listView = new XListView(this);
            tab.dataInfos[2].listView.setTopSpace(0);
            tab.dataInfos[2].listView.setListener(mListViewListener);
            mAbsLayout.addView(tab.dataInfos[2].listView, params);

            mTabDataVector.add(tab);
        }
    }

    // ~~~~~~~~~~~~~~~~~~~~~ Region Callback ~~~~~~~~~~~~~~~~
    // ########################## Start of ITitleBarListener implement.
    // ############
    @Override
    public void OnTitleBarItemClicked(int index) {
        // index -1 is the left button, -2 the right button, and 0 or more a sub-list chosen in the
        // title bar.
        if (index == -1) {
            int curSel = mTabDataVector.get(mCurTabIndex).curSel;

            // Only tab 2 has a left button caption, so only it reacts, opening SearchPage with the
            // location fields.
            if (mCurTabIndex == 2) {
                Bundle bundle = new Bundle();
                bundle.putString("city", mCity);
                bundle.putString("province", mProvince);
                bundle.putString("area", mArea);
                bundle.putString("lat", mLatitude);
                bundle.putString("lon", mLongitude);
                
                MainActivity.main.startNewPage(MainPage.this, SearchPage.class, bundle);
            }
        }

        if (index == -2) {
            int titleIndex = mTabDataVector.get(mCurTabIndex).curSel;
            // Tab 1's right button opens AboutPage; on other tabs it reloads the selected sub-list
            // from page 1.
            if (mCurTabIndex == 1) {
                MainActivity.main.startNewPage(MainPage.this, AboutPage.class,
                        null);
            } else {
                // The cursors are cleared before the request so the server returns the newest
                // page.
                mTabDataVector.get(mCurTabIndex).dataInfos[titleIndex].pid = "";
                mTabDataVector
                        .get(mCurTabIndex).dataInfos[titleIndex].time = "";
                mTabDataVector
                        .get(mCurTabIndex).dataInfos[titleIndex].refreshFlag = true;
                beginHttpTask(mCurTabIndex, titleIndex, 1, true);
            }

        } else if (index >= 0) {
            // curSel is stored before showListView so that its -1 lookups and the title bar use
            // the new selection.
            TabInfo tab = mTabDataVector
                    .get(mCurTabIndex);
            tab.curSel = index;
            showListView(mCurTabIndex, index);
        }
    }

    // ~~~~~~~~~~~~~~~~ end of ITitleBarListener implement ~~~~~~~~~~~~~~~~~~~~

    // ~~~~~~~~~~~~~~ start of ITabViewListener implement ~~~~~~~~~~~~~~~~
    @Override
    public void OnTabItemClicked(int index) {
        // Bottom tab 2 opens the camera, not a list, so later tab indexes shift down by one: tab 3
        // shows mTabDataVector entry 2, and tab 4 shows entry 3.
        if (index == 2) {
            Bundle bundle = new Bundle();

            bundle.putString("classname", "");// 图片分类
            bundle.putString("city", mCity);// 城市
            bundle.putString("lat", mLatitude);// 纬度
            bundle.putString("lon", mLongitude);// 经度
            bundle.putString("province", mProvince); // 省份
            bundle.putString("area", mArea); // 地址
            // UploadPage.gMediaPage is cleared before the camera starts, as OnCenterItemClicked
            // also does.
            UploadPage.gMediaPage = null;
            MainActivity.main.startNewPage(MainPage.this, CameraPage.class,
                    bundle);
        } else {
            showListView(index > 2 ? index - 1 : index, -1);
        }
    }

    // ~~~~~~~~~~~~~~~~~~~~~ end of ITabViewListener implement ~~~~~~~~~~~~~~~

    // ~~~~~~~~~~~~~~~~~~~~~ start of on editdialogdismiss ~~~~~~~~~~~~~~~
    private String mUserid = "";
    /**
     * With mUserid and mPid, this holds the target of the reply being written:
     * OnCommentListDlgListener sets them and onDismiss reads them.
     */
    private String mNickname = "";
    private String mPid = "";

    /**
     * Data tag of the reply XEditDialog, checked in onDismiss.
     */
    enum enDismissType {
        reply,
    }

    /**
     * Called for the reply XEditDialog. A return code of 1 with non-empty text posts the comment;
     * anything else is ignored. The text gets the nickname as a prefix: nickname a and text hi
     * give 回复@a:hi.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // The cast holds because the only dismiss listener registration of this page in the code
        // is on an XEditDialog.
        XEditDialog dlg = (XEditDialog) dialog;
        if (dlg.getReturnCode() == 1) {
            enDismissType disType = (enDismissType) dlg.getData();

            String value = dlg.getValue();
            if (value.length() == 0) {
                return;
            }

            if (disType == enDismissType.reply) {
                value = "回复@" + mNickname + ":" + value;
                XTask.articleComment(value, mPid, handler, value, mUserid);
            }
        }
    }

    // ~~~~~~~~~~~~~~~~~~~~~~ end on editdialog dismiss ~~~~~~~~~~~~~~~~

    @Override
    public void onLowMemory() {
        // Drops list bitmaps before the platform handler runs.
        releaseAllBitmap();
        super.onLowMemory();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result with an Intent is handled; the camera reply carries the image path in the
        // extra named result.
        if (data != null) {
            if (requestCode == REQUEST_CODE_CAMERA) {
                String strPath = null;
                Bundle b = data.getExtras();
                if (b != null) {
                    strPath = b.getString("result");
                }

                if (strPath != null) {
                    XImage img = new XImage();
                    img.LoadImage(strPath);
                    // The picked image becomes a fixed 120 by 120 avatar before encoding. A null
                    // scaled bitmap or a null Base64 string ends the flow without a request.
                    Bitmap bm = Bitmap.createScaledBitmap(img.getBitmap(), 120, 120, true);
                    if (bm == null) {
                        return;
                    }

                    String base64 = Util.imageToBase64(new XImage(bm));
                    if (base64 == null) {
                        return;
                    }

                    // "]]>" would end the CDATA section early, so it is split across two sections
                    String strXML = "<form>";
                    // String.valueOf writes a null name as the text null. A name like a]]>b is
                    // sent as a]]]]><![CDATA[>b, which an XML parser reads back as a]]>b.
                    strXML += "<item id=\"name\"><![CDATA["
                            + String.valueOf(XGlobalData.sUserName).replace("]]>", "]]]]><![CDATA[>")
                            + "]]></item>";
                    strXML += "<item id=\"headpic\"><![CDATA[";
                    strXML += base64;
                    strXML += "]]></item></form>";
                    // The reply reaches TaskHandler's avatar case, which shows the outcome in a
                    // toast. Its common first steps still clear the flags of sub-list 0 of the
                    // current tab.
                    XTask.updateUserInfo(strXML, new TaskHandler(mCurTabIndex, 0, 1, true), null);
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // ~~~~~~~~~~~~~~~~~ Region Actions ~~~~~~~~~~~~~~~~~~

    public BaseItemVectorInfo getDataInfo(int tabIndex, int titleIndex) {
        // Returns the state of one sub-list, or null when either index is out of range. titleIndex
        // -1 means the tab's curSel, so for tab 4 with curSel 2 it returns dataInfos[2].
        BaseItemVectorInfo info = null;
        if (tabIndex >= 0 && tabIndex < mTabDataVector.size()) {
            TabInfo tab = mTabDataVector.get(tabIndex);
            if (titleIndex == -1) {
                titleIndex = tab.curSel;
            }

            if (titleIndex >= 0 && titleIndex < tab.dataInfos.length) {
                info = mTabDataVector
                        .get(tabIndex).dataInfos[titleIndex];
            }
        }

        return info;
    }

    /**
     * Same lookup as getDataInfo, but returns the sub-list's XListView.
     */
    public XListView getListView(int tabIndex, int titleIndex) {
        XListView info = null;
        if (tabIndex >= 0 && tabIndex < mTabDataVector.size()) {
            TabInfo tab = mTabDataVector.get(tabIndex);
            if (titleIndex == -1) {
                titleIndex = tab.curSel;
            }

            if (titleIndex >= 0 && titleIndex < tab.dataInfos.length) {
                info = mTabDataVector
                        .get(tabIndex).dataInfos[titleIndex].listView;
            }
        }

        return info;
    }

    /**
     * Rebuilds the title bar from the current tab: captions first, then either a single title or
     * one selectable item per sub-list, then button visibility and the loading state of the
     * selected sub-list. Callers invoke it after changing flags so the bar reflects them.
     */
    public void updateTitleViewState() {
        mTitleBar.resetItem();
        TabInfo tab = mTabDataVector.get(mCurTabIndex);
        mTitleBar.setButtonTexts(tab.leftStr, false, tab.rightStr);

        mTitleBar.setTitle("");
        if (tab.dataInfos.length == 1) {
            mTitleBar.setTitle(tab.dataInfos[0].title);
        } else {
            mTitleBar.setTitle("");
            for (int i = 0; i < tab.dataInfos.length; i++) {
                mTitleBar.addItem(tab.dataInfos[i].title);
            }
        }
        // The right button is hidden while a page is being fetched for the selected sub-list; tab
        // 3 keeps it visible.
        if (mCurTabIndex != 3) {
            mTitleBar.setRightButtonVisible(mTabDataVector
                    .get(mCurTabIndex).dataInfos[tab.curSel].loadMoreFlag ? false
                    : true);
        } else {
            mTitleBar.setRightButtonVisible(true);
        }
        mTitleBar.setLoadState(mTabDataVector
                .get(mCurTabIndex).dataInfos[tab.curSel].refreshFlag);

        // Tab 1 shows the current nickname as its title in place of the caption set above.
        if (mCurTabIndex == 1) {
            mTitleBar.setTitle(XGlobalData.sNickName);
        }

        mTitleBar.setCurSel(tab.curSel);
        mTitleBar.postInvalidate();
    }

    /**
     * Shows one sub-list and hides all others; invalid indexes leave the screen unchanged. The
     * first visit to a sub-list marks it downloaded, hides the right button through loadMoreFlag,
     * and requests its stored page (1 at first) with reset.
     */
    void showListView(int tabIndex, int titleIndex) {
        if (tabIndex >= 0 && tabIndex < mTabDataVector.size()) {
            TabInfo tab = mTabDataVector.get(tabIndex);
            if (titleIndex == -1) {
                titleIndex = tab.curSel;
            }

            if (titleIndex < 0 || titleIndex >= tab.dataInfos.length) {
                return;
            }

            // Every list of every tab is hidden first, since they all share one area of
            // mAbsLayout.
            for (int i = 0; i < mTabDataVector.size(); i++) {
                TabInfo tabtmp = mTabDataVector.get(i);
                for (int j = 0; j < tabtmp.dataInfos.length; j++) {
                    BaseItemVectorInfo info = tabtmp.dataInfos[j];
                    info.listView.setVisibility(View.GONE);
                }
            }

            mTabDataVector
                    .get(tabIndex).dataInfos[titleIndex].listView
                    .setVisibility(View.VISIBLE);

            // mCurTabIndex changes before the request so the title bar updates inside
            // beginHttpTask read the new tab.
            mCurTabIndex = tabIndex;
            if (!mTabDataVector
                    .get(tabIndex).dataInfos[titleIndex].hasDownloadedFirst) {
                mTabDataVector
                        .get(tabIndex).dataInfos[titleIndex].hasDownloadedFirst = true;
                mTabDataVector
                        .get(tabIndex).dataInfos[titleIndex].loadMoreFlag = true;
                beginHttpTask(tabIndex, titleIndex,
                        mTabDataVector.get(tabIndex).dataInfos[titleIndex].pageIndex,
                        true);
            }
            updateTitleViewState();
        }
    }


    /**
     * Starts the load for one sub-list. titleIndex -1 means the selected sub-list, and pageIndex
     * -1 the page after the last loaded one. Each tab and sub-list pair maps to one request with a
     * TaskHandler bound to that pair, except tab 1, tab 3 and tab 5 without a search key, which
     * fill their lists directly.
     */
    public void beginHttpTask(final int tabIndex, int titleIndex, int pageIndex,
                              boolean resetContext) {
        if (tabIndex >= 0 && tabIndex < mTabDataVector.size()) {
            TabInfo tab = mTabDataVector.get(tabIndex);
            if (titleIndex == -1) {
                titleIndex = tab.curSel;
            }

            if (titleIndex < 0 || titleIndex >= tab.dataInfos.length) {
                return;
            }

            if (pageIndex == -1) {
                pageIndex = tab.dataInfos[titleIndex].pageIndex + 1;
            }

            // The page size of 20 here and below matches the threshold appendViewData uses to
            // choose the load-more caption.
            if (tabIndex == 0 && titleIndex == 0) {
                XTask.landPersonalRoom(tab.dataInfos[titleIndex].pid, XGlobalData.uid,
                        pageIndex, 20, new TaskHandler(tabIndex, titleIndex,
                                pageIndex, resetContext), null);
            } else if (tabIndex == 0 && titleIndex == 1) {
                XTask.personalRoom(tab.dataInfos[titleIndex].pid, XGlobalData.uid, pageIndex,
                        20, new TaskHandler(tabIndex, titleIndex, pageIndex,
                                resetContext), null,1);
            } else if (tabIndex == 1 && titleIndex == 0) {
                // Tab 1 is a local settings menu: no request is sent, so the loading flags are
                // cleared at once.
                mTabDataVector.get(tabIndex).dataInfos[titleIndex].refreshFlag = false;
                mTabDataVector.get(tabIndex).dataInfos[titleIndex].loadMoreFlag = false;
                
                XListView mListView = getListView(tabIndex, titleIndex);
                if (mListView != null) {
                    mListView.setLoadingState(false);
                }

                updateTitleViewState();
                XListView listView = mListView;
                // The menu sits on a light grey background and is built, in order, from spacers,
                // section captions and OptionItems.
                listView.setBackgroundColor(0xFFC8C8C8);
                listView.addItem(new WhiteSpaceItem(listView, 10, 0));
                
                XImage imgIcon = new XImage();
                imgIcon.LoadAssetsImage("search.png", this);
                listView.addItem(new OptionItem(listView, null, enOptionItemType.OIT_NORMAL, null,
                        "寻找好友", "", "", true, null, new OptionContactItemListener()));
                listView.addItem(new OptionItem(listView, null, enOptionItemType.OIT_NORMAL, null,
                         "邀请好友", "", "", true,null, new OptionSmsItemListener()));
                listView.addItem(new WhiteSpaceItem(listView, 20, 0));
                listView.addItem(new StaticItem(listView, "照片", 20, 0, 0, 10,
                        AlignType.left));
                listView.addItem(new OptionItem(listView, null, enOptionItemType.OIT_NORMAL, null,
                         "您称赞过的照片", "", "", true,null, new OptionGoodItemListener()));
                listView.addItem(new OptionItem(listView, null, enOptionItemType.OIT_NORMAL, null,
                         "您留言过的照片", "", "", true,null, new OptionMesItemListener()));
                 listView.addItem(new WhiteSpaceItem(listView, 20, 0));
                listView.addItem(new StaticItem(listView, "账户", 20, 0, 0, 10, AlignType.left));
                listView.addItem(new OptionItem(listView, null, enOptionItemType.OIT_NORMAL, null,
                        "编辑个人资料", "", "", true,null, new OptionModifyItemListener()));
                listView.addItem(new OptionItem(listView, null, enOptionItemType.OIT_NORMAL, null,
                        "修改分享设置", "", "", true,null, new OptionSetBolgsItemListener()));
                listView.addItem(new OptionItem(listView, null, enOptionItemType.OIT_NORMAL, null,
                         "更改头像", "", "", true,null, new OptionUpdateHeaderListener()));
                listView.addItem(new OptionItem(listView, null, enOptionItemType.OIT_NORMAL, null,
                        "登出", "", "", true,null, new OptionLoginItemListener()));

                listView.addItem(new WhiteSpaceItem(listView, 20, 0));
                // EXTEND_VERSION picks the extra entry: 1 and 4 each open a fixed download link, 5
                // adds nothing, and any other value opens OptionMoreAppPage.
                if (XGlobalData.EXTEND_VERSION == 1) {
                    listView.addItem(new OptionItem(listView, null, enOptionItemType.OIT_NORMAL, null,
                            "腾讯应用宝", "", "", true,null,
                            new OptionTengXunListener(
                                    "http://a.wap.myapp.com/and2/s?aid=detail&appid=YOUR_APP_ID")));
                } else if (XGlobalData.EXTEND_VERSION != 5) {
                    if (XGlobalData.EXTEND_VERSION == 4) {
                        listView.addItem(new OptionItem(listView, null,
                                enOptionItemType.OIT_NORMAL, null,
                                 "海量安卓应用任你选", "", "", true,null,
                                new OptionTengXunListener(
                                        "http://down.gfan.com/gfan/product/a/gfanmobile/beta/GfanMobile_web181.apk")));
                    } else {
                        listView.addItem(new OptionItem(listView, null, enOptionItemType.OIT_NORMAL,
                                null, "应用推荐", "", "", true,null, new OptionMoreAppListener()));
                    }
                }

                listView.addItem(new OptionItem(listView, null, enOptionItemType.OIT_NORMAL, null,
                        "意见反馈", "", "", true,null, new OptionRecordFeedListener()));
                listView.addItem(new OptionItem(listView, null, enOptionItemType.OIT_NORMAL, null,
                        "用户协议", "", "", true,null, new OptionUserItemListener()));
            } else if (tabIndex == 2 && titleIndex == 0) {
                // 所有图片
                if (mCity.equals("")) {
                    // An empty city becomes the placeholder and an empty province copies the city.
                    // getAreaListener empties mProvince, so the next tab 2 load fills it this way.
                    mCity = "所有";

                }

                if (mProvince.equals("")) {
                    mProvince = mCity;
                }
                // Uses the time cursor of XCityClassList entries rather than pid.
                XTask.allClassShow(tab.dataInfos[titleIndex].time,
                        pageIndex, 20, new TaskHandler(tabIndex, titleIndex,
                                pageIndex, resetContext), null);
            } else if (tabIndex == 2 && titleIndex == 1) {
                if (XGlobalData.EXTEND_VERSION == 3) {
                    XTask.userMedialist(tab.dataInfos[titleIndex].pid,
                            pageIndex, 20, new TaskHandler(tabIndex,
                            titleIndex, pageIndex, resetContext), null);
                }
            } else if (tabIndex == 3 && titleIndex == 0) {
                // Tab 3 loads a page whose address is built from the session fields in
                // XGlobalData; mWebViewClient reports its progress.
                XListView listView = getListView(tabIndex, titleIndex);
                String url = String
                        .format("%sbrowser/getthirdservice.jsp?sid=%s&ver=%s&uid=%s&cid=%s&vid=%s",
                                XGlobalData.service, XGlobalData.sid,
                                XGlobalData.ver, XGlobalData.uid,
                                XGlobalData.cid, XGlobalData.vid);
                listView.loadUrl(url);
            } else if (tabIndex == 4 && titleIndex == 1) {
                // Notices and mail (the next branch) both page by page index only, with no cursor.
                XTask.dyyamicMain(pageIndex, 20, new TaskHandler(tabIndex,
                        titleIndex, pageIndex, resetContext), null);
            } else if (tabIndex == 4 && titleIndex == 2) {
                XTask.sysMailRecv(pageIndex, 20, new TaskHandler(tabIndex,
                        titleIndex, pageIndex, resetContext), null);
            } else if (tabIndex == 4 && titleIndex == 0) {
                // This request takes no page arguments.
                XTask.CareMutildyyamicMain(new TaskHandler(tabIndex, titleIndex,
                        pageIndex, resetContext), null);
            } else if (tabIndex == 5 && titleIndex == 0) {
                // With a key from the search header, a request is sent. Without one, only the
                // header is built, and the sub-list is marked loaded and idle.
                if (searchUserKey != null) {
                    String postdata = getPostString(pageIndex, 20);
                    XTask.searchUser(postdata, new TaskHandler(tabIndex,
                            titleIndex, pageIndex, resetContext), null);
                } else {
                    XListView listView = getListView(tabIndex, titleIndex);
                    if (resetContext) {
                        listView.resetContent();
                    }
                    listView.addItem(new WhiteSpaceItem(listView, 10, 0));
                    XImage img = new XImage();
                    img.LoadAssetsImage("search.png", MainPage.this);
                    OptionItem item = new OptionItem(listView, mEditView,
                            enOptionItemType.OIT_INPUT, img, "",
                            "输入昵称或用户名", "", true, "搜索",
                            new OptionSearchItemListener());
                    listView.addItem(item);
                    listView.addItem(new WhiteSpaceItem(listView, 10, 0));

                    // Tab 5 has one sub-list, so curSel here is the same entry as titleIndex.
                    tab.dataInfos[tab.curSel].hasDownloadedFirst = true;
                    tab.dataInfos[tab.curSel].loadMoreFlag = false;
                    tab.dataInfos[tab.curSel].refreshFlag = false;
                    updateTitleViewState();
                }
            } else if (tabIndex == 6 && titleIndex == 0) {
                XTask.reCommendUser(new TaskHandler(tabIndex, titleIndex,
                        pageIndex, resetContext), null);
            } else if (tabIndex == 7 && titleIndex == 0) {
                XTask.subscibeMain(tab.dataInfos[titleIndex].pid, pageIndex, 20,
                        new TaskHandler(tabIndex, titleIndex, pageIndex,
                                resetContext), null);
            } else if (tabIndex == 7 && titleIndex == 1) {
                // The photo grid request takes no page arguments; TaskHandler refills the single
                // grid.
                XTask.photoMain(new TaskHandler(tabIndex, titleIndex, pageIndex,
                                resetContext),
                        null);
            } else if (tabIndex == 7 && titleIndex == 2) {
                XTask.GetAllTravalList(pageIndex, 20, new TaskHandler(tabIndex,
                        titleIndex, pageIndex, resetContext), null);
            }

            // Shows the loading state the caller set, before the reply arrives.
            updateTitleViewState();
        }
    }

    /**
     * Releases the bitmaps of every list through releaseBitmap(true); onLowMemory calls it, and
     * onDestroy uses releaseBitmapStrong instead.
     */
    @Override
    public void releaseAllBitmap() {
        for (int i = 0; i < mTabDataVector.size(); i++) {
            for (int j = 0; j < mTabDataVector.get(i).dataInfos.length; j++) {
                mTabDataVector.get(i).dataInfos[j].listView
                        .releaseBitmap(true);
            }
        }
    }

    /**
     * Adds one image grid and a PageFooter for a non-empty list; an empty or null list adds
     * nothing. The caller adds the load-more button after it, and any exception is logged and
     * swallowed.
     */
    void fillImageList(XListView listView, Vector<XDataImage> imgList,
                       int tabIndex, int titleIndex) {
        try {
            if (imgList != null && imgList.size() > 0) {
                updateTitleViewState();
                ImgListItem imgListItem = new ImgListItem(listView, imgList,
                        new PersonImgListItemClickListener(imgList, tabIndex,
                                titleIndex));

                // Animation is off here, while the tab 7 photo grid is created with it on.
                imgListItem.setAnimation(false);
                listView.addItem(imgListItem);
                imgListItem.RedownloadImages();
                listView.addItem(new PageFooter(listView));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends three items per media: a title row with the author, an image book with the main
     * picture followed by the extra ones, and a comment row. Twenty media give sixty items plus
     * one PageFooter. removeSecondPageIfBigThenMaxPageNum runs first to trim older pages before
     * the new one is added.
     */
    void fillMediaList(XListView listView, Vector<XDataMedia> mediaList) {
        if (mediaList == null) {
            return;
        }

        try {
            listView.removeSecondPageIfBigThenMaxPageNum();

            for (int i = 0; i < mediaList.size(); i++) {
                XDataMedia media = mediaList.get(i);

                listView.addItem(new TitleItem(listView,
                        media.strHeaderUrl == null ? null : new XImage(
                        media.strHeaderUrl, true, true), media.nickName,
                        media.time, media.address, media.dis,
                        new TitleItemClickListener(media, listView)));

                ImageBookItem item = new ImageBookItem(listView, null);
                item.addImageItem(media.picUrl == null ? null : new XImage(
                        media.picUrl, true, true));
                for (int j = 0; j < media.picUrls.size(); j++) {
                    item.addImageItem(media.picUrls.get(j) == null ? null
                            : new XImage(media.picUrls.get(j), true, true));
                }

                listView.addItem(item);

                listView.addItem(new CommentItem(listView, media, true, null));
            }
            if (mediaList.size() > 0)
                listView.addItem(new PageFooter(listView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one page of a reply to a sub-list, choosing the layout by the exact class of
     * baseData. Most branches first remove the trailing button, and any placeholder text just
     * above it, so the page continues the list. They then add a new ButtonItem whose caption reads
     * all loaded for fewer than 20 entries and load more otherwise: 7 entries give all loaded, 20
     * give load more.
     */
    void appendViewData(BaseItemVectorInfo vectorInfo, XBaseData baseData,
                        int pageIndex) {
        // A null reply shows a network failure alert and adds nothing.
        if (baseData == null) {
            AlertDialog.Builder bd = new AlertDialog.Builder(MainPage.this);
            bd.setTitle("单选框");
            // 设置取消按钮
            bd.setNegativeButton("取消", null);

            // 显示消息
            bd.setMessage("网络连接失败");
            bd.show();
            return;

        }
        XListView listView = vectorInfo.listView;

        if (listView == null || baseData == null) {
            return;
        }

        try {
            // Exact class comparison, so each reply type needs its own branch; an unknown class
            // adds nothing but still triggers the final redraw.
            if (baseData.getClass() == XDataMediaList.class
                    || baseData.getClass() == XDataMediaListCount.class) {
                Vector<XDataMedia> mediaList = null;

                String imgUrl = null;
                String url = null;
                if (baseData.getClass() == XDataMediaList.class) {
                    XDataMediaList ml = (XDataMediaList) baseData;
                    mediaList = ml.mediaList;

                    imgUrl = ml.adviseImageUrl;
                    url = ml.adviseUrl;
                } else if (baseData.getClass() == XDataMediaListCount.class) {
                    XDataMediaListCount ml = (XDataMediaListCount) baseData;
                    mediaList = ml.mediaList;
                }

                if (mediaList == null) {
                    return;
                }

                // The item before the last is removed only if it is a StaticItem, such as an
                // earlier empty-list message; a PageFooter left by fillMediaList stays.
                BaseItem baseItem = listView.getItem(listView.getItemCount() - 2);
                if (baseItem != null && baseItem.getClass() == StaticItem.class) {
                    listView.removeItem(baseItem);
                }
                // The last item, the previous page's button, is removed by position.
                listView.removeItem(listView.getItemCount() - 1);

                // Only XDataMediaList carries adviseImageUrl and adviseUrl, shown as a tappable
                // ImageItem before the media.
                if (imgUrl != null) {
                    ImageItem item = new ImageItem(listView, new XImage(imgUrl,
                            false, false), new AdviseLogItemListener(url));
                    listView.addItem(item);
                }
                // An empty first page shows the message about following no one only for
                // XDataMediaList; an empty later page adds only the button.
                if (mediaList.size() == 0 && pageIndex == 1) {
                    if (baseData.getClass() == XDataMediaList.class) {
                        listView.addItem(new StaticItem(listView, "你还没有关注任何人", 10,
                                10, 10, 10, AlignType.center));
                    }
                } else {
                    // The page index and pid cursor advance only when the page had content.
                    vectorInfo.pageIndex = pageIndex;
                    if (mediaList.size() > 0) {
                        vectorInfo.pid = mediaList.get(mediaList.size() - 1).mediaid;
                    }
                    fillMediaList(listView, mediaList);
                }

                listView.addItem(new ButtonItem(listView, null, mediaList
                        .size() < 20 ? "已经加载全部" : "加载更多...", 0xFFAAAAAA,
                        new ButtonClick(listView)));
            } else if (baseData.getClass() == XDataClasses.class) {
                // Class list: this branch neither strips nor adds a trailing button, and it shows
                // a message when the list is empty.
                XDataClasses classes = (XDataClasses) baseData;
                Vector<XDataClass> classList = classes.classList;
                if (classList != null) {
                    if (classList.size() == 0) {
                        listView.addItem(new StaticItem(listView, "目前你还没有图库类别",
                                10, 10, 10, 10, AlignType.center));
                    } else {
                        vectorInfo.pageIndex = pageIndex;

                        listView.addItem(new WhiteSpaceItem(listView, 10, 0));

                        listView.removeSecondPageIfBigThenMaxPageNum();
                        for (int i = 0; i < classList.size(); i++) {
                            XDataClass cls = classList.get(i);
                            // Entries without an image use XGlobalData.mImgCity.
                            listView.addItem(new OptionItem(listView, null,
                                    enOptionItemType.OIT_NORMAL, cls.imgurl == null ? XGlobalData.mImgCity
                                    : new XImage(cls.imgurl, true, true), cls.title,
                                    "", "", true,null, new OptionItemClicked(cls.clsid,
                                    cls.title)));
                        }
                    }
                }
            } else if (baseData.getClass() == XActivityList.class) {

                // Activity list: each entry with a name becomes an OptionItem that opens
                // ActiveMediaPage with activeflag 1.
                XActivityList activity = (XActivityList) baseData;
                Vector<XActivity> classList = activity.activityList;
                if (classList != null) {
                    BaseItem baseItem = listView.getItem(listView.getItemCount() - 2);
                    if (baseItem != null && baseItem.getClass() == StaticItem.class) {
                        listView.removeItem(baseItem);
                    }
                    listView.removeItem(listView.getItemCount() - 1);
                    if (mActiveFlag) {
                        listView.addItem(new WhiteSpaceItem(listView, 10, 0));
                        mActiveFlag = false;
                    }

                    if (classList.size() == 0 && pageIndex == 1) {
                        listView.addItem(new StaticItem(listView, "目前还没有最新的内容", 10, 10,
                                10, 10, AlignType.center));
                    } else {
                        vectorInfo.pageIndex = pageIndex;
                        listView.removeSecondPageIfBigThenMaxPageNum();

                        for (int i = 0; i < classList.size(); i++) {
                            XActivity cls = classList.get(i);

                            // 活动
                            if (cls.name != null) {
                                listView.addItem(new OptionItem(listView, null,
                                        enOptionItemType.OIT_ACTIVE, cls.imgurl == null ? XGlobalData.mImgSmile
                                        : new XImage(cls.imgurl, true, true), "",
                                        "", "", true,null, new ActiveItemClickedListener(
                                        cls, 1)));
                            }
                        }
                    }
                }
                listView.addItem(new ButtonItem(listView, null, classList
                        .size() < 20 ? "已经加载全部" : "加载更多...", 0xFFAAAAAA,
                        new ButtonClick(listView)));

            } else if (baseData.getClass() == XCityList.class) {
                // City list: each city opens CityClassPage for that city and province; entries
                // with a null city are skipped.
                XCityList activity = (XCityList) baseData;
                Vector<Area> citylist = activity.citylist;
                if (citylist != null) {
                    BaseItem baseItem = listView.getItem(listView.getItemCount() - 2);
                    if (baseItem != null && baseItem.getClass() == StaticItem.class) {
                        listView.removeItem(baseItem);
                    }
                    listView.removeItem(listView.getItemCount() - 1);
                    if (mActiveFlag) {
                        listView.addItem(new WhiteSpaceItem(listView, 10, 0));
                        mActiveFlag = false;
                    }

                    if (citylist.size() == 0 && pageIndex == 1) {
                        listView.addItem(new StaticItem(listView, "目前还没有最新的内容", 10, 10,
                                10, 10, AlignType.center));
                    } else {
                        vectorInfo.pageIndex = pageIndex;
                        listView.removeSecondPageIfBigThenMaxPageNum();
                        for (int i = 0; i < citylist.size(); i++) {
                            Area cls = citylist.get(i);
                            if (cls.city != null) {
                                listView.addItem(new OptionItem(listView, null,
                                        enOptionItemType.OIT_NORMAL, null, cls.city, "",
                                        "", true, null,
                                        new ActiveCityClickedListener(cls)));
                            }
                        }
                    }
                }
                listView.addItem(new ButtonItem(listView, null, citylist
                        .size() < 20 ? "已经加载全部" : "加载更多...", 0xFFAAAAAA,
                        new ButtonClick(listView)));
            } else if (baseData.getClass() == XCityClassList.class) {
                // Activity classes for one city, shown two per DBImageItem row.
                updateTitleViewState();
                XCityClassList activity = (XCityClassList) baseData;
                Vector<XActivity> classList = activity.activityList;
                if (classList != null) {
                    BaseItem baseItem = listView.getItem(listView.getItemCount() - 2);
                    if (baseItem != null && baseItem.getClass() == StaticItem.class) {
                        listView.removeItem(baseItem);
                    }
                    listView.removeItem(listView.getItemCount() - 1);

                    if (mSelectFlag) {
                        listView.addItem(new WhiteSpaceItem(listView, 10, 0));
                        mSelectFlag = false;
                    }

                    if (classList.size() == 0) {
                        if (pageIndex == 1) {
                            listView.addItem(new StaticItem(listView, "目前还没有最新的内容",
                                    10, 10, 10, 10, AlignType.center));
                        }
                    } else {
                        if (classList.size() > 0) {
                            // The last entry's time becomes the cursor for the next request.
                            vectorInfo.time = classList.get(classList.size() - 1).time;
                        }

                        listView.removeSecondPageIfBigThenMaxPageNum();
                        vectorInfo.pageIndex = pageIndex;

                        for (int i = 0; i < classList.size(); i++) {
                            // 双行显示
                            if (i % 2 == 0) {
                                XActivity cls1 = classList.get(i);
                                XActivity cls2 = null;
                                if (i + 1 < classList.size()) {
                                    cls2 = classList.get(i + 1);
                                }

                                if (cls2 != null) {
                                    // On tab 2 the cell times are hidden by passing null.
                                    listView.addItem(new DBImageItem(
                                            listView,
                                            cls1.imgurl == null ? XGlobalData.mImgCity
                                                    : new XImage(cls1.imgurl, true,
                                                    true),
                                            cls2.imgurl == null ? XGlobalData.mImgCity
                                                    : new XImage(cls2.imgurl, true,
                                                    true),
                                            cls1.name,
                                            mCurTabIndex == 2 ? null : cls1.time,
                                            cls2.name,
                                            mCurTabIndex == 2 ? null : cls2.time,
                                            new XDBImageItemListener(cls1, cls2)));

                                } else {
                                    listView.addItem(new DBImageItem(
                                            listView,
                                            cls1.imgurl == null ? XGlobalData.mImgCity
                                                    : new XImage(cls1.imgurl, true,
                                                    true),
                                            null, cls1.name,
                                            mCurTabIndex == 2 ? null : cls1.time,
                                            null, null, new XDBImageItemListener(
                                                    cls1, null)));
                                }
                            }
                        }
                    }
                }
                listView.addItem(new ButtonItem(listView, null, classList
                        .size() < 20 ? "已经加载全部" : "加载更多...", 0xFFAAAAAA,
                        new ButtonClick(listView)));
            } else if (baseData.getClass() == XDataMsgList.class) {
                // Notice list: follow (1), praise (3), comment (5) and hot-photo (6) notices
                // become MailItems; other types are skipped.
                BaseItem baseItem = listView.getItem(listView.getItemCount() - 2);
                if (baseItem != null && baseItem.getClass() == StaticItem.class) {
                    listView.removeItem(baseItem);
                }

                listView.removeItem(listView.getItemCount() - 1);
                XDataMsgList msgList = (XDataMsgList) baseData;
                Vector<XDataMessage> msgList2 = msgList.msgList;

                if (msgList2 != null) {
                    if (msgList2.size() == 0) {
                        if (pageIndex == 1) {
                            listView.addItem(new StaticItem(listView, "目前你还没有提醒", 10,
                                    10, 10, 10, AlignType.center));
                        }
                    } else {
                        listView.removeSecondPageIfBigThenMaxPageNum();
                        vectorInfo.pageIndex = pageIndex;
                        for (int i = 0; i < msgList2.size(); i++) {
                            XDataMessage msg = msgList2.get(i);
                            String str;
                            // A follow notice reads as someone following you when uid2 is missing
                            // or equals uid, and uses picUrl. Otherwise it reads as one user
                            // following another and uses picUrl2.
                            if (msg.type == 1) {
                                if (msg.uid.equals(msg.uid2) || msg.uid2 == null) {
                                    // The texts mix nicknames prefixed by Util.uiColorToHexString
                                    // with \FC: markup segments, and both are passed to MailItem
                                    // unchanged.
                                    str = Util.uiColorToHexString() + msg.nickname
                                            + " \\FC:999999关注了你";
                                    listView.addItem(new MailItem(listView,
                                            enMsgItemType.MIT_MSG,
                                            msg.picUrl == null ? XGlobalData.mImgSmile
                                                    : new XImage(msg.picUrl, true,
                                                    true), str, msg.content,
                                            msg.time, new MailItemClickedListener(
                                            msg, null)));
                                } else {
                                    str = Util.uiColorToHexString() + msg.nickname
                                            + " \\FC:999999关注了 "
                                            + Util.uiColorToHexString()
                                            + msg.nickname2;
                                    listView.addItem(new MailItem(listView,
                                            enMsgItemType.MIT_MSG,
                                            msg.picUrl2 == null ? XGlobalData.mImgSmile
                                                    : new XImage(msg.picUrl2, true,
                                                    true), str, msg.content,
                                            msg.time, new MailItemClickedListener(
                                            msg, null)));
                                }
                            } else if (msg.type == 3) {
                                str = " \\FC:999999称赞了照片";
                                listView.addItem(new MailItem(listView,
                                        enMsgItemType.MIT_MSG,
                                        msg.picUrl == null ? XGlobalData.mImgSmile
                                                : new XImage(msg.picUrl, true, true),
                                        Util.uiColorToHexString() + msg.nickname
                                                + str, msg.content, msg.time,
                                        new MailItemClickedListener(msg, null)));
                            } else if (msg.type == 5) {
                                str = " \\FC:999999给照片留言了";
                                listView.addItem(new MailItem(listView,
                                        enMsgItemType.MIT_MSG,
                                        msg.picUrl == null ? XGlobalData.mImgSmile
                                                : new XImage(msg.picUrl, true, true),
                                        Util.uiColorToHexString() + msg.nickname
                                                + str, msg.content, msg.time,
                                        new MailItemClickedListener(msg, null)));
                            } else if (msg.type == 6) {
                                str = "\\FC:999999您的照片上了热门了";
                                listView.addItem(new MailItem(listView,
                                        enMsgItemType.MIT_MSG,
                                        msg.picUrl == null ? XGlobalData.mImgSmile
                                                : new XImage(msg.picUrl, true, true),
                                        str, msg.content, msg.time,
                                        new MailItemClickedListener(msg, null)));
                            }
                        }
                    }
                }
                // A null notice list counts as all loaded.
                listView.addItem(new ButtonItem(listView, null, msgList2 == null
                        || msgList2.size() < 20 ? "已经加载全部" : "加载更多...", 0xFFAAAAAA,
                        new ButtonClick(listView)));
            } else if (baseData.getClass() == XDataMailList.class) {
                // Private mail list: one MailItem per mail, showing the sender's picurl2 or the
                // smile image.
                BaseItem baseItem = listView.getItem(listView.getItemCount() - 2);
                if (baseItem != null && baseItem.getClass() == StaticItem.class) {
                    listView.removeItem(baseItem);
                }

                listView.removeItem(listView.getItemCount() - 1);
                XDataMailList mailList = (XDataMailList) baseData;
                Vector<XDataMail> mailList2 = mailList.mailList;

                if (mailList2 != null) {
                    if (mailList2.size() == 0) {
                        if (pageIndex == 1) {
                            listView.addItem(new StaticItem(listView, "目前你还没有私信", 10,
                                    10, 10, 10, AlignType.center));
                        }

                    } else {
                        vectorInfo.pageIndex = pageIndex;
                        String page = "browser/getuserphoto.jsp?";
                        listView.removeSecondPageIfBigThenMaxPageNum();
                        for (int i = 0; i < mailList2.size(); i++) {
                            XDataMail mail = mailList2.get(i);

                            String picUrl = XGlobalData.service
                                    + page
                                    + "sid="
                                    + XGlobalData.sid
                                    + "&"
                                    + "ver="
                                    + XGlobalData.ver
                                    + "&"
                                    + "uid="
                                    + mail.uid
                                    + "&"
                                    + "cid="
                                    + XGlobalData.cid
                                    + "&"
                                    + "vid="
                                    + XGlobalData.vid;

                            // When a mail has pictures, its text starts with their count in
                            // brackets; three attachments give [3张图] before the content.
                            MailItem item = new MailItem(listView,
                                    enMsgItemType.MIT_MSG,
                                    mail.picurl2 == null ? XGlobalData.mImgSmile
                                            : new XImage(mail.picurl2, true, true),
                                    mail.nickName,
                                    (mail.picUrl == null ? "" : ("\\FC:800000["
                                            + mail.picUrls.size()
                                            + "张图]\\FC:000000")) + mail.conent,
                                    mail.time, new MailItemClickedListener(null,
                                    mail));
                            listView.addItem(item);
                        }
                    }
                }

                // Here the load-more caption needs 20 or more mails.
                listView.addItem(new ButtonItem(listView, null, mailList2 != null
                        && mailList2.size() >= 20 ? "加载更多..." : "已经加载全部",
                        0xFFAAAAAA, new ButtonClick(listView)));
            } else if (baseData.getClass() == XMultiDataMsgList.class) {

                // Follow-activity list: no button is removed or added, and the page index stays
                // unchanged. Entries without lstImages are skipped. Types 3, 5 and 6 each show a
                // header line, an image grid and a time line with a separator.
                XMultiDataMsgList msgList = (XMultiDataMsgList) baseData;
                Vector<XMultiDataMessage> msgList2 = msgList.msgList;

                if (msgList2 != null) {
                    if (msgList2.size() == 0) {
                        if (pageIndex == 1) {
                            listView.addItem(new StaticItem(listView, "目前还没有关注中消息",
                                    10, 10, 10, 10, AlignType.center));
                        }
                    } else {

                        for (int i = 0; i < msgList2.size(); i++) {
                            XMultiDataMessage msg = msgList2.get(i);
                            String str;
                            if (msg.type == 1) {
                                if (msg.lstImages != null) {
                                    str = Util.uiColorToHexString() + msg.nickname
                                            + " \\FC:999999关注了 "
                                            + Util.uiColorToHexString()
                                            + msg.nickname2;
                                    listView.addItem(new MailItem(listView,
                                            enMsgItemType.MIT_MSG,
                                            msg.picUrl2 == null ? XGlobalData.mImgSmile
                                                    : new XImage(msg.picUrl2, true,
                                                    true), str, msg.content,
                                            msg.time,
                                            new MultiMailItemClickedListener(msg)));
                                }
                            } else if (msg.type == 3) {
                                if (msg.lstImages != null) {

                                    str = Util.uiColorToHexString() + msg.nickname
                                            + " \\FC:999999称赞了"
                                            + msg.lstImages.size() + "套相册";

                                    StaticItem item2 = new StaticItem(listView, str,
                                            5, 0, 5, 5, AlignType.left);
                                    item2.setTextSize(14);
                                    listView.addItem(item2);

                                    // The grid's listener is bound to the tab and sub-list shown
                                    // at append time, which is where its download completion
                                    // clears refreshFlag.
                                    ImgListItem imgListItem = new ImgListItem(
                                            listView, msg.lstImages,
                                            new PersonImgListItemClickListener(
                                                    msg.lstImages, mCurTabIndex,
                                                    mTabDataVector
                                                            .get(mCurTabIndex).curSel));
                                    listView.addItem(imgListItem);
                                    imgListItem.RedownloadImages();

                                    str = msg.time;
                                    item2 = new StaticItem(listView, str, 5, 0, 0, 5,
                                            AlignType.left);
                                    item2.SetLine(true);
                                    item2.setTextSize(12);
                                    item2.setTextColor(0xFFAAAAAA);
                                    listView.addItem(item2);
                                }
                            } else if (msg.type == 5) {

                                if (msg.lstImages != null) {

                                    str = Util.uiColorToHexString() + msg.nickname
                                            + " \\FC:999999给"
                                            + msg.lstImages.size() + "套相册留言了";

                                    StaticItem item2 = new StaticItem(listView, str,
                                            5, 0, 5, 5, AlignType.left);
                                    item2.setTextSize(14);
                                    listView.addItem(item2);

                                    ImgListItem imgListItem = new ImgListItem(
                                            listView, msg.lstImages,
                                            new PersonImgListItemClickListener(
                                                    msg.lstImages, mCurTabIndex,
                                                    mTabDataVector
                                                            .get(mCurTabIndex).curSel));
                                    listView.addItem(imgListItem);
                                    imgListItem.RedownloadImages();

                                    str = msg.time;
                                    item2 = new StaticItem(listView, str, 5, 0, 0, 5,
                                            AlignType.left);
                                    item2.SetLine(true);
                                    item2.setTextSize(12);
                                    item2.setTextColor(0xFFAAAAAA);
                                    listView.addItem(item2);
                                }
                            } else if (msg.type == 6) {

                                if (msg.lstImages != null) {

                                    str = Util.uiColorToHexString() + msg.nickname2
                                            + " \\FC:999999的照片上热门了！";

                                    StaticItem item2 = new StaticItem(listView, str,
                                            5, 0, 5, 5, AlignType.left);
                                    item2.setTextSize(14);
                                    listView.addItem(item2);

                                    ImgListItem imgListItem = new ImgListItem(
                                            listView, msg.lstImages,
                                            new PersonImgListItemClickListener(
                                                    msg.lstImages, mCurTabIndex,
                                                    mTabDataVector
                                                            .get(mCurTabIndex).curSel));
                                    listView.addItem(imgListItem);
                                    imgListItem.RedownloadImages();

                                    str = msg.time;
                                    item2 = new StaticItem(listView, str, 5, 0, 0, 5,
                                            AlignType.left);
                                    item2.SetLine(true);
                                    item2.setTextSize(12);
                                    item2.setTextColor(0xFFAAAAAA);
                                    listView.addItem(item2);
                                }
                            }
                        }
                    }
                }
            } else if (baseData.getClass() == XDataNotifyList.class) {
                // System notices become MailItems with no image and no tap handler.
                BaseItem baseItem = listView.getItem(listView.getItemCount() - 2);
                if (baseItem != null && baseItem.getClass() == StaticItem.class) {
                    listView.removeItem(baseItem);
                }

                listView.removeItem(listView.getItemCount() - 1);
                XDataNotifyList notifyList = (XDataNotifyList) baseData;
                Vector<XDataNotify> notfiyList = notifyList.notifyList;

                if (notfiyList != null) {
                    if (notfiyList.size() == 0) {
                        if (pageIndex == 1) {
                            listView.addItem(new StaticItem(listView, "目前你还没有通知", 10,
                                    10, 10, 10, AlignType.center));
                        }
                    } else {
                        listView.removeSecondPageIfBigThenMaxPageNum();
                        vectorInfo.pageIndex = pageIndex;
                        for (int i = 0; i < notfiyList.size(); i++) {
                            XDataNotify notify = notfiyList.get(i);
                            MailItem item = new MailItem(listView,
                                    enMsgItemType.MIT_NOTIFY, null, notify.title,
                                    notify.content, notify.time, null);
                            listView.addItem(item);
                        }
                    }
                }

                // Load more needs 20 or more notices.
                listView.addItem(new ButtonItem(listView, null,
                        notfiyList != null && notfiyList.size() >= 20 ? "加载更多..."
                                : "已经加载全部", 0xFFAAAAAA, new ButtonClick(
                        listView)));
            } else if (baseData.getClass() == XDataPersonnalRoom.class) {
                // Profile page: the last item is removed. The header (PersonItem, introduction and
                // website button) is added only when the list is then empty, as it is after a
                // reset; later pages only add media.
                XDataPersonnalRoom data = (XDataPersonnalRoom) baseData;
                listView.removeItem(listView.getItemCount() - 1);

                if (listView.getItemCount() == 0) {
                    listView.addItem(new PersonItem(listView, data.nickName,
                            data.PhotoheadUrl == null ? XGlobalData.mImgSmile
                                    : new XImage(data.PhotoheadUrl, true, true),
                            data.picCount, data.fensiCount, data.guanZhuCount,
                            new PersonItemClickListener(listView)));
                    if (data.introduce != null && (!data.introduce.equals(null))) {
                        StaticItem sItem = new StaticItem(listView,
                                data.introduce, 5, 5, 8, 8, AlignType.left);
                        sItem.setTextColor(0xFFAAAAAA);
                        sItem.setBackgroundColor(0xFF303030);
                        sItem.setTextSize(14);
                        listView.addItem(sItem);
                    }
                    // The website button opens the site through ButtonWebClick, which adds a
                    // scheme when one is missing.
                    if (data.website != null && (!data.website.equals(null))) {
                        ButtonItem btnItem = new ButtonItem(listView, null,
                                data.website, -1, new ButtonWebClick(
                                data.website));
                        btnItem.setFullWidth(true);
                        btnItem.setFlagStyle(false);
                        btnItem.getButton().setBoldText(false);
                        btnItem.getButton().setTextSize(12);
                        btnItem.getButton().enableBkColor(0);
                        btnItem.setBkColor(0xFF303030);
                        listView.addItem(btnItem);
                    }
                }

                // The page index and pid cursor advance only for a non-empty page.
                if (data.mediaList.size() > 0) {
                    vectorInfo.pageIndex = pageIndex;
                }

                if (data.mediaList.size() > 0) {
                    vectorInfo.pid = data.mediaList.get(data.mediaList.size() - 1).mediaid;
                }

                fillMediaList(listView, data.mediaList);

                listView.addItem(new ButtonItem(listView, null, data.mediaList
                        .size() < 20 ? "已经加载全部" : "加载更多...", 0xFFAAAAAA,
                        new ButtonClick(listView)));
            } else if (baseData.getClass() == XLandDataPersonnalRoom.class) {
                // Same header logic as the profile branch above, but the content is an image grid
                // from lstImages.
                XLandDataPersonnalRoom data = (XLandDataPersonnalRoom) baseData;
                listView.removeItem(listView.getItemCount() - 1);

                if (listView.getItemCount() == 0) {
                    listView.addItem(new PersonItem(listView, data.nickName,
                            data.PhotoheadUrl == null ? XGlobalData.mImgSmile
                                    : new XImage(data.PhotoheadUrl, true, true),
                            data.picCount, data.fensiCount, data.guanZhuCount,
                            new PersonItemClickListener(listView)));
                    if (data.introduce != null && (!data.introduce.equals(null))) {
                        StaticItem sItem = new StaticItem(listView,
                                data.introduce, 5, 5, 8, 8, AlignType.left);
                        sItem.setTextColor(0xFFAAAAAA);
                        sItem.setBackgroundColor(0xFF303030);
                        sItem.setTextSize(14);
                        listView.addItem(sItem);
                    }

                    if (data.website != null && (!data.website.equals(null))) {
                        ButtonItem btnItem = new ButtonItem(listView, null,
                                data.website, -1, new ButtonWebClick(
                                data.website));
                        btnItem.setFullWidth(true);
                        btnItem.setFlagStyle(false);
                        btnItem.getButton().setBoldText(false);
                        btnItem.getButton().setTextSize(12);
                        btnItem.getButton().enableBkColor(0);
                        btnItem.setBkColor(0xFF303030);
                        listView.addItem(btnItem);
                    }
                }

                if (data.lstImages.size() > 0) {
                    vectorInfo.pageIndex = pageIndex;
                    vectorInfo.pid = data.lstImages.get(data.lstImages.size() - 1).pid;
                }

                // fillImageList binds the grid to the tab and sub-list on screen now.
                fillImageList(listView, data.lstImages, mCurTabIndex,
                        mTabDataVector.get(mCurTabIndex).curSel);

                listView.addItem(new ButtonItem(listView, null, data.lstImages
                        .size() < 20 ? "已经加载全部" : "加载更多...", 0xFFAAAAAA,
                        new ButtonClick(listView)));
            } else if (baseData.getClass() == XDataUserList.class) {
                // User list: the trailing item is removed only if it is a ButtonItem, so the tab 5
                // search header survives.
                XDataUserList ulist = (XDataUserList) baseData;

                BaseItem baseItem = listView.getItem(listView.getItemCount() - 1);
                if (baseItem != null && baseItem.getClass() == ButtonItem.class) {
                    listView.removeItem(baseItem);
                }

                if (ulist.userList.size() > 0) {

                    String page = "browser/getuserphoto.jsp?";
                    for (int i = 0; i < ulist.userList.size(); i++) {
                        XDataUser user = ulist.userList.get(i);

                        String buttonValue = null;
                        // The user's own entry gets no follow button; other entries show following
                        // or follow according to guanZhu.
                        if (user.userId.compareTo(XGlobalData.uid) == 0) {// 判断是否是本人的资料
                            buttonValue = null;// 返回null 隐藏关注
                        } else {
                            if (user.guanZhu)
                                buttonValue = "关注中";
                            else
                                buttonValue = "关注";
                        }
                        // A missing or empty header URL is replaced by one pointing to the
                        // service's user-photo endpoint for that user id.
                        if (user.headerUrl == null
                                || (user.headerUrl.compareTo("") == 0)) {
                            user.headerUrl = XGlobalData.service + page
                                    + "sid=" + XGlobalData.sid + "&" + "ver="
                                    + XGlobalData.ver + "&" + "uid="
                                    + user.userId + "&" + "cid="
                                    + XGlobalData.cid + "&" + "vid="
                                    + XGlobalData.vid;
                        }
                        // Followed users get a grey button with UI-colour text, and others a
                        // UI-colour button with white text.
                        UserItem uItem = new UserItem(
                                listView,
                                user.nickName,
                                ulist.tag == 1 ? user.userName : "",
                                buttonValue,
                                user.guanZhu ? 0xFFCCCCCC : XGlobalData.sUIColor,
                                user.headerUrl == null ? XGlobalData.mImgSmile
                                        : new XImage(user.headerUrl, true, true,
                                        XGlobalData.mImgSmile.getBitmap()),
                                new UserClickItemListener(user));

                        uItem.getButton().setTitleColor(
                                user.guanZhu ? XGlobalData.sUIColor
                                        : 0xFFFFFFFF);
                        uItem.getButton().setBoldText(false);
                        listView.addItem(uItem);
                    }
                }

                if (ulist.userList.size() > 0) {
                    vectorInfo.pageIndex = pageIndex;
                }

                // Only search replies (tag 1) get a load-more button, so the recommended-user list
                // ends without one.
                if (ulist.tag == 1) {
                    listView.addItem(new ButtonItem(listView, null,
                            ulist.userList.size() < 20 ? "已经加载全部" : "加载更多...",
                            0xFFAAAAAA, new ButtonClick(listView)));
                }
            }
        } catch (Exception e) {
            // Any exception while building ends the append without the final redraw request.
            e.printStackTrace();
            return;
        }
        listView.postInvalidate();
    }

    // 先取网络定位的最后位置，取不到再取GPS的
    public Location getLocationPrivider(LocationManager lm) {
        // Tries the network provider first, then GPS. A failure such as missing location
        // permission is shown in a toast, and null is returned.
        Location retLocation = null;

        try {
            retLocation = lm
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (retLocation == null) {
                retLocation = lm
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        return retLocation;
    }

    /**
     * Runs on LocalTask's worker thread. It stores the coordinates and asks Android's Geocoder for
     * city and province. If mArea is still empty, it also asks ServiceXml for an address; city and
     * province names pass through reduceAreaExt. An exception is logged and leaves the fields as
     * far as they got.
     */
    private void processLocationUpdated(Location location) {
        if (location != null) {
            try {
                mLatitude = String.valueOf(location.getLatitude());
                mLongitude = String.valueOf(location.getLongitude());
                currentGeoPoint = getGeoByLocation(location);

                // 逆地理编码简单说，就是把地理坐标转换成文字地址，如我们根据纬度和经度信息，获取所在地以帮助程序进行地理位置信息分享。
                getAddressbyGeoPoint(currentGeoPoint);

                // getAddressbyGeoPoint never writes mArea, so the service lookup runs whenever the
                // area has been cleared, as getAreaListener does.
                if ((mArea == null)||(mArea.trim().equals(""))) {
                    XDataAddress dataAdress = ServiceXml.GetAddressByLatLon(
                            mLongitude, mLatitude);
                    if (dataAdress != null) {
                        if (dataAdress.address != null){
                            mArea = dataAdress.address;
                        }
                        if (dataAdress.LocalityName != null){
                        	mCity = reduceAreaExt(dataAdress.LocalityName);
                        }
                        if (dataAdress.AdministrativeAreaName != null){
                        	mProvince = reduceAreaExt(dataAdress.AdministrativeAreaName);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cuts a place name at its first 市 and then at its first 省, keeping what comes before each.
     * 北京市 gives 北京, 广东省 gives 广东, and 广东省广州市 gives 广东 after both cuts. A name with neither
     * character is returned whole, and a null name throws, which the callers catch.
     */
    String reduceAreaExt(String src)
    {
	String strret = null; 
	int index = src.indexOf("市");
	if (index == -1) 
	    index = src.length();	
	strret = src.substring(0,index);
	
	index = strret.indexOf("省");
	if (index == -1) 
	    index = strret.length();
	strret = strret.substring(0,index);
	
	return strret; 
    }
    
    // 把经纬度转换成以百万分之一度为单位的坐标
    private Point getGeoByLocation(Location location) {
        Point gp = null;

        if (location != null) {
            try {

                double geoLatitude = location.getLatitude() * 1E6;
                double geoLongitude = location.getLongitude() * 1E6;

                // x holds latitude and y longitude; the cast truncates, so 12.5 degrees becomes
                // 12500000.
                gp = new Point((int) geoLatitude, (int) geoLongitude);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return gp;
    }

    // 根据坐标得到地址信息（根据经度和纬度确定唯一地址）
    public void getAddressbyGeoPoint(Point gp) {
        try {
            if (gp != null) {
                Geocoder gc = new Geocoder(this, Locale.getDefault());

                // Undoes getGeoByLocation, turning x back into latitude and y into longitude;
                // anything below a millionth of a degree was already lost to truncation.
                double geoLatitude = gp.x / 1E6;
                double geoLongitude = gp.y / 1E6;

                // Only one address is requested. The lookup may wait on the network and is called
                // here from processLocationUpdated on the LocalTask thread.
                List<Address> lstAddress = gc.getFromLocation(geoLatitude,
                        geoLongitude, 1);
                StringBuilder sb = new StringBuilder();
                if (lstAddress != null && lstAddress.size() > 0) {
                    Address adsLocation = lstAddress.get(0);

                    for (int i = 0; i < adsLocation.getMaxAddressLineIndex() + 1; i++) {
                        sb.append(adsLocation.getAddressLine(i));
                    }

                    // A null locality makes reduceAreaExt throw, and the catch below then leaves
                    // city and province as they were.
                    mCity = reduceAreaExt(adsLocation.getLocality());
                    mProvince = reduceAreaExt(adsLocation.getAdminArea());

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Width of the slide-out pad and the distance the content slides: 80 percent of the screen, so
     * 576 pixels on a 720-pixel-wide screen.
     */
    protected int leftPadWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int w = dm.widthPixels;
        return (int) (w * 0.8f);
    }

    /**
     * Builds the screen in absolute positions: a 44-pixel title bar at the top, the lists below
     * it, and a 44-pixel bottom bar at the end of the content height. The content height is the
     * screen height less Util.SYS_TASK_BAR_HEIGHT. For a content height of 700, the lists are 612
     * pixels tall from y 44, and the bottom bar starts at y 656.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int contentViewHight = dm.heightPixels - Util.SYS_TASK_BAR_HEIGHT;
        int bottomViewHight = 44;
        int titleBarHight = 44;

        mTitleBar = new XTitleBarView(this, this);
        mTitleBar.setItemWidth(75);
        AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.FILL_PARENT, titleBarHight, 0, 0);
        mAbsLayout.addView(mTitleBar, param);

        AbsoluteLayout.LayoutParams listViewParams = new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.FILL_PARENT, contentViewHight - bottomViewHight
                - titleBarHight, 0, titleBarHight);

        // The lists are added after the title bar, so it is brought to the front again.
        initTabDataVector(listViewParams);

        mAbsLayout.bringChildToFront(mTitleBar);

        mBottomView = new XBottomView(this, bottomListner);
        AbsoluteLayout.LayoutParams param1 = new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.FILL_PARENT, bottomViewHight, 0, contentViewHight
                - bottomViewHight);
        mAbsLayout.addView(mBottomView, param1);

        // The color picker covers the whole content area and starts hidden.
        mColorView = new XColorView(this, new XColorPickerViewListner());

        int colorViewSize = Math.min(dm.widthPixels, dm.heightPixels);
        AbsoluteLayout.LayoutParams param2 = new AbsoluteLayout.LayoutParams(
                dm.widthPixels, contentViewHight, 0, 0);
        mAbsLayout.addView(mColorView, param2);

        mColorView.setVisibility(View.GONE);
        mEditView = new XXTEditText(this);

        // The pad goes into mRoot first and mAbsLayout after it, so the main content covers the
        // pad until bottomListner slides it aside.
        AbsoluteLayout mRoot = new AbsoluteLayout(this);
        mMainPadView = new XMainPadView(this, mainPadListener, leftPadWidth());

        AbsoluteLayout.LayoutParams param3 = new AbsoluteLayout.LayoutParams(
                dm.widthPixels, contentViewHight, 0, 0);
        mRoot.addView(mMainPadView, param3);
        setContentView(mRoot);
        AbsoluteLayout.LayoutParams param4 = new AbsoluteLayout.LayoutParams(
                dm.widthPixels, contentViewHight, 0, 0);
        mRoot.addView(mAbsLayout, param4);

        // mCurTabIndex is 7 here, so launch opens tab 7 sub-list 0 and requests its first page.
        showListView(mCurTabIndex, 0);

        updateTitleViewState();

        // Users who are not signed in are invited to log in; the first button opens LoginPage.
        if (!XGlobalData.sRegistFlag) {
            Util.showQueryDlg(MainPage.this,
                    "欢迎来到图兜,这是一款简单有趣的游迹摄影分享应用!\n" + "登录使用吧!",
                    "", "登录", "取消", null, mLoginAlertListener);
        }
    }

    /**
     * Frees every list's bitmaps through releaseBitmapStrong before the page is destroyed.
     */
    @Override
    protected void onDestroy() {
        for (int i = 0; i < mTabDataVector.size(); i++) {
            for (int j = 0; j < mTabDataVector.get(i).dataInfos.length; j++) {
                mTabDataVector.get(i).dataInfos[j].listView
                        .releaseBitmapStrong();
            }
        }

        super.onDestroy();
    }

    // ~~~~~~~~~~~~~~~~~~ Region Actions override.
    // ~~~~~~~~~~~~~~~~~~~~
    @Override
    public void OnLeftSoft() {
        super.OnLeftSoft();
    }

    @Override
    public void OnRightSoft() {
        // The right soft key first closes an open color picker. Otherwise it asks whether to exit,
        // with a checkbox for deleting cached files that mDeleteFileListener reads.
        if (mColorView.getVisibility() == View.VISIBLE) {
            mColorView.setVisibility(View.GONE);
        } else {
            super.OnRightSoft();
            mCheckBox = new CheckBox(MainPage.this);
            mCheckBox.setText("一键删除缓存文件");
            Util.showQueryDlg(MainPage.this, "是否退出图兜?", "提示", "是", "否",
                    mCheckBox, mDeleteFileListener);
        }

    }

    // ~~~~~~~~~~~~~~~~ end of Region Callback ~~~~~~~~~~~~~~~~~~~~~~~~~~
    // Region Members ~~~~~~~~~~~~~~~~~~~~~~~~~~
    XColorView mColorView = null;

    /**
     * Slide-out pad lying under mAbsLayout.
     */
    XMainPadView mMainPadView = null;
    IMainPadViewListener mainPadListener = new IMainPadViewListener() {
        @Override
        public void OnMainPadItemClicked(XMainPadView view, int index) {
            // Pad items 0, 1 and 4 need a signed-in user; other items switch tabs directly.
            if (!XGlobalData.sRegistFlag
                    && (index == 0 || index == 1 || index == 4)) {
                Util.showQueryDlg(MainPage.this, "您需要登录以后才能使用此功能", "", "登录",
                        "取消", null, mLoginAlertListener);
                return;
            }

            showListView(index, -1);
            // Runs the bottom bar's left action, which toggles the slide position of the content.
            bottomListner.OnLeftItemClicked(mBottomView);
        }

        @Override
        public void OnMainPadRightClicked(XMainPadView view) {
            bottomListner.OnLeftItemClicked(mBottomView);
        }
    };

    Util.OnQueryDlgListener mLoginAlertListener = new Util.OnQueryDlgListener() {
        @Override
        public void onButtonSelected(DialogInterface dlg, int ret) {
            dlg.dismiss();

            // Button 1 is the first button, the one labelled for logging in.
            if (ret == 1) {
                MainActivity.main.startNewPage(MainPage.this, LoginPage.class, null);
            }
        }
    };

    /**
     * Bottom bar actions; extended records whether mAbsLayout is currently slid aside.
     */
    IBottomViewListener bottomListner = new IBottomViewListener() {

        boolean extended = false;

        @Override
        public void OnLeftItemClicked(XBottomView view) {
            // The content slides from 0 to leftPadWidth, or back, over 200 ms, and fillAfter keeps
            // it at the end position.
            int startX = extended ? leftPadWidth() : 0;
            int endX = extended ? 0 : leftPadWidth();

            TranslateAnimation anim = new TranslateAnimation(startX, endX, 0, 0);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setDuration(200);
            anim.setFillAfter(true);
            mAbsLayout.startAnimation(anim);

            extended = !extended;
            // While the content is slid aside, the title bar, the bottom bar and the visible list
            // ignore input.
            mTitleBar.userInterectEnabled = !extended;
            mBottomView.userInterectEnabled = !extended;
            getListView(mCurTabIndex, -1).userInterectEnabled = !extended;
        }

        // Opens the camera with the current location, as bottom tab 2 does.
        @Override
        public void OnCenterItemClicked(XBottomView view) {
            Bundle bundle = new Bundle();
            bundle.putString("classname", "");// 图片分类
            bundle.putString("city", mCity); // 城市
            bundle.putString("lat", mLatitude); // 纬度
            bundle.putString("lon", mLongitude); // 经度
            bundle.putString("province", mProvince); // 省份
            bundle.putString("area", mArea); // 地址
            UploadPage.gMediaPage = null;
            MainActivity.main.startNewPage(MainPage.this, CameraPage.class,
                    bundle);
        }

        // MyTravalPage needs a signed-in user.
        @Override
        public void OnRightItemClicked(XBottomView view) {
            if (!XGlobalData.sRegistFlag) {
                Util.showQueryDlg(MainPage.this, "您需要登录以后才能使用此功能", "", "登录",
                        "取消", null, mLoginAlertListener);
                return;
            }

            MainActivity.main.startNewPage(MainPage.this, MyTravalPage.class, null);
        }
    };

    /**
     * Posts the location timeout on the UI thread.
     */
    Handler mTimerHander = new Handler();
    // 定位超时后停止定位并刷新
    Runnable mTimerTask = new Runnable() {

        @Override
        public void run() {
            // Acts only if the request is still running and no address lookup has started. After a
            // successful lookup, localHandle has already cleared mLocationManager01, so the late
            // timeout does nothing.
            if (mLocationManager01 != null && getAddressThread == null) {
                mLocationManager01.removeUpdates(mLocationListener);
                mLocationManager01 = null;
                if (mAreaOption != null) {
		    
                    // The area option shows the address, or a prompt to tap for location.
                    if (mArea.equals(""))
                	mAreaOption.setTitle("点击获取位置信息");
                    else
                	mAreaOption.setTitle(mArea);
                }               
                if (mArea.equals(""))
                    Toast.makeText(MainPage.this, "没有获取到您的位置,请重试!",
                		   Toast.LENGTH_SHORT).show();
		
		// Tab 1 is reloaded with its loading state set, even when no address was found.
		int titleIndex = mTabDataVector.get(1).curSel;
                mTabDataVector.get(1).dataInfos[titleIndex].refreshFlag = true;
                beginHttpTask(1, titleIndex, 1, true);
            }
        }

    };

    // ~~~~~~~~~~~~~~~~~~~~~~~~~~ Region LocalTask
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

    class LocalTask implements Runnable {
        /**
         * LocalTask runs processLocationUpdated off the UI thread, then sends its code to
         * localHandle so the UI work happens on the main thread.
         */
        int what;

        public LocalTask(int nwhat) {
            what = nwhat;
        }

        @Override
        public void run() {
            if (mLocation01 != null) {
                processLocationUpdated(mLocation01);
            }

            // The message goes out even without a fix, so localHandle resets the request state
            // after every run.
            Message msg = Message.obtain(localHandle, what);
            localHandle.sendMessage(msg);
        }
    }

    Handler localHandle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Clearing both references lets getAreaListener start a new request and lets the
            // listener accept fixes again.
            mLocationManager01 = null;
            getAddressThread = null;

            // Code 1001 refreshes quietly; 1002, the code getAreaListener sets, also shows the
            // address or a retry hint in a toast.
            if (msg.what == 1001) {
		if (mAreaOption != null) {
                    
                    if (mArea.equals(""))
                	mAreaOption.setTitle("点击获取位置信息");
                    else
                	mAreaOption.setTitle(mArea);
                }
		
		int titleIndex = mTabDataVector.get(1).curSel;
                mTabDataVector.get(1).dataInfos[titleIndex].refreshFlag = true;
                beginHttpTask(1, titleIndex, 1, true);
            }
	    else if (msg.what == 1002) {
		// Same area title update as for 1001, before the toast.
		if (mAreaOption != null) {
                    
                    if (mArea.equals(""))
                	mAreaOption.setTitle("点击获取位置信息");
                    else
                	mAreaOption.setTitle(mArea);
                }
		
                if (mArea.equals(""))
                    Toast.makeText(MainPage.this, "没有获取到您的位置,请稍后重试!",
                		   Toast.LENGTH_SHORT).show();
		else
                    Toast.makeText(MainPage.this, "地址:" + mArea,
                		   Toast.LENGTH_SHORT).show();
		
                int titleIndex = mTabDataVector.get(1).curSel;
                mTabDataVector.get(1).dataInfos[titleIndex].refreshFlag = true;
                beginHttpTask(1, titleIndex, 1, true);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Starts a location lookup from the area option. Area and province are cleared, and the
     * city-class spacer guard is set again. A request starts only when none is running: it asks
     * the network and GPS providers for updates at least 1000 ms apart, with no minimum distance,
     * and posts a 30 s timeout.
     */
    OptionItemListener getAreaListener = new OptionItemListener() {
        @Override
        public void onItemClicked(OptionItem item) {
            mArea = "";
            mProvince = "";
            mSelectFlag = true;
            try {
                if (mLocationManager01 == null) {

                    msgWate = 1002;
                    mLocationManager01 = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    if (mLocationManager01 != null) {
                        mLocationManager01.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER, 1000, 0,
                                mLocationListener);
                        mLocationManager01.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER, 1000, 0,
                                mLocationListener);
                    }

                    mTimerHander.postDelayed(mTimerTask, 30 * 1000);
		    
                }

		// The current sub-list shows its loading state even when a request was already running.
		int titleIndex = mTabDataVector.get(mCurTabIndex).curSel;
                mTabDataVector.get(mCurTabIndex).dataInfos[titleIndex].refreshFlag = true;
                updateTitleViewState();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onEditClicked(OptionItem item) {
        }

        @Override
        public void onButtonClicked(OptionItem item) {
        }

        @Override
        public void onHeaderClicked(OptionItem item) {
        }

    };

    OptionItem mCityItem;
    protected XCityList mCityListData;
    XListDialog m_dlg;

    /**
     * Keeps navigation inside the tab 3 web view and mirrors page loading into that tab's
     * refreshFlag. The title bar thus shows a loading state from page start until finish or error.
     */
    WebViewClient mWebViewClient = new WebViewClient() {
        boolean setState = true;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loadUrl keeps the link in this view instead of handing it to
            // another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            TabInfo tab = mTabDataVector.get(3);
            tab.dataInfos[tab.curSel].refreshFlag = true;
            updateTitleViewState();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            TabInfo tab = mTabDataVector.get(3);
            tab.dataInfos[tab.curSel].refreshFlag = false;
            updateTitleViewState();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // An error ends the loading state and shows the description in a toast when one is
            // given.
            TabInfo tab = mTabDataVector.get(3);
            tab.dataInfos[tab.curSel].refreshFlag = false;
            updateTitleViewState();
            if (description != null) {
                Toast.makeText(MainPage.this, description, Toast.LENGTH_SHORT).show();
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    };

    /**
     * Shared by the lists created with a listener: releasing a pull refresh clears the cursors and
     * reloads page 1 of the visible sub-list.
     */
    XListViewListener mListViewListener = new XListViewListener() {
        @Override
        public void onRefreshUpRelease(XListView listView) {
            BaseItemVectorInfo info = getDataInfo(mCurTabIndex, -1);
            if (info != null) {
                info.refreshFlag = true;
                info.pid = "";
                info.time = "";
                beginHttpTask(mCurTabIndex, -1, 1, true);
            }
        }

        // The list asks this whether the visible sub-list is loading; an out-of-range selection
        // reports false.
        @Override
        public boolean IsLoadingState() {
            BaseItemVectorInfo info = getDataInfo(mCurTabIndex, -1);
            return info != null ? info.refreshFlag : false;
        }
    };

    /**
     * Takes the first fix that arrives while no address lookup runs, stops further updates and
     * starts LocalTask with msgWate on a new thread.
     */
    LocationListener mLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            // Fixes that arrive during a lookup are dropped.
            if (getAddressThread == null) {
                mLocation01 = location;
                if (mLocationManager01 != null) {
                    mLocationManager01.removeUpdates(mLocationListener);
                }
                if (mLocation01 != null) {
                    getAddressThread = new Thread(new LocalTask(msgWate));
                    getAddressThread.start();
                }
            }

        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    };

    CommentItemListener mListener = null;

    /**
     * Reply to a follow or unfollow request from UserClickItemListener. The UserItem travels in
     * extData, and a result of "0" flips the user's guanZhu and redraws the button.
     */
    class FollowUserTaskHandler extends Handler {
        int tabIndex;
        int titleIndex;

        public FollowUserTaskHandler(int tabIndex, int titleIndex) {
            this.tabIndex = tabIndex;
            this.titleIndex = titleIndex;
        }

        @Override
        public void handleMessage(Message msg) {
            XTaskData taskData = null;
            Bundle b = msg.getData();
            if (b != null) {
                taskData = (XTaskData) b.getSerializable("result");
            }

            if (taskData != null && taskData.resultData != null) {
                switch (msg.what) {
                    case XTask.XTASK_ID_RECORD_GOOD_FRIEND: {
                        XListView listView = getListView(tabIndex, titleIndex);
                        if (listView != null) {
                            XDataResult data = (XDataResult) taskData.resultData;
                            UserItem item = (UserItem) taskData.extData;
                            item.setLoadingState(false);
                            listView.postInvalidate();
                            // The result is compared as trimmed text, so " 0 " also counts as
                            // success.
                            if (data.result.trim().compareTo("0") == 0) {
                                UserClickItemListener userItemListener = (UserClickItemListener) item
                                        .getListener();
                                // The flag is flipped on the XDataUser held by the item's
                                // listener, the same object the next tap reads.
                                userItemListener.mUser.guanZhu = !userItemListener.mUser.guanZhu;
                                boolean guanzhu = userItemListener.mUser.guanZhu;

                                item.setButtonState(guanzhu ? "关注中" : "关注",
                                        guanzhu ? 0xFFCCCCCC : 0xFF00B627);
                                item.getButton().setTitleColor(
                                        guanzhu ? 0xFF444444 : 0xFFFFFFFF);
                                listView.postInvalidate();
                            }
                            // With the list found, the switch ends and super.handleMessage runs;
                            // without it, the method returns at once.
                            break;
                        }
                        return;
                    }
                    default:
                        break;
                }
                super.handleMessage(msg);
            } else {
                // On failure the item leaves its loading state so the user can tap again.
                if (taskData != null && taskData.extData != null) {
                    ((UserItem) taskData.extData).setLoadingState(false);
                }
                Toast.makeText(MainPage.this,
                        Util.getErrorMessage(1),
                        Toast.LENGTH_SHORT).show();
                Log.d("tag", "taskData is null");
            }
        }
    }

    class UserClickItemListener extends UserItemListener {
        /**
         * Shared with FollowUserTaskHandler, which toggles guanZhu after a successful request.
         */
        public XDataUser mUser;

        UserClickItemListener(XDataUser user) {
            mUser = user;
        }

        @Override
        public void onHeaderClick(UserItem item) {
            Bundle bundle = new Bundle();
            bundle.putString("uid", mUser.userId);
            MainActivity.main.startNewPage(MainPage.this, PersonPage.class,
                    bundle);
        }

        @Override
        public void onButtonClick(UserItem item) {
            // The loading state goes on before the request, and FollowUserTaskHandler turns it
            // off.
            item.setLoadingState(true);
            if (mUser.userId != null) {
                // 关注
                int tabIndex = mCurTabIndex;
                int titleIndex = mTabDataVector
                        .get(tabIndex).curSel;
                // Sends 1 to follow a user not yet followed and 2 to unfollow one already
                // followed.
                XTask.careUser(mUser.userId,
                        !mUser.guanZhu ? 1 : 2, new FollowUserTaskHandler(
                                tabIndex, titleIndex), item);
            }
        }
    }

    /**
     * Grid listener for profile images and follow-activity grids: a tap opens the media page, and
     * a finished download clears the captured sub-list's refreshFlag.
     */
    class PersonImgListItemClickListener extends ImgListItemListener {
        Vector<XDataImage> mData = new Vector<XDataImage>();
        int tabIndex;
        int titleIndex;

        PersonImgListItemClickListener(Vector<XDataImage> data, int tabIndex,
                                       int titleIndex) {
            mData = data;
            this.tabIndex = tabIndex;
            this.titleIndex = titleIndex;
        }

        @Override
        public void OnClick(ImgListItem item, int imgIndex) {
            Bundle bundle = new Bundle();
            bundle.putString("pid", mData.get(imgIndex).pid);
            MainActivity.main.startNewPage(MainPage.this, MediaPage.class,
                    bundle);
        }

        @Override
        public void OnImageRedownloadCompleted(ImgListItem item) {
            mTabDataVector
                    .get(tabIndex).dataInfos[titleIndex].refreshFlag = false;
            updateTitleViewState();
        }
    }

    /**
     * Reply to a mail deletion; extData carries the MailItem to remove.
     */
    class DelMailTaskHandler extends Handler {
        int tabIndex;
        int titleIndex;

        public DelMailTaskHandler(int tabIndex, int titleIndex) {
            this.tabIndex = tabIndex;
            this.titleIndex = titleIndex;
        }

        @Override
        public void handleMessage(Message msg) {
            XTaskData taskData = null;
            Bundle b = msg.getData();

            if (b != null) {
                taskData = (XTaskData) b.getSerializable("result");
            }

            if (taskData != null && taskData.resultData != null) {
                switch (msg.what) {
                    case XTask.XTASK_ID_DELETE_MAIL: {
                        XListView listView = getListView(tabIndex, titleIndex);
                        if (listView != null) {

                            listView.setLoadingState(false);
                            XGoodResult res = (XGoodResult) taskData.resultData;
                            // A result of -1 means failure: the item leaves its loading state and
                            // a toast is shown.
                            if (res == null || res.result == -1) {
                                ((MailItem) taskData.extData).setLoadingState(false);
                                Toast.makeText(MainPage.this, "删除私信失败", Toast.LENGTH_SHORT).show();
                                break;
                            }

                            MailItem item = (MailItem) taskData.extData;
                            listView.removeItem(item);
                            // The list ends in its load-more button, so the last mail gone leaves one item.
                            if (listView.getItemCount() == 1) {
                                listView.addItem(0, new StaticItem(listView, "目前你还没有邮件", 10, 10, 10, 10, AlignType.center));
                            }

                            listView.postInvalidate();
                        }
                        return;
                    }

                    default:
                        break;
                }
                super.handleMessage(msg);
            } else {
                Toast.makeText(MainPage.this, Util.getErrorMessage(1), Toast.LENGTH_SHORT)
                        .show();
                Log.d("tag", "taskData is null");
            }
        }
    }

    /**
     * Null until the first search; while it is null, beginHttpTask builds only the search header
     * for tab 5.
     */
    String searchUserKey = null;
    ProgressDialog dialog = null;

    /**
     * Builds the XML body of a user search: the key, the page index and the page size, each in its
     * own CDATA element inside one xxtd element. Key bob, page 2 and size 20 put bob, 2 and 20
     * into those three elements in that order. searchUserKey must be non-null.
     */
    private String getPostString(int pageindex, int pagenum) {
        // "]]>" would end the CDATA section early, so it is split across two sections
        String s = "";
        s += "<xxtd>";
        s += "<username><![CDATA[" + searchUserKey.replace("]]>", "]]]]><![CDATA[>") + "]]>" + "</username>";
        s += "<pageindex><![CDATA[" + pageindex + "]]>" + "</pageindex>";
        s += "<pagenum><![CDATA[" + pagenum + "]]>" + "</pagenum>";
        s += "</xxtd>";
        return s;
    }

    /**
     * Alert with one button; AlertDialog closes itself when the button is tapped, so the click
     * handler is empty.
     */
    private void showDialog(String mess) {
        new AlertDialog.Builder(this).setTitle("提示").setMessage(mess)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    class ActiveItemClickedListener extends OptionItemListener {
        XActivity mMsgData;
        int mactiveflag = 0;// 0 旅图分类 1 活动分类

        public ActiveItemClickedListener(XActivity msgData, int flag) {
            mMsgData = msgData;
            mactiveflag = flag;
        }

        @Override
        public void onEditClicked(OptionItem item) {
        }

        @Override
        public void onHeaderClicked(OptionItem item) {
        }

        @Override
        public void onButtonClicked(OptionItem item) {
        }

        /**
         * Opens ActiveMediaPage with the activity and the current location, passing mactiveflag
         * through as activeflag.
         */
        @Override
        public void onItemClicked(OptionItem item) {
            if (mMsgData != null) {
                Bundle bundle = new Bundle();
                bundle.putString("classname", mMsgData.name);// 图片分类
                bundle.putInt("uploadflag", mMsgData.uploadflag);// 上传方式
                bundle.putInt("activeflag", mactiveflag);// 活动分类
                bundle.putString("city", mCity);// 城市
                bundle.putString("province", mProvince);// 省份
                bundle.putString("area", mArea);// 地址
                bundle.putString("lat", mLatitude);// 纬度
                bundle.putString("lon", mLongitude);// 经度
                MainActivity.main.startNewPage(MainPage.this, ActiveMediaPage.class, bundle);

            }
        }
    }

    /**
     * Opens CityClassPage for one city from the city list, passing only its city and province.
     */
    class ActiveCityClickedListener extends OptionItemListener {
        Area mMsgData;

        public ActiveCityClickedListener(Area msgData) {
            mMsgData = msgData;
        }

        @Override
        public void onEditClicked(OptionItem item) {
        }

        @Override
        public void onHeaderClicked(OptionItem item) {
        }

        @Override
        public void onButtonClicked(OptionItem item) {
        }

        @Override
        public void onItemClicked(OptionItem item) {
            if (mMsgData != null) {
                Bundle bundle = new Bundle();
                bundle.putString("city", mMsgData.city);// 城市
                bundle.putString("province", mMsgData.province);// 省份
                MainActivity.main.startNewPage(MainPage.this, CityClassPage.class, bundle);

            }
        }
    }

    /**
     * Opens the adviseUrl link of an XDataMediaList page when its image is tapped.
     */
    class AdviseLogItemListener extends ImageItemListener {
        String strUrl;

        AdviseLogItemListener(String url) {
            strUrl = url;
        }

        @Override
        public void OnClick(ImageItem item, Object data) {
            MainActivity.main.startBrowser(MainPage.this, strUrl);
        }
    }

    /**
     * Load-more button. Its load state blocks repeated taps, and the next page of the visible
     * sub-list is requested without reset. TaskHandler resets the button if the request fails.
     */
    class ButtonClick extends ButtonItemListener {
        XListView mlistView;

        public ButtonClick(XListView listView) {
            mlistView = listView;
        }

        @Override
        public void onClick(ButtonItem item) {
            if (!item.getLoadState()) {
                item.setLoadState(true);
                BaseItemVectorInfo info = getDataInfo(mCurTabIndex, -1);
                if (info != null) {
                    info.loadMoreFlag = true;
                    // -1 for both indexes means the selected sub-list and the page after its last
                    // loaded one.
                    beginHttpTask(mCurTabIndex, -1, -1, false);
                }
            }
        }
    }

    /**
     * Opens a profile website in the browser.
     */
    class ButtonWebClick extends ButtonItemListener {
        String m_webSite = "";

        ButtonWebClick(String website) {
            boolean hasScheme = website.toLowerCase().startsWith("http://") || website.toLowerCase().startsWith("https://");
            m_webSite = hasScheme ? website : "http://" + website;
        }

        @Override
        public void onClick(ButtonItem item) {
            MainActivity.main.startBrowser(MainPage.this, m_webSite);
        }
    }

    /**
     * Progress dialog shown while DeleteTmpFile runs; handler closes it.
     */
    ProgressDialog mDelProgressDlg = null;

    /**
     * Message 1, sent by DeleteTmpFile, closes the progress dialog and exits the app on the UI
     * thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (mDelProgressDlg != null)
                    mDelProgressDlg.dismiss();

                MainActivity.main.ExitApp();
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Exit dialog. On yes, a checked box deletes the temp folder on a worker thread before
     * exiting; otherwise the app exits at once.
     */
    Util.OnQueryDlgListener mDeleteFileListener = new Util.OnQueryDlgListener() {

        @Override
        public void onButtonSelected(DialogInterface dlg, int ret) {
            dlg.dismiss();
            if (ret == 1) { // 退出
                if (mCheckBox.isChecked()) {
                    mDelProgressDlg = ProgressDialog.show(MainPage.this, "提示",
                            "正在删除缓存文件...");
                    new Thread(new DeleteTmpFile()).start();
                } else {
                    MainActivity.main.ExitApp();
                }
            }
        }
    };
    /**
     * OnRightSoft creates it each time the exit dialog opens, and mDeleteFileListener reads it.
     */
    CheckBox mCheckBox = null;

    /**
     * Logout: closes all pages, marks the next start as a first run, clears the uid and the
     * registered flag, resets XTask's first-task state, then opens a fresh MainPage.
     */
    Util.OnQueryDlgListener mDeleteListener = new Util.OnQueryDlgListener() {

        @Override
        public void onButtonSelected(DialogInterface dlg, int ret) {
            dlg.dismiss();
            if (ret == 1) {
                MainActivity.main.finishAllPage();
                StartView.bSV_First = true;// 第一次进入图兜

                // Each cleared value is handed to MainActivity's write method right after it
                // changes, before the new MainPage starts.
                XGlobalData.uid = "";
                XTask.firsttaskstate = 0;
                MainActivity.main.writeUid(XGlobalData.uid);
                XGlobalData.sRegistFlag = false;
                MainActivity.main.writeRegist(XGlobalData.sRegistFlag);
                MainActivity.main.startNewPage(MainPage.this, MainPage.class, null);
            }
        }

    };

    /**
     * Opens UserListPage with type 6 for the signed-in uid when button 1 is chosen.
     */
    Util.OnQueryDlgListener mContactListener = new Util.OnQueryDlgListener() {

        @Override
        public void onButtonSelected(DialogInterface dlg, int ret) {
            dlg.dismiss();
            if (ret == 1) {
                Bundle b = new Bundle();
                b.putString("uid", XGlobalData.uid);
                b.putInt("type", 6);
                MainActivity.main.startNewPage(MainPage.this, UserListPage.class, b);
            }
        }

    };

}
