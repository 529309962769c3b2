/*
 * Grid tile for one room, showing its name and an icon found by the room's image code through
 * RoomIconAdapter. icon and nameView must be assigned before bind.
 */
package com.welreto.smarthome.rooms;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welreto.server.api.mobile.room.shared.RoomVO;
import com.welreto.smarthome.roomicon.RoomIconAdapter;

public class RoomItemView extends RelativeLayout{

    ImageView icon;

    TextView nameView;

    public RoomItemView(Context context) {
        super(context);
    }

    public void bind(RoomVO room) {
        nameView.setText(room.getName());
        icon.setImageResource(RoomIconAdapter.findByLabel(room.getImageCode()).getIconRes());
    }
}
