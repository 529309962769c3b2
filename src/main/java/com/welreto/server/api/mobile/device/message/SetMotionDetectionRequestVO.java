/*
 * Request applying a MotionDetectionConfigurationVO to the item named by a Long id, plus the
 * inherited token, client version and locale.
 */
package com.welreto.server.api.mobile.device.message;

import com.welreto.server.api.mobile.common.message.BaseRequestVO;
import com.welreto.server.api.mobile.device.shared.MotionDetectionConfigurationVO;

import java.io.Serializable;

public class SetMotionDetectionRequestVO
    extends BaseRequestVO
    implements Serializable
{
    private static final long serialVersionUID = 1L;

    private MotionDetectionConfigurationVO config;
    
    /**
     * Named id rather than deviceId as in the other device requests here, so serialized or mapped
     * payloads use that shorter name.
     */
    private Long id;

    public SetMotionDetectionRequestVO()
    {
    }

    /**
     * Takes the id first and the configuration second, the reverse of the field declaration order.
     */
    public SetMotionDetectionRequestVO(Long id, MotionDetectionConfigurationVO config)
    {
        this();
        this.id = id;
        this.config = config;
    }

    public MotionDetectionConfigurationVO getConfig()
    {
        return config;
    }

    public Long getId()
    {
        return id;
    }

    public void setConfig(MotionDetectionConfigurationVO config)
    {
        this.config = config;
    }

    public void setId(Long id)
    {
        this.id = id;
    }
}
