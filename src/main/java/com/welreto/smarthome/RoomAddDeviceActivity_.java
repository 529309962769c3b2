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

import org.a.a.a.e;
import org.a.a.b.c;

/**
 * Extends RoomAddDeviceActivity with dependency setup, view binding and threading.
 */
public final class RoomAddDeviceActivity_
    extends RoomAddDeviceActivity
    implements org.a.a.b.a_2, org.a.a.b.b {

    private final c onViewChangedNotifier_ = new c();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        c previousNotifier = c.a(onViewChangedNotifier_);
        // Runs before super.onCreate so that deviceStore, roomService, roomStore, notifier and
        // refresher are already assigned.
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        c.a(previousNotifier);
        // deviceList is bound only by this later call, not during super.onCreate.
        setContentView(R.layout.activity_room_add_device);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // After super.setContentView, so lookups through b(int) see the new layout.
        onViewChangedNotifier_.a((org.a.a.b.a_2) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.a((org.a.a.b.a_2) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.a((org.a.a.b.a_2) this);
    }

    private void injectDependencies(Bundle savedInstanceState) {
        c.a((org.a.a.b.b) this);
        deviceStore = RoomsAdapterImpl.create(this);
        roomService = RoomRestServiceWrapper_.getInstance_(this);
        roomStore = RoomsRepositoryImpl.getInstance(this);
        notifier = ContextToastHelper.create(this);
        refresher = ProgressOverlay.create((Context) this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        // Up closes the screen and consumes the event. Other items are left to the superclass.
        if (id == android.R.id.home) {
            closeScreen();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public<T extends View> T b(int id) {
        // Unchecked cast. It yields null for a missing id and throws ClassCastException for a
        // wrong type where the result is assigned.
        return ((T) findViewById(id));
    }

    public static RoomAddDeviceActivityIntentBuilder newBuilder(Context context) {
        return new RoomAddDeviceActivityIntentBuilder(context);
    }

    @Override
    public void a(org.a.a.b.a_2 hasViews) {
        deviceList = ((RecyclerView) hasViews.b(R.id.roomAddDevicesList));
        // setupDeviceList runs after deviceList is bound. A missing id leaves deviceList null.
        setupDeviceList();
    }

    @Override
    public void addDeviceToRoom(final DeviceVO device, final RoomVO targetRoom) {
        // device and targetRoom are final so the task can capture them. A Throwable from the
        // superclass call reaches the default uncaught-exception handler.
        org.a.a.a_2.a(new org.a.a.a_2.a_3("", 0, "") {


            public void a() {
                try {
                    com.welreto.smarthome.RoomAddDeviceActivity_.super.addDeviceToRoom(device, targetRoom);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class RoomAddDeviceActivityIntentBuilder
        extends org.a.a.a.a_2<RoomAddDeviceActivityIntentBuilder>
    {

        private android.support.v4.b.k supportFragment;
        private Fragment fragment;

        public RoomAddDeviceActivityIntentBuilder(Context context) {
            super(context, RoomAddDeviceActivity_.class);
        }

        @Override
        public e a(int requestCode) {
            // Support fragment first, then platform fragment, then Activity. A plain Context
            // starts without requestCode.
            if (supportFragment!= null) {
                supportFragment.a(c, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(c, requestCode, a);
                } else {
                    if (b instanceof Activity) {
                        Activity activity = ((Activity) b);
                        android.support.v4.b.a_2.a(activity, c, requestCode, a);
                    } else {
                        b.startActivity(c, a);
                    }
                }
            }
            return new e(b);
        }

    }

}
