/*
 * Three constants, LOW, MEDIUM and HIGH, stored in DeviceStreamVO's quality field.
 */
package com.welreto.server.api.mobile.device.shared;

public enum DeviceStreamQuality {
	LOW,
	MEDIUM,
	HIGH;
}
