/* Stand-in for the messenger SDK (share and incoming requests): only the members the app calls. */
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
	public int errCode;
}
