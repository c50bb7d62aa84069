package com.ds.suppot;

import java.nio.charset.Charset;

public class httpService {

	/** GET url?params (params already encoded); the body as text, or "" on any failure. */
	public static String sendGet(String url, String params) {
		return new String(httpImage.sendGet(url, params), Charset.forName("UTF-8"));
	}
}
