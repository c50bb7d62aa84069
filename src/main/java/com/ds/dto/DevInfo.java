/*
 * Describes the hardware, network, imaging and timing state reported for one device: identity and
 * OS strings, storage and memory sizes, CPU figures, LAN and WAN addresses, capture limits, image
 * flags, round-trip times, per-network packet lengths, and run and report times. An instance is
 * filled either through one of the two long positional constructors or through the no-argument
 * constructor followed by setters. The class itself never computes or checks a value. The two long
 * constructors differ only in that the later one also takes software and hardware version strings.
 */
package com.ds.dto;

public class DevInfo {
	String did;
	String os; // os&version (如：os:ipc;v:v1.0)
	int fw_size; // Flash/ROM size (kb)
	int fw_size_free; // Flash/ROM free size (kb)
	int ram_size; // RAM size (kb)
	int ram_size_free; // RAM free size (kb)
	int cpu_hz; // CPU Hz (Mhz)
	int cpu_used; // CPU use rate (%)
	/**
	 * Unlike the Flash and RAM sizes, the SD-card figures are kept as strings, so any arithmetic
	 * on them needs a parse first and must cope with text that is not a number.
	 */
	String sd_size; // SD-Card/Flash total storage (Data Partition,Kb)
	String sd_size_free; // SD-Card/Flash free space (Data Partition,Kb)
	String lan_ip; // IP in local LAN(无线时常显示wlan0，AP模式下显示ap0的ip)
	String wan_ip; // IP on Internet, 0.0.0.0 means error
	int upnp_port; // upnp 端口号
	String nettype; // network type("3G","Wifi","GRPS","EDGE")
	String home_location; // string(todo) dev install location
	int max_cap_width; // Maximum Capture width(pixel)
	int max_cap_height; // Maximum Capture height(pixel)
	/**
	 * The integer code is stored as given; values outside 0 to 2 are kept without complaint.
	 */
	int nv_mode; // night vision mode:0 nightVision auto 1: open
	                                             //nightVision2: close nightVision
	boolean isSleep; // 是否可进入休眠
	/**
	 * Stored as a boolean although the field comment speaks of 1 and 0, so a caller holding the
	 * numeric form maps 1 to true before passing it in.
	 */
	boolean isFlipVer; // 上下镜像翻转(1是、0否)
	boolean isFlipHor; // 左右镜像翻转(1是、0否)
	boolean baw_mode; // 1彩色 0黑白
	int rtt_tcp; // rtt[tcp](cmd) ms,0-3.Non-registered
	int rtt_udp; // rtt[udp(audio stream)] ms,0-3.Non-registered
	/**
	 * The three packet lengths are longs, so they can hold counts beyond the int limit of about
	 * 2.1 billion bytes.
	 */
	long pn_lte; // LTE packet length(byte)
	long pn_wifi; // WiFi packet length(byte)
	long pn_edge; // EDGE packet length(byte)
	int run_time; // running time(min.)
	/**
	 * Both times are kept as unparsed strings, and nothing here checks their format.
	 */
	String up_time; // 升级时间(表示符号此时间只是日期)
	String report_time; // 上报时间(时分秒)
	
	/**
	 * Leaves every number at 0, every flag false and every string null, so any field read later
	 * must first be filled through its setter.
	 */
	public DevInfo(){}

	
	/**
	 * Copies 30 arguments into fields by position. Several neighbouring ints share a type
	 * (fw_size, fw_size_free, ram_size, ram_size_free), so swapping two of them still compiles and
	 * silently stores the wrong figure. softver and hwver stay null with this constructor.
	 */
	public DevInfo(String did, String os, int fw_size, int fw_size_free,
			int ram_size, int ram_size_free, int cpu_hz, int cpu_used,
			String sd_size, String sd_size_free, String lan_ip, String wan_ip,
			int upnp_port, String nettype, String home_location,
			int max_cap_width, int max_cap_height, int nv_mode,
			boolean isSleep, boolean isFlipVer, boolean isFlipHor,
			boolean baw_mode, int rtt_tcp, int rtt_udp, long pn_lte,
			long pn_wifi, long pn_edge, int run_time, String up_time,
			String report_time) {
		super();
		this.did = did;
		this.os = os;
		this.fw_size = fw_size;
		this.fw_size_free = fw_size_free;
		this.ram_size = ram_size;
		this.ram_size_free = ram_size_free;
		this.cpu_hz = cpu_hz;
		this.cpu_used = cpu_used;
		this.sd_size = sd_size;
		this.sd_size_free = sd_size_free;
		this.lan_ip = lan_ip;
		this.wan_ip = wan_ip;
		this.upnp_port = upnp_port;
		this.nettype = nettype;
		this.home_location = home_location;
		this.max_cap_width = max_cap_width;
		this.max_cap_height = max_cap_height;
		this.nv_mode = nv_mode;
		this.isSleep = isSleep;
		this.isFlipVer = isFlipVer;
		this.isFlipHor = isFlipHor;
		this.baw_mode = baw_mode;
		this.rtt_tcp = rtt_tcp;
		this.rtt_udp = rtt_udp;
		this.pn_lte = pn_lte;
		this.pn_wifi = pn_wifi;
		this.pn_edge = pn_edge;
		this.run_time = run_time;
		this.up_time = up_time;
		this.report_time = report_time;
	}


