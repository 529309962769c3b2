package com.welreto.smarthome.roomedit;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welreto.server.api.mobile.room.service.interfaces.RoomRestServiceWrapper_;
import com.welreto.smarthome.common.ContextToastHelper;
import com.zigberg.smarthome.R;

import org.a.a.b.c;
import org.a.a.b_2;

/**
 * Wires the service, toast helper and child views into RoomEditItemView, and overrides deleteRoom
 * and onDeleteSuccess so each runs on the thread named in its comment.
 */
public final class RoomEditItemViewImpl
    extends RoomEditItemView
    implements org.a.a.b.a_2, org.a.a.b.b
{

    private boolean inflated = false;
    private final c viewInjector = new c();

    /**
     * A view built in code gets no inflation callback, so create calls onFinishInflate itself to
     * inflate the layout and inject the views. Build rows with create rather than the constructor.
     */
    public static RoomEditItemView create(Context context) {
        RoomEditItemViewImpl roomEditItemView = new RoomEditItemViewImpl(context);
        roomEditItemView.onFinishInflate();
        return roomEditItemView;
    }

    public RoomEditItemViewImpl(Context context) {
        super(context);
        init();
    }

    private void init() {
        // The value returned here is put back at the end of init, so whatever was set before this
        // view was built is set again afterwards.
        c restore = c.a(viewInjector);
        c.a(((org.a.a.b.b) this));
        roomService = RoomRestServiceWrapper_.getInstance_(getContext());
        userSession = ContextToastHelper.create(getContext());
        c.a(restore);
    }

    @Override
    public void a(org.a.a.b.a_2 finder) {
        roomIconView = ((ImageView) finder.b(R.id.roomIcon));
        roomNameView = ((TextView) finder.b(R.id.roomName));
        View _view_deleteIcon = finder.b(R.id.deleteIcon);
        // The delete click listener is only attached when the layout has a deleteIcon view.
        if (_view_deleteIcon != null) {
            _view_deleteIcon.setOnClickListener(new View.OnClickListener() {

                public void onClick(android.view.View view) {
                    showDeleteConfirm();
                }

            }
                       );
        }
    }

    public <T extends android.view.View> T b(int id) {
        return findViewById(id);
    }

    // Runs the delete request off the UI thread.
    public void deleteRoom() {
        org.a.a.a_2.a(new org.a.a.a_2.a_3("", 0, "") {

            public void a() {
                try {
                    RoomEditItemViewImpl.super.deleteRoom();
                } catch (Throwable e) {
                    // Errors go to the default uncaught handler so they are not lost on the
                    // background thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
          );
    }

    // Handles the successful delete on the UI thread.
    public void onDeleteSuccess() {
        b_2.a("", new Runnable() {

            public void run() {
                RoomEditItemViewImpl.super.onDeleteSuccess();
            }

        }
             , 0);
    }

    public void onFinishInflate() {
        // The flag keeps the layout from being inflated and injected twice if onFinishInflate is
        // called again after create.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.rooms_edit_list_item, this);
            viewInjector.a((org.a.a.b.a_2) this);
        }
        super.onFinishInflate();
    }

}
