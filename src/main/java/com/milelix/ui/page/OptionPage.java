/*
 * Builds a settings screen with a fixed title bar above a scrolling list, where each row's
 * listener opens another page, opens the browser or SMS composer, or starts a background task.
 * Background work goes through XTask calls that report to a TaskHandler created on the UI thread;
 * the handler reads an XTaskData from the message bundle under "result" and branches on the
 * message's task id. Changing the avatar is a round trip: a row starts the camera page for a
 * result, onActivityResult encodes the returned image and submits it, and the handler shows the
 * outcome. The upgrade flow shares the dialog field: the row listener shows a progress dialog
 * before downloading, and the handler dismisses it and launches the installer only if the
 * downloaded archive passes isSignedLikeThisApp.
 */
package com.milelix.ui.page;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import com.milelix.activity.MainActivity;
import com.milelix.data.XData;
import com.milelix.image.XImage;
import com.milelix.task.XTask;
import com.milelix.ui.control.ITitleBarListener;
import com.milelix.ui.control.XListView;
import com.milelix.ui.control.XTitleBarView;
import com.milelix.ui.item.OptionItem;
import com.milelix.ui.item.StaticItem;
import com.milelix.ui.item.WhiteSpaceItem;
import com.milelix.ui.item.listener.OptionItemListener;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

import java.util.Arrays;
import java.util.HashSet;

public class OptionPage extends Page
{
	/**
	 * Request code given to startNewPageForResult for the camera page; onActivityResult acts only
	 * on results carrying this code.
	 */
	static int				REQUEST_CODE_CAMERA		= 1001;

	protected XTitleBarView	mTitleBar;
	protected XListView		mListView;

	/**
	 * Progress dialog shown while an upgrade download runs. It is set by the update row or by the
	 * handler's first-connection branch, and dismissed by TaskHandler on a failed task or when the
	 * download result arrives. It stays null until a download starts, hence the null checks before
	 * dismiss.
	 */
	ProgressDialog			dialog					= null;

	/**
	 * Lays out the page with absolute positions and fills the list in display order: spacers and
	 * static labels separate the groups, and the option rows differ only in label and listener.
	 * The deprecation warning is suppressed because AbsoluteLayout and FILL_PARENT are deprecated
	 * platform APIs.
	 */
	@SuppressWarnings ("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Usable height excludes the system bar; for example, an 800-pixel display with a 25-pixel
		// bar height leaves 775.
		int contentHeight = dm.heightPixels - Util.SYS_TASK_BAR_HEIGHT;

		// The title bar is 44 pixels high at y 0; the list's y offset of 44 below must stay equal
		// to this height or the two views overlap or leave a gap.
		int h = 44;
		mTitleBar = new XTitleBarView(this, new ITitleBarClickerListener());
		mTitleBar.setButtonTexts("返回", true, "");
		AbsoluteLayout.LayoutParams layoutParam = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT, h, 0, 0);
		mAbsLayout.addView(mTitleBar, layoutParam);
		mTitleBar.setTitle("个人设置");
		mTitleBar.postInvalidate();

