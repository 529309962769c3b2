/*
 * Serializable holder for one device: its id, name, model, serial number, firmware, network
 * status, thumbnail, motion settings, feature list, streams and attributes, each with a plain
 * getter and setter. ManagedDeviceVO wraps one of these in its device field. Nothing validates or
 * derives a value, and every field starts null under the no-arg constructor.
 */
package com.welreto.server.api.mobile.device.shared;

import java.io.Serializable;
import java.util.List;

public class DeviceVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private MotionDetectionConfigurationVO motionConfig;
	private List<DeviceFeature> deviceFeatures;
	private String serialNumber;
	private List<DeviceStreamVO> streams;
	private String name;
	private String model;
	/**
	 * DeviceAttributeVO is used here without an import, so it must be a type in this same package.
	 */
	private List<DeviceAttributeVO> attributes;
	private Long id;
	private String firmwareVersion;
	private NetworkConnectionStatus status;
	private String thumbnailUrl;

	public DeviceVO() {
		// empty constructor
	}

	/**
	 * Eleven positional arguments with adjacent Strings (serialNumber, name and model, or
	 * firmwareVersion and thumbnailUrl around status), so swapping two of them compiles unnoticed.
	 * The three lists are stored as the same references passed in.
	 */
	public DeviceVO(MotionDetectionConfigurationVO motionConfig, List<DeviceFeature> deviceFeatures,
			String serialNumber, List<DeviceStreamVO> streams, String name, String model,
			List<DeviceAttributeVO> attributes, Long id, String firmwareVersion, NetworkConnectionStatus status,
			String thumbnailUrl) {
		this();
		this.motionConfig = motionConfig;
		this.deviceFeatures = deviceFeatures;
		this.serialNumber = serialNumber;
		this.streams = streams;
		this.name = name;
		this.model = model;
		this.attributes = attributes;
		this.id = id;
		this.firmwareVersion = firmwareVersion;
		this.status = status;
		this.thumbnailUrl = thumbnailUrl;
	}

	/**
	 * Returns the stored list itself, so adding to or removing from it changes this DeviceVO too;
	 * getDeviceFeatures and getStreams behave the same way.
	 */
	public List<DeviceAttributeVO> getAttributes() {
		return attributes;
	}

	public List<DeviceFeature> getDeviceFeatures() {
		return deviceFeatures;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public Long getId() {
		return id;
	}

	public String getModel() {
		return model;
	}

	public MotionDetectionConfigurationVO getMotionConfig() {
		return motionConfig;
	}

	public String getName() {
		return name;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	/**
	 * Holds one of NetworkConnectionStatus's two constants, ONLINE or OFFLINE, or null if never
	 * set.
	 */
	public NetworkConnectionStatus getStatus() {
		return status;
	}

	public List<DeviceStreamVO> getStreams() {
		return streams;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setAttributes(List<DeviceAttributeVO> attributes) {
		this.attributes = attributes;
	}

	public void setDeviceFeatures(List<DeviceFeature> deviceFeatures) {
		this.deviceFeatures = deviceFeatures;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setMotionConfig(MotionDetectionConfigurationVO motionConfig) {
		this.motionConfig = motionConfig;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setStatus(NetworkConnectionStatus status) {
		this.status = status;
	}

	public void setStreams(List<DeviceStreamVO> streams) {
		this.streams = streams;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

}
