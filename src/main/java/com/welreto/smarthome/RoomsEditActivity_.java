package com.welreto.smarthome;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.b.k;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper_;
import com.welreto.server.api.mobile.room.service.interfaces.RoomRestServiceWrapper_;
import com.welreto.smarthome.common.AppSession;
import com.welreto.smarthome.common.ContextToastHelper;
import com.welreto.smarthome.common.ProgressOverlay;
import com.welreto.smarthome.rooms.RoomsRepositoryImpl;
import com.zigberg.smarthome.R;

import org.a.a.a.e;
import org.a.a.b.c;

/**
 * Extends RoomsEditActivity with dependency setup, view binding and threading.
 */
public final class RoomsEditActivity_
    extends RoomsEditActivity
    implements org.a.a.b.a_2, org.a.a.b.b {

    private final c onViewChangedNotifier_ = new c();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        c previousNotifier = c.a(onViewChangedNotifier_);
        // Before super.onCreate so that roomService, deviceService, sessionStore, roomStore,
        // notifier and refresher are already set.
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        c.a(previousNotifier);
        // The layout, and with it roomList, is set only after super.onCreate returns.
        setContentView(R.layout.activity_rooms_edit);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Follows super.setContentView so that b(int) resolves ids in the new layout.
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
        roomService = RoomRestServiceWrapper_.getInstance_(this);
        deviceService = DeviceRestServiceWrapper_.getInstance_(this);
        sessionStore = AppSession.getInstance(this);
        roomStore = RoomsRepositoryImpl.getInstance(this);
        notifier = ContextToastHelper.create(this);
        refresher = ProgressOverlay.create((Context) this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        // Up closes the screen and returns true. Everything else goes to the superclass.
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
        return ((T) findViewById(id));
    }

    /**
     * Only a support fragment can start this screen, so results return to that fragment.
     */
    public static RoomsEditActivityIntentBuilder newBuilder(k supportFragment) {
        return new RoomsEditActivityIntentBuilder(supportFragment);
    }

    @Override
    public void a(org.a.a.b.a_2 hasViews) {
        roomList = ((RecyclerView) hasViews.b(R.id.roomsGrid));
        // setupList runs once roomList is bound. An absent id leaves roomList null.
        setupList();
    }

    @Override
    public void reloadList() {
        // The superclass reloadList runs only when this Runnable runs.
        org.a.a.b_2.a("", new Runnable() {


            @Override
            public void run() {
                com.welreto.smarthome.RoomsEditActivity_.super.reloadList();
            }
        }, 0);
    }

    public static class RoomsEditActivityIntentBuilder
        extends org.a.a.a.a_2<RoomsEditActivityIntentBuilder>
    {

        private k supportFragment;
        private Fragment fragment;

        public RoomsEditActivityIntentBuilder(k fragment) {
            // fragment.d() is evaluated first, so a null fragment throws NullPointerException.
            super(fragment.d(), RoomsEditActivity_.class);
            // With this set, a(int) always launches through the support fragment branch.
            supportFragment = fragment;
        }

        @Override
        public e a(int requestCode) {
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
