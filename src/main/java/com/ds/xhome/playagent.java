/*
 * Declares native calls that build live and on-demand play URLs and auth info; getInstance creates
 * one shared object on first use and reuses it.
 */
package com.ds.xhome;

public class playagent {
	public native int init();
	public native int exit();
	public native String MakeLiveUrl(String host, String streamid, String extendinfo);
	public native String MakeVodUrl(String host, String streamid, String extendinfo, String playsession);
	public native String MakeAnyAuthInfo(int authType, String name);
    static playagent agnet = null;
    public static playagent getInstance(){
    	if(agnet == null){
    		agnet = new playagent();
    	}
		return agnet;
    }
}
