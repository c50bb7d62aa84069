/*
 * Declares native Wi-Fi setup calls: createwificonfig returns a long handle built from SSID,
 * password and a random string, which start, stop and destroy take back.
 */
package com.ds.xhome;

public class wifieasyconfig {
	public native long createwificonfig(String ssid, String password, String randomnumberstring);
	public native void destorywificonfig(long handler);
	public native int startsendwificonfig(long handler);
	public native int stopsendwificonfig(long handler);
	
	static wifieasyconfig wific = null;
	public static wifieasyconfig getInstance(){
		if(wific == null){
			wific = new wifieasyconfig();
		}
		return wific;
	}
}
