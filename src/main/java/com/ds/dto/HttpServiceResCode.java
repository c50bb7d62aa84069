/*
 * Translates an integer result code into a Chinese message text through one static switch. The
 * codes fall into groups by thousands: the -1000s cover user and file errors, the -2000s device
 * and sharing errors, the -3000s a bad argument by its position, and -9000, -9001 and -9999 the db
 * master.
 */
package com.ds.dto;

public class HttpServiceResCode {
	
	public static String resInfo(int code){
		// Starts as an empty string and is returned unchanged for success code 0 and for any code
		// not listed, so an empty result alone cannot tell success from an unknown code.
		String errmsg = new String();
		switch (code) {
		case 0:
			break;
		case -1000:
			errmsg = "功能没有实现";
			break;
		case -1001:
			errmsg = "用户不存在";
			break;
		case -1002:
			errmsg = "打开用户表失败";
			break;

		case -1003:
			errmsg = "文件错误";
			break;

		case -1004:
			errmsg = "用户表已满，无法新建用户";
			break;
		case -1005:
			errmsg = "调用参数错误";
			break;
		case -1006:
			errmsg = "写入记录错误";
			break;
		case -1007:
			errmsg = "读取记录错误";
			break;
		case -1008:
			errmsg = "用户密码错误";
			break;
		case -1009:
			errmsg = "申请内存错误";
			break;
		case -1010:
			errmsg = "用户已经存在";
			break;
		case -1011:
			errmsg = "对象不存在";
			break;
		case -1012:
			errmsg = "读取文件失败";
			break;
		case -1013:
			errmsg = "写文件失败";
			break;
		case -1014:
			errmsg = "创建文件失败";
			break;
		case -1015:
			errmsg = "用户授权失败";
			break;
		case -1016:
			errmsg = "没有可用数据";
			break;
		case -2000:
			errmsg = "无此设备";
			break;
		case -2001:
			errmsg = "无权共享此设备";
			break;
		case -2002:
			errmsg = "设备已经存在";
			break;
		case -2003:
			errmsg = "用户已经是管理员";
			break;
		case -2004:
			errmsg = "seek文件失败";
			break;
		case -2005:
			errmsg = "操作失败";
			break;
		case -2006:
			errmsg = "读文件失败";
			break;
		case -2007:
			errmsg = "不能共享给自己";
			break;
		case -3000:
			errmsg = "调用第一个参数错误";
			break;
		case -3001:
			errmsg = "调用第二个参数错误";
			break;
		case -3002:
			errmsg = "调用第三个参数错误";
			break;
		case -3003:
			errmsg = "调用第四个参数错误";
			break;
		case -3004:
			errmsg = "调用第五个参数错误";
			break;
		case -3005:
			errmsg = "调用第六个参数错误";
			break;
		case -3006:
			errmsg = "调用第七个参数错误";
			break;
		case -9000:
			errmsg = "db master不支持功能";
			break;
		case -9001:
			errmsg = "不支持的应答格式";
			break;
		case -9999:
			errmsg = "db master不可用";
			break;
			// The device-offline code -2222 sits out of numeric order; switch matching is by
			// value, so its position changes nothing.
			case -2222:
				errmsg = "设备离线，请稍后再试....";
				break;		
		default:
			break;
		}
		return errmsg;
	}
}
