/* Stand-in for the messenger SDK (share and incoming requests): only the members the app calls. */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class GetMessageFromWX {
	public static final int TYPE = 3;

	public static class Req extends BaseReq {
		public Req(Bundle bundle) {
			if (bundle != null)
				fromBundle(bundle);
		}

		public int getType() {
			return TYPE;
		}
	}
}
