package com.welreto.smarthome.roomicon;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zigberg.smarthome.R;

/**
 * Built in code rather than from XML, so create inflates room_icons_list_item and binds icon
 * itself.
 */
public final class RoomIconItem extends RoomIconItemView implements org.a.a.b.a_2, org.a.a.b.b {
    private boolean inflated = false;

    private final org.a.a.b.c presenter = new org.a.a.b.c();

    /**
     * Constructor for single argument to support programmatically creating
     * instances.
     */
    public RoomIconItem(Context context) {
        super(context);
        setupPresenter();
    }

    public static RoomIconItemView create(Context context) {
        RoomIconItem instance = new RoomIconItem(context);
        // Nothing inflates a view built in code, so this is called by hand. The inflated flag
        // keeps the layout from being added twice.
        instance.onFinishInflate();
        return instance;
    }

    private void setupPresenter() {
        org.a.a.b.c deviceholderView = org.a.a.b.c.a(presenter);
        org.a.a.b.c.a((org.a.a.b.b) this);
        org.a.a.b.c.a(deviceholderView);
    }

    @Override
    public void a(org.a.a.b.a_2 deviceholderView) {
        // Only finds the view once room_icons_list_item has been inflated into this view.
        icon = (ImageView) deviceholderView.b(R.id.room_icon_view);
    }

    @Override
    public <T extends View> T b(int id) {
        return findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.room_icons_list_item, this);
            presenter.a((org.a.a.b.a_2) this);
        }
        super.onFinishInflate();
    }
}
