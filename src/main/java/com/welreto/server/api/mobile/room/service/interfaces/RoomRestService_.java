/*
 * Sends room operations to a remote REST service and returns the decoded replies. The constructor
 * derives rootUrl by passing a fixed base address through RootUrl.apply. It then builds one
 * RestTemplate that speaks only JSON through Jackson and uses a request factory made by
 * ContextTimedRequest.create for the given context. Both fields are set once there and shared by
 * all six methods. Each method wraps its request in an HttpEntity, appends its own path to rootUrl
 * and reads the body of the reply.
 */
package com.welreto.server.api.mobile.room.service.interfaces;

import android.content.Context;

import com.welreto.server.api.mobile.room.message.DeleteRoomRequestVO;
import com.welreto.server.api.mobile.room.message.DeleteRoomResponseVO;
import com.welreto.server.api.mobile.room.message.EditDeviceInRoomRequestVO;
import com.welreto.server.api.mobile.room.message.EditDeviceInRoomResponseVO;
import com.welreto.server.api.mobile.room.message.EditRoomListResponseVO;
import com.welreto.server.api.mobile.room.message.EditRoomRequestVO;
import com.welreto.server.api.mobile.room.message.EditRoomResponseVO;
import com.welreto.server.api.mobile.room.message.GetDevicesByRoomsRequestVO;
import com.welreto.server.api.mobile.room.message.GetDevicesByRoomsResponseVO;
import com.welreto.server.api.mobile.room.message.NewRoomRequestVO;
import com.welreto.server.api.mobile.room.message.NewRoomResponseVO;
import com.welreto.server.api.mobile.common.RootUrl;
import com.welreto.smarthome.common.ContextTimedRequest;

import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

/**
 * Every method sends its request to rootUrl plus a fixed path with HttpMethod.POST and returns the body
 * of the answer. Nothing is caught here, so anything thrown by restTemplate reaches the caller.
 */
public final class RoomRestService_ implements RoomRestService {
    private RestTemplate restTemplate;
    private String rootUrl;

    public RoomRestService_(Context context) {
        // This literal is only the input to RootUrl.apply on the next line; every method appends
        // its path to the value that call returns, e.g. rootUrl plus "/newRoom".
        rootUrl = "https://api.home-service.example/api/rest/roomRestService";
        rootUrl = RootUrl.apply(rootUrl);
        restTemplate = new RestTemplate();
        // The list from getMessageConverters() is emptied first, so the converter added next is its only entry.
        restTemplate.getMessageConverters().clear();
        // With Jackson as the sole converter, request objects are written as JSON, and a reply can
        // be read only if Jackson can handle its media type.
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
        // The request factory from ContextTimedRequest.create replaces RestTemplate's default one,
        // so all six calls go through it.
        restTemplate.setRequestFactory(ContextTimedRequest.create(context));
    }

    @Override
    public DeleteRoomResponseVO deleteRoom(DeleteRoomRequestVO request) {
        HttpEntity<DeleteRoomRequestVO> entity = new HttpEntity<>(request);
        // exchange posts the entity as the body and maps the reply to the given class; getBody
        // returns null when the reply has no body, and a null result is passed on unchanged.
        return restTemplate.exchange(rootUrl + "/deleteRoom", HttpMethod.POST, entity, DeleteRoomResponseVO.class).getBody();
    }

    @Override
    public EditDeviceInRoomResponseVO editDeviceInRoom(EditDeviceInRoomRequestVO request) {
        HttpEntity<EditDeviceInRoomRequestVO> entity = new HttpEntity<>(request);
        return restTemplate.exchange(rootUrl + "/editDeviceInRoom", HttpMethod.POST, entity, EditDeviceInRoomResponseVO.class).getBody();
    }

    @Override
    public EditRoomResponseVO editRoom(EditRoomRequestVO request) {
        HttpEntity<EditRoomRequestVO> entity = new HttpEntity<>(request);
        return restTemplate.exchange(rootUrl + "/editRoom", HttpMethod.POST, entity, EditRoomResponseVO.class).getBody();
    }

    @Override
    public EditRoomListResponseVO editRoomList(EditRoomRequestVO request) {
        HttpEntity<EditRoomRequestVO> entity = new HttpEntity<>(request);
        // Takes the same EditRoomRequestVO as editRoom but posts to a different path and reads an
        // EditRoomListResponseVO.
        return restTemplate.exchange(rootUrl + "/editRoomList", HttpMethod.POST, entity, EditRoomListResponseVO.class).getBody();
    }

    @Override
    public GetDevicesByRoomsResponseVO getDevicesByRooms(GetDevicesByRoomsRequestVO request) {
        HttpEntity<GetDevicesByRoomsRequestVO> entity = new HttpEntity<>(request);
        return restTemplate.exchange(rootUrl + "/getDevicesByRooms", HttpMethod.POST, entity, GetDevicesByRoomsResponseVO.class).getBody();
    }

    @Override
    public NewRoomResponseVO newRoom(NewRoomRequestVO request) {
        HttpEntity<NewRoomRequestVO> entity = new HttpEntity<>(request);
        return restTemplate.exchange(rootUrl + "/newRoom", HttpMethod.POST, entity, NewRoomResponseVO.class).getBody();
    }
}
