/*
 * Posts each device request object as JSON to its own endpoint under one base URL and returns the
 * server's reply, parsed by Jackson, as the matching response object. The constructor is the only
 * place rootUrl and restTemplate are assigned. It sets the base URL, replaces it with what
 * RootUrl.apply returns, and builds a RestTemplate whose single converter is Jackson's and whose
 * request factory comes from the given Context. Every method then reads only those two fields,
 * keeps no other state, and needs no other method to have run first.
 */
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

import com.welreto.server.api.mobile.common.RootUrl;
import com.welreto.smarthome.common.ContextTimedRequest;

import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

/**
 * Each method wraps its request in a HttpEntity, sends it with HttpMethod.POST to rootUrl plus a fixed path on the
 * one restTemplate, and casts what getBody() returns to the response type. No method catches anything,
 * so any exception from the call reaches the caller.
 */
public final class DeviceRestService_ implements DeviceRestService {
  /**
   * Base for every endpoint: each method forms its address with rootUrl.concat and a path literal
   * such as "/getDevices". The value set in the constructor therefore reaches all sixteen calls.
   */
  private String rootUrl;
  /**
   * Built and configured once in the constructor and then shared by all sixteen methods, so a
   * converter or request factory change made there applies to every call.
   */
  private RestTemplate restTemplate;

  /**
   * The Context is used only to build the object passed to restTemplate.setRequestFactory at the end; it is not
   * kept in a field.
   */
  public DeviceRestService_(Context defaultContext) {
    // Default base address used only as input: the next line overwrites rootUrl with what
    // RootUrl.apply returns for it.
    this.rootUrl = "https://api.devicecloud.example/api/rest/deviceRestService";
    // Must run after the default is set and before any method reads rootUrl. The constructor
    // guarantees this because it is the only place that assigns the field.
    this.rootUrl = RootUrl.apply(this.rootUrl);
    this.restTemplate = new RestTemplate();
    // Clearing first leaves the single converter added next as the only entry in getMessageConverters(); without it, anything
    // a new RestTemplate starts with would stay in that list.
    this.restTemplate.getMessageConverters().clear();
    // With this as the sole converter, request objects are written and response bodies are read
    // only through Jackson JSON mapping. A body that no registered converter can handle makes
    // exchange throw.
    this.restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
    // The last step and the only use of defaultContext: the factory it builds is what the template
    // uses to create each HTTP request.
    this.restTemplate.setRequestFactory(ContextTimedRequest.create(defaultContext));
  }

  /**
   * Posts to /bindDevice; passing BindDeviceResponseVO.class tells the Jackson converter which
   * type to build from the reply body. The ResponseEntity is dropped once getBody() is read, so
   * the status code and headers are not exposed to the caller.
   */
  @Override
  public BindDeviceResponseVO bindDevice(BindDeviceRequestVO vo) {
    // vo goes into HttpEntity as given; no method here checks it for null first.
    HttpEntity<BindDeviceRequestVO> request;
    // A body-only HttpEntity carries no headers of its own, so the content type is left for the
    // converter to set when it writes vo.
    request = new HttpEntity<BindDeviceRequestVO>(vo);
    // The cast lets null through, so a null from getBody() reaches the caller unchanged; an object of
    // another type would throw ClassCastException.
    return (BindDeviceResponseVO) restTemplate.exchange(rootUrl.concat("/bindDevice"), HttpMethod.POST, request, BindDeviceResponseVO.class).getBody();
  }

  /**
   * Same pattern against /checkDeviceForBinding: vo is posted unchanged, and the body comes back
   * as CheckDeviceForBindingResponseVO, or null if the reply has none.
   */
  @Override
  public CheckDeviceForBindingResponseVO checkDeviceForBinding(CheckDeviceForBindingRequestVO vo) {
    HttpEntity<CheckDeviceForBindingRequestVO> request;
    request = new HttpEntity<CheckDeviceForBindingRequestVO>(vo);
    return (CheckDeviceForBindingResponseVO) restTemplate.exchange(rootUrl.concat("/checkDeviceForBinding"), HttpMethod.POST, request, CheckDeviceForBindingResponseVO.class).getBody();
  }

