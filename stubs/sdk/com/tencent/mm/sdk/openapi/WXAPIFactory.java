/* Stand-in for the messenger SDK (share and incoming requests): only the members the app calls. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	/** Requests the app handed to the messenger, newest last (there is no messenger to take them). */
	public static final List<BaseReq> sentReqs = new ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			/** An intent from the messenger carries the request type in "_wxapi_command_type" (3 get, 4 show). */
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Bundle bundle = intent == null ? null : intent.getExtras();
				if (bundle == null || !bundle.containsKey("_wxapi_command_type"))
					return false;
				final int type = bundle.getInt("_wxapi_command_type");
				BaseReq req = new BaseReq() {
					public int getType() {
						return type;
					}
				};
				req.fromBundle(bundle);
				handler.onReq(req);
				return true;
			}

			public boolean sendReq(BaseReq req) {
				sentReqs.add(req);
				return true;
			}
		};
	}
}
