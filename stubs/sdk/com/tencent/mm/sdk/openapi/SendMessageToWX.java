/* Stand-in for the messenger SDK (share and incoming requests): only the members the app calls. */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req extends BaseReq {
		public WXMediaMessage message;

		public int getType() {
			return 2;
		}
	}
}