  /**
   * Posts to /deviceManager; like every method here, a failed call surfaces as whatever exception
   * exchange throws, with nothing caught or retried.
   */
  @Override
  public DeviceManagerResponseVO deviceManager(DeviceManagerRequestVO vo) {
    HttpEntity<DeviceManagerRequestVO> request;
    request = new HttpEntity<DeviceManagerRequestVO>(vo);
    return (DeviceManagerResponseVO) restTemplate.exchange(rootUrl.concat("/deviceManager"), HttpMethod.POST, request, DeviceManagerResponseVO.class).getBody();
  }

  /**
   * Posts to /editDevice and returns the parsed EditDeviceResponseVO; a fresh HttpEntity is built
   * per call, so nothing from one request carries into the next.
   */
  @Override
  public EditDeviceResponseVO editDevice(EditDeviceRequestVO vo) {
    HttpEntity<EditDeviceRequestVO> request;
    request = new HttpEntity<EditDeviceRequestVO>(vo);
    return (EditDeviceResponseVO) restTemplate.exchange(rootUrl.concat("/editDevice"), HttpMethod.POST, request, EditDeviceResponseVO.class).getBody();
  }

  /**
   * Posts to /getDevices; like all methods here it uses HttpMethod.POST with vo as the body rather
   * than a query string.
   */
  @Override
  public GetDevicesResponseVO getDevices(GetDevicesRequestVO vo) {
    HttpEntity<GetDevicesRequestVO> request;
    request = new HttpEntity<GetDevicesRequestVO>(vo);
    return (GetDevicesResponseVO) restTemplate.exchange(rootUrl.concat("/getDevices"), HttpMethod.POST, request, GetDevicesResponseVO.class).getBody();
  }

  /**
   * Posts to /getSnapshot and returns the body converted to GetSnapshotResponseVO.
   */
  @Override
  public GetSnapshotResponseVO getSnapshot(GetSnapshotRequestVO vo) {
    HttpEntity<GetSnapshotRequestVO> request;
    request = new HttpEntity<GetSnapshotRequestVO>(vo);
    return (GetSnapshotResponseVO) restTemplate.exchange(rootUrl.concat("/getSnapshot"), HttpMethod.POST, request, GetSnapshotResponseVO.class).getBody();
  }

  /**
   * Posts to /getStream; the reply is read into GetStreamResponseVO by the one Jackson converter
   * set up in the constructor.
   */
  @Override
  public GetStreamResponseVO getStream(GetStreamRequestVO vo) {
    HttpEntity<GetStreamRequestVO> request;
    request = new HttpEntity<GetStreamRequestVO>(vo);
    return (GetStreamResponseVO) restTemplate.exchange(rootUrl.concat("/getStream"), HttpMethod.POST, request, GetStreamResponseVO.class).getBody();
  }

  /**
   * Posts to rootUrl.concat("/ptz"). concat adds nothing between the two parts, so the leading
   * slash in each path literal is what separates it from rootUrl.
   */
  @Override
  public PtzResponseVO ptz(PtzRequestVO vo) {
    HttpEntity<PtzRequestVO> request;
    request = new HttpEntity<PtzRequestVO>(vo);
    return (PtzResponseVO) restTemplate.exchange(rootUrl.concat("/ptz"), HttpMethod.POST, request, PtzResponseVO.class).getBody();
  }

  /**
   * Posts to /recordSnapshot and returns the parsed RecordSnapshotResponseVO, or null if the reply
   * has no body.
   */
  @Override
  public RecordSnapshotResponseVO recordSnapshot(RecordSnapshotRequestVO vo) {
    HttpEntity<RecordSnapshotRequestVO> request;
    request = new HttpEntity<RecordSnapshotRequestVO>(vo);
    return (RecordSnapshotResponseVO) restTemplate.exchange(rootUrl.concat("/recordSnapshot"), HttpMethod.POST, request, RecordSnapshotResponseVO.class).getBody();
  }

