package com.welreto.server.api.mobile.device.service.interfaces;

import android.content.Context;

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

import com.welreto.smarthome.common.ContextTimedRequest;

import org.b.c.b.b.b;
import org.b.c.b_2;
import org.b.c.f;
import org.b.e.a.k;

/**
 * Each method wraps its request in a b_2, sends it with f.POST to rootUrl plus a fixed path on the
 * one restTemplate, and casts what b() returns to the response type. No method catches anything,
 * so any exception from the call reaches the caller.
 */
public final class DeviceRestService_ implements DeviceRestService {
  /**
   * Every path appended below starts with "/", so this base must not end with one, or
   * "/bindDevice" would produce a double slash.
   */
  private String rootUrl;
  private k restTemplate;

  /**
   * The Context is used only to build the object passed to restTemplate.a at the end; it is not
   * kept in a field.
   */
  public DeviceRestService_(Context defaultContext) {
    this.rootUrl = "https://api.devicecloud.example/api/rest/deviceRestService";
    this.restTemplate = new k();
    // Clearing first leaves the single b added next as the only entry in c(); without it, anything
    // a new k starts with would stay in that list.
    this.restTemplate.c().clear();
    this.restTemplate.c().add(new b());
    // The object built here from defaultContext is set once and shared by every call made through
    // this instance.
    this.restTemplate.a(ContextTimedRequest.create(defaultContext));
  }

  /**
   * The methods below differ from this one only in path and types. Each path string must match the
   * server endpoint name exactly, since nothing here checks it before sending.
   */
  @Override
  public BindDeviceResponseVO bindDevice(BindDeviceRequestVO vo) {
    // vo goes into b_2 as given; no method here checks it for null first.
    b_2<BindDeviceRequestVO> request;
    request = new b_2<BindDeviceRequestVO>(vo);
    // The cast lets null through, so a null from b() reaches the caller unchanged; an object of
    // another type would throw ClassCastException.
    return (BindDeviceResponseVO) restTemplate.a(rootUrl.concat("/bindDevice"), f.POST, request, BindDeviceResponseVO.class).b();
  }

  @Override
  public CheckDeviceForBindingResponseVO checkDeviceForBinding(CheckDeviceForBindingRequestVO vo) {
    b_2<CheckDeviceForBindingRequestVO> request;
    request = new b_2<CheckDeviceForBindingRequestVO>(vo);
    return (CheckDeviceForBindingResponseVO) restTemplate.a(rootUrl.concat("/checkDeviceForBinding"), f.POST, request, CheckDeviceForBindingResponseVO.class).b();
  }

  @Override
  public DeviceManagerResponseVO deviceManager(DeviceManagerRequestVO vo) {
    b_2<DeviceManagerRequestVO> request;
    request = new b_2<DeviceManagerRequestVO>(vo);
    return (DeviceManagerResponseVO) restTemplate.a(rootUrl.concat("/deviceManager"), f.POST, request, DeviceManagerResponseVO.class).b();
  }

  @Override
  public EditDeviceResponseVO editDevice(EditDeviceRequestVO vo) {
    b_2<EditDeviceRequestVO> request;
    request = new b_2<EditDeviceRequestVO>(vo);
    return (EditDeviceResponseVO) restTemplate.a(rootUrl.concat("/editDevice"), f.POST, request, EditDeviceResponseVO.class).b();
  }

  @Override
  public GetDevicesResponseVO getDevices(GetDevicesRequestVO vo) {
    b_2<GetDevicesRequestVO> request;
    request = new b_2<GetDevicesRequestVO>(vo);
    return (GetDevicesResponseVO) restTemplate.a(rootUrl.concat("/getDevices"), f.POST, request, GetDevicesResponseVO.class).b();
  }

  @Override
  public GetSnapshotResponseVO getSnapshot(GetSnapshotRequestVO vo) {
    b_2<GetSnapshotRequestVO> request;
    request = new b_2<GetSnapshotRequestVO>(vo);
    return (GetSnapshotResponseVO) restTemplate.a(rootUrl.concat("/getSnapshot"), f.POST, request, GetSnapshotResponseVO.class).b();
  }

