/*
 * Shares one mutable status-code string across the whole process through a static field.
 */
package com.ds.dto;

/**
 * 排错码
 * 
 */
public class PlayRes {
	public static String playCode;
}
