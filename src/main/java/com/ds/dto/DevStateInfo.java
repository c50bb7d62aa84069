/*
 * Holds one device's switch states for image mode, mirroring, LED, video, audio and motion
 * detection, plus the device id, as plain ints and a string with a getter and setter each.
 */
package com.ds.dto;

public class DevStateInfo {
	int nightmode;//夜间模式
	int ismirrorHorizontal;//水平镜像
    int ismirrorVertical;//垂直镜像
    int isblackandwhite;//黑白模式
    int LED;//led状态
    /**
     * The switches are ints rather than booleans, so a value other than 0 or 1 is stored as given,
     * and readers should not assume only two states.
     */
    int video;//视频开关 0 关闭 1打开，下同。
    int audio;//音频开关
    int move;//移动侦测开关
    String devid;
    
	public String getDevid() {
		return devid;
	}
	public void setDevid(String devid) {
		this.devid = devid;
	}
	public int getNightmode() {
		return nightmode;
	}
	public void setNightmode(int nightmode) {
		this.nightmode = nightmode;
	}
	public int getIsmirrorHorizontal() {
		return ismirrorHorizontal;
	}
	public void setIsmirrorHorizontal(int ismirrorHorizontal) {
		this.ismirrorHorizontal = ismirrorHorizontal;
	}
	public int getIsmirrorVertical() {
		return ismirrorVertical;
	}
	public void setIsmirrorVertical(int ismirrorVertical) {
		this.ismirrorVertical = ismirrorVertical;
	}
	public int getIsblackandwhite() {
		return isblackandwhite;
	}
	public void setIsblackandwhite(int isblackandwhite) {
		this.isblackandwhite = isblackandwhite;
	}
	public int getLED() {
		return LED;
	}
	/**
	 * The field LED does not clash with the parameter name lED, so it is assigned without "this".
	 */
	public void setLED(int lED) {
		LED = lED;
	}
	public int getVideo() {
		return video;
	}
	public void setVideo(int video) {
		this.video = video;
	}
	public int getAudio() {
		return audio;
	}
	public void setAudio(int audio) {
		this.audio = audio;
	}
	public int getMove() {
		return move;
	}
	public void setMove(int move) {
		this.move = move;
	}
	
	
}
