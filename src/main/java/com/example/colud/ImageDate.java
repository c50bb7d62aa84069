/*
 * Groups one day's cloud records as parallel lists: entry i of pid, type, date, time, index and
 * share all describe the same record. Lists must therefore grow and shrink together. dateTitle is
 * the day's heading. The lists are public, and the setters and getters hand over the list itself,
 * not a copy.
 */
package com.example.colud;

import java.util.List;

/** The cloud records of one day, in parallel lists, as OSS groups them. */
public class ImageDate {

	public List<String> pid;
	public List<String> type;
	public List<String> date;
	public List<String> time;
	public List<Integer> index;
	public List<String> share;
	private String dateTitle;

	public List<String> getPid() {
		return pid;
	}

	public void setPid(List<String> pid) {
		this.pid = pid;
	}

	public List<String> getType() {
		return type;
	}

	public void setType(List<String> type) {
		this.type = type;
	}

	public List<String> getDate() {
		return date;
	}

	public void setDate(List<String> date) {
		this.date = date;
	}

	public List<String> getTime() {
		return time;
	}

	public void setTime(List<String> time) {
		this.time = time;
	}

	public List<Integer> getIndex() {
		return index;
	}

	public void setIndex(List<Integer> index) {
		this.index = index;
	}

	public List<String> getShare() {
		return share;
	}

	public void setShare(List<String> share) {
		this.share = share;
	}

	public String getDateTitle() {
		return dateTitle;
	}

	public void setDateTitle(String dateTitle) {
		this.dateTitle = dateTitle;
	}
}
