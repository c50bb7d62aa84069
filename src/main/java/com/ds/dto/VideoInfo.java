package com.ds.dto;

/**
*@Description 视频信息
*
*/
public class VideoInfo {
	//状态值 （视频 是否播放状态）
	public static int videoState = 0;
}
