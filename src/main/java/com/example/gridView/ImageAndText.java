/*
 * Holds the six values of one grid cell, all set by the constructor; only pid, index and share can
 * be read back through getters.
 */
package com.example.gridView;

/** One cell of a day's grid of cloud records. */
public class ImageAndText {

	private String type;
	private String pid;
	private int date;
	private int time;
	private int index;
	private int share;

	public ImageAndText(String type, String pid, int date, int time, int index, int share) {
		this.type = type;
		this.pid = pid;
		this.date = date;
		this.time = time;
		this.index = index;
		this.share = share;
	}

	public String getPid() {
		return pid;
	}

	public int getIndex() {
		return index;
	}

	public int getShare() {
		return share;
	}
}
