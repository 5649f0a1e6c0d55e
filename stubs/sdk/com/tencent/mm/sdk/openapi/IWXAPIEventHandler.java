/* Stand-in for the messenger SDK (share and incoming requests): only the members the app calls. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
