/*
 * Copies identifying fields of the running Android device and its build from android.os.Build into
 * static fields when the class is first loaded.
 */
package com.ds.dto;

import android.os.Build;

public class MyPhoneInfo {

	/**
	 * The fields are public and not final, so any code can overwrite them for the whole process.
	 */
	public static String Product    = Build.PRODUCT;		//手机型号
	public static String CPU_ABI    = Build.CPU_ABI;		//CPU型号
	public static String TAGS        = Build.TAGS;			//描述Build的标签
	/**
	 * VERSION_CODES.BASE is a fixed constant for the first Android release, not the API level of
	 * this device.
	 */
	public static int VERSION_CODES_BASE  = Build.VERSION_CODES.BASE;		//built的版本
	public static String MODEL       = Build.MODEL;		//built的型号
	public static String SDK        = Build.VERSION.SDK;		//系统版本
	public static String VERSION_RELEASE  = Build.VERSION.RELEASE;	//系统软件版本
	public static String DISPLAY    = Build.DISPLAY;			//系统的显示版本
	public static String BRAND      = Build.BRAND;			//品牌
	public static String BOARD      = Build.BOARD;			//主板
	public static String FINGERPRINT = Build.FINGERPRINT;		//唯一识别码
	public static String ID         = Build.ID;			//built的标签
	public static String MANUFACTURER = Build.MANUFACTURER; //厂商
	public static String USER       = Build.USER;			//编译
	public static String DEVICE  = Build.DEVICE;
	public static String HARDWARE = Build.HARDWARE;
}