  /**
   * Posts to /restartDevice; the call blocks until exchange returns or throws, since nothing here
   * runs it asynchronously.
   */
  @Override
  public RestartDeviceResponseVO restartDevice(RestartDeviceRequestVO vo) {
    HttpEntity<RestartDeviceRequestVO> request;
    request = new HttpEntity<RestartDeviceRequestVO>(vo);
    return (RestartDeviceResponseVO) restTemplate.exchange(rootUrl.concat("/restartDevice"), HttpMethod.POST, request, RestartDeviceResponseVO.class).getBody();
  }

  /**
   * Posts to /saveManagedDevice and returns SaveManagedDeviceResponseVO; the request object is
   * sent as given, with no check first.
   */
  @Override
  public SaveManagedDeviceResponseVO saveManagedDevice(SaveManagedDeviceRequestVO vo) {
    HttpEntity<SaveManagedDeviceRequestVO> request;
    request = new HttpEntity<SaveManagedDeviceRequestVO>(vo);
    return (SaveManagedDeviceResponseVO) restTemplate.exchange(rootUrl.concat("/saveManagedDevice"), HttpMethod.POST, request, SaveManagedDeviceResponseVO.class).getBody();
  }

  /**
   * Posts to /setAttribute; the path literal is the only thing that differs from its neighbours,
   * so renaming an endpoint means editing just that string.
   */
  @Override
  public SetAttributeResponseVO setAttribute(SetAttributeRequestVO vo) {
    HttpEntity<SetAttributeRequestVO> request;
    request = new HttpEntity<SetAttributeRequestVO>(vo);
    return (SetAttributeResponseVO) restTemplate.exchange(rootUrl.concat("/setAttribute"), HttpMethod.POST, request, SetAttributeResponseVO.class).getBody();
  }

  /**
   * Posts to /setMotionDetection and returns the SetMotionDetectionResponseVO that Jackson reads
   * from the reply.
   */
  @Override
  public SetMotionDetectionResponseVO setMotionDetection(SetMotionDetectionRequestVO vo) {
    HttpEntity<SetMotionDetectionRequestVO> request;
    request = new HttpEntity<SetMotionDetectionRequestVO>(vo);
    return (SetMotionDetectionResponseVO) restTemplate.exchange(rootUrl.concat("/setMotionDetection"), HttpMethod.POST, request, SetMotionDetectionResponseVO.class).getBody();
  }

  /**
   * Posts to /startRecording; no state is kept here between this call and stopRecording, so
   * pairing the two is up to the caller.
   */
  @Override
  public StartRecordingResponseVO startRecording(StartRecordingRequestVO vo) {
    HttpEntity<StartRecordingRequestVO> request;
    request = new HttpEntity<StartRecordingRequestVO>(vo);
    return (StartRecordingResponseVO) restTemplate.exchange(rootUrl.concat("/startRecording"), HttpMethod.POST, request, StartRecordingResponseVO.class).getBody();
  }

  /**
   * Posts to /stopRecording and returns the parsed StopRecordingResponseVO; an empty reply body
   * gives null.
   */
  @Override
  public StopRecordingResponseVO stopRecording(StopRecordingRequestVO vo) {
    HttpEntity<StopRecordingRequestVO> request;
    request = new HttpEntity<StopRecordingRequestVO>(vo);
    return (StopRecordingResponseVO) restTemplate.exchange(rootUrl.concat("/stopRecording"), HttpMethod.POST, request, StopRecordingResponseVO.class).getBody();
  }

  /**
   * Posts to /unbindDevice; as with the other fifteen methods, an HTTP error status or I/O failure
   * inside exchange propagates uncaught.
   */
  @Override
  public UnbindDeviceResponseVO unbindDevice(UnbindDeviceRequestVO vo) {
    HttpEntity<UnbindDeviceRequestVO> request;
    request = new HttpEntity<UnbindDeviceRequestVO>(vo);
    return (UnbindDeviceResponseVO) restTemplate.exchange(rootUrl.concat("/unbindDevice"), HttpMethod.POST, request, UnbindDeviceResponseVO.class).getBody();
  }
}
