/*
 * Turns a server result code into a Chinese message for display; success (1) and any code outside
 * 0 through -7 give an empty string.
 */
package com.ds.dto;

public class resultCode {
	int SUCCEED = 1;//成功
	int USER_EXISTS = -1;//用户已存在
	int USER_NOTEXISTS = -2;//用户不存在
	int USER_PWDERR = -3;//密码错误
	int DB_ERR = -4;//数据库错误
	int SRV_ERR = -5;//服务器错误
	int DEVICE_NOEXITS = -6;//设备不存在
	int DEVICE_NORIGHT = -7;//无权限操作
	
	/**
	 * result_code 转 中文提示
	 */
	public static String resultCodeToTit(int res_code){
		String result = "";
		switch (res_code) {
		case 1:
			
			break;
		// Code 0 has no matching field above but still maps to a save-failure message.
		case 0:
			result = "保存失败";
			break;
		case -1:
			result = "用户已存在";
			break;
		case -2:
			result = "用户不存在";
			break;
		case -3:
			result = "密码错误";
			break;
		case -4:
			result = "无可用数据，请稍后再试";
			break;
		case -5:
			result = "网络异常,请稍后再试";
			break;
		case -6:
			result = "设备不存在";
			break;
		case -7:
			result = "无操作权限";
			break;
		}
		return result;
	}
}
