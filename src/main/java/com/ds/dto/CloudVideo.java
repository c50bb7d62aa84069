/*
 * Holds one recorded video's name, date, time, unique identifier and duration as plain fields,
 * each with a getter and setter; nothing checks or converts the values.
 */
package com.ds.dto;

public class CloudVideo {

	
	String CVideoName;//视频名称
	/**
	 * Date and time are kept as two separate ints, so a caller that needs one instant, for example
	 * to sort videos, has to combine them itself.
	 */
	int    CVideoDate;//视频日期
	int    CVideoTime;//视频时间
	String CVideoguid;//视频唯一标识码
	int    CVideoduration;//视频时长
	
	
	public String getCVideoName() {
		return CVideoName;
	}
	public void setCVideoName(String cVideoName) {
		CVideoName = cVideoName;
	}
	public int getCVideoDate() {
		return CVideoDate;
	}
	public void setCVideoDate(int cVideoDate) {
		CVideoDate = cVideoDate;
	}
	public int getCVideoTime() {
		return CVideoTime;
	}
	public void setCVideoTime(int cVideoTime) {
		CVideoTime = cVideoTime;
	}
	public String getCVideoguid() {
		return CVideoguid;
	}
	public void setCVideoguid(String cVideoguid) {
		CVideoguid = cVideoguid;
	}
	public int getCVideoduration() {
		return CVideoduration;
	}
	public void setCVideoduration(int cVideoduration) {
		CVideoduration = cVideoduration;
	}
	
	
}
