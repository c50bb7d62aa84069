package com.ds.dto;

import java.io.Serializable;

/**
 * Serializable with a fixed serialVersionUID, so older serialized copies still load after a field
 * change only as far as Java default field matching allows.
 */
public class UserDevInfo implements Serializable {
	private static final long serialVersionUID = -7060210544600464481L;
	String did;// 设备ID字符串(例如:960001)
	String name;// 设备名称
	String imges;// 设备头象URL
	String ext_info; // device’s extern info(例如:"union/android")
	/**
	 * status holds one state number, not bit flags. 0 is offline and 1 to 6 each name the single
	 * online role.
	 */
	int status; // device’s status, 0 offline, 1 cmd_cli online, 2 cmd_svr online,
	// 3 audio_cli online,4 audio_svr online, 5 video_cli online,6
	// video_svr online
	double online_time; // 设备的在线时间(1450918326)
	int cmdsrv_count; // cmd server count
	int ss_count; // ss server count
	String cmdsrv_addr; // cmd server ip of optimal quality
	String ss_addr; // video server ip of optimal quality
	int cmdsrv_port; // cmd server port of optimal quality
	/**
	 * Both net_type fields use the same 0 to 4 scale, where 4 means all types.
	 */
	int cmdsrv_net_type; // cmd server net type: 0 off, 1 lan, 2 lte, 3 rdt,4 all
	int ss_port; // video server port of optimal quality
	int ss_net_type; // video server net type: 0 off, 1 lan, 2 lte, 3 rdt,4 all
	/**
	 * The listed values 1, 2 and 4 are distinct bits, so test each one with & rather than ==.
	 */
	int devpower; // versions:1 different platf;2,different user. 4,outter
	byte right[];

	/**
	 * Returns the stored array itself, so changes made by a caller also change this object.
	 */
	public byte[] getRight() {
		return right;
	}

	public void setRight(byte[] right) {
		this.right = right;
	}

	public int getDevpower() {
		return devpower;
	}

	public void setDevpower(int devpower) {
		this.devpower = devpower;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImges() {
		return imges;
	}

	public void setImges(String imges) {
		this.imges = imges;
	}

	public String getExt_info() {
		return ext_info;
	}

	public void setExt_info(String ext_info) {
		this.ext_info = ext_info;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public double getOnline_time() {
		return online_time;
	}

	public void setOnline_time(double online_time) {
		this.online_time = online_time;
	}

	public int getCmdsrv_count() {
		return cmdsrv_count;
	}

	public void setCmdsrv_count(int cmdsrv_count) {
		this.cmdsrv_count = cmdsrv_count;
	}

	public int getSs_count() {
		return ss_count;
	}

	public void setSs_count(int ss_count) {
		this.ss_count = ss_count;
	}

	public String getCmdsrv_addr() {
		return cmdsrv_addr;
	}

	public void setCmdsrv_addr(String cmdsrv_addr) {
		this.cmdsrv_addr = cmdsrv_addr;
	}

	public String getSs_addr() {
		return ss_addr;
	}

	public void setSs_addr(String ss_addr) {
		this.ss_addr = ss_addr;
	}

	public int getCmdsrv_port() {
		return cmdsrv_port;
	}

	public void setCmdsrv_port(int cmdsrv_port) {
		this.cmdsrv_port = cmdsrv_port;
	}

	public int getCmdsrv_net_type() {
		return cmdsrv_net_type;
	}

	public void setCmdsrv_net_type(int cmdsrv_net_type) {
		this.cmdsrv_net_type = cmdsrv_net_type;
	}

	public int getSs_port() {
		return ss_port;
	}

	public void setSs_port(int ss_port) {
		this.ss_port = ss_port;
	}

	public int getSs_net_type() {
		return ss_net_type;
	}

	public void setSs_net_type(int ss_net_type) {
		this.ss_net_type = ss_net_type;
	}

}
