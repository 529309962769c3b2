/*
 * Extends the add-device-to-room screen with dependency wiring, view binding and a background
 * hand-off. onCreate registers the activity on its own notifier while injectDependencies fills the
 * adapter, room service, room store, notifier and refresher. It then runs the superclass onCreate
 * and sets the layout, which fires onViewChanged to bind the device list and call setupDeviceList.
 * addDeviceToRoom runs its superclass body, with the same device and room, on a background thread.
 */
package com.welreto.smarthome;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.welreto.server.api.mobile.device.shared.DeviceVO;
import com.welreto.server.api.mobile.room.service.interfaces.RoomRestServiceWrapper_;
import com.welreto.server.api.mobile.room.shared.RoomVO;
import com.welreto.smarthome.common.ContextToastHelper;
import com.welreto.smarthome.common.ProgressOverlay;
import com.welreto.smarthome.rooms.RoomsAdapterImpl;
import com.welreto.smarthome.rooms.RoomsRepositoryImpl;
import com.zigberg.smarthome.R;

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RoomAddDeviceActivity_
    extends RoomAddDeviceActivity
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so the registration below attaches to it; the old one
        // is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that roomsAdapter, roomService, roomStore, notifier and
        // refresher are already assigned.
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // deviceList is bound only here, so it is null while super.onCreate runs.
        setContentView(R.layout.activity_room_add_device);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // After super.setContentView, so lookups through internalFindViewById(int) see the new layout.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        roomsAdapter = RoomsAdapterImpl.build(this);
        roomService = RoomRestServiceWrapper_.getInstance_(this);
        roomStore = RoomsRepositoryImpl.getInstance(this);
        notifier = ContextToastHelper.create(this);
        refresher = ProgressOverlay.create(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        // The Up item is consumed and calls closeScreen; all other items go to the superclass.
        if (id == android.R.id.home) {
            closeScreen();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast; null for a missing id and ClassCastException at assignment for a wrong
        // type.
        return ((T) findViewById(id));
    }

    public static RoomAddDeviceActivityIntentBuilder intent(Context context) {
        return new RoomAddDeviceActivityIntentBuilder(context);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // Not null-checked: without that id in the layout, setupDeviceList sees a null list.
        deviceList = ((RecyclerView) hasViews.internalFindViewById(R.id.roomAddDevicesList));
        setupDeviceList();
    }

    @Override
    public void addDeviceToRoom(final DeviceVO device, final RoomVO targetRoom) {
        // Returns at once; the superclass call runs later on a background executor with zero
        // delay.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    com.welreto.smarthome.RoomAddDeviceActivity_.super.addDeviceToRoom(device, targetRoom);
                } catch (Throwable e) {
                    // Any Throwable goes to the default uncaught exception handler along with the
                    // background thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class RoomAddDeviceActivityIntentBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<RoomAddDeviceActivityIntentBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public RoomAddDeviceActivityIntentBuilder(Context context) {
            super(context, RoomAddDeviceActivity_.class);
        }

        /**
         * Tries the support fragment, then the platform fragment, then an Activity context via
         * ActivityCompat; any other Context uses startActivity, which ignores requestCode and
         * returns no result. This builder never sets the fragment fields, so intent(Context)
         * launches use a context branch.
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
                        android.support.v4.app.ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Lets the caller chain a transition animation after the launch.
            return new PostActivityStarter(context);
        }

    }

}
