package com.welreto.smarthome;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welreto.server.api.mobile.room.service.interfaces.RoomRestServiceWrapper_;
import com.welreto.smarthome.common.ProgressOverlay;
import com.welreto.smarthome.common.ServiceException;
import com.welreto.smarthome.rooms.RoomsAdapterImpl;
import com.welreto.smarthome.rooms.RoomsRepositoryImpl;
import com.zigberg.smarthome.R;

import org.a.a.a.e;
import org.a.a.b.c;

/**
 * Extends RoomDetailActivity with dependency setup, view binding, menu wiring and threading.
 */
public final class RoomActivity_
    extends RoomDetailActivity
    implements org.a.a.b.a_2, org.a.a.b.b {

    private final c onViewChangedNotifier_ = new c();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The value returned here is passed back after super.onCreate, so the swap spans only
        // setup and the superclass onCreate.
        c previousNotifier = c.a(onViewChangedNotifier_);
        // Before super.onCreate so that roomCache, roomService, refresher and roomStore are ready
        // for the superclass.
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        c.a(previousNotifier);
        // The layout is set after super.onCreate, so devicesList and roomImage are still unbound
        // during it.
        setContentView(R.layout.activity_room);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Follows super.setContentView so that b(int) finds the new views.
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
        roomCache = RoomsAdapterImpl.create(this);
        roomService = RoomRestServiceWrapper_.getInstance_(this);
        refresher = ProgressOverlay.create((Context) this);
        roomStore = RoomsRepositoryImpl.getInstance(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflated before the superclass call so that room_menu items are already in the menu. The
        // superclass return value decides whether the menu is shown.
        getMenuInflater().inflate(R.menu.room_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        // Checked in order: edit, add, refresh, then Up. Unmatched items go to the superclass.
        if (id == R.id.menu_item_edit) {
            openEditRoom();
            result = true;
        } else {
            if (id == R.id.menu_item_add) {
                addDevice();
                result = true;
            } else {
                if (id == R.id.menu_item_refresh) {
                    refreshDevices();
                    result = true;
                } else {
                    if (id == android.R.id.home) {
                        closeScreen();
                        result = true;
                    } else {
                        result = super.onOptionsItemSelected(item);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public<T extends android.view.View> T b(int id) {
        // Unchecked cast. It returns null for an unknown id and throws ClassCastException at the
        // caller's assignment for a wrong type.
        return ((T) findViewById(id));
    }

    @Override
    public void a(org.a.a.b.a_2 hasViews) {
        devicesList = ((RecyclerView) hasViews.b(R.id.roomDevicesGrid));
        roomImage = ((ImageView) hasViews.b(R.id.roomIcon));
        // setupDeviceList runs after devicesList and roomImage are bound.
        setupDeviceList();
    }

    public static RoomActivityIntentBuilder newBuilder(Context context) {
        return new RoomActivityIntentBuilder(context);
    }

    @Override
    public void loadDevices() {
        // Any Throwable from super.loadDevices inside this task is passed to the default
        // uncaught-exception handler.
        org.a.a.a_2.a(new org.a.a.a_2.a_3("", 0, "") {


            public void a() {
                try {
                    com.welreto.smarthome.RoomActivity_.super.loadDevices();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void handleError(final ServiceException error) {
        // error is final so the Runnable can capture it. The superclass handler runs only when the
        // Runnable runs.
        org.a.a.b_2.a("", new Runnable() {


            @Override
            public void run() {
                com.welreto.smarthome.RoomActivity_.super.handleError(error);
            }
        }, 0);
    }

    @Override
    public void onDevicesLoaded() {
        // The superclass callback runs inside this Runnable rather than being called directly.
        org.a.a.b_2.a("", new Runnable() {


            @Override
            public void run() {
                com.welreto.smarthome.RoomActivity_.super.onDevicesLoaded();
            }
        }, 0);
    }

    public static class RoomActivityIntentBuilder
        extends org.a.a.a.a_2<RoomActivityIntentBuilder>
    {

        private android.support.v4.b.k supportFragment;
        private Fragment fragment;

        public RoomActivityIntentBuilder(Context context) {
            super(context, RoomActivity_.class);
        }

        @Override
        public e a(int requestCode) {
            // Precedence is support fragment, then platform fragment, then Activity. A plain
            // Context ignores requestCode and returns no result.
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