  @Override
  public GetStreamResponseVO getStream(GetStreamRequestVO vo) {
    b_2<GetStreamRequestVO> request;
    request = new b_2<GetStreamRequestVO>(vo);
    return (GetStreamResponseVO) restTemplate.a(rootUrl.concat("/getStream"), f.POST, request, GetStreamResponseVO.class).b();
  }

  @Override
  public PtzResponseVO ptz(PtzRequestVO vo) {
    b_2<PtzRequestVO> request;
    request = new b_2<PtzRequestVO>(vo);
    return (PtzResponseVO) restTemplate.a(rootUrl.concat("/ptz"), f.POST, request, PtzResponseVO.class).b();
  }

  @Override
  public RecordSnapshotResponseVO recordSnapshot(RecordSnapshotRequestVO vo) {
    b_2<RecordSnapshotRequestVO> request;
    request = new b_2<RecordSnapshotRequestVO>(vo);
    return (RecordSnapshotResponseVO) restTemplate.a(rootUrl.concat("/recordSnapshot"), f.POST, request, RecordSnapshotResponseVO.class).b();
  }

  @Override
  public RestartDeviceResponseVO restartDevice(RestartDeviceRequestVO vo) {
    b_2<RestartDeviceRequestVO> request;
    request = new b_2<RestartDeviceRequestVO>(vo);
    return (RestartDeviceResponseVO) restTemplate.a(rootUrl.concat("/restartDevice"), f.POST, request, RestartDeviceResponseVO.class).b();
  }

  @Override
  public SaveManagedDeviceResponseVO saveManagedDevice(SaveManagedDeviceRequestVO vo) {
    b_2<SaveManagedDeviceRequestVO> request;
    request = new b_2<SaveManagedDeviceRequestVO>(vo);
    return (SaveManagedDeviceResponseVO) restTemplate.a(rootUrl.concat("/saveManagedDevice"), f.POST, request, SaveManagedDeviceResponseVO.class).b();
  }

  @Override
  public SetAttributeResponseVO setAttribute(SetAttributeRequestVO vo) {
    b_2<SetAttributeRequestVO> request;
    request = new b_2<SetAttributeRequestVO>(vo);
    return (SetAttributeResponseVO) restTemplate.a(rootUrl.concat("/setAttribute"), f.POST, request, SetAttributeResponseVO.class).b();
  }

  @Override
  public SetMotionDetectionResponseVO setMotionDetection(SetMotionDetectionRequestVO vo) {
    b_2<SetMotionDetectionRequestVO> request;
    request = new b_2<SetMotionDetectionRequestVO>(vo);
    return (SetMotionDetectionResponseVO) restTemplate.a(rootUrl.concat("/setMotionDetection"), f.POST, request, SetMotionDetectionResponseVO.class).b();
  }

  @Override
  public StartRecordingResponseVO startRecording(StartRecordingRequestVO vo) {
    b_2<StartRecordingRequestVO> request;
    request = new b_2<StartRecordingRequestVO>(vo);
    return (StartRecordingResponseVO) restTemplate.a(rootUrl.concat("/startRecording"), f.POST, request, StartRecordingResponseVO.class).b();
  }

  @Override
  public StopRecordingResponseVO stopRecording(StopRecordingRequestVO vo) {
    b_2<StopRecordingRequestVO> request;
    request = new b_2<StopRecordingRequestVO>(vo);
    return (StopRecordingResponseVO) restTemplate.a(rootUrl.concat("/stopRecording"), f.POST, request, StopRecordingResponseVO.class).b();
  }

  @Override
  public UnbindDeviceResponseVO unbindDevice(UnbindDeviceRequestVO vo) {
    b_2<UnbindDeviceRequestVO> request;
    request = new b_2<UnbindDeviceRequestVO>(vo);
    return (UnbindDeviceResponseVO) restTemplate.a(rootUrl.concat("/unbindDevice"), f.POST, request, UnbindDeviceResponseVO.class).b();
  }
}
