/*
 * Sorts a TelephonyManager network type constant into a generation number with one switch.
 */
package com.ds.dto;

import android.telephony.TelephonyManager;

public class NetWorkType {

	/** 2 for a 2G network type, 3 for 3G, 4 for LTE, 0 when unknown. */
	public static int getNetworkClass(int networkType) {
		// Cases fall through in groups, so NETWORK_TYPE_HSPAP returns 3. NETWORK_TYPE_UNKNOWN and
		// any type not listed here reach default and return 0.
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return 2;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return 3;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return 4;
		default:
			return 0;
		}
	}
}
