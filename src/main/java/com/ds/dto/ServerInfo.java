/*
 * Carries one server's address, port and network type; the setters store values unchecked, so a
 * null address or port 0 passes through.
 */
package com.ds.dto;

public class ServerInfo {
	String addr;//连接point点服务器地址
	int net_type;
	int port;//point点端口

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public int getNet_type() {
		return net_type;
	}

	public void setNet_type(int net_type) {
		this.net_type = net_type;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
	
	
}
