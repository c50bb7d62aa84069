/*
 * Holds seven integer status codes, 50001 through 50007, for connect success, disconnect, connect
 * failure, error, playing, file end and caching, each in a static field with a static getter and
 * setter. The fields are static and not final, so a setter call changes the value that every later
 * getter call sees across the whole process. The fields have package access, so code in com.ds.dto
 * can read and write them directly, while code elsewhere goes through the accessors.
 */
package com.ds.dto;

/**
*@Description 视频 状态值
*
*/
public class VideoCode {
		/**
		 * The codes run consecutively from 50001 to 50007, and nothing here checks that a setter
		 * keeps them distinct from one another.
		 */
		static int  NOTIFY_MESSAGE_CONNECT_OK        	=                                     50001;
		static int  NOTIFY_MESSAGE_DISCONNECT        	=                                     50002;
		static int  NOTIFY_MESSAGE_CONNECT_FAIL      	=                                     50003;                                      
		static int  NOTIFY_MESSAGE_ERROR             	=                                     50004; 
		static int  NOTIFY_MESSAGE_STATS_PLAYING        =                              50005; 
		static int  NOTIFY_MESSAGE_STATS_FILEEND        =                              50006; 			
		static int  NOTIFY_MESSAGE_STATS_CACHING        =                              50007;
		
		public static int getNOTIFY_MESSAGE_CONNECT_OK() {
			return NOTIFY_MESSAGE_CONNECT_OK;
		}
		public static void setNOTIFY_MESSAGE_CONNECT_OK(int nOTIFY_MESSAGE_CONNECT_OK) {
			NOTIFY_MESSAGE_CONNECT_OK = nOTIFY_MESSAGE_CONNECT_OK;
		}
		public static int getNOTIFY_MESSAGE_DISCONNECT() {
			return NOTIFY_MESSAGE_DISCONNECT;
		}
		public static void setNOTIFY_MESSAGE_DISCONNECT(int nOTIFY_MESSAGE_DISCONNECT) {
			NOTIFY_MESSAGE_DISCONNECT = nOTIFY_MESSAGE_DISCONNECT;
		}
		public static int getNOTIFY_MESSAGE_CONNECT_FAIL() {
			return NOTIFY_MESSAGE_CONNECT_FAIL;
		}
		public static void setNOTIFY_MESSAGE_CONNECT_FAIL(int nOTIFY_MESSAGE_CONNECT_FAIL) {
			NOTIFY_MESSAGE_CONNECT_FAIL = nOTIFY_MESSAGE_CONNECT_FAIL;
		}
		public static int getNOTIFY_MESSAGE_ERROR() {
			return NOTIFY_MESSAGE_ERROR;
		}
		public static void setNOTIFY_MESSAGE_ERROR(int nOTIFY_MESSAGE_ERROR) {
			NOTIFY_MESSAGE_ERROR = nOTIFY_MESSAGE_ERROR;
		}
		public static int getNOTIFY_MESSAGE_STATS_PLAYING() {
			return NOTIFY_MESSAGE_STATS_PLAYING;
		}
		public static void setNOTIFY_MESSAGE_STATS_PLAYING(
				int nOTIFY_MESSAGE_STATS_PLAYING) {
			NOTIFY_MESSAGE_STATS_PLAYING = nOTIFY_MESSAGE_STATS_PLAYING;
		}
		public static int getNOTIFY_MESSAGE_STATS_FILEEND() {
			return NOTIFY_MESSAGE_STATS_FILEEND;
		}
		public static void setNOTIFY_MESSAGE_STATS_FILEEND(
				int nOTIFY_MESSAGE_STATS_FILEEND) {
			NOTIFY_MESSAGE_STATS_FILEEND = nOTIFY_MESSAGE_STATS_FILEEND;
		}
		public static int getNOTIFY_MESSAGE_STATS_CACHING() {
			return NOTIFY_MESSAGE_STATS_CACHING;
		}
		public static void setNOTIFY_MESSAGE_STATS_CACHING(
				int nOTIFY_MESSAGE_STATS_CACHING) {
			NOTIFY_MESSAGE_STATS_CACHING = nOTIFY_MESSAGE_STATS_CACHING;
		}
		
	
	
	
}
