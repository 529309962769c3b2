/*
 * List item for one room on the room editing screen. bind stores the room and the host activity
 * and shows the room's name and icon. showDeleteConfirm asks for confirmation, and accepting shows
 * the host's refresher and sends a delete request through roomService. On success the item shows
 * an info message and asks the host to reload its rooms; on error rollback hides the refresher and
 * an error message is posted to the UI thread. bind must run before any delete, because the dialog
 * and the request read the stored host and room.
 */
package com.welreto.smarthome.roomedit;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welreto.server.api.mobile.room.message.DeleteRoomRequestVO;
import com.welreto.server.api.mobile.room.message.DeleteRoomResponseVO;
import com.welreto.server.api.mobile.room.service.interfaces.RoomRestServiceWrapper;
import com.welreto.server.api.mobile.room.shared.RoomVO;
import com.welreto.smarthome.common.ServiceException;
import com.welreto.smarthome.common.ToastHelper;
import com.welreto.smarthome.RoomsEditActivity;
import com.welreto.smarthome.roomicon.RoomIconAdapter;
import com.zigberg.smarthome.R;

public class RoomEditItemView extends RelativeLayout {

    ImageView roomIconView;

    TextView roomNameView;

    ToastHelper notifier;

    RoomRestServiceWrapper roomService;

    private RoomVO room;
    private RoomsEditActivity host;

    public RoomEditItemView(Context context) {
        super(context);
    }

    // Asks for confirmation before the room is deleted.
    public void showDeleteConfirm(){
        new AlertDialog.Builder(host)
                .setTitle(R.string.rooms_edit_delete_confirm_title)
                .setMessage(R.string.rooms_edit_delete_confirm_message)
                .setPositiveButton(R.string.rooms_edit_delete_confirm_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The refresher goes up before the request starts. On error rollback hides
                        // it; on success it is left to the host's refreshRooms.
                        host.refresher.show();
                        deleteRoom();
                    }
                })
                .setNegativeButton(R.string.rooms_edit_delete_confirm_negative, null)
                .show();

    }

    public void bind(RoomVO room, RoomsEditActivity host) {
        this.room = room;
        this.host = host;
        this.roomNameView.setText(room.getName());

        // The icon resource comes from the room's image code, looked up by label through
        // RoomIconAdapter.
        this.roomIconView.setImageResource(RoomIconAdapter.findByLabel(room.getImageCode()).getIconRes());
    }

    public void deleteRoom() {
        DeleteRoomRequestVO requestVO = new DeleteRoomRequestVO();
        // Only the room id goes into the request. room is null until bind has run.
        requestVO.setId(room.getId());

        roomService.deleteRoom(requestVO, new RoomRestServiceWrapper.DeleteRoomCallback() {
            @Override
            public void onSuccess(DeleteRoomResponseVO response) {
                onDeleteSuccess();
            }

            @Override
            public void onError(ServiceException error) {
                // The refresher is hidden first, and then the error message is posted to the
                // host's UI thread.
                rollback();
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifier.showError(R.string.error_message_general);
                    }
                });
            }

            @Override
            public void rollback() {
                host.refresher.hide();
            }
        });
    }

    public void onDeleteSuccess() {
        // Reports success and then makes the host reload its room list, which rebuilds the items.
        notifier.showInfo(getResources().getString(R.string.rooms_edit_delete_success));
        host.refreshRooms();
    }
}
