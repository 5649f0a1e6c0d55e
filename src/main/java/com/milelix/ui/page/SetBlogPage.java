/*
 * Runs a third-party account bind or login through a WebView, chosen by the integer "type" extra:
 * odd values 1, 3, 5, 7 and 9 bind an account, and even values 2 to 10 log in with it. onCreate
 * sets the title and loads a server first-step page, passing session values and a URL-encoded
 * callback prefix. mWebViewClient watches each navigation for one of the callback prefixes, stops
 * loading, and hands the rest of the URL to an XTask call with mode 0 for odd types or 1 for even
 * types. TaskHandler receives the result and either returns a "setflag" result and closes, or
 * stores the new uid and profile globally and restarts at MainPage. The title-bar load indicator
 * is shared state, switched on and off by all three parts.
 */
package com.milelix.ui.page;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import com.milelix.activity.MainActivity;
import com.milelix.data.XData;
import com.milelix.task.XTask;
import com.milelix.ui.control.ITitleBarListener;
import com.milelix.ui.control.XListView;
import com.milelix.ui.control.XTitleBarView;
import com.milelix.ui.control.XXTEditText;
import com.milelix.ui.item.ButtonItem;
import com.milelix.ui.item.OptionItem;
import com.milelix.ui.item.listener.ButtonItemListener;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SetBlogPage extends Page {
	protected XTitleBarView mTitleBar;
	protected XListView mListView;
	protected XXTEditText mEditView;
	ButtonItem mButtonItem;
	OptionItem mNickNameItem;//账号
	OptionItem mPwdItem;//密码
	String mUserName = "";
	String mPwd = "";
	String mBuf = "";
	/**
	 * Read from the "type" extra in onCreate. With no extras or a value outside 1 to 10 it stays
	 * 0, so no title is set and no WebView is created.
	 */
	int mType = 0;

	WebView mWebView = null;
	/**
	 * The callback fields are URL prefixes matched with startsWith in mWebViewClient. Everything
	 * after the prefix is forwarded to the server task, so each prefix must end exactly where the
	 * useful parameters begin.
	 */
	String callbackurl="qqcallbackurl://test?test=&";
	
	String callbackrrurl="http://cms.snapshare.example:8080/cms/v3_rrweiboauthsecond.jsp?";
	String callbacksinaurl="http://www.snapshare.example/xinindex.jsp?";
	String callbackkxurl="kaixincallbackurl://test?test=&";
	String callbackkjurl="http://www.snapshare.example/?";
	
	@Override
	public void OnRightSoft() {
		// Closes the page through the shared MainActivity instead of finishing it directly.
		MainActivity.main.finishPage(this);
	}
	@Override
	protected void onDestroy() {
		// The WebView is stopped and detached from mAbsLayout before destroy(), and the field is
		// nulled so a later pass skips this block.
		if (mWebView != null) {
			mWebView.stopLoading();
			mAbsLayout.removeView(mWebView);
			mWebView.destroy();
			mWebView = null;
		}
		if (mListView != null) {
			mListView.releaseBitmapStrong();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int height;
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Usable height excludes the system bar. If SYS_TASK_BAR_HEIGHT were 25 on an 800 px
		// screen, height would be 775 and the WebView below the 44 px title bar would get 731 px.
		height = metric.heightPixels - Util.SYS_TASK_BAR_HEIGHT;
		int TitleBarHeight = 44;
		
		mTitleBar = new XTitleBarView(this, new ITitleBarClickerListener());
		Bundle b = this.getIntent().getExtras();
		if (b != null)
			mType = b.getInt("type");
		if (mType == 1) {
			mTitleBar.setTitle("新浪微博认证");
		} else if (mType == 2) {
			mTitleBar.setTitle("新浪微博登录");
		} else if (mType == 3) {
			mTitleBar.setTitle("腾讯微博认证");
		} else if (mType == 4) {
			mTitleBar.setTitle("腾讯微博登录");
		} else if (mType == 5) {
			mTitleBar.setTitle("开心网认证");
		} else if (mType == 6) {
			mTitleBar.setTitle("开心网登录");
		} else if (mType == 7) {
			mTitleBar.setTitle("人人网认证");
		} else if (mType == 8) {
			mTitleBar.setTitle("人人网登录");
		} else if (mType == 9) {
			mTitleBar.setTitle("qq帐号认证");
		} else if (mType == 10) {
			mTitleBar.setTitle("qq帐号登录");
		}
		// postInvalidate asks for a redraw, so the new title shows even though it was set after
		// the view was created.
		mTitleBar.postInvalidate();
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT,
				TitleBarHeight, 0, 0);
		mAbsLayout.addView(mTitleBar, lp);
		
		// Types 1 and 2 share one server page; whether it is a bind or a login is decided later by
		// the mode passed to XTask.sinaweibo.
		if(mType == 1 ||mType == 2 ){
			//新浪微博
			mTitleBar.setButtonTexts("返回",true,"刷新");
			try {  
				// The callback is encoded so that its own "?", "&" and "=" stay inside the
				// callbackurl parameter value. Otherwise the server would split them into separate
				// query parameters.
				String callbacksinaurlEncode=URLEncoder.encode(callbacksinaurl,"UTF-8");
				String sinaurl="browser/v3_sinaauthfirst.jsp?";
				// The query carries the global session values in a fixed order, with callbackurl
				// last. The encoded callback therefore runs to the end of the string.
				String url = XGlobalData.service + sinaurl +
						"sid="+ XGlobalData.sid+ "&" +
						"ver="+ XGlobalData.ver+ "&" +
						"uid="+ XGlobalData.uid+"&" +
						"cid="+ XGlobalData.cid+ "&" +
						"vid="+ XGlobalData.vid+ "&"+
						"callbackurl="+callbacksinaurlEncode;
				mWebView = new WebView(this);
				lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT, height-TitleBarHeight, 0, TitleBarHeight);
				mAbsLayout.addView(mWebView,lp);
				// The client must be attached so that callback prefixes are intercepted;
				// JavaScript is enabled so the provider's login page can run.
				mWebView.setWebViewClient(mWebViewClient);
				mWebView.getSettings().setJavaScriptEnabled(true);
				mWebView.loadUrl(url);
				
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported by Java, so this handler is not expected to run. If it
				// did, no WebView would be created.
				e.printStackTrace();
			}
		}
		else if(mType == 3 || mType == 4){
			//腾讯微博
			mTitleBar.setButtonTexts("返回",true,"刷新");
			try {  
				// Types 3 and 4 use callbackurl, the custom-scheme prefix checked in
				// shouldOverrideUrlLoading.
				String callbacksinaurlEncode=URLEncoder.encode(callbackurl,"UTF-8");
				String sinaurl="browser/v3_qqweiboauthfirst.jsp?";
				String url = XGlobalData.service + sinaurl +
						"sid="+ XGlobalData.sid+ "&" +
						"ver="+ XGlobalData.ver+ "&" +
						"uid="+ XGlobalData.uid+ "&"+
						"cid="+ XGlobalData.cid+ "&" +
						"vid="+ XGlobalData.vid+ "&"+
						"callbackurl="+callbacksinaurlEncode;
				mWebView = new WebView(this);
				lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT, height-TitleBarHeight, 0, TitleBarHeight);
				mAbsLayout.addView(mWebView,lp);
				mWebView.setWebViewClient(mWebViewClient);
				mWebView.getSettings().setJavaScriptEnabled(true);
				mWebView.loadUrl(url);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		else if(mType == 5||mType == 6){
			//开心网
			mTitleBar.setButtonTexts("返回",true,"刷新");
			try {  
				// Types 5 and 6 use callbackkxurl, another custom-scheme prefix.
				String callbackkxurlEncode=URLEncoder.encode(callbackkxurl,"UTF-8");
				String kxurl="browser/v3_kxweiboauthfirst.jsp?";
				String url = XGlobalData.service + kxurl +
						"sid="+ XGlobalData.sid+ "&" +
						"ver="+ XGlobalData.ver+ "&" +
						"uid="+ XGlobalData.uid+ "&"+
						"cid="+ XGlobalData.cid+ "&" +
						"vid="+ XGlobalData.vid+ "&"+
						"callbackurl="+callbackkxurlEncode;
				mWebView = new WebView(this);
				lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT, height-TitleBarHeight, 0, TitleBarHeight);
				mAbsLayout.addView(mWebView,lp);
				mWebView.setWebViewClient(mWebViewClient);
				mWebView.getSettings().setJavaScriptEnabled(true);
				mWebView.loadUrl(url);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		else if(mType == 7||mType == 8){
			//人人
			mTitleBar.setButtonTexts("返回",true,"刷新");
			try {  
				// Types 7 and 8 use callbackrrurl, an http prefix on the service host.
				String callbackrrurlEncode=URLEncoder.encode(callbackrrurl,"UTF-8");
				String rrurl="browser/v3_rrweiboauthfirst.jsp?";
				String url = XGlobalData.service + rrurl +
						"sid="+ XGlobalData.sid+ "&" +
						"ver="+ XGlobalData.ver+ "&" +
						"uid="+ XGlobalData.uid+ "&"+
						"cid="+ XGlobalData.cid+ "&" +
						"vid="+ XGlobalData.vid+ "&"+
						"callbackurl="+callbackrrurlEncode;
				mWebView = new WebView(this);
				lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT, height-TitleBarHeight, 0, TitleBarHeight);
				mAbsLayout.addView(mWebView,lp);
				mWebView.setWebViewClient(mWebViewClient);
				mWebView.getSettings().setJavaScriptEnabled(true);
				mWebView.loadUrl(url);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		else if(mType == 9||mType == 10){
			//QQ帐号
			mTitleBar.setButtonTexts("返回",true,"刷新");
			try {  
				// Types 9 and 10 use callbackkjurl. This is the only prefix that onPageStarted
				// checks as well as shouldOverrideUrlLoading.
				String callbackkjurlEncode=URLEncoder.encode(callbackkjurl,"UTF-8");
				String kxurl="browser/v3_qqkjauthfirst.jsp?";
				String url = XGlobalData.service + kxurl +
						"sid="+ XGlobalData.sid+ "&" +
						"ver="+ XGlobalData.ver+ "&" +
						"uid="+ XGlobalData.uid+ "&"+
						"cid="+ XGlobalData.cid+ "&" +
						"vid="+ XGlobalData.vid+ "&"+
						"callbackurl="+callbackkjurlEncode;
				mWebView = new WebView(this);
				lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT, height-TitleBarHeight, 0, TitleBarHeight);
				mAbsLayout.addView(mWebView,lp);
				mWebView.getSettings().setJavaScriptEnabled(true);
				
				// Only this branch turns on popups, multiple windows, plugins, zoom controls, file
				// access and the app cache, and starts at 50 percent scale.
				mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
				mWebView.getSettings().setLoadsImagesAutomatically(true);
				mWebView.getSettings().setSupportMultipleWindows(true);
				WebSettings webSettings = mWebView.getSettings();
				webSettings.setPluginsEnabled(true);
				webSettings.setSupportZoom(true);
				webSettings.setBuiltInZoomControls(true);
				webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
				webSettings.setAllowFileAccess(true);
				webSettings.setAppCacheEnabled(true);
				mWebView.setInitialScale(50);
				mWebView.requestFocus();
				mWebView.loadUrl(url);
				mWebView.setWebViewClient(mWebViewClient);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds the XML body for the username/password form. Type 1 uses root xxtd and type 2 uses
	 * root login; any other type returns "". For example, type 2 with "a" and "b" gives
	 * <login><username><![CDATA[a]]></username><password><![CDATA[b]]></password></login>.
	 */
	private String getPostString(String username,String pwd) {
		String poststring = "";
		
		if (mType == 1) {
			poststring += "<xxtd>";
			// CDATA wrapping lets characters such as < and & in credentials pass without escaping.
			poststring += "<username><![CDATA[" + username + "]]>"
					+ "</username>";
			poststring += "<password><![CDATA[" + pwd + "]]>" + "</password>";
			poststring += "</xxtd>";
		} else if (mType == 2) {
			poststring += "<login>";
			poststring += "<username><![CDATA[" + username + "]]>"
			+ "</username>";
			poststring += "<password><![CDATA[" + pwd + "]]>" + "</password>";
			poststring += "</login>";
		}
		return poststring;
	}
	
	WebViewClient mWebViewClient=new WebViewClient(){
		// Starts true so page loads drive the title-bar indicator. Once a callback prefix is seen
		// it is set false, and in the shown code it never returns to true. Later page events then
		// leave the indicator on until TaskHandler clears it.
		boolean setState = true;
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The prefixes are tested in a fixed order and only the first match is handled. If a
			// prefix matches but mType belongs to another pair, loading stops and no task is
			// started.
			if(url.startsWith(callbackkjurl)){
				setState = false;
				view.stopLoading();
				// For example, with url equal to callbackkjurl followed by "code=x",
				// callbackkjtemp becomes "code=x". Type 9 passes it with mode 0 and type 10 with
				// mode 1.
				String callbackkjtemp=url.substring(callbackkjurl.length());
				if (mType == 9) {
					mTitleBar.setLoadState(true);
					XTask.kjLogin(callbackkjtemp, 0, new TaskHandler(), null);
				}else if (mType == 10){
					mTitleBar.setLoadState(true);
					XTask.kjLogin(callbackkjtemp, 1, new TaskHandler(), null);
				}
			}else if(url.startsWith(callbackurl)){
				setState = false;
				view.stopLoading();
				String callbackurltemp=url.substring(callbackurl.length());
				if (mType == 3) {
					mTitleBar.setLoadState(true);
					XTask.tenxunWeiboLogin(callbackurltemp, 0,
							new TaskHandler(), null);
				}else if (mType == 4){
					mTitleBar.setLoadState(true);
					XTask.tenxunWeiboLogin(callbackurltemp, 1,
							new TaskHandler(), null);
				}
			}
			else if(url.startsWith(callbackkxurl)){
				setState = false;
				view.stopLoading();
				String callbackkxurltemp=url.substring(callbackkxurl.length());
				if (mType == 5) {
					mTitleBar.setLoadState(true);
					XTask.kaixinLogin(callbackkxurltemp, 0,
							new TaskHandler(), null);
				}else if (mType == 6){
					mTitleBar.setLoadState(true);
					XTask.kaixinLogin(callbackkxurltemp, 1,
							new TaskHandler(), null);
				}
				
			}
			else if(url.startsWith(callbackrrurl)){
				setState = false;
				view.stopLoading();
				String callbackrrurltemp=url.substring(callbackrrurl.length());
				if (mType == 7) {
					mTitleBar.setLoadState(true);
					XTask.rrLogin(callbackrrurltemp, 0,
							new TaskHandler(), null);
				}else if (mType == 8){
					mTitleBar.setLoadState(true);
					XTask.rrLogin(callbackrrurltemp, 1,
							new TaskHandler(), null);
				}
			}
			else {
				// Unlike the other branches, the Sina branch does not turn the indicator on here;
				// it relies on the value set by onPageStarted.
				if (url.startsWith(callbacksinaurl)) {
					setState = false;
					view.stopLoading();
					String callbacksinatemp = url.substring(callbacksinaurl
							.length());
					if (mType == 1) {
						XTask.sinaweibo(callbacksinatemp, 0,
								new TaskHandler(), null);
					} else if (mType == 2){
						XTask.sinaweibo(callbacksinatemp, 1,
								new TaskHandler(), null);
					}
				} else
					view.loadUrl(url);
			}
			
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// After a callback has been intercepted, the indicator is left on for the pending
			// server task.
			if (setState) {
				mTitleBar.setLoadState(false);
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The indicator is switched on first, before the prefix test. A callback URL arriving
			// here therefore leaves it on.
			if (setState) {
				mTitleBar.setLoadState(true);
			}
			// Repeats the kj and Sina prefix checks at load start, so these callbacks are also
			// caught when a load begins without passing through shouldOverrideUrlLoading.
			if (url.startsWith(callbackkjurl)) {
				setState = false;
				view.stopLoading();
				String callbackkjtemp = url.substring(callbackkjurl.length());
				if (mType == 9) {
					mTitleBar.setLoadState(true);
					XTask.kjLogin(callbackkjtemp, 0, new TaskHandler(), null);
				} else if (mType == 10) {
					mTitleBar.setLoadState(true);
					XTask.kjLogin(callbackkjtemp, 1, new TaskHandler(), null);
				}
			} else if (url.startsWith(callbacksinaurl)) {
				setState = false;
				view.stopLoading();
				String callbacksinatemp = url.substring(callbacksinaurl
						.length());
				if (mType == 1) {
					XTask.sinaweibo(callbacksinatemp, 0,
							new TaskHandler(), null);
				} else if (mType == 2) {
					XTask.sinaweibo(callbacksinatemp, 1,
							new TaskHandler(), null);
				}
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// A failed page clears the indicator only while no callback task is pending.
			if (setState) {
				mTitleBar.setLoadState(false);
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
			
		}
	};
	
	/**
	 * Receives the results of the XTask calls made on this page. It is created on the UI thread,
	 * so its handling runs there.
	 */
	class TaskHandler extends Handler {
		public TaskHandler() {
			super();
		}

		public void handleMessage(Message msg) {
			// The indicator is cleared first, so it stops even when the message is ignored below.
			mTitleBar.setLoadState(false);

			XTask.XTaskData data = null;
			Bundle b = msg.getData();
			if (b != null) {
				// The task result travels as a Serializable under "result". A missing bundle,
				// result or resultData ends handling with no dialog and no page change.
				data = (XTask.XTaskData) b
						.getSerializable("result");
			}

			if (data == null)
				return;

			if (data.resultData == null){
				return;
			}
			
			// The first-step cases have no break after their two mType checks. When mType matches
			// neither, control runs on into the next case. The QQ, Kaixin and Renren cases run on
			// this way until the KJ case, which ends with break; the Sina case runs on into
			// XTASK_ID_WEIBO_AUTH.
			switch (msg.what) {
			case XTask.XTASK_ID_QQWEIBO_AUTH_FIRST:
				if (mType == 3) {
					XData.XLoginResult uiData = (XData.XLoginResult) data.resultData;
					// A result of "-1" means failure: a dialog is shown and the page closes
					// without setting a result.
					if (uiData.result.equals("-1")) {
						showDialog("用户名或密码不正确，请重新认证！");
						MainActivity.main.finishPage(SetBlogPage.this);
						break;
					}
					Intent i = new Intent();
					Bundle extras = new Bundle();
					extras.putBoolean("setflag", true);
					i.putExtras(extras);
					// setResult takes the result code first, so the caller sees
					// REQUEST_CODE_BLOG_QQ as the resultCode, with setflag set to true.
					setResult(SetBlogsPage.REQUEST_CODE_BLOG_QQ, i);
					MainActivity.main.finishPage(SetBlogPage.this);
					break;
				}
				if (mType == 4) {
					XData.XLoginResult uiData = (XData.XLoginResult) data.resultData;
					if (uiData.result.equals("-1")) {
						showDialog("用户名或密码不正确，请重新登录！");
						MainActivity.main.finishPage(SetBlogPage.this);
						break;
					}
					// On login the result string is the new uid. The uid and the registered flag
					// are written to XGlobalData and persisted through MainActivity.
					XGlobalData.uid = uiData.result;
					XGlobalData.sRegistFlag = true;
					MainActivity.main.writeUid(XGlobalData.uid);
					XGlobalData.sRegistFlag = true;
					MainActivity.main.writeRegist(XGlobalData.sRegistFlag);
					// Profile fields are copied only when present, so a null in the reply keeps
					// the earlier global values.
					if (uiData.xblogName != null) {
						XGlobalData.sSetBlogNames = uiData.xblogName;
					}
					if (uiData.nickname != null) {
						XGlobalData.sNickName = uiData.nickname;
					}
					if (uiData.username != null) {
						XGlobalData.sUserName = uiData.username;
					}
					// finish上一个页面，开启下一个主页面
					MainActivity.main.finishAllPage();
					// All pages are finished before MainPage is started, so the main page opens
					// with no earlier pages left.
					MainActivity.main.startNewPage(SetBlogPage.this,
							MainPage.class, null);
					break;
				}
			case XTask.XTASK_ID_KAIXIN_AUTH_FIRST:
				if (mType == 5) {
					XData.XLoginResult uiData = (XData.XLoginResult) data.resultData;
					if (uiData.result.equals("-1")) {
						showDialog("用户名或密码不正确，请重新认证！");
						MainActivity.main.finishPage(SetBlogPage.this);
						break;
					}
					Intent i = new Intent();
					Bundle extras = new Bundle();
					extras.putBoolean("setflag", true);
					i.putExtras(extras);
					setResult(SetBlogsPage.REQUEST_CODE_BLOG_KAIXIN, i);
					MainActivity.main.finishPage(SetBlogPage.this);
					break;
				}
				if (mType == 6) {
					XData.XLoginResult uiData = (XData.XLoginResult) data.resultData;
					if (uiData.result.equals("-1")) {
						showDialog("用户名或密码不正确，请重新登录！");
						MainActivity.main.finishPage(SetBlogPage.this);
						break;
					}
					XGlobalData.uid = uiData.result;
					XGlobalData.sRegistFlag = true;
					MainActivity.main.writeUid(XGlobalData.uid);
					XGlobalData.sRegistFlag = true;
					MainActivity.main.writeRegist(XGlobalData.sRegistFlag);
					if (uiData.xblogName != null) {
						XGlobalData.sSetBlogNames = uiData.xblogName;
					}
					if (uiData.nickname != null) {
						XGlobalData.sNickName = uiData.nickname;
					}
					if (uiData.username != null) {
						XGlobalData.sUserName = uiData.username;
					}
					MainActivity.main.finishAllPage();
					MainActivity.main.startNewPage(SetBlogPage.this,
							MainPage.class, null);
					break;
				}
			case XTask.XTASK_ID_RENREN_AUTH_FIRST:
				if (mType == 7) {
					XData.XLoginResult uiData = (XData.XLoginResult) data.resultData;
					if (uiData.result.equals("-1")) {
						showDialog("用户名或密码不正确，请重新认证！");
						MainActivity.main.finishPage(SetBlogPage.this);
						break;
					}
					Intent i = new Intent();
					Bundle extras = new Bundle();
					extras.putBoolean("setflag", true);
					i.putExtras(extras);
					setResult(SetBlogsPage.REQUEST_CODE_BLOG_RENREN, i);
					MainActivity.main.finishPage(SetBlogPage.this);
					break;
				}
				if (mType == 8) {
					XData.XLoginResult uiData = (XData.XLoginResult) data.resultData;
					if (uiData.result.equals("-1")) {
						showDialog("用户名或密码不正确，请重新登录！");
						MainActivity.main.finishPage(SetBlogPage.this);
						break;
					}
					XGlobalData.uid = uiData.result;
					XGlobalData.sRegistFlag = true;
					MainActivity.main.writeUid(XGlobalData.uid);
					XGlobalData.sRegistFlag = true;
					MainActivity.main.writeRegist(XGlobalData.sRegistFlag);
					if (uiData.xblogName != null) {
						XGlobalData.sSetBlogNames = uiData.xblogName;
					}
					if (uiData.nickname != null) {
						XGlobalData.sNickName = uiData.nickname;
					}
					if (uiData.username != null) {
						XGlobalData.sUserName = uiData.username;
					}
					MainActivity.main.finishAllPage();
					MainActivity.main.startNewPage(SetBlogPage.this,
							MainPage.class, null);
					break;
				}
			// This case uses if/else and a single break at the end, so it never runs on into the
			// Sina case.
			case XTask.XTASK_ID_KJ_AUTH_FIRST:
				if (mType == 9) {
					XData.XLoginResult uiData = (XData.XLoginResult) data.resultData;
					if (uiData.result.equals("-1")) {
						showDialog("用户名或密码不正确，请重新认证！");
						MainActivity.main.finishPage(SetBlogPage.this);
					} else {
						Intent i = new Intent();
						Bundle extras = new Bundle();
						extras.putBoolean("setflag", true);
						i.putExtras(extras);
						// The kj bind reports REQUEST_CODE_BLOG_KJ as its result code.
						setResult(SetBlogsPage.REQUEST_CODE_BLOG_KJ, i);
						MainActivity.main.finishPage(SetBlogPage.this);
					}
				} else if (mType == 10) {
					XData.XLoginResult uiData = (XData.XLoginResult) data.resultData;
					if (uiData.result.equals("-1")) {
						showDialog("用户名或密码不正确，请重新登录！");
						MainActivity.main.finishPage(SetBlogPage.this);
					} else {
						XGlobalData.uid = uiData.result;
						XGlobalData.sRegistFlag = true;
						MainActivity.main.writeUid(XGlobalData.uid);
						XGlobalData.sRegistFlag = true;
						MainActivity.main.writeRegist(XGlobalData.sRegistFlag);
						if (uiData.xblogName != null) {
							XGlobalData.sSetBlogNames = uiData.xblogName;
						}
						if (uiData.nickname != null) {
							XGlobalData.sNickName = uiData.nickname;
						}
						if (uiData.username != null) {
							XGlobalData.sUserName = uiData.username;
						}
						MainActivity.main.finishAllPage();
						MainActivity.main.startNewPage(SetBlogPage.this,
								MainPage.class, null);
					}
				}
				break;
			case XTask.XTASK_ID_SINA_AUTH_FIRST:
				if (mType == 1) {
					XData.XLoginResult uiData = (XData.XLoginResult) data.resultData;
					if (uiData.result.equals("-1")) {
						showDialog("用户名或密码不正确，请重新认证！");
						MainActivity.main.finishPage(SetBlogPage.this);
						break;
					}
					Intent i = new Intent();
					Bundle extras = new Bundle();
					extras.putBoolean("setflag", true);
					i.putExtras(extras);
					// Type 1 reports the generic REQUEST_CODE_BLOG, the same code used by the
					// form-based XTASK_ID_WEIBO_AUTH case.
					setResult(SetBlogsPage.REQUEST_CODE_BLOG, i);
					MainActivity.main.finishPage(SetBlogPage.this);
					break;
				}
				if (mType == 2) {
					XData.XLoginResult uiData = (XData.XLoginResult) data.resultData;
					if (uiData.result.equals("-1")) {
						showDialog("用户名或密码不正确，请重新登录！");
						MainActivity.main.finishPage(SetBlogPage.this);
						break;
					}
					XGlobalData.uid = uiData.result;
					XGlobalData.sRegistFlag = true;
					MainActivity.main.writeUid(XGlobalData.uid);
					XGlobalData.sRegistFlag = true;
					MainActivity.main.writeRegist(XGlobalData.sRegistFlag);
					if (uiData.xblogName != null) {
						XGlobalData.sSetBlogNames = uiData.xblogName;
					}
					if (uiData.nickname != null) {
						XGlobalData.sNickName = uiData.nickname;
					}
					if (uiData.username != null) {
						XGlobalData.sUserName = uiData.username;
					}
					MainActivity.main.finishAllPage();
					MainActivity.main.startNewPage(SetBlogPage.this,
							MainPage.class, null);
					break;
				}
			// The form bind returns an XGoodResult, where 0 means success; any other value shows
			// an error and closes the page.
			case XTask.XTASK_ID_WEIBO_AUTH: {
				XData.XGoodResult goodData = (XData.XGoodResult) data.resultData;
				if (goodData.result == 0) {
					Intent i = new Intent();
					Bundle extras = new Bundle();
					extras.putBoolean("setflag", true);
					i.putExtras(extras);
					setResult(SetBlogsPage.REQUEST_CODE_BLOG, i);
					MainActivity.main.finishPage(SetBlogPage.this);
					break;
				}
				showDialog("用户名或密码不正确，请重新输入！");
				MainActivity.main.finishPage(SetBlogPage.this);
				break;
			}
			// The form login takes the same path as the even-type logins, whatever the value of
			// mType.
			case XTask.XTASK_ID_WEIBO_LOGIN: {
				XData.XLoginResult uiData = (XData.XLoginResult) data.resultData;
				if (uiData.result.equals("-1")) {
					showDialog("用户名或密码不正确，请重新登录！");
					MainActivity.main.finishPage(SetBlogPage.this);
					break;
				}
				XGlobalData.uid = uiData.result;
				XGlobalData.sRegistFlag = true;
				MainActivity.main.writeUid(XGlobalData.uid);
				XGlobalData.sRegistFlag = true;
				MainActivity.main.writeRegist(XGlobalData.sRegistFlag);
				if (uiData.xblogName != null) {
					XGlobalData.sSetBlogNames = uiData.xblogName;
				}
				if (uiData.nickname != null) {
					XGlobalData.sNickName = uiData.nickname;
				}
				if (uiData.username != null) {
					XGlobalData.sUserName = uiData.username;
				}
				MainActivity.main.finishAllPage();
				MainActivity.main.startNewPage(SetBlogPage.this,
						MainPage.class, null);
				break;
			}
			default:
				break;
			}
			// Passed on to the base Handler after the page's own handling.
			super.handleMessage(msg);
		}
	}
	
	class ITitleBarClickerListener implements ITitleBarListener{

		@Override
		public void OnTitleBarItemClicked(int itemID) {
			// Item -1 closes the page. Item -2 turns the indicator on and reloads the current
			// page.
			if(itemID==-1){
				MainActivity.main.finishPage(SetBlogPage.this);
			}
			else if (itemID==-2) {
				mTitleBar.setLoadState(true);
				mWebView.reload();
			}
		}
		
	}

	/**
	 * Shows a modal notice with a single OK button. When it is pressed, the load state of
	 * mButtonItem is cleared so the form button can be used again; the null check covers the
	 * WebView flows, where no button exists.
	 */
	private void showDialog(String mess) {
		new AlertDialog.Builder(this).setTitle("提示")
				.setMessage(mess)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if (mButtonItem != null)
										mButtonItem.setLoadState(false);
								}
						}).show();
	}

	class ButtonClick extends ButtonItemListener {
		@Override
		public void onClick(ButtonItem sender) {
			// The load state blocks repeated taps while a request is pending. It is set before
			// validation, so an empty-field dialog also relies on its OK button to reset it.
			if (!sender.getLoadState()) {
				sender.setLoadState(true);
				mUserName = mNickNameItem.getValue();
				if (mUserName.equals("")) {
					showDialog("用户名不能为空！");
				} else {
					mPwd = mPwdItem.getValue();

					if (mPwd.equals("")) {
						showDialog("密码不能为空！");
					} else {
						// Only types 1 and 2 send the form. Type 1 binds through weiboAuth with
						// "sina" and type 2 logs in through weiboLogin. For other types nothing is
						// sent and the button stays in its loading state.
						mBuf = getPostString(mUserName, mPwd);
						if (mType == 1) {
							XTask.weiboAuth(mBuf, "sina", new TaskHandler(),
									null);
						} else if (mType == 2) {
							XTask.weiboLogin(mBuf, new TaskHandler(),null);
						}
					}
				}
			}

		}
	}
}
