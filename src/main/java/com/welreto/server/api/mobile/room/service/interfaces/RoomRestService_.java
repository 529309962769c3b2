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
import com.welreto.smarthome.common.ContextTimedRequest;

import org.b.c.b.b.b;
import org.b.c.b_2;
import org.b.c.f;
import org.b.e.a.k;

/**
 * Every method sends its request to rootUrl plus a fixed path with f.POST and casts the result of
 * b(). Nothing is caught here, so anything thrown by restTemplate reaches the caller.
 */
public final class RoomRestService_ implements RoomRestService {
    private k restTemplate;
    private String rootUrl;

    public RoomRestService_(Context context) {
        // Fixed base for all endpoints; each method appends its own path, e.g. rootUrl +
        // "/newRoom".
        rootUrl = "https://api.home-service.example/api/rest/roomRestService";
        restTemplate = new k();
        // The list from c() is emptied first, so the b added next is its only entry.
        restTemplate.c().clear();
        restTemplate.c().add(new b());
        // The context is used only here and is not kept by this object.
        restTemplate.a(ContextTimedRequest.create(context));
    }

    @Override
    public DeleteRoomResponseVO deleteRoom(DeleteRoomRequestVO request) {
        b_2<DeleteRoomRequestVO> entity = new b_2(request);
        // The cast must agree with the class passed in the same call; a mismatch fails only at
        // runtime.
        return (DeleteRoomResponseVO) restTemplate.a(new StringBuilder(String.valueOf(rootUrl)).append("/deleteRoom").toString(), f.POST, entity, DeleteRoomResponseVO.class).b();
    }

    @Override
    public EditDeviceInRoomResponseVO editDeviceInRoom(EditDeviceInRoomRequestVO request) {
        b_2<EditDeviceInRoomRequestVO> entity = new b_2(request);
        return (EditDeviceInRoomResponseVO) restTemplate.a(new StringBuilder(String.valueOf(rootUrl)).append("/editDeviceInRoom").toString(), f.POST, entity, EditDeviceInRoomResponseVO.class).b();
    }

    @Override
    public EditRoomResponseVO editRoom(EditRoomRequestVO request) {
        b_2<EditRoomRequestVO> entity = new b_2(request);
        return (EditRoomResponseVO) restTemplate.a(new StringBuilder(String.valueOf(rootUrl)).append("/editRoom").toString(), f.POST, entity, EditRoomResponseVO.class).b();
    }

    @Override
    public EditRoomListResponseVO editRoomList(EditRoomRequestVO request) {
        b_2<EditRoomRequestVO> entity = new b_2(request);
        // Takes the same request type as editRoom but expects EditRoomListResponseVO; only the
        // path selects which endpoint runs.
        return (EditRoomListResponseVO) restTemplate.a(new StringBuilder(String.valueOf(rootUrl)).append("/editRoomList").toString(), f.POST, entity, EditRoomListResponseVO.class).b();
    }

    @Override
    public GetDevicesByRoomsResponseVO getDevicesByRooms(GetDevicesByRoomsRequestVO request) {
        b_2<GetDevicesByRoomsRequestVO> entity = new b_2(request);
        return (GetDevicesByRoomsResponseVO) restTemplate.a(new StringBuilder(String.valueOf(rootUrl)).append("/getDevicesByRooms").toString(), f.POST, entity, GetDevicesByRoomsResponseVO.class).b();
    }

    @Override
    public NewRoomResponseVO newRoom(NewRoomRequestVO request) {
        b_2<NewRoomRequestVO> entity = new b_2(request);
        return (NewRoomResponseVO) restTemplate.a(new StringBuilder(String.valueOf(rootUrl)).append("/newRoom").toString(), f.POST, entity, NewRoomResponseVO.class).b();
    }
}