		mListView = new XListView(this);
		// The list takes the rest of the content height, so with 775 available it is 731 pixels
		// tall and starts right under the title bar.
		h = contentHeight - h;
		layoutParam = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT, h, 0, 44);
		mAbsLayout.addView(mListView, layoutParam);
		mListView.setBackgroundColor(Util.uiColorLight());

		int wSpace = 10;
		// Leading spacer before the first group; later groups are separated by twice this gap, 20.
		mListView.addItem(new WhiteSpaceItem(mListView, wSpace, 0));

		XImage imgIcon = new XImage();
		imgIcon.LoadAssetsImage("search.png", this);

		// What happens on tap is defined entirely by each row's listener, in its onItemClicked.
		mListView.addItem(new OptionItem(mListView, null, OptionItem.enOptionItemType.OIT_NORMAL, null, "推荐的用户", "", "", true, null, new OptionRecommItemListener()));
		mListView.addItem(new OptionItem(mListView, null, OptionItem.enOptionItemType.OIT_NORMAL, null, "邀请好友", "", "", true, null, new OptionSmsItemListener()));
		mListView.addItem(new OptionItem(mListView, null, OptionItem.enOptionItemType.OIT_NORMAL, null, "搜索用户", "", "", true, null, new OptionSearchItemListener()));

		mListView.addItem(new WhiteSpaceItem(mListView, wSpace * 2, 0));
		mListView.addItem(new StaticItem(mListView, "图片", 20, 0, 0, 10, StaticItem.AlignType.left)); // 标签

		mListView.addItem(new OptionItem(mListView, null, OptionItem.enOptionItemType.OIT_NORMAL, null, "您称赞过的照片", "", "", true, null, new OptionGoodItemListener()));

		mListView.addItem(new WhiteSpaceItem(mListView, wSpace * 2, 0));
		mListView.addItem(new StaticItem(mListView, "账户", 20, 0, 0, 10, StaticItem.AlignType.left)); // 标签
		mListView.addItem(new OptionItem(mListView, null, OptionItem.enOptionItemType.OIT_NORMAL, null, "编辑个人资料", "", "", true, null, new OptionModifyItemListener()));
		mListView.addItem(new OptionItem(mListView, null, OptionItem.enOptionItemType.OIT_NORMAL, null, "更改头像", "", "", true, null, new OptionUpdateHeaderListener()));
		mListView.addItem(new OptionItem(mListView, null, OptionItem.enOptionItemType.OIT_NORMAL, null, "修改分享设置", "", "", true, null, new OptionSetBolgsItemListener()));
		mListView.addItem(new OptionItem(mListView, null, OptionItem.enOptionItemType.OIT_NORMAL, null, "注册/登录", "", "", true, null, new OptionLoginItemListener()));

		mListView.addItem(new WhiteSpaceItem(mListView, wSpace * 2, 0)); // 间隔

		// Adds at most one browser row, whose label and link depend on EXTEND_VERSION being 1, 2
		// or 4; any other value adds no row here.
		if (XGlobalData.EXTEND_VERSION == 1)
			mListView.addItem(new OptionItem(mListView, null, OptionItem.enOptionItemType.OIT_NORMAL, null, "腾讯应用中心", "", "", true, null, new OptionTengXunListener(
					"http://sd.3g.qq.com/g/s?aid=index&g_f=990076")));
		else if (XGlobalData.EXTEND_VERSION == 2)
			mListView.addItem(new OptionItem(mListView, null, OptionItem.enOptionItemType.OIT_NORMAL, null, "360软件下载", "", "", true, null, new OptionTengXunListener(
					"http://shouji.360.cn/partner.and.php?id=101628")));
		else if (XGlobalData.EXTEND_VERSION == 4)
			mListView.addItem(new OptionItem(mListView, null, OptionItem.enOptionItemType.OIT_NORMAL, null, "海量安卓应用任你选", "", "", true, null, new OptionTengXunListener(
					"http://down.gfan.com/gfan/product/a/gfanmobile/beta/GfanMobile_web181.apk")));

		// These last three rows are always added, after the optional browser row.
		mListView.addItem(new OptionItem(mListView, null, OptionItem.enOptionItemType.OIT_NORMAL, null, "意见反馈", "", "", true, null, new OptionRecordFeedListener()));
		mListView.addItem(new OptionItem(mListView, null, OptionItem.enOptionItemType.OIT_NORMAL, null, "升级更新", "", "", true, null, new OptionUpdateListener()));
		mListView.addItem(new OptionItem(mListView, null, OptionItem.enOptionItemType.OIT_NORMAL, null, "用户协议", "", "", true, null, new OptionUserItemListener()));
	}

	/**
	 * Handles the camera page's reply: the chosen image path arrives as the "result" string extra,
	 * is shrunk to a 120 by 120 bitmap, base64-encoded and sent to the server inside a small XML
	 * form. A null Intent means nothing came back, so nothing is done.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (data == null) // 直接返回
		{

		}
		else // 有数据返回
		{
			if (requestCode == REQUEST_CODE_CAMERA)
			{
				String strPath = null;
				Bundle b = data.getExtras(); // data为B中回传的Intent
				if (b != null)
				{
					strPath = b.getString("result");
				}
				// With no path, for example when the extras bundle is missing, nothing is uploaded
				// and no message is shown.
				if (strPath != null)
				{
					XImage img = new XImage();
					img.LoadImage(strPath);
					// Scaling to a fixed 120 by 120 keeps the uploaded avatar small; the source
					// aspect ratio is not kept, and filtering is on for smoother downscaling.
					Bitmap bm = Bitmap.createScaledBitmap(img.getBitmap(), 120, 120, true);
					if (bm == null)
						return;

					String base64 = Util.imageToBase64(new XImage(bm));
					// Returns quietly if encoding failed, so no request is sent.
					if (base64 == null)
						return;
					// The form carries the current user name and the base64 image, each wrapped in
					// CDATA so that characters such as < or & in the name are read as text rather
					// than markup.
					String strXML = "<form>";
					strXML += "<item id=\"name\"><![CDATA[" + XGlobalData.sUserName + "]]></item>";
					strXML += "<item id=\"headpic\"><![CDATA[";
					strXML += base64;
					strXML += "]]></item>";
					strXML += "</form>";

					// Created here on the UI thread, so the reply, handled under the
					// update-userinfo task id, can show a toast.
					TaskHandler mHandler = new TaskHandler();
					XTask.updateUserInfo(strXML, mHandler, null);
				}
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Receives the results of every background task this page starts. Each message must carry its
	 * XTaskData in its data bundle under "result". If the task data or its result data is missing,
	 * the handler treats it as a failure: it closes any progress dialog, shows a generic error
	 * toast and returns. Otherwise the message's what field selects which result class resultData
	 * is cast to.
	 */
	class TaskHandler extends Handler
	{
		public TaskHandler()
		{
		}

		@Override
		public void handleMessage(Message msg)
		{
			XTask.XTaskData taskData = null;
			Bundle b = msg.getData();
			if (b != null)
				taskData = (XTask.XTaskData) b.getSerializable("result");

			if (taskData == null || taskData.resultData == null)
			{
				if (dialog != null)
					dialog.dismiss();
				Toast.makeText(OptionPage.this, Util.getErrorMessage(1), Toast.LENGTH_SHORT).show();
				return;
			}

			// Each cast below assumes the task id matches the result class XTask stored in
			// resultData.
			switch (msg.what)
			{
			case XTask.XTASK_ID_UPDATE_USERINFO: // 更改头像
			{
				XData.XGoodResult data = (XData.XGoodResult) taskData.resultData;
				// A result of 0 means the avatar was saved; any other value reports failure.
				Toast.makeText(OptionPage.this, data.result == 0 ? "头像更改成功" : "更改头像失败", Toast.LENGTH_LONG).show();

				break;
			}

			case XTask.XTASK_ID_UPDAT_SOFTWARE: // 升级下载文件
			{
				XData.XUpdateResult data = (XData.XUpdateResult) taskData.resultData;
				// The progress dialog is closed first, whatever the download outcome.
				if (dialog != null)
					dialog.dismiss();

				// The installer starts only if the download reports 0 and the archive has this
				// app's package name and exactly the same signing certificates; anything else
				// shows the upgrade-failed toast.
				if (data.result == 0 && isSignedLikeThisApp(data.path)) // 下载成功
				{
					Toast.makeText(OptionPage.this, "下载成功！开始升级", Toast.LENGTH_SHORT).show();
					Intent i = new Intent("android.intent.action.VIEW");
					// The archive goes to the system installer through a file URI with the
					// package-archive MIME type, and the app then exits through MainActivity.
					i.setDataAndType(Uri.parse("file://" + data.path), "application/vnd.android.package-archive");
					startActivity(i);

					MainActivity.main.ExitApp();

				}
				else
				{
					Toast.makeText(OptionPage.this, "升级失败！", Toast.LENGTH_SHORT).show();
				}
				break;
			}

			// Compares the server's version string with the local vid as decimal numbers. For
			// example, updateVer "1.3" against vid "1.2" sets ver to 1 and starts a download from
			// updateUrl. An equal or lower version shows the already-latest dialog with the local
			// version string.
			case XTask.XTASK_ID_FIRST_CONN: // 更新
			{
				XData.XDataFirstConn data = (XData.XDataFirstConn) taskData.resultData;

				int ver = 0;
				double updatever = Double.parseDouble(data.updateVer);
				if (updatever > Double.parseDouble(XGlobalData.vid))
					ver = 1;
				String strUpdateURL = data.updateUrl;

				if (ver > 0) // 要更新
				{
					// Indeterminate and not cancelable, so the user waits until the download
					// result arrives and the handler dismisses it.
					dialog = android.app.ProgressDialog.show(OptionPage.this, "提示", "下载升级中...", true, false);

					Handler mHandler = new TaskHandler();
					XTask.updataSoftware(strUpdateURL, mHandler, null);
				}
				else
				{
					String info = "您目前的版本号是" + XGlobalData.sVersionStr + ",已经是最新版本！";
					showDialog(info);
				}

				break;
			}

			case XTask.XTASK_ID_GETCITYLIST: // 获取所有的城市列表
			{
				XData.XCityList resultData = (XData.XCityList) taskData.resultData;

				break;
			}

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Checks that a downloaded archive may replace this app: it must parse as a package, name the
	 * same package as the running app and carry exactly the same set of signatures. Sets are
	 * compared, so two matching certificates in reversed order still pass, while one extra or one
	 * missing certificate fails. A null path, an unreadable archive, empty signature arrays or any
	 * exception all return false.
	 */
	private boolean isSignedLikeThisApp(String path)
	{
		if (path == null)
			return false;
		try
		{
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0)
				return false;
			if (installed == null || installed.signatures == null || installed.signatures.length == 0)
				return false;
			if (!getPackageName().equals(archive.packageName))
				return false;
			return new HashSet<Signature>(Arrays.asList(archive.signatures)).equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Shows a modal message with a single button whose click handler is empty; tapping it only
	 * closes the dialog, since AlertDialog buttons dismiss it by default.
	 */
	private void showDialog(String mess)
	{
		new AlertDialog.Builder(this).setTitle("提示").setMessage(mess).setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		}).show();
	}

	/** 点击BackButton */
	@Override
	public void OnRightSoft()
	{
		// The soft key closes this page through MainActivity, the same way the title bar does.
		MainActivity.main.finishPage(OptionPage.this);
	}

	/**
	 * Any title bar button closes the page; the clicked index is ignored.
	 */
	class ITitleBarClickerListener implements ITitleBarListener
	{
		@Override
		public void OnTitleBarItemClicked(int nIndex)
		{
			MainActivity.main.finishPage(OptionPage.this);
		}
	}

	/**
	 * As in the other row listeners here, only the row tap is handled; the button, edit and header
	 * callbacks are empty.
	 */
	class OptionRecommItemListener extends OptionItemListener // 在推荐用户中点击
	{
		@Override
		public void onButtonClicked(OptionItem item)
		{
		}

		@Override
		public void onEditClicked(OptionItem item)
		{
		}

		@Override
		public void onHeaderClicked(OptionItem item)
		{
		}

		@Override
		public void onItemClicked(OptionItem item)
		{
			// Passes the current uid and list type to UserListPage through the bundle.
			Bundle bundle = new Bundle();
			bundle.putString("uid", XGlobalData.uid);
			bundle.putInt("type", 4); // 推荐用户

			MainActivity.main.startNewPage(OptionPage.this, UserListPage.class, bundle);
		}
	}

	class OptionSmsItemListener extends OptionItemListener // 邀请好友
	{
		@Override
		public void onButtonClicked(OptionItem item)
		{
		}

		@Override
		public void onEditClicked(OptionItem item)
		{
		}

		@Override
		public void onHeaderClicked(OptionItem item)
		{
		}

		@Override
		public void onItemClicked(OptionItem item)
		{
			// Opens the messaging compose screen with the invitation text prefilled through the
			// sms_body extra; the user chooses the recipient.
			Intent sms = new Intent(Intent.ACTION_VIEW);
			String content = "我用艺术化拍照分享软件“图兜”分享了照片，非常漂亮，图兜能让你拍出炫酷的效果，快点下载吧！手机下载访问地址：http://www.photoapp.example";
			sms.putExtra("sms_body", content);
			sms.setType("vnd.android-dir/mms-sms");
			startActivity(sms);

		}

	}

	class OptionSearchItemListener extends OptionItemListener // 在搜索用户中点击
	{
		@Override
		public void onButtonClicked(OptionItem item)
		{
		}

		@Override
		public void onEditClicked(OptionItem item)
		{
		}

		@Override
		public void onHeaderClicked(OptionItem item)
		{
		}

		@Override
		public void onItemClicked(OptionItem item)
		{
			MainActivity.main.startNewPage(OptionPage.this, SearchUserPage.class, null);
		}

	}

	class OptionGoodItemListener extends OptionItemListener // 称赞过的照片
	{
		@Override
		public void onButtonClicked(OptionItem item)
		{
		}

		@Override
		public void onEditClicked(OptionItem item)
		{
		}

		@Override
		public void onHeaderClicked(OptionItem item)
		{
		}

		@Override
		public void onItemClicked(OptionItem item)
		{
			Bundle b = new Bundle();
			// The current uid goes to GoodPhotoPage under the "uid" key.
			b.putString("uid", XGlobalData.uid);
			MainActivity.main.startNewPage(OptionPage.this, GoodPhotoPage.class, b);
		}

	}

	class OptionSetBolgsItemListener extends OptionItemListener
	{
		@Override
		public void onButtonClicked(OptionItem item)
		{
		}

		@Override
		public void onEditClicked(OptionItem item)
		{
		}

		@Override
		public void onHeaderClicked(OptionItem item)
		{
		}

		@Override
		public void onItemClicked(OptionItem item)
		{
			MainActivity.main.startNewPage(OptionPage.this, SetBlogsPage.class, null);
		}

	}

	class OptionAboutItemListener extends OptionItemListener
	{
		@Override
		public void onButtonClicked(OptionItem item)
		{
		}

		@Override
		public void onEditClicked(OptionItem item)
		{
		}

		@Override
		public void onHeaderClicked(OptionItem item)
		{
		}

		@Override
		public void onItemClicked(OptionItem item)
		{
			MainActivity.main.startNewPage(OptionPage.this, AboutPage.class, null);
		}

	}

	/**
	 * Opens a fixed address in the browser; the address is chosen in onCreate from EXTEND_VERSION
	 * and given to the constructor.
	 */
	class OptionTengXunListener extends OptionItemListener
	{
		private String	strUrl	= null;

		OptionTengXunListener(String url)
		{
			strUrl = url;
		}

		@Override
		public void onButtonClicked(OptionItem item)
		{
		}

		@Override
		public void onEditClicked(OptionItem item)
		{
		}

		@Override
		public void onHeaderClicked(OptionItem item)
		{
		}

		@Override
		public void onItemClicked(OptionItem item)
		{
			MainActivity.main.startBrowser(OptionPage.this, strUrl);
		}

	}

	class OptionUpdateListener extends OptionItemListener
	{
		@Override
		public void onButtonClicked(OptionItem item)
		{
		}

		@Override
		public void onEditClicked(OptionItem item)
		{
		}

		@Override
		public void onHeaderClicked(OptionItem item)
		{
		}

		/**
		 * Starts an upgrade download only when the local vid and the global update version are
		 * both set and a non-empty update URL is stored. It returns silently if either version
		 * value is null. An empty or null URL shows the already-latest dialog instead.
		 */
		@Override
		public void onItemClicked(OptionItem item)
		{
			if (XGlobalData.vid == null)
				return;
			if (XGlobalData.sUpdateVer == null)
				return;
			String strUrl = XGlobalData.sUpdateUrl;
			if (strUrl != null && strUrl.length() > 0)
			{
				dialog = android.app.ProgressDialog.show(OptionPage.this, "提示", "下载升级中...", true, false);

				// The result arrives in TaskHandler under the software-update task id, which
				// dismisses this dialog.
				Handler mHandler = new TaskHandler();
				XTask.updataSoftware(strUrl, mHandler, null);
			}
			else
			{
				String info = "您目前的版本已经是最新版本！";
				showDialog(info);
			}
		}

	}

	class OptionUpdateHeaderListener extends OptionItemListener
	{
		@Override
		public void onButtonClicked(OptionItem item)
		{
		}

		@Override
		public void onEditClicked(OptionItem item)
		{
		}

		@Override
		public void onHeaderClicked(OptionItem item)
		{
		}

		@Override
		public void onItemClicked(OptionItem item)
		{
			// Opens the camera page for a result with REQUEST_CODE_CAMERA, so the chosen image
			// comes back through onActivityResult.
			Bundle bundle = new Bundle();
			bundle.putInt("startForResult", 2);
			MainActivity.main.startNewPageForResult(OptionPage.this, CameraPage.class, REQUEST_CODE_CAMERA, bundle);
		}

	}

	class OptionModifyItemListener extends OptionItemListener
	{
		@Override
		public void onButtonClicked(OptionItem item)
		{
		}

		@Override
		public void onEditClicked(OptionItem item)
		{
		}

		@Override
		public void onHeaderClicked(OptionItem item)
		{
		}

		@Override
		public void onItemClicked(OptionItem item)
		{
			Bundle bundle = new Bundle();
			// The current uid goes to ModifyPersonInfoPage under the "uid" key.
			bundle.putString("uid", XGlobalData.uid);
			MainActivity.main.startNewPage(OptionPage.this, ModifyPersonInfoPage.class, bundle);
		}

	}

	class OptionRecordFeedListener extends OptionItemListener
	{
		@Override
		public void onButtonClicked(OptionItem item)
		{
		}

		@Override
		public void onEditClicked(OptionItem item)
		{
		}

		@Override
		public void onHeaderClicked(OptionItem item)
		{
		}

		@Override
		public void onItemClicked(OptionItem item)
		{
			MainActivity.main.startNewPage(OptionPage.this, RecordFeedBackPage.class, null);
		}

	}

	class OptionTuKuItemListener extends OptionItemListener
	{
		@Override
		public void onButtonClicked(OptionItem item)
		{
		}

		@Override
		public void onEditClicked(OptionItem item)
		{
		}

		@Override
		public void onHeaderClicked(OptionItem item)
		{
		}

		@Override
		public void onItemClicked(OptionItem item)
		{
			MainActivity.main.startNewPage(OptionPage.this, TukuPage.class, null);
		}
	}

	class OptionLoginItemListener extends OptionItemListener
	{
		@Override
		public void onButtonClicked(OptionItem item)
		{
		}

		@Override
		public void onEditClicked(OptionItem item)
		{
		}

		@Override
		public void onHeaderClicked(OptionItem item)
		{
		}

		@Override
		public void onItemClicked(OptionItem item)
		{
			MainActivity.main.startNewPage(OptionPage.this, LoginPage.class, null);
		}

	}

	class OptionUserItemListener extends OptionItemListener
	{
		@Override
		public void onButtonClicked(OptionItem item)
		{
		}

		@Override
		public void onEditClicked(OptionItem item)
		{
		}

		@Override
		public void onHeaderClicked(OptionItem item)
		{
		}

		@Override
		public void onItemClicked(OptionItem item)
		{
			MainActivity.main.startNewPage(OptionPage.this, UserAgreemnetPage.class, null);
		}
	}

	class OptionNoRegisterListener extends OptionItemListener
	{

		@Override
		public void onButtonClicked(OptionItem item)
		{
		}

		@Override
		public void onEditClicked(OptionItem item)
		{
		}

		@Override
		public void onHeaderClicked(OptionItem item)
		{
		}

		@Override
		public void onItemClicked(OptionItem item)
		{
		}

	}
}
