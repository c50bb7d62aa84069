/*
 * Stand-in for the WeChat SDK (no registry serves it): only the members this app calls.
 * It talks to no WeChat app and no network.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);
}
