/*
 * Process-wide flag that SaveActivity sets to 1 when restoring without server data.
 */
package com.qualeno.cn;

public class KillState {
	public static int killstate=0;//0初始化，1服务器地址获取失败，被杀。
	

}
