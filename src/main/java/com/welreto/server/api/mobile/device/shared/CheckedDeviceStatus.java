/*
 * Six constants, from ONLINE to ALREADY_ADDED_TO_ANOTHER_ACCOUNT, with no fields or methods.
 */
package com.welreto.server.api.mobile.device.shared;

public enum CheckedDeviceStatus {
	ONLINE,
	OFFLINE,
	UNKNOWN,
	INVALID_QR_CODE,
	ALREADY_ADDED,
	ALREADY_ADDED_TO_ANOTHER_ACCOUNT;
}
