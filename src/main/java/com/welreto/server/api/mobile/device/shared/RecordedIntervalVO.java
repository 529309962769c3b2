/*
 * Holds one time span as two java.util.Date fields; nothing here checks that start precedes end or
 * that either one is set.
 */
package com.welreto.server.api.mobile.device.shared;

import java.io.Serializable;
import java.util.Date;

public class RecordedIntervalVO
    implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Date start;

    private Date end;

    public RecordedIntervalVO()
    {
    }

    /**
     * Stores the Date objects passed in, not copies, so later changes to them show through the
     * getters.
     */
    public RecordedIntervalVO(Date start, Date end)
    {
        this();
        this.start = start;
        this.end = end;
    }

    public Date getStart()
    {
        return start;
    }

    public Date getEnd()
    {
        return end;
    }

    public void setStart(Date start)
    {
        this.start = start;
    }

    public void setEnd(Date end)
    {
        this.end = end;
    }
}
