/*
 * Declares an enum with no constants, so no value of it exists besides null.
 */
package com.welreto.server.api.mobile.device.shared;

public enum DeviceAccessLevel {
	;
}