	public String getDid() {
		return did;
	}


	public void setDid(String did) {
		this.did = did;
	}


	public String getOs() {
		return os;
	}


	public void setOs(String os) {
		this.os = os;
	}


	public int getFw_size() {
		return fw_size;
	}


	public void setFw_size(int fw_size) {
		this.fw_size = fw_size;
	}


	public int getFw_size_free() {
		return fw_size_free;
	}


	public void setFw_size_free(int fw_size_free) {
		this.fw_size_free = fw_size_free;
	}


	public int getRam_size() {
		return ram_size;
	}


	public void setRam_size(int ram_size) {
		this.ram_size = ram_size;
	}


	public int getRam_size_free() {
		return ram_size_free;
	}


	public void setRam_size_free(int ram_size_free) {
		this.ram_size_free = ram_size_free;
	}


	public int getCpu_hz() {
		return cpu_hz;
	}


	public void setCpu_hz(int cpu_hz) {
		this.cpu_hz = cpu_hz;
	}


	public int getCpu_used() {
		return cpu_used;
	}


	public void setCpu_used(int cpu_used) {
		this.cpu_used = cpu_used;
	}


	public String getSd_size() {
		return sd_size;
	}


	public void setSd_size(String sd_size) {
		this.sd_size = sd_size;
	}


	public String getSd_size_free() {
		return sd_size_free;
	}


	public void setSd_size_free(String sd_size_free) {
		this.sd_size_free = sd_size_free;
	}


	public String getLan_ip() {
		return lan_ip;
	}


	public void setLan_ip(String lan_ip) {
		this.lan_ip = lan_ip;
	}


	public String getWan_ip() {
		return wan_ip;
	}


	public void setWan_ip(String wan_ip) {
		this.wan_ip = wan_ip;
	}


	public int getUpnp_port() {
		return upnp_port;
	}


	public void setUpnp_port(int upnp_port) {
		this.upnp_port = upnp_port;
	}


	public String getNettype() {
		return nettype;
	}


	public void setNettype(String nettype) {
		this.nettype = nettype;
	}


	public String getHome_location() {
		return home_location;
	}


	public void setHome_location(String home_location) {
		this.home_location = home_location;
	}


	public int getMax_cap_width() {
		return max_cap_width;
	}


	public void setMax_cap_width(int max_cap_width) {
		this.max_cap_width = max_cap_width;
	}


	public int getMax_cap_height() {
		return max_cap_height;
	}


	public void setMax_cap_height(int max_cap_height) {
		this.max_cap_height = max_cap_height;
	}


	public int getNv_mode() {
		return nv_mode;
	}


	public void setNv_mode(int nv_mode) {
		this.nv_mode = nv_mode;
	}


	
	/**
	 * These boolean accessors drop the "is" of the field name, so bean-style tools see properties
	 * named sleep, flipVer and flipHor rather than isSleep, isFlipVer and isFlipHor.
	 */
	public boolean isSleep() {
		return isSleep;
	}


	public void setSleep(boolean isSleep) {
		this.isSleep = isSleep;
	}


	public boolean isFlipVer() {
		return isFlipVer;
	}


