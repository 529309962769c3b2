/*
 * Renders one device row with its name, an online or offline icon and a camera thumbnail. bind
 * fills the row from the device and shows any cached snapshot at once. For devices not marked
 * OFFLINE, it also starts a background snapshot fetch tagged with a fresh request id. The fetch
 * stores its result in the shared SnapshotCache but only draws it if the row has not been rebound
 * in the meantime, which matters because list rows are recycled across positions.
 */
package com.welreto.smarthome.d;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welreto.server.api.mobile.device.message.GetSnapshotRequestVO;
import com.welreto.server.api.mobile.device.message.GetSnapshotResponseVO;
import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper;
import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.server.api.mobile.device.shared.NetworkConnectionStatus;
import com.welreto.smarthome.common.ServiceException;
import com.zigberg.smarthome.R;

import org.androidannotations.api.BackgroundExecutor;

import java.util.UUID;

public class DeviceItemView extends BaseDeviceItemView {

	TextView nameView;

	View onlineIcon;

	View offlineIcon;

	ImageView imageView;

	/**
	 * Filled by finished fetches and read on every bind, so a row rebound to a device shows the
	 * last snapshot straight away.
	 */
	SnapshotCache snapshotCache;

	DeviceRestServiceWrapper service;

	private DeviceVO device;

	/**
	 * Identifies the current binding and is null until the first bind; onSuccess compares it by
	 * reference.
	 */
	private String requestId = null;

	public DeviceItemView(Context context) {
		super(context);
	}

	public void loadSnapshot() {
		// Captured so the callback can tell whether the row was rebound while the request was
		// running.
		final String currentRequestId = requestId;
		final Long deviceId = device.getId();
		// the task carries the request id so a later bind can cancel it
		BackgroundExecutor.execute(new BackgroundExecutor.Task(currentRequestId, 0L, "") {
			@Override
			public void execute() {
				service.getSnapshot(new GetSnapshotRequestVO() {
					{
						setId(deviceId);
					}
				}, new DeviceRestServiceWrapper.GetSnapshotCallback() {

					@Override
					public void onSuccess(GetSnapshotResponseVO response) {
						// A response without data leaves both the cache and the image untouched.
						if (response.getData() != null) {
							snapshotCache.putSnapshot(deviceId, response.getData());
							// Reference comparison works because bind assigns a new String object
							// each time; a stale response still fills the cache but does not
							// redraw this row.
							if (currentRequestId == requestId) {
								setImage(response.getData());
							}
						}
					}

					// Failures are ignored, so the default or cached image stays in place.
					@Override
					public void onNetworkIssue() {
					}

					@Override
					public void rollback() {
					}

					@Override
					public void onError(ServiceException exception) {
					}
				});
			}
		});
	}

	@Override
	public void bind(DeviceVO device) {
		if (requestId != null) {
			// cancel the background task
			BackgroundExecutor.cancelAll(requestId, false);
		}
		// a new request id marks the snapshot load of this binding
		requestId = UUID.randomUUID().toString();
		this.device = device;
		nameView.setText(device.getName());
		// reset image to default
		imageView.setBackgroundResource(R.color.cameraThumbnailBackground); // default
		imageView.setImageResource(R.drawable.camera_thumbnail_no_image); // default
		if (device.getStatus() == NetworkConnectionStatus.ONLINE) {
			onlineIcon.setVisibility(View.VISIBLE);
			offlineIcon.setVisibility(View.GONE);
		} else {
			onlineIcon.setVisibility(View.GONE);
			offlineIcon.setVisibility(View.VISIBLE);
		}
		// A cached snapshot is shown at once; for online devices the fetch started below may
		// replace it.
		byte[] data = snapshotCache.getSnapshot(device.getId());
		if (data != null) {
			imageView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
		}
		// Heights in dp are converted to pixels with the screen density, e.g. 25 dp becomes 50 px
		// and 200 dp becomes 400 px on a density-2 screen.
		if (device.getStatus() == NetworkConnectionStatus.OFFLINE) {
			// shrink the image area for offline devices
			imageView.getLayoutParams().height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25,
					getResources().getDisplayMetrics()));
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// This replaces any cached bitmap set above, so offline rows show no picture.
			imageView.setImageResource(android.R.color.transparent);
		} else {
			imageView.getLayoutParams().height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200,
					getResources().getDisplayMetrics()));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// do not reload a snapshot if device is offline
			loadSnapshot();
		}
	}

	/**
	 * Decodes the whole byte array; if the bytes do not decode, decodeByteArray returns null and
	 * the image is cleared.
	 */
	public void setImage(byte[] data) {
		imageView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
	}

}
