/*
 * Room item view subclass that wires RoomEditItemView to its layout and services. create builds
 * the view and calls onFinishInflate, which inflates the item layout into the view once and fires
 * the notifier. That notification makes onViewChanged assign the icon and name views and hook the
 * delete icon to showDeleteConfirm. The constructor injects the room service and toast helper.
 * deleteRoom runs the base request in a background task, and onDeleteSuccess moves back to the UI
 * thread.
 */
package com.welreto.smarthome.roomedit;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welreto.server.api.mobile.room.service.interfaces.RoomRestServiceWrapper_;
import com.welreto.smarthome.common.ContextToastHelper;
import com.zigberg.smarthome.R;

import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.UiThreadExecutor;

public final class RoomEditItemViewImpl
    extends RoomEditItemView
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice when onFinishInflate runs more than once.
     */
    private boolean inflated = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static RoomEditItemView create(Context context) {
        RoomEditItemViewImpl roomEditItemView = new RoomEditItemViewImpl(context);
        // The child views exist only after this call, and bind on the returned view relies on
        // roomIconView and roomNameView being set.
        roomEditItemView.onFinishInflate();
        return roomEditItemView;
    }

    public RoomEditItemViewImpl(Context context) {
        super(context);
        init();
    }

    private void init() {
        // This view's notifier is made current so the register call below attaches the view to it;
        // the previous notifier is restored after injection.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        roomService = RoomRestServiceWrapper_.getInstance_(getContext());
        notifier = ContextToastHelper.create(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // A missing delete icon leaves the item without a delete action, while the icon and name
        // fields are simply assigned whatever the lookup returns.
        roomIconView = ((ImageView) hasViews.internalFindViewById(R.id.roomIcon));
        roomNameView = ((TextView) hasViews.internalFindViewById(R.id.roomName));
        View _view_deleteIcon = hasViews.internalFindViewById(R.id.deleteIcon);
        if (_view_deleteIcon != null) {
            _view_deleteIcon.setOnClickListener(new View.OnClickListener() {

                public void onClick(android.view.View view) {
                    showDeleteConfirm();
                }

            }
                       );
        }
    }

    public <T extends android.view.View> T internalFindViewById(int id) {
        // Searches only this view's own children, which exist only after onFinishInflate has
        // inflated the layout.
        return findViewById(id);
    }

    // Runs the delete request off the UI thread.
    public void deleteRoom() {
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {

            public void execute() {
                try {
                    // Any throwable from starting the delete request is passed to the thread's
                    // default uncaught exception handler.
                    RoomEditItemViewImpl.super.deleteRoom();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
          );
    }

    // Handles the successful delete on the UI thread.
    public void onDeleteSuccess() {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                // Runs the success message and the host reload on the UI thread, whatever thread
                // the delete callback used.
                RoomEditItemViewImpl.super.onDeleteSuccess();
            }

        }
             , 0);
    }

    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.rooms_edit_list_item, this);
            // Notifying after the inflate lets onViewChanged find the layout's views.
            // super.onFinishInflate still runs on every call, including repeats.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

}
