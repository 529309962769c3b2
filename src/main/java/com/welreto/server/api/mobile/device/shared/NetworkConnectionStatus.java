/*
 * Two constants, ONLINE and OFFLINE; DeviceVO's status field holds one of them.
 */
package com.welreto.server.api.mobile.device.shared;

public enum NetworkConnectionStatus {
	ONLINE,
	OFFLINE;
}
