/*
 * Eight constants with no fields; DeviceVO holds a list of them in deviceFeatures.
 */
package com.welreto.server.api.mobile.device.shared;

public enum DeviceFeature {
	MOTION_DETECTION_MASKING, 
	MOTION_DETECTION, 
	RECORDING, 
	SNAPSHOT, 
	PAN_TILT,
	ZOOM, 
	PLAYBACK, 
	MOTION_DETECTION_SENSITIVITY
}
