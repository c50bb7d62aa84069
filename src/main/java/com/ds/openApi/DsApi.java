/*
 * Wraps three singletons (the player core, the wifi config sender and the agent) behind one facade
 * whose methods mostly forward their arguments unchanged. The three player start methods differ
 * only in protocol name and in how they build the address and request strings. The wifi config
 * methods share a long handle returned by createwific. Messages passed to the static invokeMethod
 * reach the app through the single callback held in a static field.
 */
package com.ds.openApi;

import android.net.Uri;
import android.view.Surface;

import com.ds.xhome.playagent;
import com.ds.xhome.playercore;
import com.ds.xhome.wifieasyconfig;

public class DsApi {
	/**
	 * Static, so setting it through any instance replaces the callback for every caller; while it
	 * is null, messages are dropped.
	 */
	static public OnMethodCallback mCallback;
	static DsApi dsApi = null;

	/**
	 * These instance fields are set only after the static block below has loaded the native
	 * libraries, because class initialization finishes before any constructor runs.
	 */
	playercore core = playercore.getInstance();
	wifieasyconfig wific = wifieasyconfig.getInstance();
    playagent  agent =playagent.getInstance();

    // Native libraries backing the player, wifi config and agent
    static {
        System.loadLibrary("nac");
        System.loadLibrary("audiotext");
        System.loadLibrary("xdecoder");
        System.loadLibrary("ffmpeg");
        System.loadLibrary("voicedsp");
        System.loadLibrary("aacenc");
        System.loadLibrary("dsplayercore");
        System.loadLibrary("wifieasyconfig");
        System.loadLibrary("playagent");
    }

    /**
     * Forwards the three ints untouched; with no callback registered the call does nothing.
     */
    public static void invokeMethod(int messageid,int param1,int param2)
    {
    	if(mCallback != null)
    	{
    		mCallback.doMethod(messageid, param1, param2);
    	}
    }
    
	public void setOnMethodCallback(OnMethodCallback cb)
	{
		mCallback = cb;
	}
	
	/**
	 * Lazily creates one shared instance on the first call; later calls return that same object.
	 */
	public static DsApi getInstance() {
		if (dsApi == null) {
			dsApi = new DsApi();
		}

		return dsApi;
	}
	
	public interface OnMethodCallback{    
		void doMethod(int messageid,int param1,int param2);    
	}
	
	/**
	 * Passes a fixed 320 by 240 size with zero offsets; changePlayerSurface uses the same values.
	 */
	public int createPlayerSurface(Surface surface,String libdir,String cacheDir)
	{
		return core.create(surface,libdir,320,240,0,0,cacheDir);
	}
	
	public void startPlayerLive(String PlayIp ,int PlayPort ,String  pid,String is2G,String os,String mobi)
	{
		core.start("xudp",PlayIp+"|"+PlayIp+"@"+PlayPort+"|"+PlayIp , PlayPort,"http://"+PlayIp+":"+PlayPort+"/xhome_live?"+is2G+"&os="+os+"&mobi="+mobi+"&pid="+pid, 0);
	}
	
	public void startPlayerFlv(String PlayIp,int PlayPort,String pid,String username,String password)
	{
		
		// Username and password are percent-encoded with Uri.encode so characters such as & or =
		// cannot split the query; pid is inserted as given.
		core.start("flv",PlayIp,PlayPort,"/xsdk_service/oss?func=GetOssFlv&uri="+pid+"&username="+Uri.encode(username)+"&password="+Uri.encode(password), 0);
		
	}
	
	public void startPlayerRecord(String PlayIp,int PlayPort,String nvrpar)
	{
		// nvrpar is passed through as the whole request string, with no prefix added.
		core.start("nvr",PlayIp,PlayPort,nvrpar, 0);
	}
	
	public int stopPlayer()
	{
		return core.stop();
	}
	
	public void destoryPlayer()
	{
		core.destory();
	}
	
	public void changePlayerSurface(Surface surface)
	{
		core.changeshowsize(surface, 320, 240 ,0, 0);
	}
	
	public long getTimet()
	{
		return core.getcurrenttimestamp();
	}
	
	public void moveVideo(int posX ,int posY)
	{
		core.changevideopos(posX, posY);
	}
	
	public void GestureChangeZoom(int zoomSize ,int posX ,int posY)
	{
		core.changevideozoomwithpos(zoomSize, posX, posY);
	}
	
	public int zoomFlag()
	{
		return core.getzoomflag();
	}
	
	public void createAudio()
	{
		core.createaudiotext();
	}
	
	public void destoryAudio()
	{
		core.destoryaudiotext();
	}
	
    public int send_wifi_am(String SSID,String WIFI_PASSWORD)
    {
    	return core.sendapinfoam(SSID, WIFI_PASSWORD);
    }
    
    public int send_wifi_ap(String SSID,String WIFI_PASSWORD)
    {
    	return core.sendapinfo(SSID, WIFI_PASSWORD,0,0);
    }
    
    public int send_bind_am(String bind_id)
    {
    	return core.sendbindidam(bind_id);
    }
    
    public int send_bind_ap(String bind_id)
    {
    	return core.sendbindid(bind_id);
    }
    
	/**
	 * Returns a long handle that startsendwific and stopsendwific take back as ptr.
	 */
	public long createwific(String SSID,String WIFI_PASSWORD , String bindID)
	{
		return wific.createwificonfig(SSID, WIFI_PASSWORD, bindID);
	}
	
	public int startsendwific(long ptr)
	{
		return wific.startsendwificonfig(ptr);
	}
	
	public int stopsendwific(long ptr)
	{
		return wific.stopsendwificonfig(ptr);
	}
	
	public void destorywific(long ptr)
	{
		wific.stopsendwificonfig(ptr);
	}
	
	public void cameracontrol(int type ,int val)
	{
		core.cameracontrolcmd(type, val);
	}
	
	
	public int startSpeak(int type, int encodetype, int samplerate, int bitrate,
			int framesize, int agclevel, int noisesuppress, int vadflag)
	{
		// All eight settings are passed straight through in the same order; the return value comes
		// from the core unchanged.
		return core.startvoip(type, encodetype, samplerate, bitrate, framesize, agclevel, noisesuppress, vadflag);
	}
	
	public int setplayflag(int flag)
	{
		return core.setplayvadflag(flag);
	}
	
	public int stopSpeak()
	{
		return core.stopvoip();
	}
	
	public int pushSpeakVoip(byte[] pubdata, int pubdatalen, long audiocurtime)
	{
		return core.pushvoicetovoip(pubdata, pubdatalen, audiocurtime);
	}
	
	public int AgentInit()
	{
		return agent.init();
	}
	
	public int AgentExit()
	{
		return agent.exit();
	}
	
    /**
     * Returns the string built by the agent from the credentials and device id; the Vod variant
     * adds timet.
     */
    public String MakeLivePid(String username, String password,  String devid)
    {
    	return agent.MakeLiveUrl(username, password, devid);
    }
    
    public String MakeVodPid(String username, String password, String devid, String timet)
    {
    	return agent.MakeVodUrl(username, password, devid, timet);
    }
    
    public String MakeAnyAuth(int funcid, String instring)
    {
    	return agent.MakeAnyAuthInfo(funcid, instring);
    }
	
}
