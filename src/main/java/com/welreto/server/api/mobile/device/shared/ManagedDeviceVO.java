/*
 * Serializable holder pairing a DeviceVO with a list of share strings, a parent device id and two
 * Boolean flags, each exposed by a plain getter and setter.
 */
package com.welreto.server.api.mobile.device.shared;

import java.io.Serializable;
import java.util.List;

public class ManagedDeviceVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<String> shares;
	/**
	 * Boolean rather than boolean, so null is a third value; testing it in an if or unboxing it
	 * throws NullPointerException. The same holds for sharable.
	 */
	private Boolean removable;
	/**
	 * Kept apart from device.getId(); nothing here ties the two ids together or checks that they
	 * differ.
	 */
	private Long parentDeviceId;
	private Boolean sharable;
	private DeviceVO device;

	public ManagedDeviceVO() {
		// empty constructor
	}

	public ManagedDeviceVO(List<String> shares, Boolean removable, Long parentDeviceId, Boolean sharable,
			DeviceVO device) {
		this();
		this.shares = shares;
		this.removable = removable;
		this.parentDeviceId = parentDeviceId;
		this.sharable = sharable;
		this.device = device;
	}

	public DeviceVO getDevice() {
		return device;
	}

	public Long getParentDeviceId() {
		return parentDeviceId;
	}

	public Boolean getRemovable() {
		return removable;
	}

	public Boolean getSharable() {
		return sharable;
	}

	public List<String> getShares() {
		return shares;
	}

	public void setDevice(DeviceVO device) {
		this.device = device;
	}

	public void setParentDeviceId(Long parentDeviceId) {
		this.parentDeviceId = parentDeviceId;
	}

	public void setRemovable(Boolean removable) {
		this.removable = removable;
	}

	public void setSharable(Boolean sharable) {
		this.sharable = sharable;
	}

	public void setShares(List<String> shares) {
		this.shares = shares;
	}

}
