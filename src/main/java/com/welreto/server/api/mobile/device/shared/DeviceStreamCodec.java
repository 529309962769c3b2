/*
 * Three constants with no fields; DeviceStreamVO keeps one in its codec field.
 */
package com.welreto.server.api.mobile.device.shared;

public enum DeviceStreamCodec {
	H264,
	H265,
	MPEG4;
}
