/*
 * Runs each network request to the backend on its own thread and hands the parsed result back to a
 * caller-supplied Handler. Every public static factory fills one XTask with the arguments its
 * request needs, tags it with an XTASK_ID, and passes it to runTask. runTask gates all requests
 * behind a one-time first connection, tracked in the static firsttaskstate. While that connection
 * is pending, the first waiting task is parked in backTask; TaskHandler either starts it or
 * answers it with an empty result. run() maps the id to one ServiceXml call and posts an XTaskData
 * whose Message.what is the same id, and UploadWriteData streams upload bodies as length-prefixed
 * XML followed by image files.
 */
package com.milelix.task;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.milelix.activity.MainActivity;
import com.milelix.data.ServiceXml;
import com.milelix.data.XData;
import com.milelix.image.XImage;
import com.milelix.ui.item.UploadDataItem;
import com.milelix.ui.page.Page;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class XTask implements Runnable {

	/**
	 * Each id is both the selector for the ServiceXml call in run() and the Message.what value the
	 * caller's handler receives, so receivers switch on these same constants.
	 */
	public static final int XTASK_ID_FIRST_CONN = 100;
	public static final int XTASK_ID_PHOTO_MAIN = 101;
	public static final int XTASK_ID_USER_REGIST = 102;
	public static final int XTASK_ID_SHOW_MEDIA = 103;
	public static final int XTASK_ID_USER_PHOTO = 104;
	public static final int XTASK_ID_ARTICLE_PRAISE_LIST = 105;
	public static final int XTASK_ID_PERSONAL_ROOM = 106;
	public static final int XTASK_ID_ARTICLE_PRAISE = 107;
	public static final int XTASK_ID_ARTICLE_COMMENT = 108;
	public static final int XTASK_ID_REPORT_ILLEGAL = 109;
	public static final int XTASK_ID_SHIELD_USER = 110;
	public static final int XTASK_ID_DELETE_ARTICLE = 111;
	public static final int XTASK_ID_ARTICLE_COMMENT_LIST = 112;
	public static final int XTASK_ID_UPLOAD_WEIBO = 113;
	public static final int XTASK_ID_LOGIN = 114;
	public static final int XTASK_ID_UPLOAD_ADDRESSBOOK = 115;
	public static final int XTASK_ID_SHOW_ADDRESSBOOK = 116;
	public static final int XTASK_ID_RECORD_GOOD_FRIEND = 117;
	public static final int XTASK_ID_SEARCH_USER_POST = 118;
	public static final int XTASK_ID_SUBSCIBE_MAIN = 119;
	public static final int XTASK_ID_GUANZHU_MOREUSER = 120;
	public static final int XTASK_ID_PERSONAL_FENSILIST = 121;
	public static final int XTASK_ID_PERSONAL_GUANZHULIST = 122;
	public static final int XTASK_ID_USER_MEDIALIST = 123;
	public static final int XTASK_ID_DELETE_ARTICLECOMMENT = 124;
	public static final int XTASK_ID_UPLOAD_COMMONT = 125;
	public static final int XTASK_ID_UPLOAD_MEDIA = 126;
	public static final int XTASK_ID_SHOW_GROUPIMAGE = 127;
	public static final int XTASK_ID_QQWEIBO_AUTH_FIRST = 128;
	public static final int XTASK_ID_CATCODE_MORELIST = 129;
	public static final int XTASK_ID_SYSMEDIA_LIST = 130;
	public static final int XTASK_ID_SYSMAIL_RECVT = 131;
	public static final int XTASK_ID_DELETE_MAIL = 132;
	public static final int XTASK_ID_DYYAMIC_MAIN = 133;
	public static final int XTASK_ID_GET_NOTIFY = 134;
	public static final int XTASK_ID_UPDATE_USERINFO = 135;
	public static final int XTASK_ID_WEIBO_AUTH = 136;
	public static final int XTASK_ID_RECOMMEND_USER = 137;
	public static final int XTASK_ID_GETUS_USERINFO = 138;
	public static final int XTASK_ID_WEIBO_LOGIN = 139;
	public static final int XTASK_ID_FIND_PASSWD = 140;
	public static final int XTASK_ID_RECORDFEED_BACK = 141;
	public static final int XTASK_ID_ABOUT_INFO = 142;
	public static final int XTASK_ID_UPDAT_SOFTWARE = 143;
	public static final int XTASK_ID_CANCEL_WEIBO = 144;
	public static final int XTASK_ID_ACTIVITYLIST = 145;
	public static final int XTASK_ID_GETACTIVITYMEDIA = 146;
	public static final int XTASK_ID_GETCITYMEDIA = 147;
	public static final int XTASK_ID_GETCITYCLASSLIST = 148;
	public static final int XTASK_ID_GETCITYLIST = 149;
	public static final int XTASK_ID_GETACTIVITYPOBULAR = 150;
	public static final int XTASK_ID_GETCITYPOBULAR = 151;
	public static final int XTASK_ID_LANDPERSONAL_ROOM = 153;
	public static final int XTASK_ID_GOOD_PHOTO = 154;
	public static final int XTASK_ID_CAREDYYAMIC_MAIN = 155;
	public static final int XTASK_ID_SET_CLASSNAME = 156;
	public static final int XTASK_ID_SEARCHCLASSLIST = 157;
	public static final int XTASK_ID_GETBYNAMECITYLIST = 158;
	public static final int XTASK_ID_LANDSYSMEDIA_LIST = 159;
	public static final int XTASK_ID_COMMEND_PHOTO = 160;
	public static final int XTASK_ID_AGREEMENT_INFO = 161;
	public static final int XTASK_ID_CAREMUTILDYYAMIC_MAIN = 162;
	public static final int XTASK_ID_GETAllSHOWCLASSLIST = 163;
	public static final int XTASK_ID_GETPARNERCLASS = 164;
	public static final int XTASK_ID_KAIXIN_AUTH_FIRST = 165;
	public static final int XTASK_ID_MSG_PHOTO = 166;
	public static final int XTASK_ID_RENREN_AUTH_FIRST = 167;
	public static final int XTASK_ID_KJ_AUTH_FIRST = 168;
	public static final int XTASK_ID_CONTACT_FRIEND = 169;
	public static final int XTASK_ID_RECOMMENDUSER = 170;
	public static final int XTASK_ID_GOOD_PHOTO_LANDSCAPE = 171;
	public static final int XTASK_ID_MSG_LANDSCAPE = 172;
	public static final int XTASK_ID_QQWEIBOCONTACT_FRIEND = 173;
	public static final int XTASK_ID_SEND_WEIBOCOMMENT = 174;
	public static final int XTASK_ID_KXCONTACT_FRIEND = 175;
	public static final int XTASK_ID_SINA_AUTH_FIRST = 176;
	public static final int XTASK_ID_ADD_TRAVAL = 178;
	public static final int XTASK_ID_UPDATE_TRAVAL = 179;
	public static final int XTASK_ID_GET_TRAVAL = 180;
	public static final int XTASK_ID_GET_ALLTRAVAL = 181;
	public static final int XTASK_ID_GET_TRAVALPHOTO = 182;
	public static final int XTASK_ID_DEL_TRAVAL = 183;

	/**
	 * Stays -1 only until a factory sets it; run() and every reply message are keyed on it.
	 */
	private int taskId = -1;
	private int type;
	/**
	 * mPid, mUid2, mTid and mBuffer are general argument slots whose meaning depends on taskId:
	 * for example, mBuffer carries feedback text for RECORDFEED_BACK, the download path for
	 * UPDAT_SOFTWARE and the account type for CANCEL_WEIBO.
	 */
	private String mPid = "";
	private String mUid2 = "";
	private String mTid = "";
	private String mBuffer = "";
	private String mTime = "";
	private int action;
	private String province;
	private String city;
	private String className;
	private Handler handler = null;
	/**
	 * Opaque caller data that is copied into the reply's XTaskData unchanged, so the receiver can
	 * tell which request a reply belongs to.
	 */
	private Object extData = null;
	private String weibotype = "";
	private String weibousername = "";

	// 0: not connected, 1: first connection running, 2: connected
	public static int firsttaskstate = 0;
	/**
	 * Holds at most one task deferred by the first connection, and each firstConnect call
	 * overwrites it. On success TaskHandler starts it on a new thread; on failure its handler
	 * receives a reply with a null resultData.
	 */
	static XTask backTask = null;

	private String parent;
	private int level;

	/**
	 * Read only by the WEIBO_AUTH case; weiboAuth overwrites this default with its type argument.
	 */
	private String blogType = "sina";

	private int pageIndex;
	private int pageNum;

	private String catCode;
	private int method;

	private UploadMediaData media = null;

	private String lon;
	private String lat;
	private int sort;

	private char[] buf;

	/**
	 * Created during class initialization with the no-argument Handler constructor, so it is bound
	 * to the Looper of the thread that first initializes XTask. It receives the first-connection
	 * and update-download replies.
	 */
	static TaskHandler mHandler = new TaskHandler();

	/**
	 * The progress dialog opened by mUpdateListener; TaskHandler dismisses it when the download
	 * reply arrives or when any reply carries no result.
	 */
	static ProgressDialog dialog = null;

	/**
	 * Tasks are built only through the static factories below, which fill the fields before
	 * runTask.
	 */
	private XTask() {
	}

	/**
	 * Sets firsttaskstate to 1 before the thread starts, so a runTask call arriving before the
	 * reply takes the waiting branch instead of opening a second connection. The reply goes to the
	 * given handler with what set to XTASK_ID_FIRST_CONN.
	 */
	public static void firstConnect(Handler handler, XTask backTask, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_FIRST_CONN;
		task.handler = handler;
		task.extData = data;
		XTask.backTask = backTask;
		firsttaskstate = 1;
		new Thread(task).start();
	}

	/**
	 * Dispatches on firsttaskstate. With 0, the task becomes backTask and a first connection
	 * starts with mHandler as the receiver. With 1, the caller is answered at once with no result.
	 * With 2, the task runs directly on a new thread. For example, if task A finds state 0 and
	 * triggers the connection and task B arrives before the reply, B's handler receives B's taskId
	 * with resultData null, while A runs later.
	 */
	public static void runTask(XTask task) {
		if (firsttaskstate == 0) {
			firstConnect(mHandler, task, task.extData);
		} else if (firsttaskstate == 1) {
			// This reply carries only extData and leaves resultData null, so receivers must treat
			// a null result as "not available yet".
			XTaskData data = new XTaskData();
			data.extData = task.extData;
			Message msg = Message.obtain(task.handler, task.taskId);
			Bundle bundle = new Bundle();
			bundle.putSerializable("result", data);
			msg.setData(bundle);
			task.handler.sendMessage(msg);
		} else if (firsttaskstate == 2) {
			new Thread(task).start();
		}
	}

	/**
	 * The uid goes into mPid, not mUid2, because the RECOMMENDUSER case in run() reads mPid.
	 */
	public static void recommendUser(String uid, Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_RECOMMENDUSER;
		task.handler = handler;
		task.extData = data;
		task.mPid = uid;
		runTask(task);
	}

	public static void getCityList(int pageIndex, int pageNum,
			Handler handler, Object data) {
		XTask task = new XTask();
		task.pageIndex = pageIndex;
		task.pageNum = pageNum;
		task.taskId = XTASK_ID_GETCITYLIST;
		task.handler = handler;
		task.extData = data;
		runTask(task);
	}

	public static void getBynameCityList(String city, int pageIndex,
			int pageNum, Handler handler, Object data) {
		XTask task = new XTask();
		task.pageIndex = pageIndex;
		task.pageNum = pageNum;
		task.taskId = XTASK_ID_GETBYNAMECITYLIST;
		task.handler = handler;
		task.city = city;
		task.extData = data;
		runTask(task);
	}

	/**
	 * The QQWEIBO_AUTH_FIRST id is answered by ServiceXml.qqWeiboAuthSecond, and the same pattern
	 * holds for the other four login factories that follow. The buffer and type pass through
	 * unchanged.
	 */
	public static void tenxunWeiboLogin(String buff, int type, Handler handler,
			Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_QQWEIBO_AUTH_FIRST;
		task.handler = handler;
		task.extData = data;
		task.type = type;
		task.mBuffer = buff;
		runTask(task);
	}

	public static void rrLogin(String buff, int type, Handler handler,
			Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_RENREN_AUTH_FIRST;
		task.handler = handler;
		task.extData = data;
		task.type = type;
		task.mBuffer = buff;
		runTask(task);
	}

	public static void sinaweibo(String buff, int type, Handler handler,
			Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_SINA_AUTH_FIRST;
		task.handler = handler;
		task.extData = data;
		task.type = type;
		task.mBuffer = buff;
		runTask(task);
	}

	public static void kjLogin(String buff, int type, Handler handler,
			Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_KJ_AUTH_FIRST;
		task.handler = handler;
		task.extData = data;
		task.type = type;
		task.mBuffer = buff;
		runTask(task);
	}

	public static void kaixinLogin(String buff, int type, Handler handler,
			Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_KAIXIN_AUTH_FIRST;
		task.handler = handler;
		task.extData = data;
		task.type = type;
		task.mBuffer = buff;
		runTask(task);
	}

	public static void getUserInfo(String uid, Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_GETUS_USERINFO;
		task.handler = handler;
		task.extData = data;
		task.mUid2 = uid;
		runTask(task);
	}

	/**
	 * The resulting SetClassCode call passes an empty first argument ahead of province, city and
	 * className.
	 */
	public static void setClassName(String province, String city,
			String classname, Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_SET_CLASSNAME;
		task.handler = handler;
		task.extData = data;
		task.province = province;
		task.city = city;
		task.className = classname;
		runTask(task);
	}

	public static void photoMain(Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_PHOTO_MAIN;
		task.handler = handler;
		task.extData = data;
		runTask(task);
	}

	public static void deleteTraval(String tid, Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_DEL_TRAVAL;
		task.handler = handler;
		task.extData = data;
		task.mTid = tid;
		runTask(task);
	}

	public static void goodPhoto(int pageIndex, int pageNum, Handler handler,
			Object data) {
		XTask task = new XTask();
		task.pageIndex = pageIndex;
		task.pageNum = pageNum;
		task.taskId = XTASK_ID_GOOD_PHOTO;
		task.handler = handler;
		task.extData = data;
		runTask(task);
	}

	/**
	 * Differs from goodPhoto only in the id; in run() this id passes 1 as the last GoodPhoto
	 * argument, where GOOD_PHOTO passes 2.
	 */
	public static void goodPhotoLandScape(int pageIndex, int pageNum,
			Handler handler, Object data) {
		XTask task = new XTask();
		task.pageIndex = pageIndex;
		task.pageNum = pageNum;
		task.taskId = XTASK_ID_GOOD_PHOTO_LANDSCAPE;
		task.handler = handler;
		task.extData = data;
		runTask(task);
	}

	public static void msgPhoto(int pageIndex, int pageNum, Handler handler,
			Object data) {
		XTask task = new XTask();
		task.pageIndex = pageIndex;
		task.pageNum = pageNum;
		task.taskId = XTASK_ID_MSG_PHOTO;
		task.handler = handler;
		task.extData = data;
		runTask(task);
	}

	/**
	 * Same relationship to msgPhoto as goodPhotoLandScape has to goodPhoto: the last msgPhoto
	 * argument becomes 1 instead of 2.
	 */
	public static void msgLandPhoto(int pageIndex, int pageNum,
			Handler handler, Object data) {
		XTask task = new XTask();
		task.pageIndex = pageIndex;
		task.pageNum = pageNum;
		task.taskId = XTASK_ID_MSG_LANDSCAPE;
		task.handler = handler;
		task.extData = data;
		runTask(task);
	}

	public static void allClassShow(String time, int pageIndex, int pageNum,
			Handler handler, Object data) {
		XTask task = new XTask();
		task.pageIndex = pageIndex;
		task.pageNum = pageNum;
		task.taskId = XTASK_ID_GETAllSHOWCLASSLIST;
		task.handler = handler;
		task.mTime = time;
		task.extData = data;
		runTask(task);
	}

	public static void getLandSysMeidaList(String catcode, int pageIndex,
			int pageNum, Handler handler, Object data) {
		XTask task = new XTask();
		task.pageIndex = pageIndex;
		task.pageNum = pageNum;
		task.catCode = catcode;
		task.taskId = XTASK_ID_LANDSYSMEDIA_LIST;
		task.handler = handler;
		task.extData = data;
		runTask(task);
	}

	public static void aboutInfo(Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_ABOUT_INFO;
		task.handler = handler;
		task.extData = data;
		runTask(task);
	}

	public static void agreeMent(Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_AGREEMENT_INFO;
		task.handler = handler;
		task.extData = data;
		runTask(task);
	}

	public static void showMedia(int type, String pid, Handler handler,
			Object data) {
		XTask task = new XTask();
		task.type = type;
		task.taskId = XTASK_ID_SHOW_MEDIA;
		task.handler = handler;
		task.extData = data;
		task.mPid = pid;
		runTask(task);
	}

	/**
	 * The account type string is stored in mBuffer, which the CANCEL_WEIBO case hands to
	 * ServiceXml.cancelWeibo.
	 */
	public static void cancelWeibo(String type, Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_CANCEL_WEIBO;
		task.handler = handler;
		task.extData = data;
		task.mBuffer = type;
		runTask(task);
	}

	public static void commendPhoto(String pid, Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_COMMEND_PHOTO;
		task.handler = handler;
		task.extData = data;
		task.mPid = pid;
		runTask(task);
	}

	/**
	 * mUpdateListener calls this with mHandler as the receiver, so the finished download is
	 * handled by TaskHandler's UPDAT_SOFTWARE case.
	 */
	public static void updataSoftware(String path, Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_UPDAT_SOFTWARE;
		task.handler = handler;
		task.extData = data;
		task.mBuffer = path;
		runTask(task);
	}

	public static void recordFeedBack(String content, Handler handler,
			Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_RECORDFEED_BACK;
		task.handler = handler;
		task.extData = data;
		task.mBuffer = content;
		runTask(task);
	}

	public static void subscibeMain(String pid, int pageIndex, int pageNum,
			Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_SUBSCIBE_MAIN;
		task.pageIndex = pageIndex;
		task.pageNum = pageNum;
		task.mPid = pid;
		task.handler = handler;
		task.extData = data;
		runTask(task);
	}

	public static void userMedialist(String pid, int pageIndex, int pageNum,
			Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_USER_MEDIALIST;
		task.pageIndex = pageIndex;
		task.pageNum = pageNum;
		task.mPid = pid;
		task.handler = handler;
		task.extData = data;
		runTask(task);
	}

	public static void catCodeMoreList(Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_CATCODE_MORELIST;
		task.handler = handler;
		task.extData = data;
		runTask(task);
	}

	public static void sysMailRecv(int pageIndex, int pageNum, Handler handler,
			Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_SYSMAIL_RECVT;
		task.pageIndex = pageIndex;
		task.pageNum = pageNum;
		task.handler = handler;
		task.extData = data;
		runTask(task);
	}

	public static void getParner(int pageIndex, int pageNum, int type,
			Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_GETPARNERCLASS;
		task.pageIndex = pageIndex;
		task.pageNum = pageNum;
		task.handler = handler;
		task.extData = data;
		task.type = type;
		runTask(task);
	}

	public static void dyyamicMain(int pageIndex, int pageNum, Handler handler,
			Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_DYYAMIC_MAIN;
		task.pageIndex = pageIndex;
		task.pageNum = pageNum;
		task.handler = handler;
		task.extData = data;
		runTask(task);
	}

	public static void CaredyyamicMain(int pageIndex, int pageNum,
			Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_CAREDYYAMIC_MAIN;
		task.pageIndex = pageIndex;
		task.pageNum = pageNum;
		task.handler = handler;
		task.extData = data;
		runTask(task);
	}

	public static void CareMutildyyamicMain(Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_CAREMUTILDYYAMIC_MAIN;
		task.handler = handler;
		task.extData = data;
		runTask(task);
	}

	public static void getNotify(int pageIndex, int pageNum, Handler handler,
			Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_GET_NOTIFY;
		task.pageIndex = pageIndex;
		task.pageNum = pageNum;
		task.handler = handler;
		task.extData = data;
		runTask(task);
	}

	/**
	 * method is forwarded unchanged to ServiceXml.personalRoom; landPersonalRoom below uses the
	 * same arguments but fixes method at 2.
	 */
	public static void personalRoom(String pid, String uId2, int pageIndex,
			int pageNum, Handler handler, Object data, int method) {
		XTask task = new XTask();
		task.mPid = pid;
		task.taskId = XTASK_ID_PERSONAL_ROOM;
		task.mUid2 = uId2;
		task.pageIndex = pageIndex;
		task.pageNum = pageNum;
		task.method = method;
		task.handler = handler;
		task.extData = data;
		runTask(task);
	}

	public static void landPersonalRoom(String pid, String uId2, int pageIndex,
			int pageNum, Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_LANDPERSONAL_ROOM;
		task.mUid2 = uId2;
		task.mPid = pid;
		task.pageIndex = pageIndex;
		task.pageNum = pageNum;
		task.method = 2;
		task.handler = handler;
		task.extData = data;
		runTask(task);
	}

	public static void personalFensiList(String uId2, int pageIndex,
			int pageNum, Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_PERSONAL_FENSILIST;
		task.mUid2 = uId2;
		task.pageIndex = pageIndex;
		task.pageNum = pageNum;
		task.handler = handler;
		task.extData = data;
		runTask(task);
	}

	public static void personalGuanZhuList(String uId2, int pageIndex,
			int pageNum, Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_PERSONAL_GUANZHULIST;
		task.mUid2 = uId2;
		task.pageIndex = pageIndex;
		task.pageNum = pageNum;
		task.handler = handler;
		task.extData = data;
		runTask(task);
	}

	/**
	 * action is an int here, and run() converts it with String.valueOf before calling
	 * recordGoodFriend.
	 */
	public static void careUser(String uId2, int action, Handler handler,
			Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_RECORD_GOOD_FRIEND;
		task.mUid2 = uId2;
		task.action = action;
		task.handler = handler;
		task.extData = data;
		runTask(task);
	}

	/**
	 * type is fixed at 2, and UploadWriteData writes it into the commoncatcode element of the
	 * upload XML.
	 */
	public static void uploadMedia(UploadMediaData media, Handler handler,
			Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_UPLOAD_MEDIA;
		task.handler = handler;
		task.extData = data;
		task.media = media;
		task.type = 2;
		runTask(task);
	}

	public static void deleteArticle(String pid, Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_DELETE_ARTICLE;
		task.handler = handler;
		task.extData = data;
		task.mPid = pid;
		runTask(task);
	}

	public static void uploadWeibo(String pid, Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_UPLOAD_WEIBO;
		task.handler = handler;
		task.extData = data;
		task.mPid = pid;
		runTask(task);
	}

	public static void articleCommentList(String pid, int pageIndex,
			int pageNum, Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_ARTICLE_COMMENT_LIST;
		task.handler = handler;
		task.extData = data;
		task.mPid = pid;
		task.pageIndex = pageIndex;
		task.pageNum = pageNum;
		runTask(task);
	}

	public static void deleteArticleComment(String tid, Handler handler,
			Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_DELETE_ARTICLECOMMENT;
		task.handler = handler;
		task.extData = data;
		task.mTid = tid;
		runTask(task);
	}

	/**
	 * Also fixes type at 2. run() passes that value both inside the UploadWriteData and as a
	 * separate uploadCommon argument, along with the uid in mUid2.
	 */
	public static void uploadCommon(UploadMediaData media, String uid,
			Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_UPLOAD_COMMONT;
		task.handler = handler;
		task.extData = data;
		task.media = media;
		task.type = 2;
		task.mUid2 = uid;
		runTask(task);
	}

	/**
	 * replyuid is stored in mUid2 and becomes the third articleComment argument, after the text
	 * and the post id.
	 */
	public static void articleComment(String buf, String pid, Handler handler,
			Object data, String replyuid) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_ARTICLE_COMMENT;
		task.handler = handler;
		task.extData = data;
		task.mBuffer = buf;
		task.mPid = pid;
		task.mUid2 = replyuid;
		runTask(task);
	}

	public static void reportIllegal(String buf, String pid, Handler handler,
			Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_REPORT_ILLEGAL;
		task.handler = handler;
		task.extData = data;
		task.mBuffer = buf;
		task.mPid = pid;
		runTask(task);
	}

	public static void articlePraise(String pid, int action, Handler handler,
			Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_ARTICLE_PRAISE;
		task.handler = handler;
		task.extData = data;
		task.mPid = pid;
		task.action = action;
		runTask(task);
	}

	public static void articlePraiseList(String pid, int pageIndex,
			int pageNum, Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_ARTICLE_PRAISE_LIST;
		task.handler = handler;
		task.extData = data;
		task.mPid = pid;
		task.pageIndex = pageIndex;
		task.pageNum = pageNum;
		runTask(task);
	}

	public static void reCommendUser(Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_RECOMMEND_USER;
		task.handler = handler;
		task.extData = data;
		runTask(task);
	}

	public static void searchUser(String buff, Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_SEARCH_USER_POST;
		task.handler = handler;
		task.extData = data;
		task.mBuffer = buff;
		runTask(task);
	}

	public static void weiboLogin(String buff, Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_WEIBO_LOGIN;
		task.handler = handler;
		task.extData = data;
		task.mBuffer = buff;
		runTask(task);
	}

	public static void updateUserInfo(String buff, Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_UPDATE_USERINFO;
		task.handler = handler;
		task.extData = data;
		task.mBuffer = buff;
		runTask(task);
	}

	public static void GetContactFriend(String buff, Handler handler,
			Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_CONTACT_FRIEND;
		task.handler = handler;
		task.extData = data;
		task.mBuffer = buff;
		runTask(task);
	}

	/**
	 * This factory and GetKXContactFriend reach the same ServiceXml method; they differ only in
	 * the fixed provider tag that run() passes.
	 */
	public static void GetQQweiboContactFriend(int pageIndex, int pageNum,
			Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_QQWEIBOCONTACT_FRIEND;
		task.handler = handler;
		task.extData = data;
		task.pageIndex = pageIndex;
		task.pageNum = pageNum;
		runTask(task);
	}

	public static void GetKXContactFriend(int pageIndex, int pageNum,
			Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_KXCONTACT_FRIEND;
		task.handler = handler;
		task.extData = data;
		task.pageIndex = pageIndex;
		task.pageNum = pageNum;
		runTask(task);
	}

	/**
	 * Overrides the blogType default for this one task only, because each task is a fresh
	 * instance.
	 */
	public static void weiboAuth(String buff, String type, Handler handler,
			Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_WEIBO_AUTH;
		task.handler = handler;
		task.extData = data;
		task.mBuffer = buff;
		task.blogType = type;
		runTask(task);
	}

	public static void login(String buff, Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_LOGIN;
		task.handler = handler;
		task.extData = data;
		task.mBuffer = buff;
		runTask(task);
	}

	public static void findPasswd(String buff, Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_FIND_PASSWD;
		task.handler = handler;
		task.extData = data;
		task.mBuffer = buff;
		runTask(task);
	}

	public static void userRegist(String buff, Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_USER_REGIST;
		task.handler = handler;
		task.extData = data;
		task.mBuffer = buff;
		runTask(task);
	}

	public static void addTraval(String buff, Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_ADD_TRAVAL;
		task.handler = handler;
		task.extData = data;
		task.mBuffer = buff;
		runTask(task);
	}

	public static void uploadTravel(String tid, String buff, Handler handler,
			Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_UPDATE_TRAVAL;
		task.handler = handler;
		task.extData = data;
		task.mTid = tid;
		task.mBuffer = buff;
		runTask(task);
	}

	/**
	 * mTid carries the mail id and type is forwarded unchanged to ServiceXml.delMail.
	 */
	public static void delMail(String tid, int type, Handler handler,
			Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_DELETE_MAIL;
		task.handler = handler;
		task.extData = data;
		task.mTid = tid;
		task.type = type;
		runTask(task);
	}

	public static void sysMedialist(int pageIndex, int pageNum, String catCode,
			Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_SYSMEDIA_LIST;
		task.handler = handler;
		task.extData = data;
		task.pageNum = pageNum;
		task.pageIndex = pageIndex;
		task.catCode = catCode;
		runTask(task);
	}

	public static void getTravalPhoto(int pageIndex, int pageNum, String tid,
			Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_GET_TRAVALPHOTO;
		task.handler = handler;
		task.extData = data;
		task.pageNum = pageNum;
		task.pageIndex = pageIndex;
		task.mTid = tid;
		runTask(task);
	}

	public static void shieldUser(String uid, Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_SHIELD_USER;
		task.handler = handler;
		task.extData = data;
		task.mUid2 = uid;
		runTask(task);
	}

	public static void getActivityList(int pageIndex, int pageNum,
			Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_ACTIVITYLIST;
		task.pageIndex = pageIndex;
		task.pageNum = pageNum;
		task.handler = handler;
		task.extData = data;
		runTask(task);
	}

	public static void getActivityMedia(String pid, int sort, String name,
			String lon, String lat, int pageIndex, int pageNum,
			Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_GETACTIVITYMEDIA;
		task.mPid = pid;
		task.pageIndex = pageIndex;
		task.pageNum = pageNum;
		task.sort = sort;
		task.className = name;
		task.lon = lon;
		task.lat = lat;
		task.handler = handler;
		task.extData = data;
		runTask(task);
	}

	/**
	 * sort is fixed at 5 here and in getCityPopular, while getActivityMedia and getCityMedia take
	 * sort from the caller.
	 */
	public static void getActivityPopular(String name, String lon, String lat,
			int pageIndex, int pageNum, Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_GETACTIVITYPOBULAR;
		task.pageIndex = pageIndex;
		task.pageNum = pageNum;
		task.sort = 5;
		task.className = name;
		task.lon = lon;
		task.lat = lat;
		task.handler = handler;
		task.extData = data;
		runTask(task);
	}

	public static void getCityPopular(String province, String city, String name,
			String lon, String lat, int pageIndex, int pageNum,
			Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_GETCITYPOBULAR;
		task.province = province;
		task.pageIndex = pageIndex;
		task.city = city;
		task.pageNum = pageNum;
		task.sort = 5;
		task.className = name;
		task.lon = lon;
		task.lat = lat;
		task.handler = handler;
		task.extData = data;
		runTask(task);
	}

	public static void getCityMedia(String pid, String province, int sort,
			String city, String name, String lon, String lat, int pageIndex,
			int pageNum, Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_GETCITYMEDIA;
		task.province = province;
		task.mPid = pid;
		task.pageIndex = pageIndex;
		task.city = city;
		task.pageNum = pageNum;
		task.sort = sort;
		task.className = name;
		task.lon = lon;
		task.lat = lat;
		task.handler = handler;
		task.extData = data;
		runTask(task);
	}

	/**
	 * time goes into mTime and parent and level pass through unchanged; this is the only factory
	 * that sets parent and level.
	 */
	public static void getCityClassList(String time, String province,
			String city, String parent, int level, int pageIndex, int pageNum,
			Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_GETCITYCLASSLIST;
		task.pageIndex = pageIndex;
		task.pageNum = pageNum;
		task.province = province;
		task.city = city;
		task.parent = parent;
		task.level = level;
		task.handler = handler;
		task.extData = data;
		task.mTime = time;
		runTask(task);
	}

	public static void searchClass(String province, String classname,
			String city, int type, int pageIndex, int pageNum, Handler handler,
			Object data) {
		XTask task = new XTask();
		task.province = province;
		task.taskId = XTASK_ID_SEARCHCLASSLIST;
		task.pageIndex = pageIndex;
		task.pageNum = pageNum;
		task.className = classname;
		task.city = city;
		task.type = type;
		task.handler = handler;
		task.extData = data;
		runTask(task);
	}

	/**
	 * Uses its own weibotype and weibousername fields rather than the shared mBuffer slot, because
	 * it needs two strings.
	 */
	public static void sendWeiboComment(String type, String username,
			Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_SEND_WEIBOCOMMENT;
		task.handler = handler;
		task.extData = data;
		task.weibotype = type;
		task.weibousername = username;
		runTask(task);
	}

	public static void GetTravalList(String uid, int pageIndex, int pageNum,
			Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_GET_TRAVAL;
		task.handler = handler;
		task.extData = data;
		task.mUid2 = uid;
		task.pageIndex = pageIndex;
		task.pageNum = pageNum;
		runTask(task);
	}

	public static void GetAllTravalList(int pageIndex, int pageNum,
			Handler handler, Object data) {
		XTask task = new XTask();
		task.taskId = XTASK_ID_GET_ALLTRAVAL;
		task.handler = handler;
		task.extData = data;
		task.pageIndex = pageIndex;
		task.pageNum = pageNum;
		runTask(task);
	}

	/**
	 * Runs on the worker thread started by runTask, firstConnect or TaskHandler. The ServiceXml
	 * call blocks here, and only the finished XTaskData crosses back to the handler's thread.
	 */
	@Override
	public void run() {
		XTaskData data = new XTaskData();
		data.extData = extData;

		// An id with no case here leaves resultData null, which receivers see the same way as a
		// failed request.
		switch (taskId) {
		case XTASK_ID_FIRST_CONN:
			data.resultData = ServiceXml.getFirstconnect();
			break;
		case XTASK_ID_RECOMMENDUSER:
			data.resultData = ServiceXml.recommendUser(mPid);
			break;
		case XTASK_ID_AGREEMENT_INFO:
			data.resultData = ServiceXml.agreementinfo();
			break;
		case XTASK_ID_GETPARNERCLASS:
			data.resultData = ServiceXml.GetParner(pageIndex, pageNum, type);
			break;
		case XTASK_ID_QQWEIBOCONTACT_FRIEND:
			// The trailing 0 and the short provider tag are fixed; the two contact-friend ids
			// differ only in that tag.
			data.resultData = ServiceXml.getQQWeboContactFriend(pageIndex,
					pageNum, 0, "qq");
			break;
		case XTASK_ID_KXCONTACT_FRIEND:
			data.resultData = ServiceXml.getQQWeboContactFriend(pageIndex,
					pageNum, 0, "kx");
			break;
		case XTASK_ID_SEND_WEIBOCOMMENT:
			data.resultData = ServiceXml.SendWeiboComment(weibotype,
					weibousername);
			break;
		case XTASK_ID_KAIXIN_AUTH_FIRST:
			data.resultData = ServiceXml.kaixinAuthSecond(mBuffer, type);
			break;
		case XTASK_ID_RENREN_AUTH_FIRST:
			data.resultData = ServiceXml.renrenAuthSecond(mBuffer, type);
			break;
		case XTASK_ID_SINA_AUTH_FIRST:
			data.resultData = ServiceXml.sinaAuthSecond(mBuffer, type);
			break;
		case XTASK_ID_KJ_AUTH_FIRST:
			data.resultData = ServiceXml.kjAuthSecond(mBuffer, type);
			break;
		case XTASK_ID_GETUS_USERINFO:
			data.resultData = ServiceXml.viewUserInfo(mUid2);
			break;
		case XTASK_ID_GETBYNAMECITYLIST:
			data.resultData = ServiceXml
					.getbynameCityList(city, pageIndex, pageNum);
			break;
		case XTASK_ID_GETCITYLIST:
			data.resultData = ServiceXml.getCityList(pageIndex, pageNum);
			break;
		case XTASK_ID_SET_CLASSNAME:
			data.resultData = ServiceXml.SetClassCode("", province, city,
					className);
			break;
		case XTASK_ID_SYSMAIL_RECVT:
			data.resultData = ServiceXml.sysMailRecv(pageIndex, pageNum);
			break;

		case XTASK_ID_ABOUT_INFO:
			data.resultData = ServiceXml.aboutInfo();
			break;

		case XTASK_ID_PHOTO_MAIN:
			data.resultData = ServiceXml.photoMain();
			break;

		case XTASK_ID_CANCEL_WEIBO:
			data.resultData = ServiceXml.cancelWeibo(mBuffer);
			break;

		case XTASK_ID_UPDAT_SOFTWARE:
			data.resultData = ServiceXml.update(mBuffer);
			break;

		case XTASK_ID_COMMEND_PHOTO:
			data.resultData = ServiceXml.commendPhoto(mPid);
			break;

		case XTASK_ID_RECORDFEED_BACK:
			data.resultData = ServiceXml.recordFeedBack(mBuffer);
			break;

		case XTASK_ID_USER_REGIST:
			data.resultData = ServiceXml.userRegister(mBuffer);
			break;

		case XTASK_ID_FIND_PASSWD:
			data.resultData = ServiceXml.findPassword(mBuffer);
			break;

		case XTASK_ID_WEIBO_AUTH:
			data.resultData = ServiceXml.weiboAuth(mBuffer, blogType);
			break;

		case XTASK_ID_DELETE_MAIL:
			data.resultData = ServiceXml.delMail(mTid, type);
			break;
		case XTASK_ID_WEIBO_LOGIN:
			data.resultData = ServiceXml.weiboLogin(mBuffer);
			break;
		case XTASK_ID_UPDATE_USERINFO:
			data.resultData = ServiceXml.updateUserInfo(mBuffer);
			break;

		case XTASK_ID_SHOW_MEDIA:
			data.resultData = ServiceXml.showMedia(type, mPid);
			break;

		case XTASK_ID_LOGIN:
			data.resultData = ServiceXml.Login(mBuffer);
			break;

		case XTASK_ID_USER_PHOTO:
			// The only case that fills boolResault instead of resultData, so a receiver that
			// checks resultData sees null for this id.
			data.boolResault = ServiceXml.getUserphoto();
			break;

		case XTASK_ID_ARTICLE_PRAISE_LIST:
			data.resultData = ServiceXml.articlePraiseList(mPid, pageIndex,
					pageNum);
			break;

		case XTASK_ID_PERSONAL_ROOM:
			data.resultData = ServiceXml.personalRoom(mPid, mUid2, pageIndex,
					pageNum, method);
			break;

		case XTASK_ID_ARTICLE_PRAISE:
			data.resultData = ServiceXml.articlePraise(mPid, action);
			break;

		case XTASK_ID_ARTICLE_COMMENT:
			data.resultData = ServiceXml
					.articleComment(mBuffer, mPid, mUid2);
			break;

		case XTASK_ID_REPORT_ILLEGAL:
			data.resultData = ServiceXml.reportIllegal(mBuffer, mPid);
			break;

		case XTASK_ID_SHIELD_USER:
			data.resultData = ServiceXml.shieldUser(mUid2);
			break;

		case XTASK_ID_DELETE_ARTICLE:
			data.resultData = ServiceXml.deleteArticle(mPid);
			break;

		case XTASK_ID_ARTICLE_COMMENT_LIST:
			data.resultData = ServiceXml.articleCommentList(mPid, pageIndex,
					pageNum);
			break;

		case XTASK_ID_UPLOAD_WEIBO:
			data.resultData = ServiceXml.uploadWeibo(mPid);
			break;

		case XTASK_ID_UPLOAD_ADDRESSBOOK:
			data.resultData = ServiceXml.uploadAddressBook(mBuffer);
			break;

		case XTASK_ID_SHOW_ADDRESSBOOK:
			data.resultData = ServiceXml.showAddressBook(pageIndex, pageNum);

			break;
		case XTASK_ID_RECORD_GOOD_FRIEND:
			// ServiceXml.recordGoodFriend takes the action as text, so the int from careUser is
			// converted here.
			data.resultData = ServiceXml.recordGoodFriend(mUid2,
					String.valueOf(action));
			break;

		case XTASK_ID_SEARCH_USER_POST:
			data.resultData = ServiceXml.searchUserPost(mBuffer);
			break;

		case XTASK_ID_RECOMMEND_USER:
			data.resultData = ServiceXml.randRecommendUser();
			break;

		case XTASK_ID_CONTACT_FRIEND:
			data.resultData = ServiceXml.getContactFriend(mBuffer);
			break;

		case XTASK_ID_SUBSCIBE_MAIN:
			data.resultData = ServiceXml.subscibeMain(mPid, pageIndex, pageNum);
			break;

		case XTASK_ID_GUANZHU_MOREUSER:
			data.resultData = ServiceXml.guanZhuMoreUser(mBuffer);
			break;

		case XTASK_ID_PERSONAL_FENSILIST:
			data.resultData = ServiceXml.personalFensiList(mUid2, pageIndex,
					pageNum);
			break;

		case XTASK_ID_PERSONAL_GUANZHULIST:
			data.resultData = ServiceXml.personalGuanZhuList(mUid2, pageIndex,
					pageNum, 0);
			break;

		case XTASK_ID_CATCODE_MORELIST:
			data.resultData = ServiceXml.catCodeMoreList();
			break;

		case XTASK_ID_USER_MEDIALIST:
			data.resultData = ServiceXml.userMedialist(mPid, pageIndex,
					pageNum, 0);
			break;

		case XTASK_ID_DELETE_ARTICLECOMMENT:
			data.resultData = ServiceXml.deleteArticleComment(mTid);
			break;

		case XTASK_ID_UPLOAD_COMMONT:
			// A new UploadWriteData is built per run so the body writer always holds this task's
			// media and type.
			data.resultData = ServiceXml.uploadCommon(new UploadWriteData(
					media, type), type, mUid2);
			break;

		case XTASK_ID_UPLOAD_MEDIA:
			data.resultData = ServiceXml.uploadMedia(new UploadWriteData(media,
					type));
			break;
		case XTASK_ID_GETCITYCLASSLIST:
			data.resultData = ServiceXml.getCityClassList(mTime, province,
					city, parent, level, pageIndex, pageNum);
			break;
		case XTASK_ID_SHOW_GROUPIMAGE:
			data.resultData = ServiceXml.showGroupImage(mPid);
			break;

		case XTASK_ID_QQWEIBO_AUTH_FIRST:
			data.resultData = ServiceXml.qqWeiboAuthSecond(mBuffer, type);
			break;
		case XTASK_ID_SYSMEDIA_LIST:
			data.resultData = ServiceXml.sysMedialist(pageIndex, pageNum, 0,
					catCode);
			break;

		case XTASK_ID_DYYAMIC_MAIN:
			data.resultData = ServiceXml.dyyamicMain(pageIndex, pageNum);
			break;
		case XTASK_ID_CAREDYYAMIC_MAIN:
			data.resultData = ServiceXml.careDyyamicMain(pageIndex, pageNum);
			break;
		case XTASK_ID_CAREMUTILDYYAMIC_MAIN:
			data.resultData = ServiceXml.careMultiDyyamicMain();
			break;
		case XTASK_ID_GETAllSHOWCLASSLIST:
			data.resultData = ServiceXml.getAllShowClassList(mTime, pageIndex,
					pageNum);
			break;
		case XTASK_ID_GET_NOTIFY:
			data.resultData = ServiceXml.getNotify(pageIndex, pageNum);
			break;
		case XTASK_ID_LANDPERSONAL_ROOM:
			data.resultData = ServiceXml.landPersonalRoom(mPid, mUid2,
					pageIndex, pageNum, method);
			break;
		case XTASK_ID_SEARCHCLASSLIST:
			data.resultData = ServiceXml.searchClass(province, className, city,
					type, pageIndex, pageNum, 0);
			break;
		case XTASK_ID_GOOD_PHOTO_LANDSCAPE:
			// The landscape ids pass 1 as the last argument, and GOOD_PHOTO and MSG_PHOTO below
			// pass 2; the other arguments are identical.
			data.resultData = ServiceXml.GoodPhoto(pageIndex, pageNum, 0, 1);
			break;
		case XTASK_ID_MSG_LANDSCAPE:
			data.resultData = ServiceXml.msgPhoto(pageIndex, pageNum, 0, 1);
			break;

		case XTASK_ID_GOOD_PHOTO:
			data.resultData = ServiceXml.GoodPhoto(pageIndex, pageNum, 0, 2);
			break;
		case XTASK_ID_MSG_PHOTO:
			data.resultData = ServiceXml.msgPhoto(pageIndex, pageNum, 0, 2);
			break;

		case XTASK_ID_GETCITYPOBULAR:
			data.resultData = ServiceXml.getCityPopular(province, city,
					sort, className, lon, lat, pageIndex, pageNum, 0);
			break;

		case XTASK_ID_GETACTIVITYPOBULAR:
			data.resultData = ServiceXml.getActivityPopular(sort, className,
					lon, lat, pageIndex, pageNum, 0);
			break;
		case XTASK_ID_GETCITYMEDIA:
			data.resultData = ServiceXml.getCityMediaList(mPid, province, sort,
					city, className, lon, lat, pageIndex, pageNum, 0);
			break;
		case XTASK_ID_GETACTIVITYMEDIA:
			data.resultData = ServiceXml.getActivityMediaList(mPid, sort,
					className, lon, lat, pageIndex, pageNum, 0);
			break;
		case XTASK_ID_ACTIVITYLIST:
			data.resultData = ServiceXml.getActivityList(pageIndex, pageNum, 0);
			break;
		case XTASK_ID_LANDSYSMEDIA_LIST:
			data.resultData = ServiceXml.SysMeidaListh(catCode, pageIndex,
					pageNum, 0);
			break;
		case XTASK_ID_ADD_TRAVAL:
			data.resultData = ServiceXml.addtravel(mBuffer);
			break;
		case XTASK_ID_UPDATE_TRAVAL:
			data.resultData = ServiceXml.uploadTravel(mTid, mBuffer);
			break;
		case XTASK_ID_GET_TRAVAL:
			data.resultData = ServiceXml
					.getTravalList(mUid2, pageIndex, pageNum);
			break;
		case XTASK_ID_GET_ALLTRAVAL:
			data.resultData = ServiceXml.getAllTravalPhoto(pageIndex, pageNum);
			break;
		case XTASK_ID_GET_TRAVALPHOTO:
			data.resultData = ServiceXml.getTravalPhoto(pageIndex, pageNum, 0,
					mTid);
			break;
		case XTASK_ID_DEL_TRAVAL:
			data.resultData = ServiceXml.delTraval(mTid);
			break;
		}

		// what is set to taskId so one handler can serve several request kinds. handler comes from
		// the factory caller and is used without a null check.
		Message msg = Message.obtain(handler, taskId);

		Bundle bundle = new Bundle();
		// The result always travels under the "result" key; runTask and TaskHandler build their
		// replies with the same key, so receivers read one key in every case.
		bundle.putSerializable("result", data);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Receives replies for tasks started with mHandler in this class, namely the first connection
	 * and the update download, and also turns a failed first connection back into a retryable
	 * state.
	 */
	static class TaskHandler extends Handler {
		public TaskHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			// The state is reset to 0 before the result is checked, so a failed first connection
			// lets the next runTask start a new one. Only the success path below moves the state
			// to 2.
			if (msg.what == XTASK_ID_FIRST_CONN) {
				firsttaskstate = 0;
			}
			XTaskData taskData = null;
			Bundle b = msg.getData();
			if (b != null) {
				taskData = (XTaskData) b.getSerializable("result");
			}

			// A missing bundle, a missing XTaskData and a null resultData are all treated as
			// failure: the progress dialog is closed, a short error toast is shown, and nothing
			// else runs.
			if (taskData == null || taskData.resultData == null) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// Only a failed first connection answers the deferred task, with its own id and
				// extData and a null resultData, so its caller is not left waiting.
				if (backTask != null && msg.what == XTASK_ID_FIRST_CONN) {
					XTaskData data = new XTaskData();
					data.extData = backTask.extData;
					Message msg1 = Message
							.obtain(backTask.handler, backTask.taskId);
					Bundle bundle = new Bundle();
					bundle.putSerializable("result", data);
					msg1.setData(bundle);
					backTask.handler.sendMessage(msg1);
				}

				Toast.makeText(MainActivity.main,
						Util.getErrorMessage(1),
						Toast.LENGTH_SHORT).show();

				return;
			}

			switch (msg.what) {
			case XTASK_ID_FIRST_CONN:
				XData.XDataFirstConn firstData = (XData.XDataFirstConn) taskData.resultData;
				if (firstData != null) {
					// The uid is persisted only when non-empty, while XGlobalData.uid below takes
					// the reply value even when it is null or empty.
					if (firstData.uid != null && firstData.uid.length() > 0) {
						MainActivity.main.writeUid(firstData.uid);
					}
					// From here on, runTask starts tasks directly on new threads.
					firsttaskstate = 2;

					XGlobalData.uid = firstData.uid;
					XGlobalData.sRegistFlag = firstData.reg;
					MainActivity.main.writeRegist(XGlobalData.sRegistFlag);
					XGlobalData.sUpdateUrl = firstData.updateUrl;
					XGlobalData.sUpdateVer = firstData.updateVer;
					XGlobalData.sUpdateContent = firstData.updatecontent;
					XGlobalData.sUserName = firstData.username;
					XGlobalData.sNickName = firstData.nickname;
					XGlobalData.sUpdateFilesize = firstData.updateFilesize;
					XGlobalData.sXDataclass = firstData.xdataclass;
					// A null blog-name list keeps whatever XGlobalData.sSetBlogNames already held;
					// every other field is overwritten unconditionally.
					if (firstData.xblogName != null) {
						XGlobalData.sSetBlogNames = firstData.xblogName;
					}
					// The upgrade prompt appears only when the reply carries a non-empty update
					// URL. Its text embeds sUpdateContent when that is non-empty, and otherwise
					// uses a fixed message.
					if (XGlobalData.sUpdateUrl != null
							&& XGlobalData.sUpdateUrl.length() > 0) {
						String content;
						if (XGlobalData.sUpdateContent != null
								&& !XGlobalData.sUpdateContent.equals("")) {
							content = "发现新版本,新增功能:"
									+ XGlobalData.sUpdateContent + ",是否升级?";
						} else {
							content = "发现新版本图兜,是否升级?";
						}
						Util.showQueryDlg(MainActivity.main.getLastPage(),
								content, "提示", "是", "否", null, mUpdateListener);
					}

					// The deferred task starts only after the globals above are set, so its
					// request runs with the uid from this reply.
					if (backTask != null) {
						new Thread(backTask).start();
					}
				}
				break;
			case XTASK_ID_UPDAT_SOFTWARE:
				// The shared dialog is closed before the result is checked, so the progress dialog
				// goes away on both success and failure.
				XData.XUpdateResult data = (XData.XUpdateResult) taskData.resultData;
				if (dialog != null) {
					dialog.dismiss();
				}
				if (data.result == 0) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setDataAndType(Uri.parse("file://" + data.path),
							"application/vnd.android.package-archive");
					MainActivity.main.startActivity(i);
					MainActivity.main.ExitApp();
				} else {
					Toast.makeText(MainActivity.main, "升级失败！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * A plain carrier that the caller fills before uploadMedia or uploadCommon. UploadWriteData
	 * reads imgList, the text and location fields, mTrid and activityflag from it while writing
	 * the request body.
	 */
	public static class UploadMediaData {
		/**
		 * Each entry is a local file path. The list's size sets both the number of item elements
		 * in the XML and the number of file blocks that follow it.
		 */
		public ArrayList<String> imgList = new ArrayList<String>();
		public String lifecatcode;
		public String strTitle;
		public String strContent;
		public String province;
		public String city;
		public String lat;
		public String lon;
		public String address;
		public XImage imgThumb;
		public UploadDataItem item = null;
		public String mTrid;
		public Page mediaPage = null;
		public int activityflag = 0;
	}

	/**
	 * Only ret 1 starts the download; every other value just closes the prompt.
	 */
	static Util.OnQueryDlgListener mUpdateListener = new Util.OnQueryDlgListener() {

		@Override
		public void onButtonSelected(DialogInterface dlg, int ret) {
			dlg.dismiss();
			if (ret == 1) {
				// The dialog is indeterminate and not cancelable, so it stays up until TaskHandler
				// dismisses it when the download reply arrives.
				dialog = ProgressDialog.show(
						MainActivity.main.getLastPage(), "提示", "下载升级中...",
						true, false);
				XTask.updataSoftware(XGlobalData.sUpdateUrl, mHandler, null);
			}
		}
	};

	/**
	 * The body writer handed to ServiceXml.uploadMedia and uploadCommon. It emits a 4-byte
	 * big-endian XML length, the UTF-8 XML, then a 4-byte length and the raw bytes for each image
	 * in imgList order.
	 */
	static class UploadWriteData extends ServiceXml.UploadCallBack {
		int mType;

		UploadMediaData mData = null;

		UploadWriteData(UploadMediaData data, int type) {
			mData = data;
			mType = type;
		}

		// Keeps a "]]>" inside the text from closing the CDATA section early
		private static String cdata(String s) {
			// Example: "a]]>b" becomes "a]]]]><![CDATA[>b", which an XML parser reads as the two
			// sections "a]]" and ">b", giving back the original text. A null input stays null.
			return s == null ? null : s.replace("]]>", "]]]]><![CDATA[>");
		}

		@Override
		public void onDataWrite(OutputStream os) throws IOException {
			// With no media data nothing is written, so the request body is empty.
			if (mData != null) {
				try {
					// The wrapper is never closed here, so the caller's stream stays open and
					// remains owned by the caller.
					DataOutputStream dataOs = new DataOutputStream(os);
					String strFmt = "<index><uid>%s</uid><title><![CDATA[%s]]></title>"
							+ "<detail><![CDATA[%s]]></detail>"
							+ "<servicecode>%s</servicecode><catcode>000000</catcode>"
							+ "<commoncatcode>%d</commoncatcode>"
							+ "<activityflag>%d</activityflag>"
							+ "<lifecatcode><![CDATA[%s]]></lifecatcode>"
							+ "<province><![CDATA[%s]]></province>"
							+ "<city><![CDATA[%s]]></city>"
							+ "<lon><![CDATA[%s]]></lon>"
							+ "<lat><![CDATA[%s]]></lat>"
							+ "<address><![CDATA[%s]]></address>" + "<tid>%s</tid>";
					// String.format renders any null argument, including a null from cdata, as the
					// text "null" inside its element. The uid and session id come from
					// XGlobalData, so they reflect the first-connection reply.
					String strXML = String.format(strFmt, XGlobalData.uid,
							cdata(mData.strTitle), cdata(mData.strContent),
							XGlobalData.sid, mType, mData.activityflag,
							cdata(mData.lifecatcode), cdata(mData.province),
							cdata(mData.city), cdata(mData.lon),
							cdata(mData.lat), cdata(mData.address), mData.mTrid);

					// Every item carries the same fixed extension and an empty title.
					for (int i = 0; i < mData.imgList.size(); i++) {
						String strExtName = "xxp";
						String strItem = "<item><title></title><fileext>%s</fileext><fee>0</fee></item>";
						strItem = String.format(strItem, strExtName);
						strXML += strItem;
					}

					strXML += "</index>";

					// The prefix counts UTF-8 bytes, not characters. For example, 100 ASCII
					// characters plus one CJK character give 103 bytes, and writeInt emits them as
					// the four bytes 00 00 00 67.
					byte[] xml = strXML.getBytes("UTF-8");
					dataOs.writeInt(xml.length);
					dataOs.write(xml);
					for (int i = 0; i < mData.imgList.size(); i++) {
						// A file that cannot be read aborts the whole upload with an IOException
						// naming the path; images after it are not written.
						if (!writeFileTo(dataOs, mData.imgList.get(i))) {
							throw new IOException("write failed: "
									+ mData.imgList.get(i));
						}
					}
				} catch (IOException e) {
					throw e;
				} catch (Exception e) {
					e.printStackTrace();
					throw new IOException(e.toString());
				}

			}
		}

		/**
		 * Returns false instead of throwing, so onDataWrite decides how to fail. A missing file
		 * makes FileInputStream throw, which lands in the catch and yields false.
		 */
		private boolean writeFileTo(DataOutputStream os, String strFile) {
			File file = new File(strFile);
			boolean ret = true;
			try {
				// The length is written before any content and cast to int, which limits each file
				// to what an int can hold.
				os.writeInt((int) file.length());
				try (FileInputStream is = new FileInputStream(file)) {
					byte[] buf = new byte[1024];
					int readed;
					// read returns -1 at end of file, which ends the loop; each pass copies at
					// most the 1024-byte buffer.
					while ((readed = is.read(buf)) > 0) {
						os.write(buf, 0, readed);
					}
				}
			} catch (IOException e) {
				ret = false;
				e.printStackTrace();
			}
			return ret;
		}

	}

	/**
	 * The one reply type put in the Bundle under "result"; it is Serializable so
	 * Bundle.putSerializable accepts it. run() and TaskHandler always create a fresh instance per
	 * reply.
	 */
	public static class XTaskData implements Serializable {

		private static final long serialVersionUID = 1L;

		public XData.XBaseData resultData = null;
		/**
		 * Set only by the USER_PHOTO case in run(); every other reply leaves it false.
		 */
		public boolean boolResault = false;
		public Object extData = null;
	}
}
