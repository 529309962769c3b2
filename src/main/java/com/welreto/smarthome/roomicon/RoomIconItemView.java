/*
 * Cell that shows a RoomIcon's drawable in icon and switches the first child's background between
 * selected and normal; icon is set only after a subclass inflates its layout.
 */
package com.welreto.smarthome.roomicon;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zigberg.smarthome.R;

public class RoomIconItemView extends RelativeLayout {

    ImageView icon;

    public RoomIconItemView(Context context) {
        super(context);
    }

    public void bind(RoomIcon roomIcon) {
        icon.setImageResource(roomIcon.getIconRes());
    }

    public void setSelectedItem(boolean select) {
        if (select) {
            // Uses the first child, the root of the inflated item layout, so the view must be
            // inflated before this runs.
            getChildAt(0).setBackgroundResource(R.drawable.room_icons_list_item_selected_background);
        } else {
            getChildAt(0).setBackgroundResource(R.drawable.room_icons_list_item_background);
        }
    }
}
