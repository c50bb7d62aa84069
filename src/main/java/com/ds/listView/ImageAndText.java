/*
 * A serializable holder for one device entry, kept as plain fields with getters and setters:
 * identifier, name, live flag, visit user, bind flag, pid, sort letters, three display strings,
 * two alarm counts, a play address and port, the ints ds and ss, and two version strings. Three
 * constructors fill progressively larger prefixes of these fields; whatever a constructor skips
 * stays null or 0 until a setter fills it. The list adapters read it to build rows and to pass a
 * tapped device on.
 */
package com.ds.listView;

import java.io.Serializable;

public class ImageAndText implements Serializable{
    /**
     * Keeping this value fixed lets instances serialized earlier still deserialize after fields
     * change; altering it makes such data fail with InvalidClassException.
     */
    private static final long serialVersionUID = -7060210544600464481L;
    /**
     * Devid is capitalised as a field but is reached only through getDevid and setDevid; the
     * adapters use it both as the image tag and as the image loader key.
     */
    private String Devid,devName;
    /**
     * Stored as an int while isbind below is a String, so callers compare them differently.
     */
    private int isLive;
    private String visitUser;
    private String isbind;
    private String pid;
    private  String sortLetters;
    private String top,foot,desc;
    /**
     * No constructor sets these two counts, so they stay 0 unless set explicitly.
     */
    private int lastAlarmConut,showAlarmConut;
    private int playPort;
    private String playAddr;
    /**
     * No constructor touches ds or ss; both read 0 until their setters run.
     */
    private int ds,ss;
    private String softver,hardver;

    /**
     * Leaves every field null or 0, to be filled through the setters.
     */
    public ImageAndText() {
    }

    public String getSoftver() {
        return softver;
    }

    public void setSoftver(String softver) {
        this.softver = softver;
    }

    public String getHardver() {
        return hardver;
    }

    public void setHardver(String hardver) {
        this.hardver = hardver;
    }

    public int getDs() {
        return ds;
    }

    public void setDs(int ds) {
        this.ds = ds;
    }

    public int getSs() {
        return ss;
    }

    public void setSs(int ss) {
        this.ss = ss;
    }

    public int getPlayPort() {
        return playPort;
    }

    public void setPlayPort(int playPort) {
        this.playPort = playPort;
    }

    public String getPlayAddr() {
        return playAddr;
    }

    public void setPlayAddr(String playAddr) {
        this.playAddr = playAddr;
    }

    public int getLastAlarmConut() {
        return lastAlarmConut;
    }

    public void setLastAlarmConut(int lastAlarmConut) {
        this.lastAlarmConut = lastAlarmConut;
    }

    public int getShowAlarmConut() {
        return showAlarmConut;
    }

    public void setShowAlarmConut(int showAlarmConut) {
        this.showAlarmConut = showAlarmConut;
    }

    public String getTop() {
        return top;
    }

    public void setTop(String top) {
        this.top = top;
    }

    public String getFoot() {
        return foot;
    }

    public void setFoot(String foot) {
        this.foot = foot;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    /**
     * Fills only the first five fields; pid, sortLetters and the display strings stay null here.
     */
    public ImageAndText(String devid,String devName,int isLive, String visitUser,String isbind) {
        this.Devid = devid;
        this.devName=devName;
        this.isLive = isLive;
        this.visitUser= visitUser;
        this.isbind=isbind;
    }
    /**
     * Adds pid, taken from the wifi_pid argument, and sortLetters to the five-field form.
     */
    public ImageAndText(String devid,String name,int online, String visitUser,String isbind,String wifi_pid ,String sortLetters) {
        this.Devid = devid;
        this.devName=name;
        this.isLive = online;
        this.visitUser= visitUser;
        this.isbind=isbind;
        this.pid=wifi_pid;
        this.sortLetters=sortLetters;
    }
    /**
     * The widest constructor also sets top, foot and desc, but still leaves the alarm counts, play
     * fields, ds, ss and version strings at their defaults.
     */
    public ImageAndText(String devid,String name,int online, String visitUser,String isbind,String wifi_pid ,String sortLetters,String top,String foot,String desc) {
        this.Devid = devid;
        this.devName=name;
        this.isLive = online;
        this.visitUser= visitUser;
        this.isbind=isbind;
        this.pid=wifi_pid;
        this.sortLetters=sortLetters;
        this.top=top;
        this.foot=foot;
        this.desc=desc;
    }
    public String getDevid() {
        return Devid;
    }

    public void setDevid(String devid) {
        this.Devid = devid;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    /**
     * The adapters in this package choose the online icon from getSs, not from this value.
     */
    public int getIsLive() {
        return isLive;
    }

    public void setIsLive(int isLive) {
        this.isLive= isLive;
    }

    public String getVisitUser() {
        return visitUser;
    }

    public void setVisitUser(String visitUser) {
        this.visitUser= visitUser;
    }
    public String getIsbind() {
        return isbind;
    }

    public void setIsbind(String isbind) {
        this.isbind= isbind;
    }
}
