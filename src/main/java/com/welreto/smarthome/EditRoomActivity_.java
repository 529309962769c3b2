/*
 * Wires RoomEditActivity to the edit-room layout. onCreate injects the device and room REST
 * services, toast helper, progress overlay, room icon adapter, session and room repository, runs
 * the superclass setup, and then sets the layout. That content change calls onViewChanged. It
 * binds the icon grid, device list, name input and icon preview, connects the submit control to
 * validateAndSave and the change-icon control to toggleView, and finally calls setupViews.
 * saveRoom runs its superclass body on a background thread, onRoomSaved runs its superclass body
 * on the main thread, and the home menu item calls onCancel.
 */
package com.welreto.smarthome;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper_;
import com.welreto.server.api.mobile.room.service.interfaces.RoomRestServiceWrapper_;
import com.welreto.smarthome.common.AppSession;
import com.welreto.smarthome.common.ContextToastHelper;
import com.welreto.smarthome.common.ProgressOverlay;
import com.welreto.smarthome.rooms.RoomsRepositoryImpl;
import com.welreto.smarthome.roomicon.ContextRoomIconAdapter;
import com.zigberg.smarthome.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditRoomActivity_ extends RoomEditActivity implements HasViews, OnViewChangedListener
{
    /**
     * Per-instance notifier that each setContentView overload fires to rebind views and click
     * handlers.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current only for injection and super.onCreate, so the listener
        // registered in injectServices is this activity. The previous notifier is restored after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Every service, adapter and repository is set before super.onCreate can use it. The views
        // stay null until setContentView at the end.
        injectServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_edit_room);
    }

    private void injectServices(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        deviceService = DeviceRestServiceWrapper_.getInstance_(this);
        roomService = RoomRestServiceWrapper_.getInstance_(this);
        messenger = ContextToastHelper.create(this);
        progress = ProgressOverlay.create(this);
        iconAdapter = ContextRoomIconAdapter.create(this);
        session = AppSession.getInstance(this);
        roomCache = RoomsRepositoryImpl.getInstance(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content change reruns onViewChanged, re-attaching handlers and calling setupViews
        // again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static EditRoomActivity_.IntentBuilder intent(Context context) {
        return new EditRoomActivity_.IntentBuilder(context);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        int id = item.getItemId();
        // Home is consumed by onCancel and returns true. Other ids return the superclass result.
        if (id == android.R.id.home) {
            onCancel();
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    @Override
    public void saveRoom() {
        // Returns immediately. The superclass save body runs on a worker thread, off the main
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    EditRoomActivity_.super.saveRoom();
                } catch (Throwable e) {
                    // A failure in the save body is passed to the default uncaught-exception
                    // handler with the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void onRoomSaved() {
        // Posts the superclass body to the main thread, so it may be called from the background
        // save path or any other thread. It returns before that body runs.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EditRoomActivity_.super.onRoomSaved();
            }
        }, 0L);
    }

    @Override
    public void onViewChanged(HasViews container) {
        // These four fields are assigned without null checks and are all bound before setupViews
        // runs.
        iconGrid = ((RecyclerView) container.internalFindViewById(R.id.roomIconsGrid));
        deviceList = ((RecyclerView) container.internalFindViewById(R.id.deviceInRoomList));
        nameInput = ((EditText) container.internalFindViewById(R.id.editRoomName));
        iconPreview = ((ImageView) container.internalFindViewById(R.id.editRoomIcon));
        // Both clickable views are kept as locals because only their click handlers use them.
        View view_editRoomSubmit = container.internalFindViewById(R.id.editRoomSubmit);
        View view_changeRoomIcon = container.internalFindViewById(R.id.changeRoomIcon);
        // A layout without either id leaves that control with no handler instead of throwing.
        if (view_editRoomSubmit!= null) {
            view_editRoomSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditRoomActivity_.this.validateAndSave();
                }
            });
        }
        if (view_changeRoomIcon!= null) {
            view_changeRoomIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditRoomActivity_.this.toggleView();
                }
            });
        }
        // setupViews runs last, after all fields and handlers are in place.
        setupViews();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static class IntentBuilder
            extends ActivityIntentBuilder<EditRoomActivity_.IntentBuilder>
    {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, EditRoomActivity_.class);
        }

        /**
         * Prefers a support fragment, then a platform fragment, then an Activity context. A plain
         * Context starts the activity with no result, dropping requestCode.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
