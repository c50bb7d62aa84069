/*
 * Carries one alarm report for RecordPlay's alarm list, where AlarmAdapter shows time_ymd and then
 * time.
 */
package com.ds.dto;

public class DevAlarmReportDto {

	private long timet;
	private int type;
	private int val;
	private String time;
	/**
	 * AlarmAdapter expects eight characters in yyyyMMdd form and splits them into yyyy/MM/dd. With
	 * any other length the date is left out of the row.
	 */
	private String time_ymd;
	private int indexState;
	private int showState;

	public long getTimet() {
		return timet;
	}

	public void setTimet(long timet) {
		this.timet = timet;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setVal(int val) {
		this.val = val;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime_ymd() {
		return time_ymd;
	}

	public void setTime_ymd(String time_ymd) {
		this.time_ymd = time_ymd;
	}

	public int getIndexState() {
		return indexState;
	}

	public void setIndexState(int indexState) {
		this.indexState = indexState;
	}

	public int getShowState() {
		return showState;
	}

	public void setShowState(int showState) {
		this.showState = showState;
	}
}
