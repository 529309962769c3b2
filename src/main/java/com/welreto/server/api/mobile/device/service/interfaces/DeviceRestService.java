/*
 * Declares sixteen device calls, each taking one request object and returning its matching
 * response object synchronously. DeviceRestServiceWrapper_ stores a DeviceRestService_ for this
 * interface in the wrapper's restService field.
 */
package com.welreto.server.api.mobile.device.service.interfaces;

import com.welreto.server.api.mobile.device.message.BindDeviceRequestVO;
import com.welreto.server.api.mobile.device.message.BindDeviceResponseVO;
import com.welreto.server.api.mobile.device.message.CheckDeviceForBindingRequestVO;
import com.welreto.server.api.mobile.device.message.CheckDeviceForBindingResponseVO;
import com.welreto.server.api.mobile.device.message.DeviceManagerRequestVO;
import com.welreto.server.api.mobile.device.message.DeviceManagerResponseVO;
import com.welreto.server.api.mobile.device.message.EditDeviceRequestVO;
import com.welreto.server.api.mobile.device.message.EditDeviceResponseVO;
import com.welreto.server.api.mobile.device.message.GetDevicesRequestVO;
import com.welreto.server.api.mobile.device.message.GetDevicesResponseVO;
import com.welreto.server.api.mobile.device.message.GetSnapshotRequestVO;
import com.welreto.server.api.mobile.device.message.GetSnapshotResponseVO;
import com.welreto.server.api.mobile.device.message.GetStreamRequestVO;
import com.welreto.server.api.mobile.device.message.GetStreamResponseVO;
import com.welreto.server.api.mobile.device.message.PtzRequestVO;
import com.welreto.server.api.mobile.device.message.PtzResponseVO;
import com.welreto.server.api.mobile.device.message.RecordSnapshotRequestVO;
import com.welreto.server.api.mobile.device.message.RecordSnapshotResponseVO;
import com.welreto.server.api.mobile.device.message.RestartDeviceRequestVO;
import com.welreto.server.api.mobile.device.message.RestartDeviceResponseVO;
import com.welreto.server.api.mobile.device.message.SaveManagedDeviceRequestVO;
import com.welreto.server.api.mobile.device.message.SaveManagedDeviceResponseVO;
import com.welreto.server.api.mobile.device.message.SetAttributeRequestVO;
import com.welreto.server.api.mobile.device.message.SetAttributeResponseVO;
import com.welreto.server.api.mobile.device.message.SetMotionDetectionRequestVO;
import com.welreto.server.api.mobile.device.message.SetMotionDetectionResponseVO;
import com.welreto.server.api.mobile.device.message.StartRecordingRequestVO;
import com.welreto.server.api.mobile.device.message.StartRecordingResponseVO;
import com.welreto.server.api.mobile.device.message.StopRecordingRequestVO;
import com.welreto.server.api.mobile.device.message.StopRecordingResponseVO;
import com.welreto.server.api.mobile.device.message.UnbindDeviceRequestVO;
import com.welreto.server.api.mobile.device.message.UnbindDeviceResponseVO;

/**
 * Remote Service interface
 **/
public interface DeviceRestService {

	/**
	 * Every method pairs a distinct request type with a distinct response type, so changing one
	 * call's payload leaves the others untouched.
	 */
	DeviceManagerResponseVO deviceManager(DeviceManagerRequestVO request);

	SaveManagedDeviceResponseVO saveManagedDevice(SaveManagedDeviceRequestVO request);

	BindDeviceResponseVO bindDevice(BindDeviceRequestVO request);

	CheckDeviceForBindingResponseVO checkDeviceForBinding(CheckDeviceForBindingRequestVO request);

	UnbindDeviceResponseVO unbindDevice(UnbindDeviceRequestVO request);

	EditDeviceResponseVO editDevice(EditDeviceRequestVO request);

	GetStreamResponseVO getStream(GetStreamRequestVO request);

	GetSnapshotResponseVO getSnapshot(GetSnapshotRequestVO request);

	StartRecordingResponseVO startRecording(StartRecordingRequestVO request);

	StopRecordingResponseVO stopRecording(StopRecordingRequestVO request);

	PtzResponseVO ptz(PtzRequestVO request);

	SetMotionDetectionResponseVO setMotionDetection(SetMotionDetectionRequestVO request);

	RecordSnapshotResponseVO recordSnapshot(RecordSnapshotRequestVO request);

	SetAttributeResponseVO setAttribute(SetAttributeRequestVO request);

	RestartDeviceResponseVO restartDevice(RestartDeviceRequestVO request);

	/**
	 * Like the other methods, takes a single request object with no extra parameters.
	 */
	GetDevicesResponseVO getDevices(GetDevicesRequestVO request);
}
