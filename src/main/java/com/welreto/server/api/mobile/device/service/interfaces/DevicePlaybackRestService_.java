/*
 * Implements the four playback calls as synchronous JSON POST requests through Spring's
 * RestTemplate. The constructor fixes a base URL, passes it through RootUrl.apply, limits the
 * template to the Jackson converter and installs a request factory built from the context. Each
 * method then appends its own path segment, posts the request object and returns the decoded body.
 * HTTP error statuses and I/O failures surface as RestTemplate exceptions to the caller.
 */
package com.welreto.server.api.mobile.device.service.interfaces;

import android.content.Context;

import com.welreto.server.api.mobile.device.message.GetPlaybackRequestVO;
import com.welreto.server.api.mobile.device.message.GetPlaybackResponseVO;
import com.welreto.server.api.mobile.device.message.PlaybackGetIntervalsRequestVO;
import com.welreto.server.api.mobile.device.message.PlaybackGetIntervalsResponseVO;
import com.welreto.server.api.mobile.device.message.PlaybackSeekRequestVO;
import com.welreto.server.api.mobile.device.message.PlaybackSeekResponseVO;
import com.welreto.server.api.mobile.device.message.PlaybackSpeedControlRequestVO;
import com.welreto.server.api.mobile.device.message.PlaybackSpeedControlResponseVO;
import com.welreto.server.api.mobile.common.RootUrl;
import com.welreto.smarthome.common.ContextTimedRequest;

import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Remote Service implementation
 **/
public final class DevicePlaybackRestService_ implements DevicePlaybackRestService {

	/**
	 * Base URL after RootUrl.apply; each endpoint is this plus a slash and the call's name, e.g.
	 * base + "/playbackSeek".
	 */
	private String rootUrl;

	private RestTemplate restTemplate;

	public DevicePlaybackRestService_(Context context) {
		rootUrl = "https://api.vendor.example/api/rest/devicePlaybackRestService";
		rootUrl = RootUrl.apply(rootUrl);
		restTemplate = new RestTemplate();
		// Clearing first leaves Jackson as the only converter, so request objects are always
		// written as JSON and responses must be JSON to be read.
		restTemplate.getMessageConverters().clear();
		restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
		// Connections are opened through the factory that ContextTimedRequest builds from the
		// context, not through RestTemplate's default factory.
		restTemplate.setRequestFactory(ContextTimedRequest.create(context));
	}

	@Override
	public PlaybackGetIntervalsResponseVO playbackGetIntervals(PlaybackGetIntervalsRequestVO request) {
		// The request object is the whole body; the entity sets no HTTP headers of its own.
		HttpEntity<?> requestEntity = new HttpEntity<Object>(request);

		ResponseEntity<PlaybackGetIntervalsResponseVO> entity = restTemplate.exchange(rootUrl + "/playbackGetIntervals",
				HttpMethod.POST, requestEntity, PlaybackGetIntervalsResponseVO.class);

		// Can be null for an empty body; the wrapper's catch then turns the failed getErrorCode
		// call into onNetworkIssue.
		PlaybackGetIntervalsResponseVO response = entity.getBody();

		return response;
	}

	@Override
	public PlaybackSeekResponseVO playbackSeek(PlaybackSeekRequestVO request) {
		HttpEntity<?> requestEntity = new HttpEntity<Object>(request);

		ResponseEntity<PlaybackSeekResponseVO> entity = restTemplate.exchange(rootUrl + "/playbackSeek", HttpMethod.POST,
				requestEntity, PlaybackSeekResponseVO.class);

		PlaybackSeekResponseVO response = entity.getBody();

		return response;
	}

	@Override
	public PlaybackSpeedControlResponseVO playbackSpeedControl(PlaybackSpeedControlRequestVO request) {
		HttpEntity<?> requestEntity = new HttpEntity<Object>(request);

		ResponseEntity<PlaybackSpeedControlResponseVO> entity = restTemplate.exchange(rootUrl + "/playbackSpeedControl",
				HttpMethod.POST, requestEntity, PlaybackSpeedControlResponseVO.class);

		PlaybackSpeedControlResponseVO response = entity.getBody();

		// Returned as decoded; error codes inside it are left for the wrapper to interpret.
		return response;
	}

	@Override
	public GetPlaybackResponseVO getPlayback(GetPlaybackRequestVO request) {
		HttpEntity<?> requestEntity = new HttpEntity<Object>(request);

		ResponseEntity<GetPlaybackResponseVO> entity = restTemplate.exchange(rootUrl + "/getPlayback", HttpMethod.POST,
				requestEntity, GetPlaybackResponseVO.class);

		GetPlaybackResponseVO response = entity.getBody();

		return response;
	}

}
