/*
 * Plain holder for one user bound to a device. Its fields start as null or 0 and are set one at a
 * time through the setters.
 */
package com.ds.dto;

/** One user bound to a device: name and right (1 admin, 2 shared). */
public class UserBindInfo {

	private String did;
	private String devname;
	/**
	 * Nothing here checks the value, so any int that is set comes back unchanged.
	 */
	private int rigth;
	private String username;

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public void setDevname(String devname) {
		this.devname = devname;
	}

	public int getRigth() {
		return rigth;
	}

	public void setRigth(int rigth) {
		this.rigth = rigth;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
