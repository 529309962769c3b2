/*
 * RoomRestServiceWrapper calls each method inside a try block. Any exception thrown here, or a
 * null return, therefore ends in the handler's onNetworkIssue there. RoomRestServiceWrapper_
 * supplies the implementation, RoomRestService_, built from a Context.
 */
package com.welreto.server.api.mobile.room.service.interfaces;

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

/**
 * Blocking calls of the room service, each taking one request VO and returning its matching
 * response VO.
 */
public interface RoomRestService {

	DeleteRoomResponseVO deleteRoom(DeleteRoomRequestVO request);

	EditDeviceInRoomResponseVO editDeviceInRoom(EditDeviceInRoomRequestVO request);

	EditRoomResponseVO editRoom(EditRoomRequestVO request);

	/**
	 * Takes the same request type as editRoom but returns its own response type, so the wrapper
	 * gives it a separate callback class.
	 */
	EditRoomListResponseVO editRoomList(EditRoomRequestVO request);

	GetDevicesByRoomsResponseVO getDevicesByRooms(GetDevicesByRoomsRequestVO request);

	NewRoomResponseVO newRoom(NewRoomRequestVO request);
}
