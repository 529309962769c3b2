/*
 * Serializable holder for a grid string, an Integer sensitivity and a Boolean enabled flag;
 * DeviceVO refers to it through motionConfig.
 */
package com.welreto.server.api.mobile.device.shared;

import java.io.Serializable;

public class MotionDetectionConfigurationVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private String grid;
	private Integer sensitivity;
	private Boolean enabled;

	public MotionDetectionConfigurationVO() {
		// empty constructor
	}

	public MotionDetectionConfigurationVO(String grid, Integer sensitivity, Boolean enabled) {
		this();
		this.grid = grid;
		this.sensitivity = sensitivity;
		this.enabled = enabled;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public String getGrid() {
		return grid;
	}

	public Integer getSensitivity() {
		return sensitivity;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public void setGrid(String grid) {
		this.grid = grid;
	}

	/**
	 * No range is checked, so any Integer, including null or a negative value, is stored as given.
	 */
	public void setSensitivity(Integer sensitivity) {
		this.sensitivity = sensitivity;
	}

}
