/* Stand-in for the WeChat SDK (no registry serves it): an app message carrying a link back into the app. */
package com.tencent.mm.sdk.modelmsg;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

	public String filePath;
	public String extInfo;
}
