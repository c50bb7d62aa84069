/*
 * Holds one share's id, pid and date as strings. They are set and read back unchanged, with no
 * parsing.
 */
package com.ds.dto;

public class wechatShareDto {

	private String shareId;
	private String pid;
	private String date;

	public String getShareId() {
		return shareId;
	}

	public void setShareId(String shareId) {
		this.shareId = shareId;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
