/*
 * Global flags that any class reads and writes statically; both start false.
 */
package com.ds.suppot;

public class ConnectState {
	public static boolean  ossconnect=false;//false表示设备断线，true表示设备在线
	public static boolean pubconnect = false;//false表示设备断线，true表示设备在线
}
