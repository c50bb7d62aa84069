/*
 * Holds an image's raw bytes and its name, with getters only.
 */
package com.ds.dto;

public class SDimgList {

	private byte[] img;
	private String name;

	public byte[] getImg() {
		return img;
	}

	public String getName() {
		return name;
	}
}
