/*
 * Bundles a device list with a reconnect flag and a timeout flag. The class is Serializable, and
 * so are its UserDevInfo list elements.
 */
package com.ds.dto;

import java.io.Serializable;
import java.util.List;

public class Userlgdevs implements Serializable {
	
	private static final long serialVersionUID = -1111111111111111111L;
	
	List<UserDevInfo> lud;
	boolean m_login        ;//是否掉线重连
	boolean time_out;
	
	public boolean isTime_out() {
		return time_out;
	}

	public void setTime_out(boolean time_out) {
		this.time_out = time_out;
	}

	public List<UserDevInfo> getLud() {
		return lud;
	}

	/**
	 * Keeps the caller's list itself, so later changes the caller makes to it show up here.
	 */
	public void setLud(List<UserDevInfo> lud) {
		this.lud = lud;
	}

	public boolean isM_login() {
		return m_login;
	}

	public void setM_login(boolean m_login) {
		this.m_login = m_login;
	}

	
	
	

}
