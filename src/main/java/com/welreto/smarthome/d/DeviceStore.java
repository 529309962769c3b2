/*
 * Keeps an in-memory list of devices that callers read and change directly through getDevices,
 * with lookup by id as a linear scan.
 */
package com.welreto.smarthome.d;

import com.welreto.server.api.mobile.device.shared.DeviceVO;

import java.util.ArrayList;
import java.util.List;

public class DeviceStore {

	private final List<DeviceVO> devices = new ArrayList<DeviceVO>();

	
	/**
	 * Returns the first device whose id equals deviceId, or null when none matches, including when
	 * the list is empty.
	 */
	public DeviceVO findById(Long deviceId) {
		for(DeviceVO device: devices) {
			if (device.getId().equals(deviceId)) {
				return device;
			}
		}
		return null;
	}
	
	public void clear() {
		devices.clear();
	}
	
	public List<DeviceVO> getDevices() {
		return devices;
	}

}
