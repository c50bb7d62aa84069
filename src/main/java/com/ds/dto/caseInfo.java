/*
 * Maps a numeric stage or error code to a Chinese message: -99 and -13 to -1 are failures, and 1
 * to 7 are steps in getting and using a stream server.
 */
package com.ds.dto;

public class caseInfo {
	//获取流程信息
	public static String catchInfo(int wParam){
		String info="";
		switch (wParam)
		{
		case -99: 
			info="未知错误";
			break;
		case -13: 
			info="会话过期";
			break;
		case -12: 
			info="用户验证失败";
			break;
		case -11: 
			info="分配流服务器失败";
			break;
		case -10: 
			info="无可用流服务器";
			break;
		case -9: 
			info="\t流服务器链路超时";
			break;
		case -8: 
			info="流服务器通知退出";
			break;
		case -7: 
			info="pid无效";
			break;
		case -6: 
			info="无pid字段";
			break;
		case -5: 
			info="设备ID错误";
			break;
		case -4: 
			info="无权访问";
			break;
		case -3: 
			info="设备离线";
			break;
		case -2: 
			info="流服务器无响应";
			break;
		case -1: 
			info="申请流服务器超时";
			break;
		case 1: 
			info="申请流服务器";
			break;
		case 2: 
			info="申请流服务器成功";
			break;
		case 3: 
			info="连接流服务器";
			break;
		case 4: 
			info="连接流服务器成功";
			break;
		case 5: 
			info="缓冲数据";
			break;
		case 6: 
			info=" 播放 ";
			break;
		case 7: 
			info="切换流服务器";
			break;
		// Any other code, such as 0 or -14 through -98, yields an empty string, not null.
		default: 
			info="";
		}
		
		return info;
	}
}
