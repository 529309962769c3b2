/*
 * Serializable holder for one stream's codec, w, h, fps, url and quality, and DeviceVO keeps a
 * list of these. Every field is a boxed value or a reference, so each may be null.
 */
package com.welreto.server.api.mobile.device.shared;

import java.io.Serializable;

public class DeviceStreamVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private DeviceStreamCodec codec;
	private Integer w; // width
	private Integer fps; // frames per second
	private Integer h; // height
	private String url;
	private DeviceStreamQuality quality;

	public DeviceStreamVO() {
		// empty constructor
	}

	/**
	 * Arguments are positional in the order codec, w, fps, h, url, quality. Because w, fps and h
	 * are all Integer, passing them as w, h, fps still compiles and silently stores h's value in
	 * fps.
	 */
	public DeviceStreamVO(DeviceStreamCodec codec, Integer w, Integer fps, Integer h, String url,
			DeviceStreamQuality quality) {
		this();
		this.codec = codec;
		this.w = w;
		this.fps = fps;
		this.h = h;
		this.url = url;
		this.quality = quality;
	}

	public DeviceStreamCodec getCodec() {
		return codec;
	}

	public Integer getFps() {
		return fps;
	}

	public Integer getH() {
		return h;
	}

	public DeviceStreamQuality getQuality() {
		return quality;
	}

	public String getUrl() {
		return url;
	}

	public Integer getW() {
		return w;
	}

	public void setCodec(DeviceStreamCodec codec) {
		this.codec = codec;
	}

	public void setFps(Integer fps) {
		this.fps = fps;
	}

	public void setH(Integer h) {
		this.h = h;
	}

	public void setQuality(DeviceStreamQuality quality) {
		this.quality = quality;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setW(Integer w) {
		this.w = w;
	}

}
