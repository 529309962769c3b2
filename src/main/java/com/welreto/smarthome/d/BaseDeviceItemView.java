/*
 * Base type for list rows that show one device; the list adapter casts recycled row views to it
 * and calls bind for each position.
 */
package com.welreto.smarthome.d;

import android.content.Context;
import android.widget.RelativeLayout;

import com.welreto.server.api.mobile.device.shared.DeviceVO;

public abstract class BaseDeviceItemView extends RelativeLayout {

	public BaseDeviceItemView(Context context) {
		super(context);
	}

	public abstract void bind(DeviceVO device);

}
