/*
 * Holds one cloud record's type, pid, date, time and share as strings in plain getter and setter
 * pairs. Nothing is converted or checked, and every field starts as null.
 */
package com.ds.dto;

public class CloudArray {

	private String type;
	private String pid;
	private String date;
	private String time;
	private String share;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getShare() {
		return share;
	}

	public void setShare(String share) {
		this.share = share;
	}
}
