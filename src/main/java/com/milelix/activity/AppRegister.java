package com.milelix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
	public final static String APP_ID = "YOUR_WECHAT_APP_ID";
	public IWXAPI api;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// 触发后即将appId注册到微信
		api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp(APP_ID);
	}
}
