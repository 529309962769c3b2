/*
 * Builds a room icon cell by inflating room_icons_list_item into itself and binding its ImageView,
 * in the AndroidAnnotations style. create() constructs the view, whose constructor registers it on
 * its own notifier, then calls onFinishInflate. That inflates the layout once and fires
 * notifyViewChanged, which calls onViewChanged to look up the icon. bind and setSelectedItem in
 * the parent need that to have happened first.
 */
package com.welreto.smarthome.roomicon;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zigberg.smarthome.R;

public final class RoomIconItem extends RoomIconItemView implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {
    private boolean inflated = false;

    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    /**
     * Constructor for single argument to support programmatically creating
     * instances.
     */
    public RoomIconItem(Context context) {
        super(context);
        init_();
    }

    public static RoomIconItemView create(Context context) {
        RoomIconItem instance = new RoomIconItem(context);
        // Nothing else triggers inflation for a view built in code, so it is done here before the
        // view is returned.
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // Registration goes to whichever notifier is current, so this view's notifier is swapped
        // in and the previous one restored.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // Fills the parent's icon field from the inflated layout.
        icon = (ImageView) hasViews.internalFindViewById(R.id.room_icon_view);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        // The flag makes repeated calls inflate only once.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.room_icons_list_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }
}
