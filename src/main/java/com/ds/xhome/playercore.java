/*
 * Declares the Java side of a native video player: creating it on a Surface, starting and stopping
 * streams, display size, zoom and position, camera commands, sending info and bind ids, and a VOIP
 * voice session fed with byte buffers. Events come back through the static eventcallback, and
 * getInstance hands out one shared object.
 */
package com.ds.xhome;

import android.view.Surface;

import com.ds.openApi.DsApi;

public class playercore {
	public native int create(Surface surface,  String euid, int flag, int milliseconds, int peertype, int channelnumber, String voipkey);
	public native int start(String streamid, String userinfo, int playmode, String user, int videoquility);
	public native int changeshowsize(Surface surface, int monitorid, int rotatedegree, int screenwidth, int screenheight);
	public native int stop();	
	public native void destory();
	public native int setplayvadflag(int vadflag);
	public native int cameracontrolcmd(int command, int para);
	public native int sendapinfo(String infoname, String info, int biindice, int option);
	public native int sendapinfoam(String infoname, String info);
    public native int sendbindid(String bindid);
    public native int sendbindidam(String bindid);    
    public native int startvoip(int sessionid, int skipbuffernum, int buffersize, int vadlevel,int vadresulttypes,int channelmode,int autostopvoip,int autostoptimelong);
    public native int pushvoicetovoip(byte[] datain, int datalen, long reserver);
    public native int stopvoip();
    public native int changevideozoom(int rate);
    public native int changevideozoomwithpos(int rate, int posx, int posy);
    public native int changevideopos(int x, int y);
    public native int getzoomflag();
    public native long getcurrenttimestamp();
    public native int getvideocachetime();
    public native int createaudiotext();
    public native void destoryaudiotext();
    /**
     * Static, so it needs no instance; each (eventtype, eventid, param) triple goes unchanged to
     * DsApi.invokeMethod.
     */
    public static void eventcallback(int eventtype, int eventid, int param) {
    	DsApi.invokeMethod(eventtype, eventid, param);
    }
	
    static playercore core = null;
    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static playercore getInstance(){
    	if(core == null){
    		  core = new playercore();
    	}
		return core;
    }  
}
