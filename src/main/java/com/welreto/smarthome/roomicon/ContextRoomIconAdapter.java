/*
 * Adapter made only through create(), whose constructor stores the given Context and copies it
 * into the parent's package-visible context field. RoomIconAdapter.createItemView passes that
 * field to RoomIconItem.create, so item views cannot be built without it.
 */
package com.welreto.smarthome.roomicon;

import android.content.Context;

public final class ContextRoomIconAdapter extends RoomIconAdapter {
    private Context context_;

    /**
     * To use ContextRoomIconAdapter, call {@link com.welreto.smarthome.roomicon.ContextRoomIconAdapter#create(Context)} instead.
     */
    private ContextRoomIconAdapter(Context context) {
        this.context_ = context;
        attachContext();
    }

    public static ContextRoomIconAdapter create(Context context) {
        return new ContextRoomIconAdapter(context);
    }

    private void attachContext() {
        super.context = context_;
    }

}
