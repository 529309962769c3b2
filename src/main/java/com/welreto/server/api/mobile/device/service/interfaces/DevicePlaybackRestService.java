/*
 * Declares the four playback calls the app makes to the server; each takes one request object and
 * returns its response object synchronously. DevicePlaybackRestService_ implements them, and
 * DevicePlaybackRestServiceWrapper calls them and passes the result to callbacks.
 */
package com.welreto.server.api.mobile.device.service.interfaces;

import com.welreto.server.api.mobile.device.message.GetPlaybackRequestVO;
import com.welreto.server.api.mobile.device.message.GetPlaybackResponseVO;
import com.welreto.server.api.mobile.device.message.PlaybackGetIntervalsRequestVO;
import com.welreto.server.api.mobile.device.message.PlaybackGetIntervalsResponseVO;
import com.welreto.server.api.mobile.device.message.PlaybackSeekRequestVO;
import com.welreto.server.api.mobile.device.message.PlaybackSeekResponseVO;
import com.welreto.server.api.mobile.device.message.PlaybackSpeedControlRequestVO;
import com.welreto.server.api.mobile.device.message.PlaybackSpeedControlResponseVO;

/**
 * Remote Service interface
 **/
public interface DevicePlaybackRestService {

	/**
	 * Implementations may throw instead of returning; the wrapper treats any exception from these
	 * calls as a network issue.
	 */
	PlaybackGetIntervalsResponseVO playbackGetIntervals(PlaybackGetIntervalsRequestVO request);

	PlaybackSeekResponseVO playbackSeek(PlaybackSeekRequestVO request);

	PlaybackSpeedControlResponseVO playbackSpeedControl(PlaybackSpeedControlRequestVO request);

	GetPlaybackResponseVO getPlayback(GetPlaybackRequestVO request);
}
