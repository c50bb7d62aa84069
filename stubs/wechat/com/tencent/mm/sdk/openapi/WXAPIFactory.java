/*
 * Stand-in for the WeChat SDK (no registry serves it). The API it makes keeps the last request
 * sent (lastRequest, for a run to read) and answers as when WeChat is not installed: false.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	/** The last request any API of this stand-in was asked to send. */
	public static volatile BaseReq lastRequest;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				lastRequest = req;
				return false;
			}
		};
	}
}
