package com.ds.suppot;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class httpImage {

	/** Percent-encodes what a URL can't hold as it is (spaces, non-ASCII text), as the platform's client does. */
	private static String escape(String url) throws Exception {
		StringBuilder out = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			int c = b & 0xff;
			if (c <= 0x20 || c >= 0x7f) {
				out.append('%').append(String.format("%02X", c));
			} else {
				out.append((char) c);
			}
		}
		return out.toString();
	}

	/** GET url?params (params already encoded); the body's bytes, or an empty array on any failure. */
	public static byte[] sendGet(String url, String params) {
		HttpURLConnection conn = null;
		try {
			String full = params == null || params.length() == 0 ? url : url + "?" + params;
			conn = (HttpURLConnection) new URL(escape(full)).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return new byte[0];
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			return new byte[0];
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
