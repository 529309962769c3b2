/*
 * Reply holding a list of recorded intervals as RecordedIntervalVO entries, alongside what
 * BaseResponseVO carries.
 */
package com.welreto.server.api.mobile.device.message;

import com.welreto.server.api.mobile.common.message.BaseResponseVO;
import com.welreto.server.api.mobile.device.shared.RecordedIntervalVO;

import java.io.Serializable;
import java.util.List;

public class PlaybackGetIntervalsResponseVO
    extends BaseResponseVO
    implements Serializable
{
    private static final long serialVersionUID = 1L;

    private List<RecordedIntervalVO> intervals;

    public PlaybackGetIntervalsResponseVO()
    {
    }

    /**
     * The given list is kept by reference with no copy, so the caller and this response share it
     * and changes through either side are seen by both.
     */
    public PlaybackGetIntervalsResponseVO(List<RecordedIntervalVO> intervals)
    {
        this();
        this.intervals = intervals;
    }

    public List<RecordedIntervalVO> getIntervals()
    {
        return intervals;
    }

    public void setIntervals(List<RecordedIntervalVO> intervals)
    {
        this.intervals = intervals;
    }
}
