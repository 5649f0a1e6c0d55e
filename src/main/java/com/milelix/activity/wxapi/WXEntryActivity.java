/*
 * Receives WeChat SDK callbacks: onCreate creates and registers the IWXAPI, then passes the
 * launching intent to it with this activity as the handler. onNewIntent does the same for each
 * later intent. onReq reacts to request types 3 and 4 by opening MainActivity and closing itself.
 * The other methods read small text files from a PhotoBag folder under Util.getSDCardPath(),
 * falling back to Util.getTempPath() when a file gives nothing. bundle is captured in onCreate and
 * is only read back by getTransaction.
 */
package com.milelix.activity.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.milelix.activity.MainActivity;
import com.milelix.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class WXEntryActivity extends Activity  implements IWXAPIEventHandler{
	
	private Bundle bundle;
	
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	// IWXAPI 是第三方app和微信通信的openapi接口
	public IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Kept so that getTransaction can rebuild a GetMessageFromWX.Req from the launching
		// extras.
		bundle = getIntent().getExtras();
		
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);
		
		// handleIntent calls back into onReq or onResp of this activity.
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Both handled types start MainActivity and finish this activity; any other type leaves
		// the activity open.
		switch (req.getType()) {
			case 3: // get message from WeChat
				Intent intent0 = new Intent(this, MainActivity.class);
				startActivity(intent0);
				finish();
				break;
			case 4: // show message from WeChat
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {

	}
	
	private String getTransaction() {
		final GetMessageFromWX.Req req = new GetMessageFromWX.Req(bundle);
		return req.transaction;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent comes first so that later getIntent() calls return the new intent and not the
		// launching one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}
	
	/**
	 * Returns 0 when color.dat is absent, or when an IOException occurs, in which case the file is
	 * also deleted.
	 */
	int readColor() {
		int res = 0;
		String path = Util.getSDCardPath() + "/PhotoBag/color.dat";
		File file = new File(path);
		
		if (file.exists()) {
			try {
				FileInputStream input = new FileInputStream(file);
				byte buffer[] = new byte[(int) file.length()];

				input.read(buffer);
				input.close();
				
				res = Integer.parseInt(new String(buffer));
			} catch (IOException e) {
				file.delete();
				e.printStackTrace();
			}
		}
		
		return res;
	}
	
	public boolean readRegist() {
		String path = Util.getSDCardPath() + "/PhotoBag/regist.dat";
		String reg = readTextFile(path);
		// An empty result covers a missing file, an unreadable file or an empty file, and all
		// three fall back to the temp path.
		if ("".equals(reg)) {
			path = Util.getTempPath() + "/backup.dat";
			reg = readTextFile(path);
		}

		// The content must be exactly "true"; for example, "true" followed by a newline gives
		// false.
		if (reg.equals("true"))
			return true;
		else
			return false;
	}
	
	public String readUid() {
		String strFilePath = Util.getSDCardPath();
		strFilePath += "/PhotoBag/backup.dat";
		String uid = readTextFile(strFilePath);
		if ("".equals(uid)) {
			strFilePath = Util.getTempPath();
			strFilePath += "/backup.dat";
			uid = readTextFile(strFilePath);
		}
		// Anything other than digits is replaced by "", so "123" is returned as is and "12a"
		// becomes "".
		if (!isValidUserId(uid)) {
			uid = "";
		}
		return uid;
	}
	
	/**
	 * Returns "" for a null path, a missing file or an IOException; otherwise the whole file is
	 * decoded with the platform default charset.
	 */
	String readTextFile(String strFilePath) {
		if (strFilePath == null) {
			return "";
		}

		File file = new File(strFilePath);
		if (!file.exists()) {
			return "";
		}
		
		try {
			FileInputStream input = new FileInputStream(file);
			byte buffer[] = new byte[(int) file.length()];

			input.read(buffer);
			input.close();

			return new String(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public boolean isValidUserId(String str) {
		boolean flag = true;
		// Each character must fall between '0' and '9'; an empty string passes because the loop
		// never runs.
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c < '0' || c > '9') {
				flag = false;
			}
		}
		return flag;
	}

}
