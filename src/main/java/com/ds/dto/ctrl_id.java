/*
 * Control ids are offsets from hmi (1000) computed once at class load, so reassigning hmi later
 * leaves the others unchanged; 1008, 1009, 1011 and 1015 have no field.
 */
package com.ds.dto;

/**
*@Description 各种控制id，对应msg_device发送消息时msg中的int param1
*
*/
public class ctrl_id {
	
	public static int hmi = 1000;
	public static int vmi = hmi + 1;
	public static int night = hmi + 2;
	public static int b_w = hmi + 3;
	public static int restart = hmi + 4;
	public static int update = hmi + 5;
	public static int connet = hmi + 6;
	public static int reset = hmi + 7;
	public static int side = hmi + 10;
	public static int video = hmi + 12;
	public static int audio = hmi + 13;
	public static int LED = hmi + 14;
	public static int move = hmi + 16;
	
}