	public void setFlipVer(boolean isFlipVer) {
		this.isFlipVer = isFlipVer;
	}


	public boolean isFlipHor() {
		return isFlipHor;
	}


	public void setFlipHor(boolean isFlipHor) {
		this.isFlipHor = isFlipHor;
	}


	public boolean isBaw_mode() {
		return baw_mode;
	}


	public void setBaw_mode(boolean baw_mode) {
		this.baw_mode = baw_mode;
	}


	public int getRtt_tcp() {
		return rtt_tcp;
	}


	public void setRtt_tcp(int rtt_tcp) {
		this.rtt_tcp = rtt_tcp;
	}


	public int getRtt_udp() {
		return rtt_udp;
	}


	public void setRtt_udp(int rtt_udp) {
		this.rtt_udp = rtt_udp;
	}


	public long getPn_lte() {
		return pn_lte;
	}


	public void setPn_lte(long pn_lte) {
		this.pn_lte = pn_lte;
	}


	public long getPn_wifi() {
		return pn_wifi;
	}


	public void setPn_wifi(long pn_wifi) {
		this.pn_wifi = pn_wifi;
	}


	public long getPn_edge() {
		return pn_edge;
	}


	public void setPn_edge(long pn_edge) {
		this.pn_edge = pn_edge;
	}


	public int getRun_time() {
		return run_time;
	}


	public void setRun_time(int run_time) {
		this.run_time = run_time;
	}


	public String getUp_time() {
		return up_time;
	}


	public void setUp_time(String up_time) {
		this.up_time = up_time;
	}


	public String getReport_time() {
		return report_time;
	}


	public void setReport_time(String report_time) {
		this.report_time = report_time;
	}
	
	/**
	 * Version fields declared after the accessors; only the 32-argument constructor and the
	 * setters below fill them.
	 */
	String softver; // 软件版本号
	String hwver; // 硬件版本号

	/**
	 * Same positional copy as the 30-argument constructor, with softver and hwver inserted right
	 * after os, making 32 arguments. A call moved from the shorter form must shift every following
	 * argument by two places.
	 */
	public DevInfo(String did, String os, String softver, String hwver, int fw_size,
			int fw_size_free, int ram_size, int ram_size_free, int cpu_hz,
			int cpu_used, String sd_size, String sd_size_free, String lan_ip,
			String wan_ip, int upnp_port, String nettype, String home_location,
			int max_cap_width, int max_cap_height, int nv_mode,
			boolean isSleep, boolean isFlipVer, boolean isFlipHor,
			boolean baw_mode, int rtt_tcp, int rtt_udp, long pn_lte,
			long pn_wifi, long pn_edge, int run_time, String up_time,
			String report_time) {
		super();
		this.did = did;
		this.os = os;
		this.softver = softver;
		this.hwver = hwver;
		
		this.fw_size = fw_size;
		this.fw_size_free = fw_size_free;
		this.ram_size = ram_size;
		this.ram_size_free = ram_size_free;
		this.cpu_hz = cpu_hz;
		this.cpu_used = cpu_used;
		this.sd_size = sd_size;
		this.sd_size_free = sd_size_free;
		this.lan_ip = lan_ip;
		this.wan_ip = wan_ip;
		this.upnp_port = upnp_port;
		this.nettype = nettype;
		this.home_location = home_location;
		this.max_cap_width = max_cap_width;
		this.max_cap_height = max_cap_height;
		this.nv_mode = nv_mode;
		this.isSleep = isSleep;
		this.isFlipVer = isFlipVer;
		this.isFlipHor = isFlipHor;
		this.baw_mode = baw_mode;
		this.rtt_tcp = rtt_tcp;
		this.rtt_udp = rtt_udp;
		this.pn_lte = pn_lte;
		this.pn_wifi = pn_wifi;
		this.pn_edge = pn_edge;
		this.run_time = run_time;
		this.up_time = up_time;
		this.report_time = report_time;
	}

	/**
	 * Returns null for objects built with the no-argument or 30-argument constructor until
	 * setSoftver has been called.
	 */
	public String getSoftver() {
		return softver;
	}


	public void setSoftver(String softver) {
		this.softver = softver;
	}


	public String getHwver() {
		return hwver;
	}


	public void setHwver(String hwver) {
		this.hwver = hwver;
	}
}
