/*
 * One input channel: the name that ChannleAdapter lists and compares with testSuface.devName, plus
 * its number, held in plain getter and setter pairs.
 */
package com.ds.dto;

public class InputChannelInfoDto {

	private String channelName;
	private int channelNum;

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public int getChannelNum() {
		return channelNum;
	}

	public void setChannelNum(int channelNum) {
		this.channelNum = channelNum;
	}
}
